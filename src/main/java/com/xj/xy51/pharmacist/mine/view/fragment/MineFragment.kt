/*
 * Shows the signed-in pharmacist's profile and prescription counts, and opens the settings,
 * signature, card and audit screens. Data is fetched in onResume and on pull-to-refresh.
 * GetUserInfoP answers through onGetUserInfoSuc or onGetUserInfoFailed, and the presenter answers
 * through success with the counts. Each of these callbacks stops the refresh indicator.
 * getUserInfoP is created in initView and has this fragment registered as its listener there,
 * before any answer can arrive.
 */
package com.xj.xy51.pharmacist.mine.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.xj.base.bean.UserInfo
import com.xj.base.events.GetUserInfoSucEventbus
import com.xj.base.presenter.GetUserInfoP
import com.xj.base.utils.SPUtil
import com.xj.base.utils.intent
import com.xj.xy51.pharmacist.mine.R
import com.xj.xy51.pharmacist.mine.bean.PresCountBean
import com.xj.xy51.pharmacist.mine.contract.MineContract
import com.xj.xy51.pharmacist.mine.databinding.FragmentMineBinding
import com.xj.xy51.pharmacist.mine.presenter.MinePresenter
import com.xj.xy51.pharmacist.mine.view.activity.AuditMainActivity
import com.xj.xy51.pharmacist.mine.view.activity.BusinessCardActivity
import com.xj.xy51.pharmacist.mine.view.activity.MyBankCardActivity
import com.xj.xy51.pharmacist.mine.view.activity.SetActivity
import com.xj.xy51.pharmacist.mine.view.activity.SignatureActivity
import com.xj.xy51.pharmacist.mine.view.activity.SignatureManagerActivity
import com.yleanlink.mvp.BaseMVPFragment
import com.yleanlink.utils.GlideUtils
import com.yleanlink.utils.show
import org.greenrobot.eventbus.EventBus

class MineFragment : BaseMVPFragment<MinePresenter, FragmentMineBinding>(), MineContract.View, View.OnClickListener, GetUserInfoP.OnGetUserInfoListener {

    /**
     * One Intent is shared by the launches in onClick and toAuditMainAct; setClass retargets it
     * before each start.
     */
    val intent: Intent = Intent()
    var getUserInfoP: GetUserInfoP? = null

    /**
     * Reloads each time the fragment resumes, including on return from the screens it opened;
     * obtainData does no loading.
     */
    override fun onResume() {
        super.onResume()
        getUserInfoP?.getUserInfo()
        presenter.getPresCount()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initClick()
        getUserInfoP = GetUserInfoP(requireActivity())
        getUserInfoP?.setOnGetUserInfoPresenter1(this)
        // Load-more is switched off, so onLoadMore is left empty and only a pull-down refresh
        // repeats both requests.
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getUserInfoP?.getUserInfo()
                presenter.getPresCount()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

        })
    }

    private fun initClick() {
        binding.flayoutSet.setOnClickListener(this)
        binding.llayoutSignInput.setOnClickListener(this)
        binding.llTodayCount.setOnClickListener(this)
        binding.llAllCount.setOnClickListener(this)
        binding.llMineWdmp.setOnClickListener(this)//我的名片
        binding.llMineWdyhk.setOnClickListener(this)//我的银行卡
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.flayout_set -> startActivity(Intent(requireActivity(), SetActivity::class.java))

            // Which signature screen opens is decided later in isImage, not here.
            R.id.llayout_sign_input -> if (activity != null) {
                presenter.getSignatureData()
            }
            R.id.ll_today_count -> {
                toAuditMainAct(0)
            }
            R.id.ll_all_count -> {
                toAuditMainAct(1)
            }
            R.id.ll_mine_wdmp -> {
                activity?.let {
                    intent.setClass(it, BusinessCardActivity::class.java)
                    startActivity(intent)
                }
            }
            R.id.ll_mine_wdyhk -> {
                activity?.let {
                    intent.setClass(it, MyBankCardActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }

    private fun toAuditMainAct(changeType: Int) {
        //0 今日处方 1所有处方
        val bundle = Bundle()
        // Stored under the key changeType; the today row passes 0 and the all row passes 1.
        bundle.putInt("changeType", changeType)
        intent.putExtras(bundle)
        activity?.let {
            intent.setClass(it, AuditMainActivity::class.java)
            startActivity(intent)
        }
    }

    override fun obtainData() {
    }

    override fun onGetUserInfoSuc(result: UserInfo) {

        binding.refreshLayout.finishLoadMore()
        binding.refreshLayout.finishRefresh()
        SPUtil.setUserId(result.id.toString())
        EventBus.getDefault().post(
            GetUserInfoSucEventbus(
                id = result.id.toString()
            )
        )
        // Each nullable field below is applied only when present, so a missing avatar, name or
        // mobile leaves what the view showed before.
        result.avatar?.let {
            GlideUtils.circleImg(binding.imgHead, R.drawable.default_img, it)
        }
        result.name?.let {
            var strName = it
            // A medicinerType of 1 or 2 appends a title after a space; any other value shows the
            // bare name.
            if (result.medicinerType == 1) {//1执业西药师
                strName += " 执业西药师"
            } else if (result.medicinerType == 2) {//2执业中药师
                strName += " 执业中药师"
            }
            binding.tvName.text = strName
        }
        result.mobile?.let {
            binding.tvPhone.text = it
        }
        // Compared through toString, so only a value whose text is exactly 1 shows the verified
        // badge; any other value hides it.
        if (result.authenticationStatus.toString() == "1") {//1已认证
            binding.imgAuth.visibility = View.VISIBLE
        } else {
            binding.imgAuth.visibility = View.GONE
        }
    }

    /**
     * The failure text passed in is not shown; a fixed message appears instead, and the counts are
     * unaffected.
     */
    override fun onGetUserInfoFailed(result: String) {
        show("获取个人信息失败")
        binding.refreshLayout.finishLoadMore()
        binding.refreshLayout.finishRefresh()
    }

    /**
     * The indicators are stopped here as well, since a refresh fires both requests and either one
     * may finish last.
     */
    override fun success(entity: PresCountBean) {
        binding.refreshLayout.finishLoadMore()
        binding.refreshLayout.finishRefresh()
        binding.tvTodayCount.text = entity.today.toString()
        binding.tvAllCount.text = entity.all.toString()
    }

    /**
     * Picks the signature screen from the flag; requireActivity throws IllegalStateException if
     * the fragment has been detached by the time this runs.
     */
    override fun isImage(isImage: Boolean) {
        if (isImage) {
            requireActivity().apply {
                startActivity(intent(this, SignatureManagerActivity::class.java))
            }
        } else {
            requireActivity().apply {
                startActivity(intent(this, SignatureActivity::class.java))
            }
        }
    }
}
