/*
 * Routes an incoming push notification and then closes itself. A push whose url contains
 * article_intro opens WebActivity in article mode. Anything else opens the message list, including
 * an intent with no push message. Routing runs on first creation and again in onNewIntent, and the
 * activity's intent is cleared each time afterwards.
 */
package com.xj.xy51.pharmacist

import android.content.Intent
import android.os.Bundle

import com.alibaba.fastjson.JSONObject
import com.alipay.pushsdk.data.MPPushMsg
import com.xj.base.activity.WebActivity
import com.xj.base.utils.intent
import com.xj.xy51.pharmacist.databinding.ActivityPushBinding
import com.xj.xy51.pharmacist.message.view.activity.MsgListActivity
import com.yleanlink.mvp.BaseMVPActivity
import com.yleanlink.mvp.NullObjectPresenter
import com.yleanlink.utils.LogUtil

class PushActivity:BaseMVPActivity<NullObjectPresenter,ActivityPushBinding>() {
    override fun initView(savedInstanceState: Bundle?) {
        initRouter(intent)
        intent = null
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) initRouter(intent)
        this.intent = null
    }

    private fun initRouter(intent: Intent) {
        val pushMsg = intent.getParcelableExtra<MPPushMsg>("mp_push_msg")
        // The url check is a case-sensitive substring match, and a null message or a null url
        // falls to the else branch.
        if (pushMsg?.url?.contains("article_intro") == true) {
            LogUtil.d("Push Json ${JSONObject.toJSONString(pushMsg)}")
            // params is read as a JSON object; its id is passed to WebActivity as artId, and no
            // params means no artId.
            val id = JSONObject.parseObject(pushMsg.params)?.getString("id")
            startActivity(intent(this@PushActivity, WebActivity::class.java) {
                putExtras(WebActivity.params(WebActivity.TYPE_ARTICLE, mutableMapOf(Pair("artId", id))))
            })
            // Each branch calls finish() right after starting its target, so this screen acts only
            // as a relay.
            finish()
        } else {
            startActivity(MsgListActivity::class.java)
            finish()
        }
    }

    override fun obtainData() {
    }
}
