/*
 * Holds one class's lead staff member and assistants and turns them into display data.
 * setClassEntity and setStaffAndAssistants post values that feed the derived streams. isSubstitute
 * combines the class info with the lead staff. The model list is rebuilt whenever class info
 * arrives. A click on a model that is neither Substitute nor Assistant can post a one-time warning
 * event.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import classinfo.ClassInfo
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassInstructor
import com.weldaza.fma.core.functional.NavigationEventLiveData
import kotlinx.coroutines.launch
import staffname.format
import staffrole.roleForStaff

class ClassStaffViewModel : ViewModel() {

    private val staffSource = MutableLiveData<ClassInstructor>()
    val staff: LiveData<ClassInstructor> = staffSource

    /**
     * Recomputed on every staff change; a ClassInstructor outside the three handled subtypes
     * yields an empty name.
     */
    val staffName = staff.map {
        formatStaffName(it)
    }

    private val classEntity = MutableLiveData<ClassInfo>()

    private val mutableStaffModels = MutableLiveData<StaffModelList?>()
    val staffModels: LiveData<StaffModelList?> = mutableStaffModels

    val isSubstitute = MediatorLiveData<Boolean>()

    /**
     * Only the primary or substitute staff can carry a note; assistants never do.
     */
    fun hasStaffNote(): Boolean {
        val note = when (val value = staff.value) {
            is ClassInstructor.Primary -> value.displayName().note()
            is ClassInstructor.Substitute -> value.displayName().note()
            else -> null
        }
        // A blank note counts as no note, so only text with visible characters triggers the
        // warning.
        return note != null && note.isNotBlank()
    }

    init {
        // Both source callbacks capture these locals, so each update recombines with the other
        // source's last value; until class info arrives the flag stays false.
        var showSubstituteInRed = false
        var isSubstituteStaff = false

        isSubstitute.addSource(classEntity) { classEntity ->
            showSubstituteInRed = classEntity.isSubstituteShownInRed()
            isSubstitute.value = showSubstituteInRed && isSubstituteStaff
        }
        isSubstitute.addSource(staff) { staff ->
            isSubstituteStaff = staff is ClassInstructor.Substitute
            isSubstitute.value = showSubstituteInRed && isSubstituteStaff
        }
    }

    fun setClassEntity(classEntity: ClassInfo) {
        // postValue delivers on the main thread later, so observers and the collector in
        // setStaffAndAssistants see the change asynchronously.
        this.classEntity.postValue(classEntity)
    }

    fun setStaffAndAssistants(staff: ClassInstructor, assistants: List<ClassInstructor>) {
        staffSource.postValue(staff)
        // The collector runs until viewModelScope is cancelled and rebuilds the list for every
        // ClassInfo emitted; no list is posted before class info is set.
        viewModelScope.launch {
            classEntity.asFlow().collect { entity ->
                val instructors = listOf(staff) + assistants
                val showSubstituteInRed = entity.isSubstituteShownInRed()
                val models = instructors.asStaffModels(showSubstituteInRed)
                mutableStaffModels.postValue(models)
            }
        }
    }

    /**
     * Posts a one-time event if the current staff has a note.
     */
    fun emitSubstituteWarning() {
        if (hasStaffNote()) {
            substituteWarningSource.postValue(true)
        }
    }

    /**
     * Initialized after the init block, which never reads it; emitSubstituteWarning only runs
     * after construction.
     */
    private val substituteWarningSource = NavigationEventLiveData<Boolean>()
    val substituteWarning: LiveData<Boolean> = substituteWarningSource

    private fun List<ClassInstructor>.asStaffModels(
        showSubstituteInRed: Boolean
    ): StaffModelList = StaffModelList(mapIndexed { index, staff ->
        StaffModel(
            name = formatStaffName(staff),
            role = roleForStaff(staff),
            isPrimary = (index == 0),
            isSubstitute = showSubstituteInRed && staff is ClassInstructor.Substitute,
            isAssistant = staff is ClassInstructor.Assistant,
            nameColor = if (showSubstituteInRed && staff is ClassInstructor.Substitute) {
                R.color.text_color_warning
            } else {
                R.color.colorBlueGrey
            },
            onClickSubstitute = {
                // Substitutes and assistants are not clickable
                if (staff !is ClassInstructor.Substitute && staff !is ClassInstructor.Assistant) {
                    emitSubstituteWarning()
                }
            },
        )
    })

    private fun formatStaffName(staff: ClassInstructor): String = when (staff) {
        is ClassInstructor.Primary -> staff.displayName().format()
        is ClassInstructor.Substitute -> staff.displayName().format()
        is ClassInstructor.Assistant -> staff.displayName().format()
        else -> ""
    }
}
