/*
 * Checks that EditPictureActivity rotates a picture and saves it into the folder named in its
 * intent. An 8 by 6 PNG is added and rotate and save are clicked once each. The result intent's
 * picture must then sit in that folder with size 6 by 8, a quarter turn.
 */
package com.mimefen.pictureselector.ui;

import static com.mimefen.pictureselector.AppResources.IdRes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mimefen.pictureselector.MediaTestBase;
import com.mimefen.pictureselector.beans.PictureBean;
import com.mimefen.pictureselector.util.ImageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class EditPictureActivityTest extends MediaTestBase {

    @Test
    public void turnsAQuarterAndSavesIntoFolder() throws Exception {
        File folder = new File(root, "Out");
        Intent intent = new Intent(app, EditPictureActivity.class)
                .putExtra("picture", addMedia("A", "1.png", false, 1)).putExtra("folderName", folder.getPath());
        // setup runs the activity to resumed, so its buttons exist before the clicks.
        EditPictureActivity activity = Robolectric.buildActivity(EditPictureActivity.class, intent).setup().get();
        activity.findViewById(bt_rotate).performClick();
        activity.findViewById(bt_save).performClick();
        PictureBean saved = shadowOf(activity).getResultIntent().getParcelableExtra("picture");
        assertEquals(folder, new File(saved.imagePath).getParentFile());
        assertArrayEquals(new int[]{6, 8}, ImageUtils.getImageSize(saved.imagePath));
    }
}
