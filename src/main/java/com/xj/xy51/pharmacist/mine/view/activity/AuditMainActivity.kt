/*
 * Hosts two tabs, one showing today's audit count and one showing the total, each a fragment paged
 * by a ViewPager that is linked to a tab layout. initView sets the title, reads changeType from
 * the intent extras and then calls initFragment. That method builds both fragments in a fixed
 * order, wires the listeners and adapter, and opens the page at index changeType. The tab and page
 * listener callbacks are all empty, so keeping tab and page in step is left to setViewPager.
 */
package com.xj.xy51.pharmacist.mine.view.activity

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.listener.OnTabSelectListener
import com.xj.xy51.pharmacist.mine.contract.AuditMainContract
import com.xj.xy51.pharmacist.mine.databinding.ActivityAuditMainBinding
import com.xj.xy51.pharmacist.mine.presenter.AuditMainPresenter
import com.xj.xy51.pharmacist.mine.view.fragment.AllCountFragment
import com.xj.xy51.pharmacist.mine.view.fragment.TodayCountFragment
import com.yleanlink.mvp.BaseMVPActivity

import java.util.ArrayList

class AuditMainActivity : BaseMVPActivity<AuditMainPresenter, ActivityAuditMainBinding>(),
    AuditMainContract.View, OnTabSelectListener, ViewPager.OnPageChangeListener {

    /**
     * Insertion order fixes page indexes: 0 is today, 1 is total, matching the order of
     * tabTitleList.
     */
    private var mFragments: ArrayList<Fragment> = arrayListOf()

    /**
     * Index of the page opened first; Bundle.getInt yields 0 when the extra is missing, so the
     * today tab is the default.
     */
    private var changeType = 0

    private var todayCountFg: TodayCountFragment? = null
    private var allCountFg: AllCountFragment? = null

    override fun obtainData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleName("审单数据")
        // Must run before initFragment, which reads changeType to pick the starting page.
        getExtraData()
        initFragment()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    private val tabTitleList: List<String>? = listOf("今日审单数", "总审单数")

    override fun onPageSelected(position: Int) {
    }

    override fun onTabReselect(position: Int) {
    }

    override fun onTabSelect(position: Int) {
    }

    private fun getExtraData() {
        intent.extras?.let {
            changeType = it.getInt("changeType")
        }
    }

    private fun initFragment(){
        todayCountFg = TodayCountFragment()
        allCountFg = AllCountFragment()

        todayCountFg?.let {
            mFragments.add(it)
        }
        allCountFg?.let {
            mFragments.add(it)
        }
        binding.mTabLayout.setOnTabSelectListener(this)
        binding.mViewPager.addOnPageChangeListener(this)
        // Two titles give a limit of 2, so neither fragment is destroyed when the user swipes
        // between the pages.
        binding.mViewPager.offscreenPageLimit = tabTitleList?.size ?: 0
        val adapter = MyPagerAdapter(supportFragmentManager)
        binding.mViewPager.adapter = adapter
        // Linked after the adapter is set, so the tab layout can build its tabs from the adapter's
        // page titles.
        binding.mTabLayout.setViewPager(binding.mViewPager)
        binding.mViewPager.setCanScroll(true)
        // ViewPager clamps an out-of-range index, so a changeType of 5 would open the last page.
        binding.mViewPager.currentItem = changeType
    }

    /**
     * Returns the prebuilt fragments instead of creating new ones; count and titles both have two
     * entries, so every position in getPageTitle is in range.
     */
    inner class MyPagerAdapter(fragmentManager: FragmentManager?) : FragmentPagerAdapter(fragmentManager!!) {
        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int) : CharSequence? {
            return tabTitleList?.get(position)
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }
    }
}
