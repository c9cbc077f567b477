/*
 * Shows one store category's catalog as a composed list and turns a tap into a checkout.
 * CatalogViewModel loads the entries for the category rebuilt from the fragment's arguments, so
 * those must come from args. PosServicesViewModel judges the tapped entry, and its state, observed
 * here, picks a message and the next step. When profile details are missing, the entry waits in
 * pendingSelection until the profile editor returns, then is judged again.
 */
package com.weldaza.fma.feature.buy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer
import com.mindbodyonline.domain.ProgramType
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.ListItemDivider
import com.weldaza.fma.core.compose.TextListItem
import com.weldaza.fma.core.compose.theme.BmaTheme
import com.weldaza.fma.core.compose.toolbars.BmaTopBar
import com.weldaza.fma.core.domain.BuyCategory
import com.weldaza.fma.feature.profile.EditProfileActivity
import com.weldaza.fma.views.CheckoutActivity
import com.weldaza.fma.views.viewmodels.CheckoutCartItem
import com.weldaza.fma.views.viewmodels.CheckoutType
import analytics.AnalyticsValues
import org.koin.androidx.viewmodel.ext.android.viewModel
import state.PosServiceState
import java.text.NumberFormat

/**
 * A store category's items and packages. Picking one runs [PosServicesViewModel.selectItem]; a state
 * ready for checkout opens the checkout; missing profile info opens the profile editor, and the selection
 * goes on once the profile is saved.
 */
class PosServicesFragment : Fragment() {
    private val catalogViewModel: CatalogViewModel by viewModel()
    internal val servicesViewModel: PosServicesViewModel by viewModel()
    private val message = mutableStateOf<Int?>(null)
    /**
     * The entry waiting on the profile editor. It is set only for a required-info state and read
     * when the editor returns.
     */
    private var pendingSelection: CatalogItemOrPackageContainer? = null

    // Back from the profile editor: once the profile is saved, the selection goes on.
    private val profileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val selection = pendingSelection.takeIf { result.resultCode == Activity.RESULT_OK } ?: return@registerForActivityResult
        servicesViewModel.selectItem(selection)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        // Runs each time the view is built, so returning to this screen fetches the catalog again.
        catalogViewModel.load(args.category())
        servicesViewModel.selectedItem.observe(viewLifecycleOwner, ::onSelected)
        return ComposeView(requireContext()).apply {
            setContent {
                BmaTheme {
                    val entries by catalogViewModel.entries.collectAsState()
                    val messageRes by message
                    Column {
                        BmaTopBar(title = args.getString(ARG_TITLE).orEmpty(), onBackClicked = { findNavController().navigateUp() })
                        messageRes?.let { Text(stringResource(it)) }
                        LazyColumn {
                            // Each row shows entry.label() followed by a divider; a tap sends the
                            // whole container to selectItem.
                            items(entries) { entry ->
                                TextListItem(text = entry.label(), onClickListener = { servicesViewModel.selectItem(entry) })
                                ListItemDivider()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun onSelected(state: PosServiceState) {
        // With no else branch, the when must list every state, so a new state kind has to be
        // handled here. Each branch yields the message shown above the list.
        message.value = when (state) {
            is PosServiceState.RequiredInfoState -> R.string.store_required_info.also {
                pendingSelection = state.container
                profileLauncher.launch(Intent(requireContext(), EditProfileActivity::class.java))
            }
            is PosServiceState.ErrorState -> R.string.store_selection_error
            is PosServiceState.EmptyState -> R.string.store_selection_error
            is PosServiceState.SuccessState, is PosServiceState.ItemState, is PosServiceState.PackageState,
            is PosServiceState.ContractPackageState ->
                R.string.store_checkout_pending.also { startCheckout(state) }
        }
    }

    /** Opens the checkout for the item or package picked (a contract package checks out as a contract). */
    private fun startCheckout(state: PosServiceState) {
        // An item wins over a package when both are set. With neither, the method returns before
        // starting anything.
        val item = state.container?.item
        val aPackage = state.container?.`package`
        startActivity(
            when {
                item != null -> CheckoutActivity.newIntentWithCatalogItem(requireContext(), item, CheckoutCartItem(CheckoutType.POS, AnalyticsValues.ItemTypes.service))
                aPackage != null -> CheckoutActivity.newIntentWithCatalogPackage(
                    requireContext(), aPackage,
                    CheckoutCartItem(CheckoutType.POS, if (aPackage.isContract) AnalyticsValues.ItemTypes.contract else AnalyticsValues.ItemTypes.service),
                )
                else -> return
            },
        )
    }

    private fun CatalogItemOrPackageContainer.label(): String {
        // Item fields come first, then package fields. A missing name becomes empty and a missing
        // price becomes 0.0.
        val name = item?.name ?: `package`?.name.orEmpty()
        val price = item?.price ?: `package`?.price ?: 0.0
        // Formatted in the device locale's currency; for example, name Yoga and price 12.5 under a
        // US locale give "Yoga · $12.50".
        return "$name · ${NumberFormat.getCurrencyInstance().format(price)}"
    }

    companion object {
        private const val ARG_SITE_ID = "siteId"
        private const val ARG_PROGRAM_ID = "programId"
        private const val ARG_NAME = "categoryName"
        private const val ARG_TYPE = "programType"
        private const val ARG_TITLE = "title"

        /**
         * A non-program category stores null for program id, name and type. The keys are still
         * present, which is why category() checks the value as well as the key.
         */
        fun args(category: BuyCategory, title: String): Bundle = bundleOf(
            ARG_SITE_ID to category.siteId,
            ARG_PROGRAM_ID to (category as? BuyCategory.ProgramCategoryItem)?.programId,
            ARG_NAME to (category as? BuyCategory.ProgramCategoryItem)?.categoryName,
            ARG_TYPE to (category as? BuyCategory.ProgramCategoryItem)?.type?.name,
            ARG_TITLE to title,
        )

        private fun Bundle.category(): BuyCategory {
            val siteId = getLong(ARG_SITE_ID)
            // A program-id key holding null, as args writes for an auto-pay category, rebuilds an
            // AutoPayItem with the same site; getLong gives 0 if the site id is absent.
            return if (containsKey(ARG_PROGRAM_ID) && get(ARG_PROGRAM_ID) != null) {
                BuyCategory.ProgramCategoryItem(getLong(ARG_PROGRAM_ID), siteId, getString(ARG_NAME).orEmpty(), ProgramType.fromString(getString(ARG_TYPE)))
            } else {
                BuyCategory.AutoPayItem(siteId)
            }
        }
    }
}
