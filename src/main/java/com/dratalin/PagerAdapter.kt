/*
 * Supplies a four-page fragment pager: each position maps to a fragment and to a title read
 * through App.AppContext.instance(), and positions outside 0 to 3 fall back to the first page's
 * fragment and title.
 */
package com.dratalin

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PagerAdapter: FragmentPagerAdapter {

    /**
     * With this behavior only the visible page's fragment reaches the resumed state.
     */
    constructor(fm: FragmentManager): super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)

    /**
     * Returns a new instance on every call, so any state must live in the fragment itself.
     */
    override fun getItem(i: Int): Fragment =
        when(i) {
            0 -> SettingFragment()
            1 -> FaceDiscernSettingFragment()
            2 -> DeviceSettingFragment()
            3 -> DataManagerFragment()
            else -> SettingFragment()
        }

    /**
     * Must stay equal to the number of cases in getItem and getPageTitle.
     */
    override fun getCount() = 4

    override fun getPageTitle(position: Int): CharSequence =
        when(position) {
            0 -> App.AppContext.instance().getString(R.string.gw)
            1 -> App.AppContext.instance().getString(R.string.ej)
            2 -> App.AppContext.instance().getString(R.string.cz)
            3 -> App.AppContext.instance().getString(R.string.g8)
            else -> App.AppContext.instance().getString(R.string.gw)
        }

}
