/*
 * Lets the user rotate one picture and save it. onCreate reads the picture and the target folder
 * from the arguments, falling back to PictureSelector.folder. onViewCreated decodes the file into
 * the bitmap field, and each rotate click replaces that bitmap with a copy turned 90 degrees. Save
 * passes the bitmap to ImageUtils.save. On success the hosting activity gets RESULT_OK with a bean
 * for the saved file and finishes; on failure a toast shows the message and the screen stays open.
 */
package com.mimefen.pictureselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.mimefen.pictureselector.AppResources;
import com.mimefen.pictureselector.base.PictureSelector;
import com.mimefen.pictureselector.beans.PictureBean;
import com.mimefen.pictureselector.util.ImageUtils;

import java.io.File;

/**
 * 图片编辑：每次旋转 90 度，保存到 folderName 文件夹（为空时用 PictureSelector.folder），
 * 并把保存后的图片以 "picture" 返回给调用者
 */
public class EditPictureFragment extends Fragment implements View.OnClickListener {

    /**
     * Null when no arguments were given; then nothing is decoded and the image stays empty.
     */
    private PictureBean picture;
    private String folderName;
    /**
     * The bitmap that is both shown and saved; each rotation replaces it, so rotations add up and
     * four clicks bring it back to the start.
     */
    private Bitmap bitmap;
    private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            picture = bundle.getParcelable("picture");
            folderName = bundle.getString("folderName");
        }
        // A folder given in the arguments takes precedence; the fallback is whatever
        // PictureSelector.init stored.
        if (folderName == null) folderName = PictureSelector.folder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.layout_edit_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (ImageView) view.findViewById(AppResources.IdRes.iv);
        view.findViewById(AppResources.IdRes.bt_rotate).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.bt_save).setOnClickListener(this);
        // Decoded at full size with no options; decodeFile returns null for an unreadable file,
        // which leaves the view empty and makes rotate do nothing.
        if (picture != null) bitmap = BitmapFactory.decodeFile(picture.imagePath);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.bt_rotate) {
            if (bitmap == null) return;
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // The matrix swaps width and height, so a 400 by 300 bitmap becomes 300 by 400; the
            // final true filters the result while transforming.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            imageView.setImageBitmap(bitmap);
        } else if (v.getId() == AppResources.IdRes.bt_save) {
            // A null file name lets ImageUtils name the file after the current time; a null bitmap
            // comes back through onFailure.
            ImageUtils.save(bitmap, folderName, null, new ImageUtils.SaveCallback() {
                @Override
                public void onSuccess(File file, String message) {
                    Intent data = new Intent();
                    // The type image/jpeg fits because the generated name ends in .jpg, and
                    // ImageUtils therefore writes JPEG.
                    data.putExtra("picture", new PictureBean(file.getAbsolutePath(), file.getName(), "image/jpeg"));
                    // ImageUtils calls back synchronously within this click, so the fragment is
                    // still attached when getActivity runs.
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }

                @Override
                public void onFailure(String errorCode, String message) {
                    Toast.makeText(PictureSelector.context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
