/*
 * Robolectric tests cover the message list, review messages, message details, qualification
 * signing and push handling, run against AppTest's server. Lists are checked through their
 * adapters' data, and paging goes through each screen's refresh layout. tap scrolls a row into
 * view before clicking it, because the RecyclerView only binds rows it has laid out. opens asserts
 * the target class of an intent and returns the intent so its extras can be read. push feeds an
 * intent to MyPushMsgService through Robolectric's service controller, and pushScreen opens
 * PushActivity with a message in the mp_push_msg extra. calls counts server requests that end with
 * a path, so a test can tell whether exactly one more request was made.
 */
package com.xj.xy51.pharmacist.message

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.alipay.pushsdk.data.MPPushMsg
import com.mpaas.mps.adapter.api.MPPush
import com.xj.base.activity.WebActivity
import com.xj.base.utils.SPUtil
import com.xj.base.web.WebviewUrlFDD2
import com.xj.xy51.pharmacist.AppTest
import com.xj.xy51.pharmacist.PushActivity
import com.xj.xy51.pharmacist.home.view.activity.PrescriptionDetailsActivity
import com.xj.xy51.pharmacist.message.adapter.ShenFangMsgAdapter
import com.xj.xy51.pharmacist.message.adapter.SystemMsgAdapter
import com.xj.xy51.pharmacist.message.view.activity.MsgDetailsActivity
import com.xj.xy51.pharmacist.message.view.activity.MsgListActivity
import com.xj.xy51.pharmacist.message.view.activity.ShenFangMsgActivity
import com.xj.xy51.pharmacist.mine.view.activity.AuthActivity
import com.xj.xy51.pharmacist.push.MyPushMsgService
import com.xj.xy51.pharmacist.view.activity.MainActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MessageJobsTest : AppTest() {

    private fun tap(list: RecyclerView, at: Int) {
        // Scrolling and then idling binds the row, so findViewHolderForAdapterPosition is
        // non-null; the second idle lets the click's work run.
        list.scrollToPosition(at)
        idle(2)
        list.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
        idle(2)
    }

    /**
     * The reified type makes the class check possible in an inline helper, and the null assertion
     * fails the test when nothing was started.
     */
    private inline fun <reified T> opens(i: Intent?) =
        i!!.also { assertEquals(T::class.java.name, it.component?.className) }

    private fun push(intent: Intent) =
        Robolectric.buildService(MyPushMsgService::class.java, intent).create().startCommand(0, 1)

    private fun pushScreen(msg: MPPushMsg) =
        launch(PushActivity::class.java, Intent(app, PushActivity::class.java).putExtra("mp_push_msg", msg)).get()

    private fun calls(path: String) = server.requests.count { it.endsWith(path) }

    // Message list: opened from the home badge, pages, and a tap routes by moduleType
    @Test
    fun messageListPagesAndRoutesByModuleType() {
        loggedIn()
        // The list is opened the way a user reaches it, from the message row on the home fragment.
        launch(MainActivity::class.java).get().homeFragment.binding.llMsg.performClick()
        val screen = launch(MsgListActivity::class.java, opens<MsgListActivity>(nextStarted())).get()
        val rows = screen.binding.recyclerview
        val adapter = rows.adapter as SystemMsgAdapter
        // The first page holds 10 rows and loading more gives 12, so the second page holds 2.
        waitFor { adapter.data.size == 10 }
        screen.binding.refreshLayout.autoLoadMore()
        // Calling idle inside the condition keeps the main looper running while the test polls.
        waitFor { idle(2); adapter.data.size == 12 }

        // Rows are found by id, so the taps do not depend on where the server places each message.
        val byId = { id: String -> adapter.data.indexOfFirst { it.id == id } }
        tap(rows, byId("202")) // moduleType 3: prescription parentId
        // A prescription message opens details with its parent id 101, and the server marks it
        // read.
        assertEquals("101", opens<PrescriptionDetailsActivity>(nextStarted()).getStringExtra("id"))
        waitFor { server.message("202")!!["isRead"] == true }
        for (id in listOf("203", "204")) { // 4, 5: qualification
            tap(rows, byId(id))
            opens<AuthActivity>(nextStarted())
        }
        tap(rows, byId("205")) // 2: nowhere
        // Nothing is started, neither at app level nor from the screen.
        assertNull(nextStarted() ?: nextStarted(screen))
        tap(rows, byId("201")) // else: details; the return reloads page 1
        // Details is started for a result, so its intent is read from the for-result queue; an OK
        // result reloads page 1, and the list drops back to 10 rows.
        val details = opens<MsgDetailsActivity>(shadowOf(screen).nextStartedActivityForResult.intent)
        assertEquals("201", details.getStringExtra("id"))
        shadowOf(screen).receiveResult(details, Activity.RESULT_OK, null)
        waitFor { idle(2); adapter.data.size == 10 }
    }

    // Review messages
    @Test
    fun reviewMessagesOpenTheirDetails() {
        loggedIn()
        val screen = launch(ShenFangMsgActivity::class.java).get()
        val adapter = screen.binding.recyclerview.adapter as ShenFangMsgAdapter
        // The rows keep the server's order, not the order of their ids.
        waitFor { adapter.data.map { it.id } == listOf("215", "213", "214") }
        tap(screen.binding.recyclerview, 1)
        assertEquals("213", opens<MsgDetailsActivity>(nextStarted(screen)).getStringExtra("id"))
    }

    // Message details
    @Test
    fun messageDetailsShowTheMessage() {
        loggedIn()
        val screen = launch(MsgDetailsActivity::class.java,
            Intent(app, MsgDetailsActivity::class.java).putExtra("id", "206")).get()
        // The title is loaded asynchronously, so the test waits on it before checking the other
        // fields.
        waitFor { screen.binding.tvTitle.text.toString() == "审方规范更新" }
        assertEquals("2024-05-17 09:00:00", screen.binding.tvTime.text.toString())
        assertEquals("《处方审核规范》已更新，请及时学习。", screen.binding.tvContent.text.toString())
        // Opening the details marks the message read on the server.
        assertEquals(true, server.message("206")!!["isRead"])
    }

    // Qualification authentication: the uncertified sign, return and are certified
    @Test
    fun qualificationSigningMakesTheAccountCertified() {
        loggedIn("13900001234", "pass1234")
        ARouter.getInstance().build("/mine/authActivity").navigation()
        // The router navigation starts the screen; its intent is taken from nextStarted and
        // launched.
        val screen = launch(AuthActivity::class.java, nextStarted()!!).get()
        waitFor { screen.binding.tvAuthStatus.text.toString() == "您的账号还未认证签名，请前往认证" }
        screen.binding.tvAuth.performClick()
        // The signing page is started for a result, and its url extra is the server link that
        // records the signature.
        val sign = opens<WebviewUrlFDD2>(shadowOf(screen).nextStartedActivityForResult.intent)
        // the user signs on that page and returns
        OkHttpClient().newCall(Request.Builder().url(sign.getStringExtra("url")!!).build()).execute().close()
        // An OK result makes the screen check again, show the certified status and hide the
        // button.
        shadowOf(screen).receiveResult(sign, Activity.RESULT_OK, null)
        waitFor { screen.binding.tvAuthStatus.text.toString() == "您的账号已认证" }
        assertEquals(View.GONE, screen.binding.tvAuth.visibility)
    }

    // Push: the token is bound, a message refreshes the badge, a tap opens the article
    @Test
    fun pushBindsRefreshesTheBadgeAndOpensTheArticle() {
        loggedIn()
        SPUtil.setImId("phar_1")
        val badge = launch(MainActivity::class.java).get().homeFragment.binding.tvMsg
        // Before any push arrives, the badge shows 4 unread messages.
        waitFor { badge.text.toString() == "4" }
        // A token intent stores the push token and binds it, with the IM id set above as the user
        // id.
        push(MPPush.tokenIntent(app, "token"))
        assertEquals("token", SPUtil.pushToken)
        waitFor { MPPush.boundToken == "token" }
        assertEquals("phar_1", MPPush.boundUserId)

        // The server gets the new message first, so the badge refresh that the push triggers
        // counts 5.
        server.addMessage("13800005678", 1, 1, "新文章", "用药指南")
        val msg = MPPushMsg("m-2", "新文章", "用药指南", "https://h5.example/article_intro", """{"id":"401"}""")
        push(MPPush.messageIntent(app, msg))
        waitFor { badge.text.toString() == "5" }

        val screen = pushScreen(msg)
        val web = opens<WebActivity>(nextStarted(screen))
        // An article push opens the web page with type 16 and with artId taken from the message's
        // extra JSON; the push screen finishes after it routes.
        assertEquals(16, web.getIntExtra("type", -1))
        assertEquals("401", web.getBundleExtra("params")!!.getString("artId"))
        assertTrue(screen.isFinishing)
    }

    // A token from before login is bound on entering main; any other push opens the message list, and an
    // article push without params opens the article page.
    @Test
    fun earlyTokenIsBoundAndOtherPushOpensTheList() {
        // A token that arrives before login is stored, and it is bound only once main opens with
        // an IM id set.
        push(MPPush.tokenIntent(app, "early"))
        loggedIn()
        SPUtil.setImId("phar_1")
        launch(MainActivity::class.java)
        waitFor { MPPush.boundToken == "early" }
        assertEquals("phar_1", MPPush.boundUserId)

        // A url that is not an article sends the user to the message list.
        val screen = pushScreen(MPPushMsg("m-1", "系统通知", "升级", "https://h5.example/notice", "{}"))
        opens<MsgListActivity>(nextStarted(screen))
        assertTrue(screen.isFinishing)

        // an article push without params still opens the article page, with no artId
        val article = pushScreen(MPPushMsg("m-3", "新文章", "用药指南", "https://h5.example/article_intro", null))
        assertEquals(null, opens<WebActivity>(nextStarted(article)).getBundleExtra("params")!!.getString("artId"))
    }

    // Paging past the last page, or a refresh that fails, keeps the rows.
    @Test
    fun pastTheLastPageOrFailedRefreshKeepsTheRows() {
        loggedIn()
        val screen = launch(MsgListActivity::class.java).get()
        val layout = screen.binding.refreshLayout
        val adapter = screen.binding.recyclerview.adapter as SystemMsgAdapter
        waitFor { adapter.data.size == 10 }
        layout.autoLoadMore()
        waitFor { idle(2); adapter.data.size == 12 }
        // A load past the last page must make exactly one more list request and end its loading
        // while the rows stay the same.
        val asked = calls("message/list")
        layout.autoLoadMore()
        waitFor { idle(2); calls("message/list") == asked + 1 && !layout.isLoading }
        // With the server stopped, the refresh fails and the 12 loaded rows stay.
        server.stop()
        layout.autoRefresh()
        waitFor { idle(2); !layout.isRefreshing }
        assertEquals(12, adapter.data.size)
    }

    // Qualification: a failed check shows the server's reason; an unsigned return asks again.
    @Test
    fun qualificationFailureAndUnsignedReturn() {
        loggedIn("13700009999", "pass1234")
        val failing = launch(AuthActivity::class.java).get()
        // An account without e-signing shows the reason the server gives.
        waitFor { failing.binding.tvAuthStatus.text.toString() == "电子签章账户尚未开通，" }

        loggedIn("13900001234", "pass1234")
        val screen = launch(AuthActivity::class.java).get()
        waitFor { screen.binding.tvAuth.visibility == View.VISIBLE }
        screen.binding.tvAuth.performClick()
        // A cancelled return triggers one more real-name check; the wait also needs the progress
        // dialog to close, so the check has finished before the button is asserted visible.
        val asked = calls("pharRealNameAuth")
        with(shadowOf(screen)) { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null) }
        waitFor { calls("pharRealNameAuth") == asked + 1 && !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(View.VISIBLE, screen.binding.tvAuth.visibility)
    }
}
