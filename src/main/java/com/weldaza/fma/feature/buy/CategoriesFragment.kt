/*
 * Builds the store screen in code: a composed top bar over a list of the site's categories that
 * fills the rest of the height. Categories arrive as a flow from CategoriesViewModel and are
 * pushed into the adapter. A tap navigates to the category's entries with a formatted title. The
 * cart button asks the view model whether a cart is open before opening checkout.
 */
package com.weldaza.fma.feature.buy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.compose.material.TextButton
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import category.CategoryLabelFormatter
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.BmaTheme
import com.weldaza.fma.core.compose.toolbars.BmaTopBar
import com.weldaza.fma.core.data.remote.model.AutopaysLabel
import com.weldaza.fma.core.data.remote.model.toNonAutopaysLabel
import com.weldaza.fma.core.domain.BuyCategory
import com.weldaza.fma.views.CheckoutActivity
import com.weldaza.fma.views.viewmodels.CheckoutCartItem
import com.weldaza.fma.views.viewmodels.CheckoutType
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The store: the selected site's categories; a tap opens the category's entries, Cart the client's open cart. */
class CategoriesFragment : Fragment() {
    private val viewModel: CategoriesViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing argument, or one that toNonAutopaysLabel turns into null, falls back to
        // AutopaysLabel.Autopays. The label reaches both the adapter and the title of the opened
        // category.
        val autopayLabel = arguments?.getString(ARG_AUTOPAYS_LABEL).toNonAutopaysLabel() ?: AutopaysLabel.Autopays
        val adapter = CategoriesAdapter(autopayLabel) { category, label -> openCategory(category, label) }
        val topBar = ComposeView(requireContext()).apply {
            setContent {
                BmaTheme {
                    BmaTopBar(
                        title = getString(R.string.store_title),
                        onBackClicked = { findNavController().navigateUp() },
                        actions = { TextButton(onClick = ::openCart, content = CartButtonText.lambda) },
                    )
                }
            }
        }
        val list = RecyclerView(requireContext()).apply {
            id = R.id.categoriesList
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // Collection is tied to the view's lifecycle, so it stops when the view is destroyed.
        // Because categories is a StateFlow, it hands its current list to each new view at once.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.categories.collect { adapter.submitItems(it) } }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(topBar)
            // Height 0 with weight 1 gives the list all the height left under the top bar.
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    /** The checkout with the client's open cart, or a note that there is none. */
    private fun openCart() {
        // Launched in the view's scope, so a destroyed view cancels the check before
        // requireContext or startActivity can run without one.
        viewLifecycleOwner.lifecycleScope.launch {
            if (viewModel.openCart()) {
                startActivity(CheckoutActivity.newIntent(requireContext(), CheckoutCartItem(CheckoutType.POS, null)))
            } else {
                Toast.makeText(requireContext(), R.string.cart_none_open, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun openCategory(category: BuyCategory, label: AutopaysLabel) {
        // The next screen's top-bar title is the text CategoryLabelFormatter makes for this
        // category and label.
        findNavController().navigate(
            R.id.posServicesFragment,
            PosServicesFragment.args(category, CategoryLabelFormatter.format(category, requireContext(), label).text),
        )
    }

    companion object {
        /** The business's name for its auto-pay contracts (an [AutopaysLabel] name). */
        const val ARG_AUTOPAYS_LABEL = "autopaysLabel"
    }
}
