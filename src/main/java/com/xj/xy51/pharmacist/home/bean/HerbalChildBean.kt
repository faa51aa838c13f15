/*
 * Holds one herbal prescription's decoction method, dosage, dosage form, frequency, frying, shop
 * and price, plus a nested list of HerbalChildListBean items, and makes it Parcelable.
 * writeToParcel flattens the fields in a fixed order, and CREATOR.createFromParcel reads them back
 * in that same order. Nullable Ints and the list carry a leading 0/1 presence flag. Nested items
 * are written and read by HerbalChildListBean's own Parcelable code, so their two methods must
 * match each other for the rest of this record to read correctly.
 */
package com.xj.xy51.pharmacist.home.bean

import android.os.Parcel
import android.os.Parcelable

data class HerbalChildBean(
    val decoctingMethod: String?,
    val dosage: Int?,
    val decoctingMethodId: String?,
    val dosageForm: Int?,
    val dosageValue: String?,
    val dosageValueId: String?,
    val frequency: String?,
    val frequencyId: String?,
    val frying: Int?,
    val shopId: String?,
    val shopName: String?,
    val skuPrice: Int?,
    val herbalChildList: List<HerbalChildListBean>?
):Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(decoctingMethod)
        // A null Int writes only 0. A present one writes 1 and then the value. createFromParcel
        // checks the flag before reading any value.
        if (dosage == null) { parcel.writeInt(0) } else { parcel.writeInt(1); parcel.writeInt(dosage) }
        parcel.writeString(decoctingMethodId)
        if (dosageForm == null) { parcel.writeInt(0) } else { parcel.writeInt(1); parcel.writeInt(dosageForm) }
        parcel.writeString(dosageValue)
        parcel.writeString(dosageValueId)
        parcel.writeString(frequency)
        parcel.writeString(frequencyId)
        if (frying == null) { parcel.writeInt(0) } else { parcel.writeInt(1); parcel.writeInt(frying) }
        parcel.writeString(shopId)
        parcel.writeString(shopName)
        if (skuPrice == null) { parcel.writeInt(0) } else { parcel.writeInt(1); parcel.writeInt(skuPrice) }
        // The list is written as a flag, then the size, then each element. Two items give 1, 2 and
        // then two element records. An empty list gives 1, 0 and is read back as an empty list,
        // not as null.
        if (herbalChildList == null) { parcel.writeInt(0) } else {
            parcel.writeInt(1); parcel.writeInt(herbalChildList.size)
            // Each element writes its fields straight into this same parcel with the same flags,
            // with no separator between elements.
            herbalChildList.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HerbalChildBean> {
        override fun createFromParcel(parcel: Parcel): HerbalChildBean {
            // Values go into locals one at a time so the reads happen in write order before the
            // constructor call.
            val decoctingMethod = parcel.readString()
            val dosage = if (parcel.readInt() == 0) null else parcel.readInt()
            val decoctingMethodId = parcel.readString()
            val dosageForm = if (parcel.readInt() == 0) null else parcel.readInt()
            val dosageValue = parcel.readString()
            val dosageValueId = parcel.readString()
            val frequency = parcel.readString()
            val frequencyId = parcel.readString()
            val frying = if (parcel.readInt() == 0) null else parcel.readInt()
            val shopId = parcel.readString()
            val shopName = parcel.readString()
            val skuPrice = if (parcel.readInt() == 0) null else parcel.readInt()
            val herbalChildList: List<HerbalChildListBean>? =
                if (parcel.readInt() != 0) {
                    // The size must be read before the elements, matching the write order.
                    val size = parcel.readInt()
                    val list: MutableList<HerbalChildListBean>? = ArrayList(size)
                    // Each createFromParcel call consumes exactly one element's fields, leaving
                    // the parcel positioned at the next element.
                    for (i in 0 until size) { list?.add(HerbalChildListBean.CREATOR.createFromParcel(parcel)) }
                    list
                } else null
            return HerbalChildBean(
                decoctingMethod,
                dosage,
                decoctingMethodId,
                dosageForm,
                dosageValue,
                dosageValueId,
                frequency,
                frequencyId,
                frying,
                shopId,
                shopName,
                skuPrice,
                herbalChildList
            )
        }

        /**
         * Arrays start filled with nulls.
         */
        override fun newArray(size: Int): Array<HerbalChildBean?> {
            return arrayOfNulls(size)
        }
    }
}
