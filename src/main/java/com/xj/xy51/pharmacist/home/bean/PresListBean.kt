/*
 * Parcels a page of prescriptions as a count, then each PresBean written inline, then the total.
 */
package com.xj.xy51.pharmacist.home.bean

import android.os.Parcel
import android.os.Parcelable

data class PresListBean(val list: MutableList<PresBean>, val total: Int): Parcelable {


    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field, which is the field
     * Android looks up.
     */
    companion object CREATOR : Parcelable.Creator<PresListBean> {
        override fun createFromParcel(parcel: Parcel): PresListBean {
            // The count read first sizes the list, and each element is rebuilt in order from the
            // same parcel, so total is read only after all items.
            val list = MutableList(parcel.readInt()) {
                PresBean.CREATOR.createFromParcel(parcel)
            }
            return PresListBean(list,parcel.readInt())
        }

        override fun newArray(size: Int): Array<PresListBean?>  = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each item's writeToParcel is called directly, so no class name is stored and the reader must
     * assume every item is a PresBean.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeInt(list.size)
        list.forEach{
            it.writeToParcel(this,flags)
        }
        writeInt(total)
    }

}
