package com.zentania.picktime.utils

/** Hour wheel format: 0..23, or 1..12 with an AM/PM wheel. */
enum class TimeFormat { HOUR_24, HOUR_12 }
