/*
 * Checks ShowVideoActivity when it is opened from a video's play icon in ShowPictureActivity and
 * when it is opened straight from an intent holding a file path. play builds the activity and
 * keeps the shadow of its VideoView. Through that shadow the tests read the path and play state
 * and fire the error listener.
 */
package com.mimefen.pictureselector.ui;

import static com.mimefen.pictureselector.AppResources.IdRes.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.mimefen.pictureselector.MediaTestBase;
import com.mimefen.pictureselector.beans.PictureBean;
import com.mimefen.pictureselector.widget.VideoController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class ShowVideoActivityTest extends MediaTestBase {

    private ShowVideoActivity player;
    private ShadowVideoView video;

    private void play(Intent intent) {
        player = Robolectric.buildActivity(ShowVideoActivity.class, intent).setup().get();
        video = shadowOf((VideoView) player.findViewById(videoView));
    }

    private String title() {
        return ((TextView) player.findViewById(tv_title)).getText().toString();
    }

    @Test
    public void playIconOfFolderVideoOpensPlayer() throws Exception {
        PictureBean clip = addMedia("Movies", "clip.mp4", true, 1);
        // "SHOWPIC_FOLODER" names the folder to show, here the clip's parent directory taken from
        // its imagePath.
        Intent intent = new Intent(app, ShowPictureActivity.class).putExtra("SHOWPIC_FOLODER", new File(clip.imagePath).getParent());
        ShowPictureActivity preview = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
        // The folder's items load after setup, so the play icon only exists once they have.
        await(() -> preview.findViewById(iv_video) != null);
        preview.findViewById(iv_video).performClick();
        play(shadowOf(app).getNextStartedActivity());
        assertEquals(clip.imagePath, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("clip.mp4", title());
    }

    @Test
    public void untitledShowsFileNameErrorShowsToastControllerShowsOrHidesStatusBar() throws Exception {
        // With only a path under the "ShowVideoActivity" key and no title, the title falls back to
        // the file name, "a.mp4".
        play(new Intent(app, ShowVideoActivity.class).putExtra("ShowVideoActivity", addMedia("M", "a.mp4", true, 1).imagePath));
        assertEquals("a.mp4", title());
        // An error with what 1 and extra 0 reaches the activity's listener, which answers with a
        // toast.
        video.getOnErrorListener().onError(null, 1, 0);
        assertEquals("视频播放出错", ShadowToast.getTextOfLatestToast());
        // videoController is a private field, read by reflection so the test can hide and show the
        // controller directly. The status layout follows the controller's visibility.
        VideoController controller = ReflectionHelpers.getField(player, "videoController");
        View status = player.findViewById(layout_status);
        controller.hide();
        assertEquals(View.GONE, status.getVisibility());
        controller.show(0);
        assertEquals(View.VISIBLE, status.getVisibility());
    }
}
