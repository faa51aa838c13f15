/*
 * Runs a self-rescheduling token refresh for a logged-in user. Each call builds a single-thread
 * ExecutorManager task delayed 20 minutes (1000 * 60 * 20 = 1,200,000 ms). When the task runs, it
 * skips the work if the user is logged out. Otherwise it PUTs the stored refresh token through
 * UrlService and saves the returned access and refresh tokens in SPUtil. When the executor reports
 * success and the user is still logged in, it calls refreshTokenTask again, so one call keeps a
 * 20-minute cycle going until logout. An executor error is only logged and ends the cycle.
 */
package com.xj.xy51.pharmacist.task

import com.xj.base.http.BaseResponse
import com.xj.base.task.ExecutorManager
import com.xj.base.utils.SPUtil
import com.xj.xy51.pharmacist.login.entity.UserInfoEntity
import com.yleanlink.network.HttpManager
import com.yleanlink.utils.LogUtil
import io.reactivex.rxjava3.disposables.Disposable

fun refreshTokenTask() {
    ExecutorManager.newBuilder(ExecutorManager.MODE_SINGLE) //设置线程模式
        .setName("refreshToken") //设置线程名称
        .setPriority(Thread.NORM_PRIORITY) //设置优先级
        .build()
        .onStart { threadName -> LogUtil.d("RefreshTokenThread", "$threadName 线程已启动") } //设置开始线程监听
        .onSuccess { threadName -> //设置结束线程监听
            LogUtil.d("RefreshTokenThread", "$threadName 线程已执行完毕")
            if (SPUtil.Login.isLogin) {
                refreshTokenTask()
            }
        }
        .onError { threadName, e -> //设置线程错误监听
            LogUtil.e(
                "RefreshTokenThread",
                "发生线程错误：" + threadName + " ==== " + e.localizedMessage
            )
        }
        .setDelay((1000 * 60 * 20).toLong()) //设置启动延迟毫秒值
        .execute { //在线程中执行方法
            // Checked again at run time because the user may log out during the delay.
            if (!SPUtil.Login.isLogin) {
                return@execute
            }
            HttpManager.instance.instanceRetrofit(UrlService::class.java)
                .refreshToken(SPUtil.Login.refreshToken ?: "")
                .compose(HttpManager.rxUd())
                .subscribe(object : BaseResponse<UserInfoEntity>(UserInfoEntity::class.java) {
                    override fun onSuccess(entity: UserInfoEntity) {
                        SPUtil.token = entity.access_token
                        SPUtil.Login.token = entity.access_token
                        SPUtil.Login.refreshToken = entity.refresh_token
                    }

                    override fun onFailure(message: String) {

                    }

                    override fun onFinishNetwork() {

                    }

                    override fun onStartNetwork(disposable: Disposable) {

                    }

                    override fun onSuccess(entity: MutableList<UserInfoEntity>) {

                    }
                })
        }
}
