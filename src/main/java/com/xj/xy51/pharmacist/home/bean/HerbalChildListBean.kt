/*
 * Carries one herbal line item between Android components by flattening its fields into a Parcel
 * and rebuilding them in the same order. Strings are written directly, since a Parcel string can
 * hold null, while each nullable Int is written as a presence flag, followed by its value only
 * when present. writeToParcel and CREATOR.createFromParcel must stay in lockstep: adding, removing
 * or reordering a field in one but not the other shifts every later read.
 */
package com.xj.xy51.pharmacist.home.bean

import android.os.Parcel
import android.os.Parcelable

data class HerbalChildListBean(
    val doctorMutexSignature: String?,
    val id: String?,
    val name: String?,
    val num: Int?,
    val pkUnit: String?,
    val pkUnitId: String?,
    val prId: String?,
    val price: Int?,
    val skuId: String?,
    val stock: Int?,
    val totalMoney: Int?,
    val usageId: Int?,
    val usaged: String?,
) : Parcelable {

    companion object  {
        @JvmField
        val CREATOR: Parcelable.Creator<HerbalChildListBean> =   object : Parcelable.Creator<HerbalChildListBean> {
            // Arguments are evaluated left to right, so in each Int slot the first readInt
            // consumes the flag and the second, run only when the flag is nonzero, consumes the
            // value.
            override fun createFromParcel(parcel: Parcel) = HerbalChildListBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
            )

            override fun newArray(size: Int) = arrayOfNulls<HerbalChildListBean>(size)
        }
    }


    /**
     * Zero, because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
         return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(doctorMutexSignature)
        parcel.writeString(id)
        parcel.writeString(name)
        // For num = 5 this writes 1 then 5. For null it writes only 0, so the reader reads no
        // value and its next read is pkUnit.
        if (num == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(num)
        }
        parcel.writeString(pkUnit)
        parcel.writeString(pkUnitId)
        parcel.writeString(prId)
        if (price == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(price)
        }
        parcel.writeString(skuId)
        if (stock == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(stock)
        }
        if (totalMoney == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalMoney)
        }
        if (usageId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(usageId)
        }
        parcel.writeString(usaged)
    }
}
