/*
 * Shows the loan screen. After inflating its layout, it sets the header title and right-hand label
 * and hides the left icon. It then gives three views backgrounds built by
 * ClientIdProvider.createBackground, each from a color and a dp size converted to pixels.
 */
package com.obvivo.sddlgjj.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obvivo.sddlgjj.R
import com.obvivo.sddlgjj.base.BaseApp
import com.obvivo.sddlgjj.base.BaseFragment
import com.obvivo.sddlgjj.signature.ClientIdProvider
import kotlinx.android.synthetic.main.fragment_main_loan.*

class MainLoanFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_loan, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //头部
        headerBar.tvTitle.text = "贷款信息"
        // The right label gets text and is made visible while the left icon is hidden, so this
        // header offers only the right-hand control.
        headerBar.tvRight.text = "还款明细"
        headerBar.ivLeft.visibility = View.GONE
        headerBar.tvRight.visibility = View.VISIBLE

        // toInt truncates the float from dpToPx, so a fractional result such as 8.25 becomes 8
        // pixels.
        view_dot.background = ClientIdProvider.createBackground(Color.parseColor("#ffffff"), ClientIdProvider.dpToPx(3f).toInt())
        // The eight-digit color is ARGB. Alpha 0x19 (25 of 255) over black gives a faint, mostly
        // transparent dark fill behind the interest text.
        tv_interest.background = ClientIdProvider.createBackground(Color.parseColor("#19000000"), ClientIdProvider.dpToPx(10f).toInt())
        fl_bg.background = ClientIdProvider.createBackground(ContextCompat.getColor(BaseApp.context, R.color.colorPrimary), ClientIdProvider.dpToPx(10f).toInt())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
