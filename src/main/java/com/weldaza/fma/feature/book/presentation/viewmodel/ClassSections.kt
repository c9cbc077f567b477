/*
 * Holds the class screen's sections as separate view models, plus the small models and helpers
 * those sections share: staff rows, booking-options requests, resource text, dialog choices and
 * the learn-more action. Each view model is fed through a bind or update call that posts new
 * values for the views to observe. They keep no state beyond their observables, so the latest call
 * always wins.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mindbodyonline.pickaspot.ui.param.ClassConfiguration
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ClassInfo
import visit.VisitState

/** Where the class is held. */
class ClassLocationViewModel : ViewModel() {
    private val mutableLocation = MutableLiveData<ClassInfo>()
    val location: LiveData<ClassInfo> = mutableLocation

    /**
     * postValue hands the value to the main thread, so bind may be called from any thread.
     * Observers see it a little later, and if several posts come in before then, only the last is
     * delivered.
     */
    fun bind(location: ClassInfo) = mutableLocation.postValue(location)
}

/** The class description and prerequisite notes. */
class ClassDescriptionViewModel : ViewModel() {
    val description = MutableLiveData<String>()
    val prerequisiteNotes = MutableLiveData<String>()

    fun bind(classEntity: ClassEntity) {
        description.postValue(classEntity.description)
        prerequisiteNotes.postValue(classEntity.prerequisiteNotes)
    }
}

/** The footer: the client's visit (spot) and the way to pick a spot. */
class ClassFooterViewModel : ViewModel() {
    val myVisit = MutableLiveData<VisitState?>()
    val currentVisit = kotlinx.coroutines.flow.MutableStateFlow<VisitState?>(null)
    val pickASpotSelector = MutableLiveData<Any?>()

    /**
     * The visit goes to both the LiveData, which is delivered later on the main thread, and the
     * StateFlow, which takes it at once. A collector of currentVisit can therefore see a new visit
     * before observers of myVisit do.
     */
    fun updateFooter(myVisit: VisitState?, pickASpotSelector: Any?) {
        this.myVisit.postValue(myVisit)
        currentVisit.value = myVisit
        this.pickASpotSelector.postValue(pickASpotSelector)
    }
}

/** One row of the staff section. */
data class StaffModel(
    val name: String,
    @StringRes val role: Int,
    val isPrimary: Boolean,
    val isSubstitute: Boolean,
    val isAssistant: Boolean,
    @ColorRes val nameColor: Int,
    val onClickSubstitute: () -> Unit,
)

data class StaffModelList(val items: List<StaffModel>)

/** Which part of the booking-options sheet asks for data. */
sealed class StandardIdRequest {
    object Selection : StandardIdRequest()
    object Options : StandardIdRequest()
    data class OptionId(val id: String) : StandardIdRequest()
    object CartUpdate : StandardIdRequest()
}

/** Text from a string resource, resolved by the view. */
sealed class Resource {
    data class StringResource(@StringRes val id: Int) : Resource()

    companion object {
        fun string(@StringRes id: Int): Resource = StringResource(id)
    }
}

/** A dialog's choices. */
data class PopupInfo(val options: List<Options>) {
    data class Options(val text: Resource, val listener: () -> Unit)
}

/** Navigation the class screen asks for outside the class action events. */
object NavigationEvent {
    /**
     * An alias of the class action event's login navigation, so helpers here can post it to a
     * ClassActionEvent stream by this name.
     */
    val NavigateToLoginForAction = com.weldaza.fma.feature.book.presentation.ClassActionEvent.Navigation.LoginForAction
}

/** "Learn more" about booking with an account: opens sign-in, recording the referral campaign if any. */
internal fun handleLearnMore(
    events: MutableLiveData<com.weldaza.fma.feature.book.presentation.ClassActionEvent>,
    preferences: com.weldaza.fma.util.ClassPreferences,
) {
    com.weldaza.fma.util.EventTracker.getInstance().trackEvent(
        "LearnMoreBookWithAccount",
        mapOf("campaign" to preferences("installedFromReferralCampaign").orEmpty()),
    )
    // postValue lets this run off the main thread. The event reaches whoever observes events, and
    // that observer performs the navigation.
    events.postValue(NavigationEvent.NavigateToLoginForAction)
}
