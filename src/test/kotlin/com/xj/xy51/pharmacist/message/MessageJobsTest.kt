package com.xj.xy51.pharmacist.message

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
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
import com.xj.xy51.pharmacist.home.view.fragment.HomeFragment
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
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class MessageJobsTest : AppTest() {

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun tap(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        settle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle()
    }

    private fun started(intent: Intent?) = intent?.component?.className

    private fun push(intent: Intent) =
        Robolectric.buildService(MyPushMsgService::class.java, intent).create().startCommand(0, 1)

    private fun home(main: MainActivity) =
        main.supportFragmentManager.findFragmentByTag("HomeFragment") as HomeFragment

    private fun checks() = server.requests.count { it == "POST /hospital/fdd/auth/pharRealNameAuth" }

    private fun listCalls() = server.requests.count { it == "GET /user/phar/message/list" }

    // Job 19
    @Test
    fun messageListFromHomeBadgePagesRefreshesAndRoutesByModuleType() {
        loggedIn()
        val main = launch(MainActivity::class.java)
        home(main.get()).binding.llMsg.performClick()
        val open = nextStarted()!!
        assertEquals(MsgListActivity::class.java.name, started(open))
        val screen = launch(MsgListActivity::class.java, open).get()
        val rows = screen.binding.recyclerview
        val adapter = rows.adapter as SystemMsgAdapter
        waitFor { adapter.data.size == 10 }
        screen.binding.refreshLayout.autoLoadMore()
        waitFor { settle(); adapter.data.size == 12 }
        server.addMessage("13800005678", 1, 1, "新的通知", "刚刚发出")
        screen.binding.refreshLayout.autoRefresh()
        waitFor { settle(); adapter.data[0].title == "新的通知" }
        assertEquals(10, adapter.data.size)

        val byId = { id: String -> adapter.data.indexOfFirst { it.id == id } }
        tap(rows, byId("202")) // moduleType 3: the prescription of parentId
        val pres = nextStarted()!!
        assertEquals(PrescriptionDetailsActivity::class.java.name, started(pres))
        assertEquals("101", pres.getStringExtra("id"))
        waitFor { server.message("202")!!["isRead"] == true }
        for (id in listOf("203", "204")) { // moduleType 4 and 5: the qualification screen
            tap(rows, byId(id))
            assertEquals(AuthActivity::class.java.name, started(nextStarted()))
        }
        tap(rows, byId("205")) // moduleType 2: nowhere
        assertNull(nextStarted())
        assertNull(nextStarted(screen))

        tap(rows, byId("201")) // anything else: the details, whose return reloads page 1
        val details = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MsgDetailsActivity::class.java.name, started(details.intent))
        assertEquals("201", details.intent.getStringExtra("id"))
        val calls = listCalls()
        shadowOf(screen).receiveResult(details.intent, Activity.RESULT_OK, null)
        waitFor { listCalls() == calls + 1 }

    }

    // Job 20
    @Test
    fun reviewMessagesListTypeTwoAndOpenDetails() {
        loggedIn()
        val screen = launch(ShenFangMsgActivity::class.java).get()
        val adapter = screen.binding.recyclerview.adapter as ShenFangMsgAdapter
        waitFor { adapter.data.isNotEmpty() }
        assertEquals(listOf("215", "213", "214"), adapter.data.map { it.id })
        tap(screen.binding.recyclerview, 1)
        val next = nextStarted(screen)!!
        assertEquals(MsgDetailsActivity::class.java.name, started(next))
        assertEquals("213", next.getStringExtra("id"))
    }

    // Job 21
    @Test
    fun messageDetailsShowsTheMessageAndBackReturnsOk() {
        loggedIn()
        val intent = Intent(app, MsgDetailsActivity::class.java).putExtra("id", "206")
        val screen = launch(MsgDetailsActivity::class.java, intent).get()
        waitFor { screen.binding.tvTitle.text.toString() == "审方规范更新" }
        assertEquals("2024-05-17 09:00:00", screen.binding.tvTime.text.toString())
        assertEquals("《处方审核规范》已更新，请及时学习。", screen.binding.tvContent.text.toString())
        assertEquals(true, server.message("206")!!["isRead"])
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }

    // Job 22
    @Test
    fun qualificationSendsTheUncertifiedToSigningAndThenSaysCertified() {
        loggedIn("13900001234", "pass1234")
        ARouter.getInstance().build("/mine/authActivity").navigation()
        val screen = launch(AuthActivity::class.java, nextStarted()!!).get()
        // the route's own start may be listed first: the signing page is the one awaited
        var sign: Intent? = null
        waitFor {
            sign = generateSequence { shadowOf(screen).nextStartedActivityForResult?.intent }
                .firstOrNull { started(it) == WebviewUrlFDD2::class.java.name }
            sign != null
        }
        // the user completes the signing page, then returns
        OkHttpClient().newCall(Request.Builder().url(sign!!.getStringExtra("url")!!).build()).execute().close()
        shadowOf(screen).receiveResult(sign, Activity.RESULT_OK, null)
        waitFor { screen.binding.tvAuthStatus.text.toString() == "您的账号已认证" }
        assertEquals(View.GONE, screen.binding.tvAuth.visibility)
    }

    // Job 23
    @Test
    fun pushBindsTheTokenRefreshesTheBadgeAndTheNotificationOpensTheArticle() {
        loggedIn()
        SPUtil.setImId("phar_1")
        val main = launch(MainActivity::class.java)
        val badge = home(main.get()).binding.tvMsg
        waitFor { badge.text.toString() == "4" }
        push(MPPush.tokenIntent(app, "token-23"))
        assertEquals("token-23", SPUtil.pushToken)
        waitFor { MPPush.boundToken == "token-23" }
        assertEquals("phar_1", MPPush.boundUserId)

        server.addMessage("13800005678", 1, 1, "新文章推荐", "抗生素合理使用指南")
        push(MPPush.messageIntent(app, MPPushMsg("m-23", "新文章推荐", "抗生素合理使用指南",
            "https://server.example/h5/article_intro", """{"id":"401"}""")))
        waitFor { badge.text.toString() == "5" }

        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val screen = launch(PushActivity::class.java, shadowOf(notification.contentIntent).savedIntent).get()
        val web = nextStarted(screen)!!
        assertEquals(WebActivity::class.java.name, started(web))
        assertEquals(16, web.getIntExtra("type", -1))
        assertEquals("401", web.getBundleExtra("params")!!.getString("artId"))
        assertTrue(screen.isFinishing)

    }

    // The push binding waits for both the token and the im id: a token that comes before login is
    // kept and bound when the main screen starts.
    @Test
    fun tokenBeforeLoginIsKeptAndBoundOnEnteringMain() {
        push(MPPush.tokenIntent(app, "token-early"))
        assertEquals("token-early", SPUtil.pushToken)
        Thread.sleep(100)
        assertNotEquals("token-early", MPPush.boundToken)
        loggedIn()
        SPUtil.setImId("phar_1")
        val main = launch(MainActivity::class.java)
        waitFor { MPPush.boundToken == "token-early" }
        assertEquals("phar_1", MPPush.boundUserId)

    }

    // A push that is not an article, or a start without a push, opens the message list; both finish.
    @Test
    fun pushScreenOpensTheMessageListForAnyOtherPush() {
        loggedIn()
        val other = Intent(app, PushActivity::class.java)
            .putExtra("mp_push_msg", MPPushMsg("m-1", "系统通知", "升级", "https://server.example/h5/notice", "{}"))
        for (intent in listOf(other, Intent(app, PushActivity::class.java))) {
            val screen = launch(PushActivity::class.java, intent).get()
            assertEquals(MsgListActivity::class.java.name, started(nextStarted(screen)))
            assertTrue(screen.isFinishing)
        }
    }

    // Paging past the last page keeps the rows and ends the loading; a page that fails to load
    // leaves the rows as they were.
    @Test
    fun loadingPastTheEndOrFailingKeepsTheRows() {
        loggedIn()
        val screen = launch(MsgListActivity::class.java).get()
        val adapter = screen.binding.recyclerview.adapter as SystemMsgAdapter
        waitFor { adapter.data.size == 10 }
        screen.binding.refreshLayout.autoLoadMore()
        waitFor { settle(); adapter.data.size == 12 }
        val calls = listCalls()
        screen.binding.refreshLayout.autoLoadMore()
        waitFor { settle(); listCalls() == calls + 1 && !screen.binding.refreshLayout.isLoading }
        assertEquals(12, adapter.data.size)
        server.stop()
        screen.binding.refreshLayout.autoRefresh()
        waitFor { settle(); !screen.binding.refreshLayout.isRefreshing }
        assertEquals(12, adapter.data.size)
    }

    // Qualification check errors: an account without e-signing shows the server's reason and a
    // retry that asks again; returning from signing unsigned does not reopen the signing page.
    @Test
    fun qualificationErrorsAndUnsignedReturn() {
        loggedIn("13700009999", "pass1234")
        val failing = launch(AuthActivity::class.java).get()
        waitFor { failing.binding.tvAuth.visibility == View.VISIBLE }
        assertEquals("电子签章账户尚未开通，", failing.binding.tvAuthStatus.text.toString())
        assertEquals("重新查询", failing.binding.tvAuth.text.toString())
        val asked = checks()
        failing.binding.tvAuth.performClick()
        waitFor { checks() == asked + 1 }

        loggedIn("13900001234", "pass1234")
        val screen = launch(AuthActivity::class.java).get()
        waitFor { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val sign = shadowOf(screen).nextStartedActivityForResult.intent
        shadowOf(screen).receiveResult(sign, Activity.RESULT_CANCELED, null)
        waitFor { checks() == asked + 3 && !ShadowDialog.getLatestDialog().isShowing }
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        assertEquals("去认证", screen.binding.tvAuth.text.toString())
        screen.binding.tvAuth.performClick()
        assertEquals(WebviewUrlFDD2::class.java.name, started(shadowOf(screen).nextStartedActivityForResult.intent))
    }
}
