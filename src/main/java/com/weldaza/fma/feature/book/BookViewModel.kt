package com.weldaza.fma.feature.book

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.weldaza.fma.core.domain.Tab
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.feature.book.domain.interactor.GetSubscriberTabs
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import kotlinx.coroutines.flow.catch
import params.TabsParams

/** The Book tab: the selected location and its schedule tabs. */
class BookViewModel(
    getSubscriberTabs: GetSubscriberTabs,
    getSelectedLocation: GetSelectedLocation,
) : ViewModel() {
    val location: LiveData<WapLocationEntity> = getSelectedLocation(Unit).asLiveData()

    val tabs: LiveData<List<Tab>> = getSubscriberTabs(TabsParams()).catch { emit(emptyList()) }.asLiveData()
}
