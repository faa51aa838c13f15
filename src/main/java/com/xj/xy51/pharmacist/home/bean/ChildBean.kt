/*
 * Holds one prescribed item's dosage, usage, frequency, days, total and naming fields, and makes
 * it Parcelable so an instance can be flattened into an Android Parcel and rebuilt from it. The
 * write method and CREATOR must read and write the fields in exactly the same order.
 */
package com.xj.xy51.pharmacist.home.bean

import android.os.Parcel
import android.os.Parcelable

data class ChildBean(
    val sgDosage: Double?,
    val usaged: String?,
    val sgDosageUnit: String?,
    val frequency: String?,
    val days: String?,
    val total: Int?,
    val totalUnit: String?,
    val name: String?,
    val commonName: String?,
    val specs: String?
):Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable numbers use a flag: 0 alone for null, or 1 followed by the value. For example,
        // a null sgDosage writes only 0, so the next read is the usaged string.
        if (sgDosage == null) { parcel.writeInt(0) } else { parcel.writeInt(1); parcel.writeDouble(sgDosage) }
        parcel.writeString(usaged)
        parcel.writeString(sgDosageUnit)
        parcel.writeString(frequency)
        parcel.writeString(days)
        // Same flag scheme for total. Changing this order without changing createFromParcel shifts
        // every later read.
        if (total == null) { parcel.writeInt(0) } else { parcel.writeInt(1); parcel.writeInt(total) }
        parcel.writeString(totalUnit)
        parcel.writeString(name)
        parcel.writeString(commonName)
        parcel.writeString(specs)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChildBean> {
        override fun createFromParcel(parcel: Parcel): ChildBean {
            // The arguments are read in the order writeToParcel wrote them. Kotlin evaluates
            // arguments left to right, so their order here is the order of the reads.
            return ChildBean(
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Arrays start filled with nulls.
         */
        override fun newArray(size: Int): Array<ChildBean?> {
            return arrayOfNulls(size)
        }
    }

}
