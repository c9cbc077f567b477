/*
 * Holds the app's colour values and hands them out by role; several roles map to the same value.
 */
package com.weldaza.fma.core.compose.theme

import androidx.compose.ui.graphics.Color

/**
 * These are internal so that BmaTheme can build its Material palette from them. The private ones
 * below are read only through ThemeColors.
 */
internal val Primary = Color(0xFF00838F)
internal val Secondary = Color(0xFFF57C00)
internal val Surface = Color(0xFFFFFFFF)
internal val TextDark = Color(0xFF212121)
private val TextMuted = Color(0xFF616161)
private val Light = Color(0xFFE0F2F1)
private val Outline = Color(0xFFBDBDBD)

/** The app's fixed palette; plain functions so non-Compose code (span styles) can read them too. */
object ThemeColors {

    // Each role is a plain getter that returns a fixed colour, so changing a value above reaches
    // every role that uses it.
    fun primary(): Color = Primary
    fun secondary(): Color = TextMuted
    fun surface(): Color = Surface
    fun border(): Color = Outline
    fun primaryText(): Color = TextDark
    fun secondaryText(): Color = TextMuted
    fun titleText(): Color = TextDark
    fun bodyText(): Color = TextDark
    fun captionColor(): Color = TextMuted
    fun actionText(): Color = Primary
    fun linkColor(): Color = Primary
    fun iconTint(): Color = TextDark
    fun favoriteTint(): Color = Color(0xFFD32F2F)
    fun disabledOnPrimary(): Color = Color(0x99FFFFFF)
    fun selectedBackground(): Color = Light
    fun selectedItemBackground(): Color = Light
    fun selectedContent(): Color = Primary
    fun selectedBorder(): Color = Primary
    fun clickableContent(): Color = TextDark
    fun clickableBackground(): Color = Color(0xFFF5F5F5)
    fun todayContent(): Color = Secondary
}
