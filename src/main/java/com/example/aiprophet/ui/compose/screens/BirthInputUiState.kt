/*
 * Holds the birth-input form state: name, gender and relationship default to Chinese strings, the
 * date and time stay null until chosen, and the lunar fields are zero until set.
 */
package com.example.aiprophet.ui.compose.screens

import com.example.aiprophet.model.LocationSelection

import java.time.LocalDate
import java.time.LocalTime

/**
 * isFormValid and the two display strings are stored, not derived here, so any copy() that changes
 * the date, time or location must also update them.
 */
data class BirthInputUiState(
    val name: String = "",
    val gender: String = "女",
    val relationshipType: String = "本人",
    val isLunarMode: Boolean = false,
    val selectedDate: LocalDate? = null,
    val selectedTime: LocalTime? = null,
    val selectedLocation: LocationSelection = LocationSelection(),
    val birthTimeDisplay: String = "",
    val birthPlaceDisplay: String = "",
    val isFormValid: Boolean = false,
    val showScrollablePicker: Boolean = false,
    // 农历信息
    val lunarYear: Int = 0,
    val lunarMonth: Int = 0,
    val lunarDay: Int = 0,
    val isLeapMonth: Boolean = false
)
