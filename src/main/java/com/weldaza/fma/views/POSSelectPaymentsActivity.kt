package com.weldaza.fma.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.util.POSCache

/** Picks the card on file to pay with; the result carries its id as ADD_CARD_EXTRA. */
class POSSelectPaymentsActivity : BmaAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ids = intent.getStringArrayExtra(EXTRA_IDS).orEmpty()
        val labels = intent.getStringArrayExtra(EXTRA_LABELS).orEmpty()
        setContent {
            Column(Modifier.padding(16.dp)) {
                ids.zip(labels).forEach { (id, label) ->
                    Text(label, Modifier.padding(8.dp).clickable {
                        setResult(RESULT_OK, Intent().putExtra("ADD_CARD_EXTRA", id))
                        finish()
                    })
                }
            }
        }
    }

    companion object {
        private const val EXTRA_IDS = "card_ids"
        private const val EXTRA_LABELS = "card_labels"

        fun createIntent(context: Context, cache: POSCache): Intent = Intent(context, POSSelectPaymentsActivity::class.java)
            .putExtra(EXTRA_IDS, cache.cardChoices.map { it.first }.toTypedArray())
            .putExtra(EXTRA_LABELS, cache.cardChoices.map { it.second }.toTypedArray())
    }
}
