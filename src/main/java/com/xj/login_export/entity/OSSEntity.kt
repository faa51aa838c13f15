/*
 * Carries an uploaded object's key, md5 and url, and implements Parcelable by hand so instances
 * can be put into Intents and Bundles.
 */
package com.xj.login_export.entity

import android.os.Parcel
import android.os.Parcelable

data class OSSEntity(
    val key: String? = null,
    val md5: String? = null,
    val url: String? = null
) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in the order key, md5, url, and createFromParcel must read them back in
     * exactly that order or the values land in the wrong properties.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(key)
        out.writeString(md5)
        out.writeString(url)
    }

    companion object CREATOR : Parcelable.Creator<OSSEntity> {
        override fun createFromParcel(parcel: Parcel): OSSEntity {
            return OSSEntity(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OSSEntity?> {
            return arrayOfNulls(size)
        }
    }
}
