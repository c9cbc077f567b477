/*
 * Shows a five-field card form in Compose and checks the card locally. If the card passes, it asks
 * the payment service to store it and returns the new id to the caller. error and saving are
 * Compose state the form reads, so setting them redraws it: error shows a message, and saving
 * disables the button while a request runs. A failed request re-enables the button and turns the
 * service's error code into a message.
 */
package com.weldaza.fma.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.feature.payments.NewCardRequest
import com.weldaza.fma.feature.payments.PaymentCardService
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.android.ext.android.inject
import retrofit2.HttpException
import java.time.YearMonth

/**
 * Adds a card to the client's file: the card is checked here, stored by the payment service, and its id comes
 * back as "ADD_CARD_EXTRA" with RESULT_OK.
 */
class AddPaymentCardActivity : BmaAppCompatActivity() {
    private val service: PaymentCardService by inject()
    private var error by mutableStateOf<Int?>(null)
    private var saving by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                // Five fields, in the order of labels and of the destructuring in save: number,
                // expiration, code, name, postal code.
                val fields = remember { List(5) { mutableStateOf("") } }
                val labels = listOf(R.string.add_card_number, R.string.add_card_expiration, R.string.add_card_cvc, R.string.add_card_name, R.string.add_card_postal_code)
                Column(Modifier.padding(16.dp)) {
                    Text(stringResource(R.string.add_card_title))
                    fields.zip(labels).forEach { (field, label) ->
                        OutlinedTextField(field.value, { field.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(label)) })
                    }
                    error?.let { Text(stringResource(it)) }
                    // Values are trimmed before any check.
                    Button({ save(fields.map { it.value.trim() }) }, Modifier.fillMaxWidth(), enabled = !saving) { Text(stringResource(R.string.add_card_save)) }
                }
            }
        }
    }

    private fun save(values: List<String>) {
        // Destructuring a list reads by position, so the field order above must match.
        val (number, expiration, cvc, name, postalCode) = values
        // Non-digits are dropped first, so "4111 1111 1111 1111" is checked as 16 digits.
        error = checkCard(number.filter { it.isDigit() }, expiration, cvc)
        // A local error stops here and stays on screen; the service is not called.
        if (error != null) return
        // Set before launching, so the button is disabled until the request ends.
        saving = true
        lifecycleScope.launch {
            // The expiration is sent as typed, in MM/YY form; the client id is null when the
            // caller gave none.
            val request = NewCardRequest(number.filter { it.isDigit() }, expiration, cvc, name, postalCode,
                intent.getStringExtra(EXTRA_CLIENT_ID), intent.getBooleanExtra(EXTRA_MAKE_DEFAULT, false))
            runCatching { service.storeCard(request) }
                .onSuccess { card ->
                    setResult(RESULT_OK, Intent().putExtra("ADD_CARD_EXTRA", card.id))
                    finish()
                }
                .onFailure { e ->
                    saving = false
                    // Reads the "error" string from an HTTP error body holding JSON. A non-HTTP
                    // failure, a body that isn't such JSON or an unknown code gives the generic
                    // message.
                    error = when ((e as? HttpException)?.response()?.errorBody()?.string()?.let { runCatching { JSONObject(it).getString("error") }.getOrNull() }) {
                        "InvalidCardNumber" -> R.string.add_card_invalid_number
                        "InvalidExpiration" -> R.string.add_card_invalid_expiration
                        "CardExpired" -> R.string.add_card_expired
                        "InvalidCvc" -> R.string.add_card_invalid_cvc
                        else -> R.string.add_card_failed
                    }
                }
        }
    }

    /** The message for what is wrong with the card as typed, or null: a number passing the Luhn check, an expiry not past, a 3-4 digit code. */
    private fun checkCard(number: String, expiration: String, cvc: String): Int? {
        // Luhn check: from the rightmost digit, every second digit is doubled (less 9 when above
        // 9), and the total must end in 0. For 4111111111111111, the eight undoubled ones give 8,
        // the seven doubled ones give 14 and the doubled 4 gives 8, a total of 30, so it passes.
        val luhn = number.reversed().mapIndexed { i, c -> (c - '0').let { d -> if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d } }.sum() % 10 == 0
        // Accepts exactly two digits, a slash and two digits, read as a month of year 2000 plus
        // the second pair. "12/27" gives year 2027, month 12, while "13/27" makes YearMonth.of
        // throw and gives null.
        val month = Regex("(\\d{2})/(\\d{2})").matchEntire(expiration)?.destructured
            ?.let { (mm, yy) -> runCatching { YearMonth.of(2000 + yy.toInt(), mm.toInt()) }.getOrNull() }
        // Checks run in this order and only the first failure is reported.
        return when {
            number.length !in 13..19 || !luhn -> R.string.add_card_invalid_number
            month == null -> R.string.add_card_invalid_expiration
            // The current month is not before itself, so a card expiring this month passes.
            month.isBefore(YearMonth.now()) -> R.string.add_card_expired
            // The security code must be three or four digits.
            cvc.length !in 3..4 || !cvc.all { it.isDigit() } -> R.string.add_card_invalid_cvc
            else -> null
        }
    }

    companion object {
        private const val EXTRA_CLIENT_ID = "client_id"
        private const val EXTRA_MAKE_DEFAULT = "make_default"

        /** [clientId] is whose file gets the card (null: the signed-in client's); [makeDefault] makes it the default card. */
        fun newIntent(context: Context, clientId: String?, makeDefault: Boolean): Intent =
            Intent(context, AddPaymentCardActivity::class.java).putExtra(EXTRA_CLIENT_ID, clientId).putExtra(EXTRA_MAKE_DEFAULT, makeDefault)
    }
}
