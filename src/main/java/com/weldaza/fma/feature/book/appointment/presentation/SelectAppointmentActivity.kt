/*
 * Hosts the appointment selection flow. It reads the launch arguments and converts the pending
 * service into a SessionType. It hands the domain data to the view model's confirmReservation. It
 * then starts the appointment navigation graph with the session type and the add-ons flag as start
 * arguments.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import android.os.Bundle
import androidx.core.view.WindowCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navArgs
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.utils.ComposeViewUtils
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.PendingAppointmentViewModel
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import app.binding.SelectAppointmentBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

class SelectAppointmentActivity : BmaAppCompatActivity() {

    private val args: SelectAppointmentActivityArgs by navArgs()
    private val pendingViewModel: PendingAppointmentViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = SelectAppointmentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Turning off decor fitting lets the layout draw behind the system bars, and the root view
        // is then passed to the insets helper.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        ComposeViewUtils.applyWindowInsets(binding.root)

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.select_appointment_nav_host_fragment) as NavHostFragment

        // Re-read the arguments through a bundle round trip
        val appointmentArgs = SelectAppointmentActivityArgs.fromBundle(args.toBundle())

        // 1. Get the raw data class from args
        val domainData = appointmentArgs.pendingServiceData

        // 2. Convert it to the API model SessionType
        val sessionType = domainData.toSessionType()

        pendingViewModel.confirmReservation(domainData)

        val startParams = Bundle()

        startParams.putParcelable("sessionType", sessionType)
        startParams.putBoolean("useAppointmentAddOnsV2", appointmentArgs.useAppointmentAddOnsV2)

        // The keys put into startParams must match the argument names declared by the start
        // destination of nav_graph_appointment.
        navHostFragment.navController.setGraph(R.navigation.nav_graph_appointment, startParams)
    }
}
