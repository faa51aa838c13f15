package com.xj.xy51.pharmacist.home.view.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.tablayout.listener.OnTabSelectListener
import com.xj.base.bean.MsgCountBean
import com.xj.base.presenter.MsgCountP
import com.xj.xy51.pharmacist.home.R
import com.xj.xy51.pharmacist.home.contract.HomeContract
import com.xj.xy51.pharmacist.home.databinding.FragmentHomeBinding
import com.xj.xy51.pharmacist.home.presenter.HomePresenter
import com.yleanlink.mvp.BaseMVPFragment
import com.yleanlink.utils.LogUtil

class HomeFragment : BaseMVPFragment<HomePresenter, FragmentHomeBinding>(),
    HomeContract.View, OnTabSelectListener, ViewPager.OnPageChangeListener, MsgCountP.OnGetMsgCountListener {
    /**
     * The order here must match the order fragments are added to mFragments and the positions
     * handled in onPageSelected, because getPageTitle indexes this list by pager position.
     */
    val tabTitleList = listOf("待审核", "已通过", "已驳回")
    var mFragments = ArrayList<Fragment>()

    var examine: HomeExamineFragment? = null
    var returnf: HomeReturnFragment? = null
    var passed: HomePassedFragment? = null

    var msgCountP: MsgCountP? = null


    override fun initView(view: View, savedInstanceState: Bundle?) {
        initFragment()
    }

    override fun obtainData() {
        binding.llMsg.setOnClickListener {
            ARouter.getInstance().build("/message/msgListActivity").navigation()
        }
    }

    override fun onResume() {
        super.onResume()
          // The presenter is created once, but the listener is set again and the count refetched
          // on every resume, so the badge is refreshed each time the screen returns.
          if (null == msgCountP) {
            msgCountP = MsgCountP(requireActivity())
          }
          msgCountP?.setOnGetUserInfoPresenter1(this)
          getMsgCount()
      }

    fun initFragment() {
        //绑定fragment到viewpager
        // Pages that the manager still holds from before a recreation are the pager's, so they are
        // reused rather than made anew.
        val held = activity?.supportFragmentManager?.fragments.orEmpty()
        examine =
            held.filterIsInstance<HomeExamineFragment>().firstOrNull() ?: HomeExamineFragment()
        passed = held.filterIsInstance<HomePassedFragment>().firstOrNull() ?: HomePassedFragment()
        returnf = held.filterIsInstance<HomeReturnFragment>().firstOrNull() ?: HomeReturnFragment()
        examine?.let { mFragments.add(it) }
        passed?.let { mFragments.add(it) }
        returnf?.let { mFragments.add(it) }
        binding.mTabLayout.setOnTabSelectListener(this)
        binding.mViewPager.addOnPageChangeListener(this)

        // A limit of 3 keeps all three pages alive, so the examine, passed and returnf references
        // stay attached to live pages.
        binding.mViewPager.offscreenPageLimit = tabTitleList.size
        val adapter = MyPagerAdapter(activity?.supportFragmentManager)
        binding.mViewPager.adapter = adapter
        binding.mTabLayout.setViewPager(binding.mViewPager)
        binding.mViewPager.setCanScroll(true)
        binding.mViewPager.currentItem = 0
    }

    override fun onTabSelect(position: Int) {
        LogUtil.i("onTabSelect======position==${position}")
    }

    override fun onTabReselect(position: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    /**
     * Position 0 maps to examine, 1 to passed and 2 to returnf. Each selection swaps the header
     * image and reloads that page's first page.
     */
    override fun onPageSelected(position: Int) {
        LogUtil.i("onPageSelected============position=====${position}")
        when (position) {
            0 -> {
                binding.imgTitlebg.setImageResource(R.mipmap.home_bg_blue_1)
                examine?.updateData()
            }
            1 -> {
                binding.imgTitlebg.setImageResource(R.mipmap.homg_bg_green_1)
                passed?.updateData()
            }
            2 -> {
                binding.imgTitlebg.setImageResource(R.mipmap.home_bg_yellow_1)
                returnf?.updateData()
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        LogUtil.i("onPageScrollStateChanged============position=====${state}")
    }

    inner class MyPagerAdapter(fragmentManager: FragmentManager?) :
        FragmentPagerAdapter(fragmentManager!!) {
        override fun getPageTitle(position: Int): CharSequence {
            return tabTitleList[position]
        }

        /**
         * The count comes from mFragments while titles come from tabTitleList, so both lists must
         * stay the same length.
         */
        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }
    }

    override fun onGetMsgCountSuc(result: MsgCountBean) {
        // A null count is treated as 0, which hides the badge.
        val count = result.xtCount ?: 0
        if (count > 0) {
            binding.tvMsg.setVisibility(View.VISIBLE)
            binding.tvMsg.setText(count.toString())
        } else {
            binding.tvMsg.setVisibility(View.GONE)
        }


    }

    override fun onGetMsgCountFailed(result: String) {

    }

    fun getMsgCount() {
        msgCountP?.getMsgCount()
    }

}
