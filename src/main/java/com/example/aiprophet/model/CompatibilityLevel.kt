/*
 * A five-step match grade that parcels itself by writing only its constant name.
 */
package com.example.aiprophet.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 合盘匹配等级
 */
enum class CompatibilityLevel : Parcelable {
    EXCELLENT, GOOD, FAIR, POOR, BAD;

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<CompatibilityLevel> {
        override fun createFromParcel(parcel: Parcel): CompatibilityLevel {
            // valueOf throws if the name read matches no constant, and !! throws if a null was
            // read. Renaming a constant therefore changes what is written and what can be read
            // back.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CompatibilityLevel?> {
            return arrayOfNulls(size)
        }
    }
}
