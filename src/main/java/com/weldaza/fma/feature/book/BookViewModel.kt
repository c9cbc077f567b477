package com.weldaza.fma.feature.book

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.weldaza.fma.core.domain.Tab
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.feature.book.classes.domain.interactor.GetClasses
import com.weldaza.fma.feature.book.classes.domain.interactor.param.GetClassesParam
import com.weldaza.fma.feature.book.domain.ClassesResult
import com.weldaza.fma.feature.book.domain.interactor.GetSubscriberTabs
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import params.TabsParams
import java.time.LocalDate

/** The Book tab: the selected location's schedule tabs and the classes of the chosen tab and day. */
class BookViewModel(
    getSubscriberTabs: GetSubscriberTabs,
    private val getClasses: GetClasses,
    getSelectedLocation: GetSelectedLocation,
) : ViewModel() {
    val location: LiveData<WapLocationEntity> = getSelectedLocation(Unit).asLiveData()

    val tabs: LiveData<List<Tab>> = getSubscriberTabs(TabsParams()).catch { emit(emptyList()) }.asLiveData()

    private val selectedTab = MutableStateFlow<Tab?>(null)
    private val selectedDay = MutableStateFlow(LocalDate.now())

    /** The classes of the selected class tab (its programs) on the selected day, reloaded when the location changes. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val classes: LiveData<ClassesResult> =
        combine(getSelectedLocation(Unit), selectedTab.filterNotNull(), selectedDay) { _, tab, day -> tab to day }
            .flatMapLatest { (tab, day) ->
                flow {
                    val programIds = (tab as? Tab.TabClasses)?.groupIds?.takeIf { it.isNotEmpty() }
                    emit(getClasses(GetClassesParam(programIds, day.toString(), day.toString())))
                }
            }
            .catch { emit(ClassesResult.Failure(it.message)) }
            .asLiveData()

    fun selectTab(tab: Tab) {
        selectedTab.value = tab
    }

    fun selectDay(day: LocalDate) {
        selectedDay.value = day
    }
}
