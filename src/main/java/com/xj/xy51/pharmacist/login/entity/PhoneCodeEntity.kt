/*
 * Holds a single code string and makes it Parcelable by hand: writeToParcel writes the code, and
 * the CREATOR companion reads it back into a new instance.
 */
package com.xj.xy51.pharmacist.login.entity

import android.os.Parcel
import android.os.Parcelable

/**
 *
 * @Description:     登录相关的实体类
 */
data class PhoneCodeEntity(val code: String = "") : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PhoneCodeEntity> {
        override fun createFromParcel(parcel: Parcel): PhoneCodeEntity {
            // The !! throws if the parcel holds a null string, so the empty default code is never
            // used on this path.
            return PhoneCodeEntity(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PhoneCodeEntity?> {
            return arrayOfNulls(size)
        }
    }

}
