/*
 * Turns the parcelable start values a checkout screen gets in its intent into the values its view
 * model works from. toInitValues maps each initializer to the matching CartInitValues. The catalog
 * variants keep the item or package as JSON text and decode it only when catalogObject is called.
 */
package com.weldaza.fma.views.viewmodels

import android.os.Parcelable
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItem
import com.mindbodyonline.android.api.sales.model.pos.packages.CatalogPackage
import json.JsonUtils
import kotlinx.parcelize.Parcelize

/** What the checkout view model starts from: the item or package bought (as JSON) or a schedule. */
sealed class CartInitValues {
    abstract val checkoutCartItem: CheckoutCartItem

    data class CatalogItemValues(override val checkoutCartItem: CheckoutCartItem, val json: String) : CartInitValues() {
        /**
         * Decodes the text again on every call and returns it as Any, so callers must cast it to
         * CatalogItem.
         */
        fun catalogObject(): Any = JsonUtils.fromJson(json, CatalogItem::class.java)
    }

    data class CatalogPackageValues(override val checkoutCartItem: CheckoutCartItem, val json: String) : CartInitValues() {
        fun catalogObject(): Any = JsonUtils.fromJson(json, CatalogPackage::class.java)
    }

    data class ScheduleValues(override val checkoutCartItem: CheckoutCartItem) : CartInitValues()
}

/** The checkout screen's starting values as passed in its intent. */
sealed class CheckoutInitializer : Parcelable {
    abstract fun toInitValues(): CartInitValues

    @Parcelize
    data class FromValues(val values: CheckoutCartItem) : CheckoutInitializer() {
        override fun toInitValues() = CartInitValues.ScheduleValues(values)
    }

    @Parcelize
    data class FromCatalogItem(val json: String, val values: CheckoutCartItem) : CheckoutInitializer() {
        /**
         * The initializer lists the JSON first and the values second; the order is swapped here to
         * match the constructor.
         */
        override fun toInitValues() = CartInitValues.CatalogItemValues(values, json)
    }

    @Parcelize
    data class FromCatalogPackage(val json: String, val values: CheckoutCartItem) : CheckoutInitializer() {
        override fun toInitValues() = CartInitValues.CatalogPackageValues(values, json)
    }
}
