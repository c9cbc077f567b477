package com.weldaza.fma.feature.navigation.domain.interactor

import com.weldaza.fma.core.domain.WapLocationEntity

/** The selected location and the ranked locations the quick picker offers. */
data class QuickPickerResult(
    val selected: WapLocationEntity,
    val locations: List<WapLocationEntity>,
)
