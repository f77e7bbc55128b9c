/*
 * Shows device pictures in a four-column grid, lets the user pick some, and returns the picks to
 * the calling activity with RESULT_OK. PicturePresenter loads the data and calls back into
 * showPictures, which refills the list the adapter reads and, on the first load only, builds the
 * folder popup; choosing a folder starts another load. The selection lives in the adapter's
 * selectedPictures: it is seeded from pictures passed in the arguments, replaced by the preview
 * screen's result, and sent back by returnSelection. A selection mode from the arguments decides
 * whether a tap returns at once or opens the preview.
 */
package com.mimefen.pictureselector.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mimefen.pictureselector.AppResources;
import com.mimefen.pictureselector.adapter.PictureAdapter;
import com.mimefen.pictureselector.beans.FolderBean;
import com.mimefen.pictureselector.beans.PictureBean;
import com.mimefen.pictureselector.mvp.presenter.PicturePresenter;
import com.mimefen.pictureselector.view.PictureDataView;
import com.mimefen.pictureselector.widget.FolderSelectPopup;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectFragment extends Fragment implements View.OnClickListener, PictureDataView {

    private PicturePresenter picturePresenter;
    private PictureAdapter pictureAdapter;
    private FolderSelectPopup folderWindow;
    private Button confirmButton;
    private Button folderButton;
    private TextView backView;
    /**
     * Null until a folder is picked in the popup; passed on to the preview screen.
     */
    private String folderPath;
    /**
     * The adapter is given this same list instance, so it is cleared and refilled in place, never
     * reassigned.
     */
    private List<PictureBean> pictures = new ArrayList<>();
    private List<FolderBean> folders = new ArrayList<>();
    /**
     * Selection handed in through the arguments; consumed by the first showPictures and then set
     * to null.
     */
    private List<PictureBean> initialPictures;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            initialPictures = bundle.getParcelableArrayList(PictureSelectFragment.class.getSimpleName());
        }
        // Asks for storage read access each time the fragment is created, with request code 1;
        // loading in onViewCreated starts without waiting for the answer.
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        picturePresenter = new PicturePresenter(this);
        pictureAdapter = new PictureAdapter(pictures, getSelectionMode());

        // Captured by the click listener below.
        int selectionMode = getSelectionMode();

        pictureAdapter.setOnItemClickListener(new PictureAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Mode 184 returns the tapped picture at once; otherwise open the preview
                if (selectionMode == 184) {
                    returnSelection(pictures.get(position));
                } else {
                    Intent intent = new Intent(getActivity(), ShowPictureActivity.class);
                    intent.putExtra("SHOWPIC_PRESSED", position);
                    // The whole list is attached only when it holds 1 to 100 pictures; for larger
                    // lists the preview gets only the position, folder path and current selection.
                    if (pictures.size() > 0 && pictures.size() <= 100) {
                        intent.putParcelableArrayListExtra("SHOWPIC_ALL", (ArrayList<? extends Parcelable>) pictures);
                    }
                    intent.putExtra("SHOWPIC_FOLODER", folderPath);
                    intent.putParcelableArrayListExtra("SHOWPIC_SELECTED", (ArrayList<? extends Parcelable>) pictureAdapter.selectedPictures);
                    // Request code 905 is matched in onActivityResult.
                    startActivityForResult(intent, 905);
                }
            }
        });
        pictureAdapter.setOnPictureSelectedListener(new PictureAdapter.PictureSelectedListener() {
            @Override
            public void onPictureSelected(List<PictureBean> selectedPictures, PictureBean selectedPicture, boolean isSelected) {
                // Disables confirm when nothing is selected; otherwise the label carries the
                // count, so three picks show 确定(3).
                if (selectedPictures == null || selectedPictures.isEmpty()) {
                    confirmButton.setEnabled(false);
                    confirmButton.setText("确定");
                } else {
                    confirmButton.setEnabled(true);
                    confirmButton.setText("确定(" + selectedPictures.size() + ")");
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_picture_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null folder path requests the initial load through the activity's loader manager;
        // later folder switches go through the fragment's own loader manager.
        picturePresenter.loadPictures(getActivity().getSupportLoaderManager(), null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources.IdRes.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(pictureAdapter);
        confirmButton = (Button) view.findViewById(AppResources.IdRes.bt_preview);
        confirmButton.setOnClickListener(this);
        folderButton = (Button) view.findViewById(AppResources.IdRes.bt_selector);
        folderButton.setOnClickListener(this);
        backView = (TextView) view.findViewById(AppResources.IdRes.tv_back);
        backView.setOnClickListener(this);
    }

    /**
     * Reads the mode from the arguments under the class's simple name, defaulting to 984 when
     * there are no arguments or the key is absent.
     */
    private int getSelectionMode() {
        int mode;
        if (getArguments() == null) {
            mode = 984;
        } else {
            mode = getArguments().getInt(PictureSelectFragment.class.getSimpleName(), 984);
        }
        // Only 984 and 184 are valid; anything else falls back to 984
        if (mode != 984 && mode != 184) mode = 984;
        return mode;
    }

    @Override
    public void showPictures(List<PictureBean> pictureList, List<FolderBean> folderList) {
        // Merges the initial selection into the adapter's selection once, skipping duplicates by
        // equals and entries with a null or empty imagePath. With an empty selection and initial
        // [A, A, B with empty path], the first A is added, the second matches it and is skipped,
        // and B is dropped, so the label shows 确定(1).
        if (initialPictures != null && initialPictures.size() > 0) {
            for (PictureBean initialPicture : initialPictures) {
                boolean alreadySelected = false;
                for (PictureBean selectedPicture : pictureAdapter.selectedPictures) {
                    if (initialPicture != null && initialPicture.equals(selectedPicture)) {
                        alreadySelected = true;
                        break;
                    }
                }
                if (!alreadySelected) {
                    if (initialPicture.imagePath != null && initialPicture.imagePath.length() > 0)
                        pictureAdapter.selectedPictures.add(initialPicture);
                }
            }
            confirmButton.setText("确定(" + pictureAdapter.selectedPictures.size() + ")");
            // Cleared so later loads, such as folder switches, do not merge it again.
            initialPictures = null;
        }
        pictures.clear();
        pictures.addAll(pictureList);
        // The popup is built only from the first load's folder list; later loads keep those
        // folders.
        if (folderWindow == null) {
            folders.clear();
            folders.addAll(folderList);
            folderWindow = new FolderSelectPopup(getActivity(), this.folders);
            folderWindow.setOnFolderSelectListener(new FolderSelectPopup.OnFolderSelectListener() {
                @Override
                public void onFolderSelected(FolderBean folderBean) {
                    // The new pictures arrive through showPictures.
                    picturePresenter.loadPictures(getLoaderManager(), folderBean.folderPath);
                    folderPath = folderBean.folderPath;
                    folderButton.setText(folderBean.folderName);
                    folderWindow.dismiss();
                }
            });
        }
        // Called after the shared list has been refilled so the grid reflects it.
        pictureAdapter.refresh();
    }

    @Override
    public void onResult(boolean isSuccess) {
    }

    @Override
    public void onClick(View view) {
        // Returns the current selection without adding anything.
        if (view == confirmButton) {
            returnSelection(null);
        } else if (view == folderButton) {
            // The popup exists only after the first showPictures, so taps before then do nothing.
            if (folderWindow != null) {
                if (folderWindow.isShowing()) {
                    folderWindow.dismiss();
                } else {
                    folderWindow.showAtBottom(folderButton);
                }
            }
        } else if (view == backView) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Adds the given picture, if any, to the selection and finishes the host activity with the
     * list under the same key the fragment reads its initial selection from.
     */
    private void returnSelection(PictureBean pictureBean) {
        Bundle bundle = new Bundle();
        if (pictureBean != null) {
            // Appended to whatever is already selected, without a duplicate check.
            pictureAdapter.selectedPictures.add(pictureBean);
        }
        // The cast needs the adapter's list to be an ArrayList at runtime, otherwise it throws
        // ClassCastException.
        bundle.putParcelableArrayList(PictureSelectFragment.class.getSimpleName(), (ArrayList<? extends Parcelable>) pictureAdapter.selectedPictures);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the preview request with data attached changes the selection.
        if (resultCode == Activity.RESULT_OK && requestCode == 905 && data != null) {
            ArrayList<PictureBean> selectedPictures = data.getParcelableArrayListExtra("SHOWPIC_SELECTED");
            // The preview's list replaces the selection wholesale rather than being merged.
            pictureAdapter.selectedPictures.clear();
            pictureAdapter.selectedPictures.addAll(selectedPictures);
            pictureAdapter.refresh();
            if (pictureAdapter.selectedPictures.size() > 0) {
                confirmButton.setText("确定(" + pictureAdapter.selectedPictures.size() + ")");
            } else {
                confirmButton.setText("确定");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Empties the shared lists and the selection and releases the popup before the fragment is
        // torn down.
        pictures.clear();
        folders.clear();
        if (pictureAdapter != null) {
            pictureAdapter.clearSelection();
        }
        if (folderWindow != null) folderWindow.release();
        super.onDestroy();
        System.gc();
    }

}
