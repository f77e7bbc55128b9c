/*
 * Shows a single-button hint dialog built from the dialog_hint layout, with its title, message and
 * confirm TextViews held as fields. create builds the dialog, sets the message and lets a
 * ViewInitializer adjust the title and confirm views. It then shows the dialog, sizes it to 70% of
 * the display width and installs the content view. update reuses the dialog with new text, and
 * dismiss restores the default texts and listeners so one initializer's settings do not carry into
 * the next show.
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
 * 提示框（根据情况自行扩展你要的功能）
 */
public class MessageDialog extends AlertDialog {

    private final WeakReference<Context> contextRef;
    private final View                   contentView;
    private final TextView               titleView;
    private final TextView               messageView;
    private final TextView               confirmView;

    private MessageDialog(Context context) {

        this(context, R.style.Dialog);

    }

    private MessageDialog(Context context, int theme) {

        super(context, theme);

        // Held weakly and read in create to reach the window service; release clears it.
        contextRef = new WeakReference<Context>(context);

        contentView = View.inflate(context, R.layout.dialog_hint, null);

        titleView = contentView.findViewById(R.id.tv_title);
        messageView = contentView.findViewById(R.id.tv_content);
        confirmView = contentView.findViewById(R.id.tv_confirm);

        getWindow().setWindowAnimations(R.style.DialogAnimStyle);

        titleView.setText(R.string.title);
        confirmView.setText(R.string.know);

        // 确定
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This calls the overridden dismiss, so closing through the button also resets the
                // views.
                dismiss();

            }
        });

    }

    /**
     * 创建提示框
     */
    public static MessageDialog create(Context context, String message, ViewInitializer initializer) {

        MessageDialog dialog = new MessageDialog(context);
        dialog.messageView.setText(message);
        // A null initializer keeps the default title and button text set in the constructor.
        if (initializer != null) {

            initializer.initViews(dialog, dialog.titleView, dialog.confirmView);

        }
        // 显示Dialog
        dialog.show();
        // 宽度设置
        Window window = dialog.getWindow();
        if (window != null) {

            WindowManager.LayoutParams params = window.getAttributes();
            WindowManager wm = (WindowManager) dialog.contextRef.get().getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            // Example: a display 1080 px wide gives (int)(1080 * 0.7f) = 756 px.
            params.width = (int) (size.x * 0.7f);
            window.setAttributes(params);

        }
        dialog.setContentView(dialog.contentView);

        dialog.setCancelable(true);

        dialog.setCanceledOnTouchOutside(true);

        return dialog;

    }

    /**
     * 更新提示框
     */
    public void update(String text, ViewInitializer initializer) {

        messageView.setText(text);
        if (initializer != null) {

            // Runs before show, so the initializer's texts and listeners are in place when the
            // dialog appears. A null initializer leaves the views as the last dismiss restored
            // them.
            initializer.initViews(this, titleView, confirmView);

        }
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

        confirmView.setText(R.string.know);

        titleView.setOnClickListener(null);

        // Replaces any listener an initializer set, so the confirm button goes back to just
        // closing the dialog.
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }

    /**
     * 将由该类持有的资源全部释放
     */
    public void release() {

        dismiss();
        contextRef.clear();

    }

    /**
     * 初始化控件（通过该接口可以完成持有控件的点击监听事件等操作）
     */
    public interface ViewInitializer {

        /**
         * @param dialog    对话框
         * @param titleView 标题TextView
         * @param okView    确认TextView
         */
        void initViews(MessageDialog dialog, TextView titleView, TextView okView);

    }

}
