/*
 * Checks the three shared dialogs under Robolectric, each on a fresh Activity from setUp. For
 * MessageDialog and SelectDialog it checks three things. create shows the dialog with the
 * initializer's changes, and a button click dismisses it and puts the default texts back. update
 * shows it again with new content. For ProgressHud it checks that the message view hides for an
 * empty message and comes back for a non-empty one.
 */
package com.mimefen.baseframework.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.mimefen.baseframework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup drives the activity through create, start and resume, so dialogs have a live
        // window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void messageDialogShowsUpdatesAndRestoresDefaultsOnDismiss() {
        MessageDialog dialog = MessageDialog.create(activity, "hello", (d, title, ok) -> title.setText("T"));
        assertTrue(dialog.isShowing());
        assertEquals("hello", text(dialog, R.id.tv_content));
        assertEquals("T", text(dialog, R.id.tv_title));

        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        // After dismissal the title set by the initializer is back to its default, so a later
        // update starts from default texts.
        assertEquals("提示", text(dialog, R.id.tv_title));

        dialog.update("again", null);
        assertTrue(dialog.isShowing());
        assertEquals("again", text(dialog, R.id.tv_content));
    }

    @Test
    public void selectDialogShowsUpdatesAndRestoresDefaultsOnDismiss() {
        SelectDialog dialog = SelectDialog.create(activity, "update?", (d, cancel, ok, title) -> cancel.setText("later"));
        assertTrue(dialog.isShowing());
        assertEquals("later", text(dialog, R.id.tv_cancel));

        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("取消", text(dialog, R.id.tv_cancel));

        dialog.update("retry?", (d, cancel, ok, title) -> title.setText("T2"));
        assertTrue(dialog.isShowing());
        assertEquals("retry?", text(dialog, R.id.tv_content));
    }

    @Test
    public void progressHudShowsAndHidesItsMessage() {
        ProgressHud hud = ProgressHud.create(activity, "loading", true, null);
        assertTrue(hud.isShowing());
        assertEquals("loading", text(hud, R.id.message));

        // An empty message hides the text view rather than leaving a blank line.
        hud.setMessage("");
        assertEquals(View.GONE, hud.findViewById(R.id.message).getVisibility());
        hud.setMessage("again");
        assertEquals(View.VISIBLE, hud.findViewById(R.id.message).getVisibility());
    }
}
