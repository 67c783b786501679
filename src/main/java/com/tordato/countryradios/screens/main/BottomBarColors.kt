package com.tordato.countryradios.screens.main

import androidx.annotation.ColorInt

/**
 * The bottom bar's resolved colours, each for the normal and the active (checked) state.
 */
data class BottomBarColors(
    @ColorInt val normalBackground: Int,
    @ColorInt val activeBackground: Int,
    @ColorInt val normalForeground: Int,
    @ColorInt val activeForeground: Int,
    @ColorInt val normalText: Int,
    @ColorInt val activeText: Int
)
