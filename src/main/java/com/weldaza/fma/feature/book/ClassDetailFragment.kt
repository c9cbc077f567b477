package com.weldaza.fma.feature.book

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import app.binding.FragmentClassDetailBinding
import com.weldaza.fma.core.domain.UserCalendarEntity
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassDetailViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The arguments the Book tab opens a class with. */
data class ClassDetailFragmentArgs(
    val classId: Long,
    val siteId: Long,
    val region: String?,
    val isEnrollment: Boolean,
    val isModal: Boolean,
) {
    /** The line under the title: where the class is held. */
    val subtitle: String? get() = region

    companion object {
        fun fromBundle(bundle: Bundle) = ClassDetailFragmentArgs(
            classId = bundle.getLong("classInstanceId"),
            siteId = bundle.getLong("siteId"),
            region = bundle.getString("region"),
            isEnrollment = bundle.getBoolean("isEnrollment"),
            isModal = bundle.getBoolean("isModal"),
        )
    }
}

/** One class: what it is, when and where, who teaches, the spots and the client's booking. */
class ClassDetailFragment : Fragment() {
    private val viewModel: ClassDetailViewModel by viewModel()
    private var binding: FragmentClassDetailBinding? = null

    fun viewModelOf(): ClassDetailViewModel = viewModel

    fun argsOf(): ClassDetailFragmentArgs = ClassDetailFragmentArgs.fromBundle(requireArguments())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentClassDetailBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.viewModel = viewModel
        binding.topBar.setContent { TopBarContent(this) }
        binding.staff.staffAvatar.setContent { StaffAvatarContent(this)() }
        binding.primaryAction.setOnClickListener { viewModel.onPrimaryAction() }
        binding.secondaryAction.setOnClickListener { viewModel.onSecondaryAction() }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding ?: return
        val rebind = { _: Any? ->
            val classEntity = viewModel.headerViewModel.classEntity.value
            binding.spotReservation.classEntity = classEntity
            val chip = classEntity?.bookingStatusChip()
            binding.user.statusChip.setContent { chip?.let { ThemedStatusChip(it) } }
            binding.invalidateAll()
            binding.executePendingBindings()
        }
        listOf<LiveData<*>>(
            viewModel.headerViewModel.classEntity, viewModel.locationViewModel.location, viewModel.staffViewModel.staffName,
            viewModel.staffViewModel.staffModels, viewModel.userViewModel.userTextId, viewModel.descriptionViewModel.description,
            viewModel.message, viewModel.primaryActionText, viewModel.secondaryActionText, viewModel.shouldShowStaff,
            viewModel.shouldShowDescription, viewModel.shouldShowActions, viewModel.shouldShowPrimaryAction,
            viewModel.shouldShowSecondaryAction,
        ).forEach { it.observe(viewLifecycleOwner, rebind) }
        viewModel.staffViewModel.substituteWarning.observe(viewLifecycleOwner) {}
        val args = argsOf()
        viewModel.loadClass(args.classId, args.siteId, args.isEnrollment) { viewModel.loadClassState(it) }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /** Shares the class's name, place, time and web link. */
    fun shareClass() {
        val data = viewModel.getShareData(viewModel.buildBookingDeepLink("", "", "")) ?: return
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, data.text), data.title))
    }

    fun addToCalendar(calendarId: Long) = viewModel.headerViewModel.addToCalendar(calendarId)

    /** Several (or no) device calendars: the first writable one is used. */
    fun chooseCalendar(calendars: List<UserCalendarEntity>) {
        calendars.firstOrNull()?.let { addToCalendar(it.id) }
    }

    fun onPermissionDenied() = showWaitlistMessage(getString(com.weldaza.fma.R.string.calendar_permission_denied))

    fun showWaitlistMessage(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()

    companion object {
        fun viewModelOf(fragment: ClassDetailFragment): ClassDetailViewModel = fragment.viewModelOf()
    }
}
