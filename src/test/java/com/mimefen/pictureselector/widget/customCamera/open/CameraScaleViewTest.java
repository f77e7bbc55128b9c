/*
 * Checks that a two-finger pinch on CameraScaleView sets the zoom of the camera it was given.
 * fingers builds a two-pointer event with pointer 0 at x 0 and pointer 1 at x spacing, so spacing
 * is the distance between the fingers. pinch sends a down, a second finger at from and a move to
 * to, then reads the zoom back.
 */
package com.mimefen.pictureselector.widget.customCamera.open;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.MotionEvent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraScaleViewTest {

    private static MotionEvent fingers(int action, float spacing) {
        PointerProperties[] ids = {new PointerProperties(), new PointerProperties()};
        ids[1].id = 1;
        PointerCoords[] at = {new PointerCoords(), new PointerCoords()};
        at[1].x = spacing;
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static int pinch(CameraScaleView view, Camera camera, float from, float to) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, from));
        view.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, to));
        return camera.getParameters().getZoom();
    }

    @Test
    public void pinchZoomsInTenPixelStepsBetweenZeroAndCappedMax() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 150);
        camera.setParameters(parameters);
        CameraScaleView view = new CameraScaleView(RuntimeEnvironment.getApplication());
        view.setCamera(camera);
        // Zoom carries over between pinches. Going from 100 to 135 widens by 35 pixels, three
        // whole 10-pixel steps, so the zoom is 3. Going from 0 to 2000 would add 200 steps but
        // stops at 100, below max-zoom 150. Going from 2000 to 0 stops at 0.
        assertEquals(3, pinch(view, camera, 100, 135));
        assertEquals(100, pinch(view, camera, 0, 2000));
        assertEquals(0, pinch(view, camera, 2000, 0));
    }
}
