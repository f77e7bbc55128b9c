/*
 * Checks MainActivity's three bottom tabs and its back-button exit. setUp empties BaseApp's static
 * activity list and toast, builds the activity, and runs the looper so work posted during setup is
 * done. assertTab then checks that only one tab is selected and that the pager is on that tab's
 * page.
 */
package com.obvivo.sddlgjj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.mimefen.baseframework.widget.HeaderBar;
import com.obvivo.sddlgjj.activity.Play;
import com.obvivo.sddlgjj.base.BaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        BaseApp.Companion.getActivities().clear();
        BaseApp.Companion.setToast(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pager = activity.findViewById(R.id.viewPager);
    }

    private void assertTab(int selected) {
        int[] tabs = {R.id.tv_main, R.id.tv_loan, R.id.tv_mine};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals("tab " + i, i == selected, activity.findViewById(tabs[i]).isSelected());
        }
        // The page must also be scrolled into place, for example tab 2 on a 480-pixel pager means
        // scrollX 960.
        assertEquals(selected, pager.getCurrentItem());
        // No animation: the page is in place at once, without running the looper.
        assertEquals(selected * pager.getWidth(), pager.getScrollX());
    }

    @Test
    public void tabPressSelectsOnlyThatTabAndShowsItsPage() {
        // With a width of 0 the scroll check in assertTab would pass for every tab.
        assertTrue(pager.getWidth() > 0);
        assertTab(0);
        activity.findViewById(R.id.tv_mine).performClick();
        assertTab(2);
        activity.findViewById(R.id.tv_loan).performClick();
        assertTab(1);
        HeaderBar bar = activity.findViewById(R.id.headerBar);
        assertEquals("贷款信息 还款明细", bar.getTvTitle().getText() + " " + bar.getTvRight().getText());
        GradientDrawable bg = (GradientDrawable) activity.findViewById(R.id.fl_bg).getBackground();
        // The corner radius is 10 dp in pixels, 10 × density, compared to within one pixel.
        assertEquals(10 * activity.getResources().getDisplayMetrics().density, bg.getCornerRadius(), 1f);
        activity.findViewById(R.id.tv_main).performClick();
        assertTab(0);
    }

    @Test
    public void backOnceWarnsTwiceWithinTwoSecondsExits() throws InterruptedException {
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The 2.1 seconds are just over the two-second window, so the next press counts as a first
        // press again.
        Thread.sleep(2100); // the app reads the wall clock
        int shown = ShadowToast.shownToastCount();
        activity.onBackPressed();
        assertEquals("a late second press only warns again", shown + 1, ShadowToast.shownToastCount());
        // The late press opened a new window, so the press made through Play.exits right after
        // falls within it and finishes the activity.
        Play.exits(activity::onBackPressed);
        assertTrue(activity.isFinishing());
    }
}
