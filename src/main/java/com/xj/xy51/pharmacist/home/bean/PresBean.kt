/*
 * Flattens one prescription summary into a Parcel and rebuilds it, with every field non-null and
 * written in declared order. Strings and Ints are written without presence flags, so writeToParcel
 * and createFromParcel must list the fields identically.
 */
package com.xj.xy51.pharmacist.home.bean

import android.os.Parcel
import android.os.Parcelable

data class PresBean(
    val diagnosis: String,
    val doctorName: String,
    val code: String,
    val id: String,
    val openTime: String,
    val patientName: String,
    val status:Int,
    val type: String,
    val presType: Int,
    val frying: Int,
    val dosageForm: Int,
    ) : Parcelable {


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PresBean> =    object : Parcelable.Creator<PresBean> {
            // Each readString()!! throws if its slot holds null. writeToParcel writes only
            // non-null strings, but a parcel from any other writer must also hold a string in each
            // of these slots.
            override fun createFromParcel(parcel: Parcel) = PresBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<PresBean>(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(diagnosis)
        parcel.writeString(doctorName)
        parcel.writeString(code)
        parcel.writeString(id)
        parcel.writeString(openTime)
        parcel.writeString(patientName)
        // status sits between the six leading strings and type, so the reader must interleave a
        // readInt at the same point.
        parcel.writeInt(status)
        parcel.writeString(type)
        parcel.writeInt(presType)
        parcel.writeInt(frying)
        parcel.writeInt(dosageForm)
    }
}
