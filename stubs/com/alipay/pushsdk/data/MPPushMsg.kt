// Stand-in for the push SDK's message (no registry serves the SDK): one push message, Parcelable
// so that it travels in intents (to the push service and, on a notification tap, to the screen it
// opens under the extra "mp_push_msg").
package com.alipay.pushsdk.data

import android.os.Parcel
import android.os.Parcelable

class MPPushMsg(
    var msgId: String? = null,
    var title: String? = null,
    var content: String? = null,
    /** Where the message leads (e.g. an article address). */
    var url: String? = null,
    /** Extra data of the message, a JSON object as text. */
    var params: String? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(msgId)
        dest.writeString(title)
        dest.writeString(content)
        dest.writeString(url)
        dest.writeString(params)
    }

    override fun toString() =
        "MPPushMsg(msgId=$msgId, title=$title, content=$content, url=$url, params=$params)"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MPPushMsg> {
            override fun createFromParcel(source: Parcel) = MPPushMsg(
                source.readString(), source.readString(), source.readString(),
                source.readString(), source.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<MPPushMsg>(size)
        }
    }
}
