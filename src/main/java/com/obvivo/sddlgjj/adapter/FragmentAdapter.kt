/*
 * Supplies a fixed list of fragments to a pager by position: getItem indexes the list directly,
 * and the count is the list's size.
 */
package com.obvivo.sddlgjj.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class FragmentAdapter(manager: FragmentManager?, fragmentList: ArrayList<Fragment>) : FragmentPagerAdapter(manager) {
    private val fragments: ArrayList<Fragment> = fragmentList

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
