package com.example.aiprophet.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 大运周期：用于八维占比的大运调整
 * @property startAge 起始年龄
 * @property endAge 结束年龄
 * @property tenGod 大运十神（如"正官"）
 * @property effect 影响（"boost" 增强 / "weaken" 减弱 / 其他为中性）
 * @property element 主导五行
 */
data class LuckCycle(
    val startAge: Int,
    val endAge: Int,
    val tenGod: String,
    val effect: String,
    val element: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(startAge)
        dest.writeInt(endAge)
        dest.writeString(tenGod)
        dest.writeString(effect)
        dest.writeString(element)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LuckCycle> {
        override fun createFromParcel(parcel: Parcel): LuckCycle = LuckCycle(
            parcel.readInt(), parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readString()!!
        )

        override fun newArray(size: Int): Array<LuckCycle?> = arrayOfNulls(size)
    }
}
