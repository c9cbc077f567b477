// Stand-in for an outside library not served by any registry here: its spot picker screen, as a plain list of the free spots.
package com.mindbodyonline.pickaspot.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContract
import com.mindbodyonline.pickaspot.data.PickASpotService
import com.mindbodyonline.pickaspot.domain.PickASpotIds
import com.mindbodyonline.pickaspot.ui.param.ClassConfiguration
import com.mindbodyonline.pickaspot.ui.result.ReservationResult

/** Opens the spot picker for a class and client; answers the [ReservationResult]. */
class PickASpotContract : ActivityResultContract<PickASpotContract.Input, ReservationResult>() {
    data class Input(val configuration: ClassConfiguration, val clientId: String)

    override fun createIntent(context: Context, input: Input): Intent = Intent(context, PickASpotActivity::class.java)
        .putExtra(CLASS_ID, input.configuration.classInstanceId).putExtra(CLASS_NAME, input.configuration.className)
        .putExtra(CLIENT_ID, PickASpotIds.fromClientId(input.clientId))

    override fun parseResult(resultCode: Int, intent: Intent?): ReservationResult = when {
        resultCode != Activity.RESULT_OK || intent == null -> ReservationResult.Cancelled
        intent.getBooleanExtra(FULL, false) -> ReservationResult.Full
        else -> ReservationResult.Reserved(intent.getStringExtra(RESERVATION_ID)!!, intent.getStringExtra(SPOT_ID)!!)
    }

    internal companion object {
        const val CLASS_ID = "pickaspot.classInstanceId"
        const val CLASS_NAME = "pickaspot.className"
        const val CLIENT_ID = "pickaspot.clientId"
        const val RESERVATION_ID = "pickaspot.reservationId"
        const val SPOT_ID = "pickaspot.spotId"
        const val FULL = "pickaspot.full"
    }
}

/** Lists the class's free spots; a tap reserves one (the service books the class) and hands the result back. */
class PickASpotActivity : Activity() {
    private lateinit var spots: LinearLayout
    private val classId get() = intent.getStringExtra(PickASpotContract.CLASS_ID)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        spots = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        spots.addView(TextView(this).apply { text = intent.getStringExtra(PickASpotContract.CLASS_NAME) })
        setContentView(spots)
        load()
    }

    private fun background(work: () -> Unit) = Thread(work).start()

    private fun load(): Unit = background {
        val layout = runCatching { PickASpotService.layout(classId) }.getOrNull()
        runOnUiThread {
            if (layout == null || layout.freeSpots.isEmpty()) {
                setResult(RESULT_OK, Intent().putExtra(PickASpotContract.FULL, true))
                finish()
                return@runOnUiThread
            }
            while (spots.childCount > 1) spots.removeViewAt(1)
            layout.freeSpots.forEach { spot -> spots.addView(Button(this).apply { text = "Spot $spot"; setOnClickListener { reserve(spot) } }) }
        }
    }

    private fun reserve(spotId: String): Unit = background {
        val row = runCatching { PickASpotService.reserve(classId, intent.getStringExtra(PickASpotContract.CLIENT_ID)!!, spotId) }.getOrNull()
        runOnUiThread {
            if (row == null) {
                Toast.makeText(this, "Spot $spotId is no longer free", Toast.LENGTH_SHORT).show()
                load()
            } else {
                setResult(RESULT_OK, Intent().putExtra(PickASpotContract.RESERVATION_ID, row.getString("reservationId"))
                    .putExtra(PickASpotContract.SPOT_ID, row.getString("spotId")))
                finish()
            }
        }
    }
}
