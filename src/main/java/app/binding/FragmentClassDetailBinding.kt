/*
 * Builds the class detail screen's bindings and fills them from a ClassDetailViewModel. The
 * constructor finds each section's view by id and wraps it in that section's own binding. Setting
 * viewModel hands each sub-view-model to every section that shows it. bindValues then reads the
 * view model's live values to pick which sections and buttons are visible and what text they
 * carry, and rebinds every section at once. bindValues does nothing until a view model is set, so
 * the view model must be assigned before values are bound.
 */
package app.binding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.databinding.DataBindingComponent
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassDetailViewModel

/** fragment_class_detail: the top bar, the class sections and the two action buttons. */
class FragmentClassDetailBinding(bindingComponent: DataBindingComponent?, root: View) : ClassSectionBinding(bindingComponent, root) {
    val topBar: ComposeView = view(R.id.topBar)
    /**
     * The header and headerV2 sections are both built and both get the same header view model;
     * bindValues shows only one of them at a time.
     */
    val header = ViewClassHeaderBinding(bindingComponent, view(R.id.header))
    val headerV2 = ViewClassHeaderV2Binding(bindingComponent, view(R.id.headerV2))
    val user = ViewClassUserBinding(bindingComponent, view(R.id.user))
    /**
     * The spot reservation section gets no view model from the viewModel setter, but it is still
     * rebound with the other sections in bindValues.
     */
    val spotReservation = ViewClassSpotReservationBinding(bindingComponent, view(R.id.spotReservation))
    val location = ViewClassLocationBinding(bindingComponent, view(R.id.location))
    val staff = ViewClassStaffBinding(bindingComponent, view(R.id.staff))
    /**
     * The staff, staffV2 and staffAndAssistants sections all share staffViewModel; bindValues
     * shows at most one of them.
     */
    val staffV2 = ViewClassStaffV2Binding(bindingComponent, view(R.id.staffV2))
    val staffAndAssistants = ViewClassStaffAndAssistantsBinding(bindingComponent, view(R.id.staffAndAssistants))
    val description = ViewClassDescriptionBinding(bindingComponent, view(R.id.description))
    val message: TextView = view(R.id.message)
    val primaryAction: Button = view(R.id.primaryAction)
    val secondaryAction: Button = view(R.id.secondaryAction)
    /**
     * Assigning null clears the view model of every section the setter reaches, and bindValues
     * then returns early.
     */
    var viewModel: ClassDetailViewModel? = null
        set(value) {
            field = value
            header.viewModel = value?.headerViewModel
            headerV2.viewModel = value?.headerViewModel
            user.viewModel = value?.userViewModel
            location.viewModel = value?.locationViewModel
            staff.viewModel = value?.staffViewModel
            staffV2.viewModel = value?.staffViewModel
            staffAndAssistants.viewModel = value?.staffViewModel
            description.viewModel = value?.descriptionViewModel
        }

    /**
     * The getter builds a new list on each read. The top bar, the message and the two buttons are
     * not in it, so they are never invalidated here.
     */
    private val sections get() = listOf(header, headerV2, user, spotReservation, location, staff, staffV2, staffAndAssistants, description)

    override fun bindValues() {
        // With no view model, the views keep whatever they last showed.
        val vm = viewModel ?: return
        val headerV2On = vm.isClassDetailHeaderUpdateEnabled()
        header.root.visibility = if (headerV2On) View.GONE else View.VISIBLE
        headerV2.root.visibility = if (headerV2On) View.VISIBLE else View.GONE
        // A missing or null staff list counts as 0 items. For example, two staff items make
        // hasAssistants true, so only staffAndAssistants can show. With one item, staff or staffV2
        // shows, depending on the header flag.
        val hasAssistants = (vm.staffViewModel.staffModels.value?.items?.size ?: 0) > 1
        val showStaff = vm.shouldShowStaff.value == true
        // The staff section follows the header: the updated header comes with the updated staff row.
        staff.root.visibility = if (showStaff && !hasAssistants && !headerV2On) View.VISIBLE else View.GONE
        staffV2.root.visibility = if (showStaff && !hasAssistants && headerV2On) View.VISIBLE else View.GONE
        staffAndAssistants.root.visibility = if (showStaff && hasAssistants) View.VISIBLE else View.GONE
        description.root.visibility = if (vm.shouldShowDescription.value == true) View.VISIBLE else View.GONE
        // A null resource id skips the matching setText, so the view keeps its previous text
        // rather than being cleared.
        val messageRes: Int? = vm.message.value
        val primaryRes: Int? = vm.primaryActionText.value
        val secondaryRes: Int? = vm.secondaryActionText.value
        messageRes?.let { message.setText(it) }
        primaryRes?.let { primaryAction.setText(it) }
        secondaryRes?.let { secondaryAction.setText(it) }
        // The primary button needs both shouldShowActions and its own flag. The secondary button
        // checks only its own flag.
        primaryAction.visibility = if (vm.shouldShowActions.value == true && vm.shouldShowPrimaryAction.value == true) View.VISIBLE else View.GONE
        secondaryAction.visibility = if (vm.shouldShowSecondaryAction.value == true) View.VISIBLE else View.GONE
        // invalidateAll marks every binding expression dirty, and executePendingBindings applies
        // them right away. Each section therefore reflects its view model before bindValues
        // returns.
        sections.forEach { it.invalidateAll(); it.executePendingBindings() }
    }
}
