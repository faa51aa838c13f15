/*
 * Holds the login result (access and refresh tokens, expiry, scope, token type and im_id) and
 * makes it Parcelable by hand: writeToParcel writes the fields, and the CREATOR companion rebuilds
 * an instance from them.
 */
package com.xj.xy51.pharmacist.login.entity

import android.os.Parcel
import android.os.Parcelable

/**
 *
 * @Description:     登录相关的实体类
 */
data class UserInfoEntity(
    val access_token: String,
    val expires_in: Int,
    val refresh_token: String,
    val scope: String,
    val token_type: String,
    var im_id: String,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(access_token);
        parcel.writeInt(expires_in);
        parcel.writeString(refresh_token);
        parcel.writeString(scope);
        parcel.writeString(token_type);
        parcel.writeString(im_id);
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserInfoEntity> {
        override fun createFromParcel(parcel: Parcel): UserInfoEntity {
            // Reads the fields in exactly the order writeToParcel writes them (one string, one
            // int, then four strings). Changing one side without the other misaligns every later
            // field, and any null string throws at its !!.
            return UserInfoEntity(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<UserInfoEntity?> {
            return arrayOfNulls(size)
        }
    }

}
