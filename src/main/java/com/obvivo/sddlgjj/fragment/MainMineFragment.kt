/*
 * Shows the mine tab by inflating its layout. It adds no listeners or view setup of its own, and
 * onDestroyView only defers to BaseFragment.
 */
package com.obvivo.sddlgjj.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obvivo.sddlgjj.R
import com.obvivo.sddlgjj.base.BaseFragment

class MainMineFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_mine, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
