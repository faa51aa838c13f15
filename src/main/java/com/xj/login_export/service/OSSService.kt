/*
 * Upload contract for sending one file or a list of files to a directory, with results returned
 * through Callback or NewCallback; onSubscribe and onSuccessMore have empty default bodies, so
 * implementers override only what they need.
 */
package com.xj.login_export.service

import com.alibaba.android.arouter.facade.template.IProvider
import com.xj.login_export.entity.OSSEntity

import java.io.File

interface OSSService : IProvider{

    fun upload(file: File, dir :String, type:Int ,callback : Callback)

    fun upload(file: File,dir:String,type:Int,callback : NewCallback)

    fun upload(file: File, dir :String, type:String ,callback : Callback)

    fun upload(file: List<File>, dir :String, callback : Callback)

     /**
      * type defaults to 0 here, so callers may leave it out when batch-uploading with a
      * NewCallback.
      */
     fun upload(file: List<File>, dir:String,type:Int = 0,callback : NewCallback)


    interface Callback{

        fun onSubscribe(){

        }

        fun onSuccess(url :String)

        fun onSuccess(entity: OSSEntity)

        fun onError(error: String)

    }

    interface NewCallback{

        fun onSubscribe(){

        }

        fun onSuccess(entity: OSSEntity)

        fun onSuccessMore(list:List<OSSEntity>){

        }

        fun onError(error: String)

    }
}
