/*
 * Shows a two-button choice dialog from the dialog_select layout, with its title, message, confirm
 * and cancel TextViews held as fields. create builds the dialog, sets the message and passes the
 * three adjustable views to a ButtonInitializer. It then shows the dialog, sizes it to 70% of the
 * display width and installs the content view. Back and outside touch cannot cancel it, so a
 * button must close it. update changes the text, reruns an initializer and shows again, and
 * dismiss resets the title, button texts and listeners to their defaults.
 */
package com.mimefen.baseframework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mimefen.baseframework.R;

import java.lang.ref.WeakReference;

/**
 * 选择框（根据情况自行扩展你要的功能）
 */
public class SelectDialog extends AlertDialog {

    private final WeakReference<Context> contextRef;
    private final View                   contentView;
    private final TextView               titleView;
    private final TextView               messageView;
    private final TextView               confirmView;
    private final TextView               cancelView;

    private SelectDialog(Context context) {

        this(context, R.style.Dialog);

    }

    private SelectDialog(Context context, int theme) {

        super(context, theme);

        // Held weakly so the dialog does not keep the Context alive. create reads it for the
        // display size, and release clears it without dismissing.
        contextRef = new WeakReference<Context>(context);

        contentView = View.inflate(context, R.layout.dialog_select, null);

        titleView = contentView.findViewById(R.id.tv_title);
        messageView = contentView.findViewById(R.id.tv_content);
        confirmView = contentView.findViewById(R.id.tv_confirm);
        cancelView = contentView.findViewById(R.id.tv_cancel);

        getWindow().setWindowAnimations(R.style.DialogAnimStyle);

        titleView.setText(R.string.title);
        confirmView.setText(R.string.confirm);
        cancelView.setText(R.string.cancel);

        // 确定
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();

            }
        });

        // 取消
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();

            }
        });

    }

    /**
     * 创建选择框
     */
    public static SelectDialog create(Context context, String message, ButtonInitializer initializer) {

        SelectDialog dialog = new SelectDialog(context);
        dialog.messageView.setText(message);
        // initializer is called without a null check, so callers must pass one. Its arguments come
        // in the order cancel, confirm, title.
        initializer.initViews(dialog, dialog.cancelView, dialog.confirmView, dialog.titleView);
        // 显示Dialog
        dialog.show();
        // 宽度设置
        Window window = dialog.getWindow();
        if (window != null) {

            WindowManager.LayoutParams params = window.getAttributes();
            WindowManager wm = (WindowManager) dialog.contextRef.get().getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            // Example: a display 720 px wide gives (int)(720 * 0.7f) = 504 px.
            params.width = (int) (size.x * 0.7f);
            window.setAttributes(params);

        }
        dialog.setContentView(dialog.contentView);

        // Both buttons default to dismissing, so the dialog can still be closed when an
        // initializer keeps those listeners.
        dialog.setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);

        return dialog;

    }

    /**
     * 更新选择框
     */
    public void update(String text, ButtonInitializer initializer) {

        messageView.setText(text);
        // As in create, initializer must be non-null. It runs before show, so its changes are
        // visible at once.
        initializer.initViews(this, cancelView, confirmView, titleView);
        // 显示Dialog
        show();

    }

    /**
     * Dismiss the dialog and restore the default texts and listeners
     */
    @Override
    public void dismiss() {

        super.dismiss();

        titleView.setText(R.string.title);
        confirmView.setText(R.string.confirm);
        cancelView.setText(R.string.cancel);

        // Listeners an initializer attached are dropped, and both buttons go back to plain
        // dismissal.
        titleView.setOnClickListener(null);

        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();

            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();

            }
        });

    }

    /**
     * 释放对Context的引用
     */
    public void release() {

        contextRef.clear();

    }

    /**
     * 初始化控件（通过该接口可以完成持有控件的点击监听事件等操作）
     */
    public interface ButtonInitializer {

        /**
         * @param dialog    对话框
         * @param cancelView 取消TextView
         * @param okView    确认TextView
         * @param titleView 标题TextView
         */
        void initViews(SelectDialog dialog, TextView cancelView, TextView okView, TextView titleView);

    }

}
