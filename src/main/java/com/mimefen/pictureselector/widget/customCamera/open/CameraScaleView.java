/*
 * Turns a two-finger pinch on a camera preview surface into zoom changes on an attached Camera.
 * onTouchEvent tracks whether a pinch is under way and compares finger spacing between moves. Each
 * 10 px change in spacing becomes one zoom step, clamped between 0 and getMaxZoom, and setZoom
 * applies it. Zoom does nothing until setCamera has supplied a camera that supports zoom.
 */
package com.mimefen.pictureselector.widget.customCamera.open;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class CameraScaleView extends SurfaceView {

    private int pinchState; // 捏合手势状态，0-未捏合，1-正在捏合
    private float lastSpacing; // 上次两指距离
    private Camera camera; // 相机
    /**
     * Last level actually applied. It stays unchanged when setZoom returns early.
     */
    private int zoom; // 缩放等级

    public CameraScaleView(Context context) {
        super(context);
        pinchState = 0;
    }

    public CameraScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pinchState = 0;
    }

    public CameraScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pinchState = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int state = event.getAction();
        // Masking the action lets secondary-pointer events be recognised whatever pointer index
        // they carry.
        switch (state & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pinchState = 0;
                break;
            // 多点触屏
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchState = 1;
                // Baseline spacing that later moves are measured against.
                lastSpacing = getFingerSpacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinchState == 1) {
                    if (event.getPointerCount() < 2)
                        return true;
                    float spacing = getFingerSpacing(event);
                    // Truncated to whole steps, e.g. spacing growing by 35 px gives 3 steps and 9
                    // px gives 0.
                    int steps = (int)((spacing - lastSpacing) / 10);
                    if (steps >= 1 || steps <= -1) {  // 至少一次缩放
                        int z = getZoom() + steps;
                        // With no camera or no zoom support the max is -1, so z ends at 0 and
                        // setZoom then does nothing.
                        if (z > getMaxZoom())
                            z = getMaxZoom();
                        if (z < 0)
                            z = 0;
                        setZoom(z);
                        // The baseline only moves after a step is applied, so changes smaller than
                        // 10 px keep adding up.
                        lastSpacing = spacing; // 下次缩放距离
                    }
                }
                break;
        }
        // Always consumes the event so the view keeps getting the rest of the gesture.
        return true;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setZoom(int zoom) {
        if (camera == null)
            return;
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported())
            return;
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
        this.zoom = zoom;
    }

    public int getZoom() {
        return zoom;
    }

    public int getMaxZoom() {
        if (camera == null)
            return -1;
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported())
            return -1;
        // Caps the reported maximum at 100 even if the camera allows more.
        return parameters.getMaxZoom() <= 100 ? parameters.getMaxZoom() : 100;
    }

    /** 计算两指之间距离 */
    private float getFingerSpacing(MotionEvent event) {
        if (event == null)
            return 0;
        // Uses only the first two pointers, e.g. dx 30 and dy 40 give a spacing of 50.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
