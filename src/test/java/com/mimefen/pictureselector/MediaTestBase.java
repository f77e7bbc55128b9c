/*
 * Gives media tests a fake device. Before each test it initialises PictureSelector with an Edited
 * folder under the app's external files directory and registers an in-memory SQLite provider under
 * the media authority. addMedia writes a real file and inserts its row through the MediaStore
 * image or video uri, returning the matching PictureBean. await polls a condition while pumping
 * the main looper, for loaders that report back there.
 */
package com.mimefen.pictureselector;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.mimefen.pictureselector.base.PictureSelector;
import com.mimefen.pictureselector.beans.PictureBean;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import java.io.*;
import java.util.concurrent.Callable;

/** Plays the device: a media store ("media" provider) with rows for files the test writes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class MediaTestBase {

    protected Application app;
    protected File root;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        root = app.getExternalFilesDir(null);
        PictureSelector.init(app, new File(root, "Edited").getPath());
        // Registering under the media authority makes MediaStore uris resolve to MediaProvider in
        // these tests.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    protected PictureBean addMedia(String dir, String name, boolean video, long dateAdded) throws Exception {
        File file = new File(new File(root, dir), name);
        file.getParentFile().mkdirs();
        // Images are an 8 by 6 PNG so tests can check sizes, while videos are only four bytes, not
        // a playable file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (video) out.write(new byte[]{0, 0, 0, 24});
            else Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/png");
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        app.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The bean's third argument is "Y" for a video and the mime type for an image.
        return new PictureBean(file.getPath(), name, video ? "Y" : "image/png");
    }

    /** Lets loader threads finish and their results reach the main looper. */
    protected static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds, before the final assert fails.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** One "files" table; an insert through the video uri makes a video row. */
    public static class MediaProvider extends ContentProvider {
        /**
         * create(null) gives an in-memory database, so each registered provider starts with no
         * rows.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " mime_type TEXT, date_added INTEGER, media_type INTEGER)");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Type 3 for a video uri and 1 otherwise, the MediaStore.Files values for video and
            // image.
            values.put("media_type", uri.getPathSegments().contains("video") ? 3 : 1);
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every uri reads the one table, so image and video queries tell rows apart only
            // through their selection.
            return db.query("files", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
