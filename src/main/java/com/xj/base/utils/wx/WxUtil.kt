package com.xj.base.utils.wx

import android.content.Context
import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xj.base.BaseApplication
import com.xj.base.R
import java.io.ByteArrayOutputStream

/**
 * Image sharing through the WeChat OpenSDK. WeChat answers through WxEntryActivity, which hands
 * the answer to onResp and so to the listener of the share in progress.
 */
object WxUtil {
    /** shareType for a chat with a friend. */
    const val SHARE_FRIEND = 0

    /** shareType for the moments timeline. */
    const val SHARE_MOMENTS = 1

    private const val THUMB_SIZE = 150

    private var listener: OnWeChatShareListener? = null

    fun api(context: Context): IWXAPI {
        val appId = context.getString(R.string.base_wx_app_id)
        return WXAPIFactory.createWXAPI(context.applicationContext, appId, true).apply { registerApp(appId) }
    }

    /**
     * Shares bitmap to a friend (SHARE_FRIEND) or to moments (SHARE_MOMENTS). Without WeChat, or
     * when WeChat does not take the request, the share has failed to send.
     */
    fun shareImage(context: Context?, bitmap: Bitmap?, shareType: Int, listener: OnWeChatShareListener) {
        listener.onWeChatShareStart()
        val api = api(context ?: BaseApplication.application)
        if (bitmap == null || !api.isWXAppInstalled) {
            listener.onWeChatShareSentFailed(null)
            return
        }
        val message = WXMediaMessage(WXImageObject(bitmap))
        message.thumbData = thumbnail(bitmap)
        val req = SendMessageToWX.Req()
        req.transaction = "img" + System.currentTimeMillis()
        req.message = message
        req.scene = if (shareType == SHARE_MOMENTS) {
            SendMessageToWX.Req.WXSceneTimeline
        } else {
            SendMessageToWX.Req.WXSceneSession
        }
        this.listener = listener
        if (!api.sendReq(req)) {
            this.listener = null
            listener.onWeChatShareSentFailed(null)
        }
    }

    /**
     * WeChat's answer to the share in progress.
     */
    fun onResp(resp: BaseResp) {
        val current = listener ?: return
        listener = null
        val shareResp = resp as? SendMessageToWX.Resp
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> current.onWeChatShareSuccess(shareResp)
            BaseResp.ErrCode.ERR_USER_CANCEL -> current.onWeChatShareCancel(shareResp)
            BaseResp.ErrCode.ERR_AUTH_DENIED -> current.onWeChatShareAuthDenied(shareResp)
            BaseResp.ErrCode.ERR_SENT_FAILED -> current.onWeChatShareSentFailed(shareResp)
            else -> current.onWeChatShareError(shareResp)
        }
    }

    private fun thumbnail(bitmap: Bitmap): ByteArray {
        val thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true)
        return ByteArrayOutputStream().use {
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, it)
            it.toByteArray()
        }
    }
}
