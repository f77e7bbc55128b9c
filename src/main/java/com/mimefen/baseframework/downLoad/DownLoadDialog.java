/*
 * Shows download progress in a title-less dialog fragment. setProgress stores the latest pair of
 * values and calls showProgress, which draws only while the views exist. onCreateView calls
 * showProgress again, so a value set before the view is built still appears. onDestroyView clears
 * the view fields, so later calls only store values. A cancel of the dialog is passed on to the
 * listener given through setCancelListener.
 */
package com.mimefen.baseframework.downLoad;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimefen.baseframework.R;

/**
 * 下载进度对话框
 */
public class DownLoadDialog extends DialogFragment {

    /**
     * Optional; onCancel passes the event on only when one has been set.
     */
    private DialogInterface.OnCancelListener cancelListener;
    private TextView    progressView;
    private ProgressBar progressBar;
    /**
     * Last values given, kept so a call made before the view exists shows once it does.
     */
    private double progress;
    private double total;

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * @param progress 已下载数
     * @param total    文件大小；progress与total都为-100时表示下载完成
     */
    public void setProgress(double progress, double total) {
        this.progress = progress;
        this.total = total;
        showProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guarded because the dialog or its window can be null; the title feature has to be
        // requested before the dialog's content is set.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_download, container, false);
        progressView = view.findViewById(R.id.tv_progress);
        progressBar = view.findViewById(R.id.pb_progress);
        showProgress();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that showProgress, which checks progressView, stops touching views that are
        // gone.
        progressView = null;
        progressBar = null;
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    private void showProgress() {
        // Before onCreateView or after onDestroyView the values stay stored and are drawn later.
        if (progressView == null) {
            return;
        }
        if (progress == -100 && total == -100) {
            progressBar.setProgress(100);
            progressView.setText("下载完成");
            return;
        }
        // Computed in double and then truncated: progress 512 of total 2048 gives 25, and 2 of 3
        // gives 66; a total of zero or less shows 0 instead of dividing.
        int percent = total > 0 ? (int) (progress * 100 / total) : 0;
        progressBar.setProgress(percent);
        progressView.setText("正在下载 " + percent + "%");
    }
}
