package com.weldaza.fma.model

/** The card a client keeps on file at a site. */
data class ClientCreditCard(
    val lastFour: String?,
    val cardHolder: String?,
    val expMonth: String?,
    val expYear: String?,
)
