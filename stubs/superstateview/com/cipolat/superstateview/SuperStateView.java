// Stand-in for the empty-state view library com.cipolat.superstateview, which the registry doesn't serve.
package com.cipolat.superstateview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An empty-state view: an image above a title and a subtitle, centred. Only the members the app
 * calls.
 */
public class SuperStateView extends LinearLayout {

    private ImageView imageView;
    private TextView titleText;
    private TextView subTitleText;

    /**
     * XML attributes are ignored here, so an image or texts set in a layout do not show; the
     * library reads them from attrs.
     */
    public SuperStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);

        imageView = new ImageView(context);
        imageView.setImageResource(android.R.drawable.ic_dialog_info);
        addView(imageView, new LayoutParams(dp(64), dp(64)));

        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(12);
        addView(titleText, titleParams);

        subTitleText = new TextView(context);
        subTitleText.setGravity(Gravity.CENTER);
        subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams subTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subTitleParams.topMargin = dp(4);
        addView(subTitleText, subTitleParams);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setSubTitleText(String subTitle) {
        subTitleText.setText(subTitle);
    }
}
