/*
 * Main screen with three tabs, each a fragment in a ViewPager switched by three text buttons.
 * onCreate logs device identifiers, builds the pages and starts the push SDK with its two
 * services. A tab click marks only that tab selected and jumps to its page without animation. Back
 * must be pressed twice within two seconds to quit, which finishes every tracked activity and ends
 * the process.
 */
package com.obvivo.sddlgjj

import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.view.View
import com.obvivo.sddlgjj.adapter.FragmentAdapter
import com.obvivo.sddlgjj.base.BaseActivity
import com.obvivo.sddlgjj.base.BaseApp
import com.obvivo.sddlgjj.fragment.MainFundFragment
import com.obvivo.sddlgjj.fragment.MainLoanFragment
import com.obvivo.sddlgjj.fragment.MainMineFragment
import com.obvivo.sddlgjj.service.GTPushService
import com.obvivo.sddlgjj.service.GTReceiveService
import com.obvivo.sddlgjj.signature.ClientIdProvider
import com.mimefen.okhttp.util.LogUtils
import com.igexin.sdk.PushManager
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {
    
    private val fragments = ArrayList<Fragment>()
    private var lastBackPressMillis = 0L
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        
        LogUtils.logInfo("onCreate", "${ClientIdProvider.getClientId()}(MainActivity.kt:27)")
        LogUtils.logInfo("onCreate", "${Settings.Secure.getString(BaseApp.context.contentResolver, Settings.Secure.ANDROID_ID)}(MainActivity.kt:29)")
        LogUtils.logInfo("onCreate", "${Build.SERIAL}(MainActivity.kt:30)")
        
        // The first tab starts selected to match page 0.
        tv_main.isSelected = true
        tv_main.setOnClickListener(this)
        tv_loan.setOnClickListener(this)
        tv_mine.setOnClickListener(this)
        
        fragments.add(MainFundFragment())
        fragments.add(MainLoanFragment())
        fragments.add(MainMineFragment())
        viewPager.adapter = FragmentAdapter(supportFragmentManager, fragments)
        // A limit of 3 keeps all three pages alive, so switching tabs does not recreate the
        // fragments.
        viewPager.offscreenPageLimit = 3
        
        PushManager.getInstance().initialize(applicationContext, GTPushService::class.java)
        PushManager.getInstance().registerPushIntentService(applicationContext, GTReceiveService::class.java)
    }
    
    override fun onClick(v: View?) {
        tv_main.isSelected = v === tv_main
        tv_loan.isSelected = v === tv_loan
        tv_mine.isSelected = v === tv_mine
        
        // A click from any other view falls through to position 0.
        var position = 0
        when {
            v === tv_main -> position = 0
            v === tv_loan -> position = 1
            v === tv_mine -> position = 2
        }
        
        viewPager.setCurrentItem(position, false)
    }
    
    override fun onBackPressed() {
        val currentTimeMillis = System.currentTimeMillis()
        // Because lastBackPressMillis starts at 0, the first press only shows the prompt. For
        // example, a press at 5000 ms after one at 3500 ms is 1500 ms apart and exits. A press at
        // 6000 ms after 3500 ms is 2500 ms apart, so it only rearms the timer and shows the
        // prompt.
        if (currentTimeMillis - lastBackPressMillis > 2000) {
            lastBackPressMillis = currentTimeMillis
            BaseApp.showToast("再按一次退出程序")
        } else {
            BaseApp.activities.forEach { it.finish() }
            finish()
            System.gc()
            System.exit(0)
        }
    }
    
}
