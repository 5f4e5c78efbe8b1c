/*
 * Turns a LocationSelection into JSON text for Room and back, using one shared Gson instance.
 */
package com.example.aiprophet.data

import androidx.room.TypeConverter
import com.example.aiprophet.model.LocationSelection
import com.google.gson.Gson

/**
 * Room converter for ChartEntity.birthPlace: stored as JSON text.
 */
class LocationConverter {
    private val gson = Gson()

    @TypeConverter
    fun fromLocationSelection(location: LocationSelection): String = gson.toJson(location)

    /**
     * Blank text gives a default LocationSelection and is never parsed.
     */
    @TypeConverter
    fun toLocationSelection(json: String): LocationSelection =
        if (json.isBlank()) LocationSelection() else gson.fromJson(json, LocationSelection::class.java)
}
