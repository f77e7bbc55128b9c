/*
 * Plays a single video whose path comes from the launching intent, with a title bar that appears
 * and disappears together with the playback controller. Playback starts in onCreate and again in
 * onResume if stopped, pauses in onPause and is released in onDestroy. When the video ends, it
 * stays paused with the controller on screen. Entering and leaving both use the same fade
 * animation pair.
 */
package com.mimefen.pictureselector.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.mimefen.pictureselector.AppResources;
import com.mimefen.pictureselector.base.PictureSelector;
import com.mimefen.pictureselector.widget.VideoController;

import java.io.File;

/**
 * 视频预览界面
 */
public class ShowVideoActivity extends FragmentActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
        VideoController.OnShowOrHideListener {

    private VideoView videoView;
    private TextView titleView;
    private LinearLayout statusLayout;
    private VideoController videoController;
    private String videoPath;
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AppResources.AnimRes.fade_in_pic, AppResources.AnimRes.fade_out_pic);
        setContentView(AppResources.LayoutIds.activity_video_show);
        titleView = (TextView) findViewById(AppResources.IdRes.tv_title);
        statusLayout = (LinearLayout) findViewById(AppResources.IdRes.layout_status);
        videoView = (VideoView) findViewById(AppResources.IdRes.videoView);
        videoController = new VideoController(this);
        videoView.setMediaController(videoController);
        videoController.setOnShowOrHideListener(this);
        // The path extra is read under this class's simple name, so callers must put it with the
        // key "ShowVideoActivity".
        videoPath = getIntent().getStringExtra(ShowVideoActivity.class.getSimpleName());
        title = getIntent().getStringExtra("title");
        // A null or blank title falls back to the file name: "  " with an existing file
        // "/sdcard/a.mp4" gives "a.mp4", and a path with no file behind it gives an empty title.
        if (title == null || TextUtils.isEmpty(title.trim())) {
            File file = new File(videoPath);
            if (file.exists()) {
                title = file.getName();
            } else {
                title = "";
            }
        }
        titleView.setText(title);
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        titleView.setOnClickListener(this);
        // VideoView holds this start request until preparation finishes, so it can be called right
        // after setting the path.
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        if (v == titleView) {
            onBackPressed();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        Toast.makeText(PictureSelector.context, "视频播放出错", Toast.LENGTH_LONG).show();
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // This leaves the view paused at the end. show(0) keeps the controller up with no timeout,
        // and through onShow it also keeps the title bar visible.
        videoView.resume();
        videoView.pause();
        videoController.show(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check skips a second start when playback is already running.
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AppResources.AnimRes.fade_in_pic, AppResources.AnimRes.fade_out_pic);
    }

    @Override
    public void finish() {
        super.finish();
        // The same fade pair is applied on every way out, matching the animation used on entry.
        overridePendingTransition(AppResources.AnimRes.fade_in_pic, AppResources.AnimRes.fade_out_pic);
    }

    @Override
    public void onShow() {
        // The title bar's visibility follows the controller's, through its show and hide
        // callbacks.
        statusLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        statusLayout.setVisibility(View.GONE);
    }
}
