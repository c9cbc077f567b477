/*
 * Shows a screen for picking a user. It inflates a data-bound layout, adds a Compose top bar whose
 * title comes from the intent extras, and fills a list. Tapping a user passes that user's id and
 * the "region" extra to the view model, then closes the activity. Closing always plays a custom
 * slide animation.
 */
package com.weldaza.fma.feature.familyaccounts.presentation

import android.os.Bundle
import androidx.compose.ui.res.stringResource
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.core.compose.toolbars.TopBar
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import app.binding.FamilyAccountsBinding as UserSelectionBinding
import decoration.SpacingItemDecoration
import org.koin.androidx.viewmodel.ext.android.viewModel

class UserSelectionActivity : BmaAppCompatActivity() {

    companion object

    private val viewModel: UserViewModel by viewModel()

    /**
     * Read once from the extras in onCreate and passed unchanged to selectUser. It stays null when
     * the extra is absent.
     */
    private var region: String? = null

    override fun finish() {
        super.finish()
        // This runs after super.finish(), so the slide replaces the default exit transition on
        // every path that closes the activity, including the back button in the top bar.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = UserSelectionBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // Binding needs a lifecycle owner so that observable view model data used in the layout
        // updates the views.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        binding.composeView.setContent {
            AppTheme {
                // The title falls back to TITLE_SELECT_USER both when there are no extras and when
                // the extras lack "title_res_id".
                TopBar(
                    title = stringResource(
                        intent.extras?.getInt("title_res_id", R.string.TITLE_SELECT_USER) ?: R.string.TITLE_SELECT_USER
                    ),
                    hasBackButton = true,
                    onBackClick = { finish() },
                )
            }
        }

        region = intent.extras?.getString("region")

        // The view model records the selection before finish() closes the screen.
        binding.userList.adapter = UserSelectionAdapter(this,
            onUserClick = { userId ->
                viewModel.selectUser(userId, region)
                finish()
            }
        )

        binding.userList.addItemDecoration(
            SpacingItemDecoration(
                this,
                resId = R.drawable.bma_divider_border,
                topDrawableCount = 1
            )
        )
    }
}
