package com.weldaza.fma.views

import android.os.Bundle
import com.weldaza.fma.R
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity

/** The launcher: the main screen, a bottom navigation over the main navigation host. */
class MainActivity : BmaAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
