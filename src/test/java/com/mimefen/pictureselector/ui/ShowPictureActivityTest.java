/*
 * Checks ShowPictureActivity's gestures on a single picture. A tap on the photo hides the top bar,
 * and a vertical drag on the swipeable layout closes the screen only when it is long enough. After
 * each gesture the main looper runs on for a second, so delayed tap handling and any spring-back
 * or closing work finish before the assertions.
 */
package com.mimefen.pictureselector.ui;

import static com.mimefen.pictureselector.AppResources.IdRes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;

import com.mimefen.pictureselector.MediaTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.*;

public class ShowPictureActivityTest extends MediaTestBase {

    private static void touch(View view, int action, float y) {
        // Every event has down and event time 0 and x 50, so only the action and y differ between
        // the events of a gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
    }

    private static void drag(View page, float distance) {
        touch(page, MotionEvent.ACTION_DOWN, 50);
        touch(page, MotionEvent.ACTION_MOVE, 50 + distance / 2);
        touch(page, MotionEvent.ACTION_MOVE, 50 + distance);
        touch(page, MotionEvent.ACTION_UP, 50 + distance);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tapTogglesBarsAndSwipeClosesOnlyPastAQuarterOfTheHeight() throws Exception {
        Intent intent = new Intent(app, ShowPictureActivity.class).putParcelableArrayListExtra("SHOWPIC_ALL",
                new ArrayList<>(Collections.singletonList(addMedia("A", "1.png", false, 1))));
        ShowPictureActivity activity = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
        View photo = activity.findViewById(photoView);
        touch(photo, MotionEvent.ACTION_DOWN, 50);
        touch(photo, MotionEvent.ACTION_UP, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(layout_top).getVisibility());

        View page = activity.findViewById(layout_swipeable);
        // A fifth of the height is under the quarter in the test's name, so the photo returns to
        // translation 0 and the screen stays. A third is over it, so the screen finishes with
        // RESULT_OK.
        drag(page, page.getHeight() / 5f);
        assertFalse(activity.isFinishing());
        assertEquals(0f, photo.getTranslationY(), 0f);
        drag(page, page.getHeight() / 3f);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
