/*
 * Shows a centered, lightly dimmed progress dialog from the widget_progress_hud layout, with a
 * spinner and an optional message. create sets everything up and shows the dialog. setMessage
 * later changes or hides the message, using the same null-or-empty rule.
 */
package com.mimefen.baseframework.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.baseframework.R;

public class ProgressHud extends Dialog {

    public ProgressHud(Context context, int theme) {

        super(context, theme);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Expects the layout installed in create. The spinner's background is an
        // AnimationDrawable, which is started on each focus change.
        ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);

        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();

        spinner.start();

    }

    public static ProgressHud create(Context context, CharSequence message, boolean indeterminate, DialogInterface.OnCancelListener cancelListener) {

        ProgressHud dialog = new ProgressHud(context, R.style.ProgressHUD);

        dialog.setTitle("");

        dialog.setContentView(R.layout.widget_progress_hud);

        // A null or empty message hides the message view with GONE, so it takes no space.
        if (message == null || message.length() == 0) {

            dialog.findViewById(R.id.message).setVisibility(View.GONE);

        } else {

            TextView txt = (TextView) dialog.findViewById(R.id.message);

            txt.setVisibility(View.VISIBLE);

            txt.setText(message);

        }

        // The indeterminate flag decides whether the dialog can be cancelled, and so whether
        // cancelListener can run.
        dialog.setCancelable(indeterminate);

        dialog.setOnCancelListener(cancelListener);

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        // dimAmount runs from 0 (no dimming) to 1 (black); 0.2 darkens the screen behind only
        // slightly.
        lp.dimAmount = 0.2f;

        dialog.getWindow().setAttributes(lp);

        dialog.show();

        dialog.setCanceledOnTouchOutside(false);

        return dialog;

    }

    public void setMessage(String msg){

        if (msg == null || msg.length() == 0) {

            findViewById(R.id.message).setVisibility(View.GONE);

        } else {

            TextView txt = (TextView) findViewById(R.id.message);

            txt.setVisibility(View.VISIBLE);

            txt.setText(msg);

        }

    };

}
