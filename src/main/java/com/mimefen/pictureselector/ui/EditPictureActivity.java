/*
 * Hosts an EditPictureFragment in its container and hands it the "picture" parcelable and
 * "folderName" string from the launching intent as fragment arguments. Enter and exit animations
 * are switched off after creation, finish and back. A restored instance closes itself instead of
 * rebuilding the edit screen.
 */
package com.mimefen.pictureselector.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mimefen.pictureselector.AppResources;
import com.mimefen.pictureselector.beans.PictureBean;

public class EditPictureActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(AppResources.LayoutIds.fragment_edit_picture);
        PictureBean picture = getIntent().getParcelableExtra("picture");
        String folderName = getIntent().getStringExtra("folderName");
        // The fragment is added only on a fresh start, because the fragment manager restores its
        // own fragments after recreation.
        if (savedInstanceState == null) {
            EditPictureFragment fragment = new EditPictureFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("picture", picture);
            bundle.putString("folderName", folderName);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(AppResources.IdRes.fl_container, fragment, EditPictureFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Any restore from saved state ends the screen, so an edit is never resumed after
        // recreation.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // This call has to come after super.finish() to suppress the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
}
