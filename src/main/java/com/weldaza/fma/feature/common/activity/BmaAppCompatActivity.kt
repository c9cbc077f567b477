package com.weldaza.fma.feature.common.activity

import androidx.appcompat.app.AppCompatActivity

/** Base of the app's activities. */
open class BmaAppCompatActivity : AppCompatActivity()
