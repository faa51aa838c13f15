/*
 * Holds one audit record as an immutable data class that can be passed between Android components
 * as a Parcelable. writeToParcel writes the eleven fields in declaration order, strings and ints
 * mixed. The private Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so adding, removing or reordering a field means changing both places together.
 */
package com.xj.xy51.pharmacist.mine.bean

import android.os.Parcel
import android.os.Parcelable

data class MyAuditBean(
        val diagnosis: String, //诊断
        val doctorName: String, //医师
        val code: String,//编码
        val id: String,//id
        val openTime: String,//时间
        val patientName: String,//姓名
        val status: Int, //状态
        val type: String, //状态
        val presType: Int,//处方单
        val frying: Int,//煎药方式
        val dosageForm: Int //剂型
) : Parcelable {
    /**
     * Each read must match the type and position of its write in writeToParcel. A null string read
     * here makes the !! operator throw NullPointerException.
     */
    private constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            source.readString()!!,
            source.readInt(),
            source.readInt(),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(diagnosis)
        dest.writeString(doctorName)
        dest.writeString(code)
        dest.writeString(id)
        dest.writeString(openTime)
        dest.writeString(patientName)
        dest.writeInt(status)
        dest.writeString(type)
        dest.writeInt(presType)
        dest.writeInt(frying)
        dest.writeInt(dosageForm)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MyAuditBean> = object : Parcelable.Creator<MyAuditBean> {
            override fun createFromParcel(source: Parcel): MyAuditBean = MyAuditBean(source)
            override fun newArray(size: Int): Array<MyAuditBean?> = arrayOfNulls(size)
        }
    }
}
