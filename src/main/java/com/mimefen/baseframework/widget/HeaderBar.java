/*
 * A title bar that inflates its own layout of a left icon, a centred title and a right text. It
 * hands those views out through getters, so callers fill them and attach their own click handling.
 */
package com.mimefen.baseframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.baseframework.R;

/**
 * 标题栏：左侧图标、居中标题、右侧文字（默认隐藏）
 */
public class HeaderBar extends RelativeLayout {

    private final ImageView ivLeft;
    private final TextView  tvTitle;
    private final TextView  tvRight;

    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.widget_header_bar, this);
        // The fields are final, so each view is looked up once, here, in the layout just inflated
        // into this bar; an id missing from widget_header_bar leaves that getter returning null.
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        // A layout that gives no background still gets a readable one behind the white texts.
        if (getBackground() == null) {
            setBackgroundResource(R.color.baseframework_accent);
        }
    }

    public ImageView getIvLeft() {
        return ivLeft;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvRight() {
        return tvRight;
    }
}
