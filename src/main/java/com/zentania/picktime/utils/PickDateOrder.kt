package com.zentania.picktime.utils

/** One wheel of the date picker. */
enum class PickDateField { DAY, MONTH, YEAR }

/** The left-to-right order of the date picker's wheels. */
enum class PickDateOrder(val order: List<PickDateField>) {
    DMY(listOf(PickDateField.DAY, PickDateField.MONTH, PickDateField.YEAR)),
    MDY(listOf(PickDateField.MONTH, PickDateField.DAY, PickDateField.YEAR)),
    YMD(listOf(PickDateField.YEAR, PickDateField.MONTH, PickDateField.DAY)),
}
