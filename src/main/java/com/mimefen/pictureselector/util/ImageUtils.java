/*
 * Writes bitmaps to files and reads image sizes. save resolves the folder, creates it when needed,
 * picks the name and format, writes the file, and reports through the callback on the calling
 * thread. Each failure reports a code of "-1", "-2" or "-3" and stops there.
 */
package com.mimefen.pictureselector.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class ImageUtils {

    /**
     * 保存结果回调
     */
    public interface SaveCallback {

        void onSuccess(File file, String message);

        void onFailure(String errorCode, String message);
    }

    /**
     * 保存图片，folder 为相对路径时保存在 SD 卡下
     *
     * @param bitmap   图片
     * @param folder   文件夹
     * @param fileName 文件名，为空时按时间生成
     * @param callback 结果回调
     */
    public static void save(Bitmap bitmap, String folder, String fileName, SaveCallback callback) {
        if (bitmap == null) {
            callback.onFailure("-1", "图片为空");
            return;
        }
        // A null folder becomes "", which is relative and so goes on to the public external
        // directory.
        File dir = new File(folder == null ? "" : folder);
        if (!dir.isAbsolute()) {
            // A relative folder such as MyPics becomes MyPics under the external public directory;
            // an absolute path is used as it is.
            dir = Environment.getExternalStoragePublicDirectory(folder == null ? "" : folder);
        }
        // exists is checked first, since mkdirs returns false for a folder that already exists.
        if (!dir.exists() && !dir.mkdirs()) {
            callback.onFailure("-2", "无法创建文件夹");
            return;
        }
        if (fileName == null || fileName.trim().length() == 0) {
            fileName = System.currentTimeMillis() + ".jpg";
        }
        // The format follows the extension: a.png is written as PNG, and any other name, even one
        // without an extension, as JPEG.
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        File file = new File(dir, fileName);
        // try-with-resources closes the stream even when writing fails, and an IOException becomes
        // code "-3".
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG quality; PNG is lossless and ignores the value.
            bitmap.compress(format, 100, out);
            out.flush();
            callback.onSuccess(file, "保存成功");
        } catch (IOException e) {
            callback.onFailure("-3", "保存失败：" + e.getMessage());
        }
    }

    /**
     * 读取图片宽高，读取失败时为 0
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixels are allocated; outWidth and outHeight are -1
        // when decoding fails, which Math.max turns into 0.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
