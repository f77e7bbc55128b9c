/*
 * Shows the fund screen and opens the web screen when its info button is tapped. onCreateView
 * inflates the layout, onViewCreated registers the fragment itself as the button's click listener,
 * and onClick compares the clicked view against that button.
 */
package com.obvivo.sddlgjj.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obvivo.sddlgjj.R
import com.obvivo.sddlgjj.base.BaseFragment
import com.obvivo.sddlgjj.base.BaseWebActivity
import kotlinx.android.synthetic.main.fragment_main_fund.*

class MainFundFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_fund, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing this only works because BaseFragment serves as the click listener. It must run
        // after onCreateView, because bt_info resolves against the inflated view.
        bt_info.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // A click from any view other than bt_info matches no branch and does nothing.
        when (view) {
            bt_info -> {
                val intent = Intent(hostActivity, BaseWebActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
