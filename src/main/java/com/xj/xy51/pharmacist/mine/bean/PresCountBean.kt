/*
 * Carries two optional counts, today and all, as a Parcelable data class. Each nullable Int is
 * written as a presence flag followed by its value.
 */
package com.xj.xy51.pharmacist.mine.bean

import android.os.Parcel
import android.os.Parcelable

data class PresCountBean(
        val today: Int? = null,
        val all: Int? = null
) : Parcelable {
    /**
     * A flag of 0 means null, and no value follows it; any other flag reads the next Int. For
     * today = 5 and all = null, the parcel holds 1, 5, 0.
     */
    private constructor(source: Parcel) : this(
            source.readInt().let { if (it == 0) null else source.readInt() },
            source.readInt().let { if (it == 0) null else source.readInt() }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        if (today == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(today)
        }
        if (all == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(all)
        }
        Unit
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PresCountBean> = object : Parcelable.Creator<PresCountBean> {
            override fun createFromParcel(source: Parcel): PresCountBean = PresCountBean(source)
            override fun newArray(size: Int): Array<PresCountBean?> = arrayOfNulls(size)
        }
    }
}
