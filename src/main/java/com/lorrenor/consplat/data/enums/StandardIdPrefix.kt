/*
 * Pairs each kind of entity with a short lowercase ID prefix held in prefix. Every entry's prefix
 * is distinct. Most prefixes are abbreviations, while DISCOUNT, GUEST, PASS and ROOM use the whole
 * word.
 */
package com.lorrenor.consplat.data.enums

enum class StandardIdPrefix(val prefix: String) {
    APPOINTMENT_SERVICE(prefix = "asrv"),
    BOOKING("bkg"),
    BUSINESS("bus"),
    CART("cart"),
    CLASS_CATEGORY("ccat"),
    CLASS_DESCRIPTION("cdesc"),
    CLASS_INSTANCE("cinst"),
    CLASS_LEVEL("clvl"),
    CONTRACT("cntr"),
    CART_ITEM("citem"),
    CONSUMER("cnsr"),
    CLIENT_PAYMENT_METHOD("cpm"),
    CLASS_SCHEDULE("cschd"),
    CLASS_SERVICE("csvc"),
    DISCOUNT("discount"),
    ENROLLMENT("enrl"),
    GIFT_CARD("giftcard"),
    GUEST("guest"),
    LOCATION("loc"),
    MEMBERSHIP("mem"),
    PASS("pass"),
    PAYMENT_INSTRUMENT("pinst"),
    PACKAGE("pkg"),
    PURCHASE_OPTION("po"),
    ROOM("room"),
    SERVICE_GROUP("sgrp"),
    STAFF_SPECIFICATION("sspec")
}
