/*
 * Drives PictureSelectFragment in a bare FragmentActivity over eleven pictures made by
 * addPictures, ten in DCIM/Camera and one in Pictures/Shots. Each test opens the fragment through
 * open, works the grid through row, check and button, and reads the finished host's reply through
 * result. The assertions fix the grid order: camera.get(0) at position 0 through camera.get(9) at
 * position 9, then shot at 10, in descending order of the last addMedia argument.
 */
package com.mimefen.pictureselector.ui;

import static com.mimefen.pictureselector.AppResources.IdRes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowView.clickOn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.mimefen.pictureselector.MediaTestBase;
import com.mimefen.pictureselector.beans.PictureBean;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

public class PictureSelectFragmentTest extends MediaTestBase {

    public static class Host extends FragmentActivity {
    }

    private final List<PictureBean> camera = new ArrayList<>();
    private PictureBean shot;
    private Host host;
    private RecyclerView grid;

    @Before
    public void addPictures() throws Exception {
        // Inserting at index 0 leaves camera in descending order of the last argument, c9 (109)
        // first and c0 (100) last, which is also the grid's order.
        for (int i = 0; i < 10; i++) camera.add(0, addMedia("DCIM/Camera", "c" + i + ".png", false, 100 + i));
        shot = addMedia("Pictures/Shots", "s.png", false, 50);
    }

    /** One key carries either the mode or the preselection. */
    private void open(Integer mode, PictureBean... preselected) throws Exception {
        Bundle args = new Bundle();
        // A later Bundle put under the same key replaces an earlier one, so a call with both a
        // mode and pictures keeps only the pictures. With neither, the arguments are empty and the
        // fragment opens in multi mode.
        if (mode != null) args.putInt("PictureSelectFragment", mode);
        if (preselected.length > 0) args.putParcelableArrayList("PictureSelectFragment", new ArrayList<>(Arrays.asList(preselected)));
        PictureSelectFragment fragment = new PictureSelectFragment();
        fragment.setArguments(args);
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        grid = host.findViewById(recyclerView);
        // The pictures load after the fragment is attached, so row and check can only reach a
        // position once all eleven rows are bound.
        await(() -> grid.getChildCount() == 11);
    }

    private View row(int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private CheckBox check(int position) {
        return row(position).findViewById(cb);
    }

    private Button button(int id) {
        return host.findViewById(id);
    }

    private ArrayList<PictureBean> result() {
        // The fragment answers by finishing its host with RESULT_OK and the chosen pictures under
        // the same key the arguments use.
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        return shadowOf(host).getResultIntent().getParcelableArrayListExtra("PictureSelectFragment");
    }

    @Test
    public void multiModeComesWithPreselectionThatConfirmReturns() throws Exception {
        // Preselected pictures show checked at their grid positions, 10 and 0, and the result
        // keeps the order they were passed in, not grid order.
        open(null, shot, camera.get(0));
        assertTrue(check(0).isChecked() && check(10).isChecked());
        assertEquals("确定(2)", button(bt_preview).getText().toString());
        // clickOn, unlike performClick, fails if the button isn't shown and enabled, so this also
        // proves the confirm button is usable.
        clickOn(button(bt_preview));
        assertEquals(Arrays.asList(shot, camera.get(0)), result());
    }

    @Test
    public void singleModeReturnsTappedPicture() throws Exception {
        open(184);
        assertEquals(View.GONE, check(0).getVisibility());
        row(10).performClick();
        assertEquals(Arrays.asList(shot), result());
    }

    @Test
    public void unknownModeFallsBackToMultiModeOfUpToNine() throws Exception {
        open(7);
        row(0).performClick();
        assertFalse(host.isFinishing());
        // Positions 0 to 8 fill the nine places. The tenth click, at position 9, is refused with
        // the limit toast and leaves that box unchecked.
        for (int i = 0; i < 10; i++) check(i).performClick();
        assertFalse(check(9).isChecked());
        assertEquals("您一次最多选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("确定(9)", button(bt_preview).getText().toString());
        clickOn(button(bt_preview));
        assertEquals(camera.subList(0, 9), result());
    }

    @Test
    public void popupGroupsByFolderAndFolderReloadsGrid() throws Exception {
        open(null);
        button(bt_selector).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView folders = popup.getContentView().findViewById(recyclerView);
        await(() -> folders.getChildCount() == 3);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            View folder = folders.findViewHolderForAdapterPosition(i).itemView;
            names.append(((TextView) folder.findViewById(tv_name)).getText()).append(((TextView) folder.findViewById(tv_count)).getText()).append(' ');
        }
        assertEquals("所有图片11张 Camera10张 Shots1张 ", names.toString());
        // Position 2 is Shots. Choosing it reloads the grid with its single picture and puts the
        // folder name on the selector button.
        folders.findViewHolderForAdapterPosition(2).itemView.performClick();
        await(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("Shots", button(bt_selector).getText().toString());
    }

    @Test
    public void previewSelectionReplacesFragmentSelection() throws Exception {
        open(null);
        check(0).performClick();
        // The row tap starts ShowPictureActivity for a result, passing the tapped position and all
        // eleven pictures.
        row(1).performClick();
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(1, request.getIntExtra("SHOWPIC_PRESSED", -1));
        assertEquals(11, request.getParcelableArrayListExtra("SHOWPIC_ALL").size());

        ShowPictureActivity preview = Robolectric.buildActivity(ShowPictureActivity.class, request).setup().get();
        CheckBox current = preview.findViewById(cb);
        assertFalse(current.isChecked());
        current.performClick();
        preview.findViewById(tv_back).performClick();
        assertTrue(preview.isFinishing());

        // The preview's reply is handed back by hand. The fragment then takes the preview's
        // selection, positions 0 and 1, as its own.
        shadowOf(host).receiveResult(request, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals("确定(2)", button(bt_preview).getText().toString());
        button(bt_preview).performClick();
        assertEquals(camera.subList(0, 2), result());
    }
}
