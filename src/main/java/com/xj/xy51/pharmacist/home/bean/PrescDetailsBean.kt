/*
 * Holds one prescription's details as an immutable data class and lets Android pass it between
 * components by flattening it into a Parcel. writeToParcel emits every field in constructor order,
 * and CREATOR.createFromParcel reads them back in exactly that order, so the two form one fixed
 * layout. Nullable numbers, flags, the nested list and herbalChild are each preceded by an int
 * presence marker, 0 for null and 1 for present, while strings rely on Parcel's own null handling.
 * The ChildBean and HerbalChildBean entries delegate to their own writeToParcel and CREATOR, which
 * must read exactly what they write for the stream to stay aligned.
 */
package com.xj.xy51.pharmacist.home.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property is nullable, and each null survives a parcel round trip. Adding a property means
 * adding it to writeToParcel, createFromParcel and the constructor call at matching positions.
 */
data class PrescDetailsBean(
    val allergicHistory: String?,
    val code: String?,
    val diagnosis: String?,
    val doctorAdvice: String?,
    val doctorName: String?,
    val doctorSignature: String?,
    val familyhis: String?,
    val fpFertility: String?,
    val historyContent: String?,
    val imgUrl: String?,
    val isDiabetes: Boolean?,
    val isDislipidemia: Boolean?,
    val isDrink: Boolean?,
    val isFeritin: Boolean?,
    val isSmoking: Boolean?,
    val openTime: String?,
    val patientAge: Int?,
    val patientName: String?,
    val patientPhone: String?,
    val patientSex: String?,
    val pharType: Int?,
    val presType: Int?,
    val status: Int?,
    val reason: String?,
    val pharSignature: String?,

    val pharName: String?,
    val plfPharSignature: String?,
    val child: List<ChildBean>?,
    val herbalChild: HerbalChildBean?

) : Parcelable {

    /**
     * Returns 0 because no field holds a file descriptor, which is the only case this bitmask
     * reports.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(allergicHistory)
        parcel.writeString(code)
        parcel.writeString(diagnosis)
        parcel.writeString(doctorAdvice)
        parcel.writeString(doctorName)
        parcel.writeString(doctorSignature)
        parcel.writeString(familyhis)
        parcel.writeString(fpFertility)
        parcel.writeString(historyContent)
        parcel.writeString(imgUrl)
        // A nullable Boolean takes two ints, a presence marker and then 1 or 0. For example,
        // isDiabetes = false writes 1, 0, while null writes only 0, so the reader must check the
        // marker before reading a value.
        if (isDiabetes==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(if (isDiabetes) 1 else 0)
        }
        if (isDislipidemia==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(if (isDislipidemia) 1 else 0)
        }
        if (isDrink==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(if (isDrink) 1 else 0)
        }
        if (isFeritin==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(if (isFeritin) 1 else 0)
        }
        if (isSmoking==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(if (isSmoking) 1 else 0)
        }
        parcel.writeString(openTime)
        // Uses the same marker scheme for Int. A present age of 0 writes 1, 0, which keeps it
        // distinct from null, which writes a lone 0.
        if (patientAge==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(patientAge)
        }
        parcel.writeString(patientName)
        parcel.writeString(patientPhone)
        parcel.writeString(patientSex)
        if (pharType==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(pharType)
        }
        if (presType==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(presType)
        }
        if (status==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
        parcel.writeString(reason)
        parcel.writeString(pharSignature)
        parcel.writeString(pharName)
        parcel.writeString(plfPharSignature)
        // The list is written as a marker, its size, then each element in list order. An empty
        // list writes 1, 0 and reads back as an empty list rather than null.
        if (child==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(child.size)
            child.forEach {
                // The caller's flags are passed unchanged to each element.
                it.writeToParcel(parcel, flags)
            }
        }
        // The marker lets the reader skip HerbalChildBean.CREATOR entirely when the value is
        // absent.
        if (herbalChild==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            herbalChild.writeToParcel(parcel, flags)
        }
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PrescDetailsBean> {
            override fun createFromParcel(parcel: Parcel): PrescDetailsBean {
                val allergicHistory: String?=parcel.readString()
                val code: String?=parcel.readString()
                val diagnosis: String?=parcel.readString()
                val doctorAdvice: String?=parcel.readString()
                val doctorName: String?=parcel.readString()
                val doctorSignature: String?=parcel.readString()
                val familyhis: String?=parcel.readString()
                val fpFertility: String?=parcel.readString()
                val historyContent: String?=parcel.readString()
                val imgUrl: String?=parcel.readString()
                // The marker int is consumed first, and the value int is read only when the marker
                // is nonzero. Any nonzero value maps to true.
                val isDiabetes: Boolean?=if (parcel.readInt()==0){
                    null
                }else{
                    parcel.readInt()!=0
                }
                val isDislipidemia: Boolean?=if (parcel.readInt()==0){
                    null
                }else{
                    parcel.readInt()!=0
                }
                val isDrink: Boolean?=if (parcel.readInt()==0){
                    null
                }else{
                    parcel.readInt()!=0
                }
                val isFeritin: Boolean?=if (parcel.readInt()==0){
                    null
                }else{
                    parcel.readInt()!=0
                }
                val isSmoking: Boolean?=if (parcel.readInt()==0){
                    null
                }else{
                    parcel.readInt()!=0
                }
                val openTime: String?=parcel.readString()
                val patientAge: Int?=if (parcel.readInt()==0){
                    null
                }else{
                    parcel.readInt()
                }
                val patientName: String?=parcel.readString()
                val patientPhone: String?=parcel.readString()
                val patientSex: String?=parcel.readString()
                val pharType: Int?=if (parcel.readInt()==0){
                    null
                }else{
                    parcel.readInt()
                }
                val presType: Int?=if (parcel.readInt()==0){
                    null
                }else{
                    parcel.readInt()
                }
                val status: Int?=if (parcel.readInt()==0){
                    null
                }else{
                    parcel.readInt()
                }
                val reason: String?=parcel.readString()
                val pharSignature: String?=parcel.readString()
                val pharName: String?=parcel.readString()
                val plfPharSignature: String?=parcel.readString()
                // List(n) runs the lambda n times in index order, so elements come back in the
                // order they were written. A size of 3 consumes three consecutive ChildBean
                // records.
                val child:List<ChildBean>?=if (parcel.readInt()==0){
                    null
                }else{
                     List(parcel.readInt()){
                        ChildBean.CREATOR.createFromParcel(parcel)
                    }
                }
                val herbalChild:HerbalChildBean?=if (parcel.readInt()==0){
                    null
                }else{
                    HerbalChildBean.CREATOR.createFromParcel(parcel)
                }
                // Arguments are positional and must follow the constructor's declaration order.
                // Swapping two adjacent String values here would still compile but would silently
                // exchange their contents.
                return PrescDetailsBean(
                    allergicHistory,
                        code,
                        diagnosis,
                        doctorAdvice,
                        doctorName,
                        doctorSignature,
                        familyhis,
                        fpFertility,
                        historyContent,
                        imgUrl,
                        isDiabetes,
                        isDislipidemia,
                        isDrink,
                        isFeritin,
                        isSmoking,
                        openTime,
                        patientAge,
                        patientName,
                        patientPhone,
                        patientSex,
                        pharType,
                        presType,
                        status,
                        reason,
                        pharSignature,
                        pharName,
                        plfPharSignature,
                        child,
                        herbalChild

                )
            }

            // Allocates size null slots and creates no instances itself.
            override fun newArray(size: Int): Array<PrescDetailsBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
