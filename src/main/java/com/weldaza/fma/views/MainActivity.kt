package com.weldaza.fma.views

import android.os.Bundle
import com.weldaza.fma.R
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.feature.location.presentation.setUpLocationBar
import com.weldaza.fma.feature.location.presentation.showLocationPicker
import org.koin.android.ext.android.get

/** The launcher: the main screen, a bottom navigation over the main navigation host. */
class MainActivity : BmaAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // First run: no location chosen yet, so the picker comes first.
        if (get<GetSelectedGymId>().currentGymId() < 0) showLocationPicker()
        setUpLocationBar(findViewById(R.id.locationBar))
    }
}
