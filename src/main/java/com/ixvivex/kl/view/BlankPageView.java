/*
 * Placeholder view for empty or failed pages, made of a center image, a title, a no-network line
 * and left, middle and right text buttons. The constructor inflates the layout and applies the
 * BlankPageView XML attributes. After that, the show* methods switch it to preset empty or
 * network-error states and make the whole view visible. setBlankViewData instead replaces the icon
 * and all five texts in one call. One click listener can serve the buttons and the title, and
 * setMiddleButtonTag lets the caller tell middle-button states apart.
 */
package com.ixvivex.kl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.ixvivex.kimui.R;

/**
 * 空页面
 */

public class BlankPageView extends RelativeLayout {
    private ImageView centerImage;
    private TextView titleBarTitle;
    private TextView titleBarLeft;
    private TextView titleBarMiddle;
    private TextView titleBarRight;
    private TextView titleBarNoNetTitle;

    public BlankPageView(Context context, AttributeSet attrs) {
        super(context, attrs);


        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_blank_page, this, true);

        centerImage = (ImageView) findViewById(R.id.img_blank_page);
        titleBarTitle = (TextView) findViewById(R.id.tv_blank_page);
        titleBarNoNetTitle = (TextView) findViewById(R.id.tv_blank_page_no_net);
        titleBarLeft = (TextView) findViewById(R.id.tv_blank_left);
        titleBarMiddle = (TextView) findViewById(R.id.tv_blank_middle);
        titleBarRight = (TextView) findViewById(R.id.tv_blank_right);

        // Attributes are read by position in the BlankPageView styleable array, so each index must
        // match the declared attribute order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.ixvivex.ixvivex.R.styleable.BlankPageView);

        if (typedArray != null) {
            // The center icon shows only when its flag is true. Otherwise INVISIBLE keeps its
            // space, so the texts below it do not shift.
            boolean centerIconVisibility = typedArray.getBoolean(1, false);
            if (centerIconVisibility) {
                centerImage.setVisibility(View.VISIBLE);
                // If the drawable attribute is missing, the no-attachments image is used; a value
                // of -1 leaves the image as inflated.
                int centerImageDrawable = typedArray.getResourceId(3, R.drawable.search_no_attachments_are);
                if (centerImageDrawable != -1) {
                    centerImage.setImageResource(centerImageDrawable);
                }
            } else {
                centerImage.setVisibility(View.INVISIBLE);
            }

            String titleBarTitleString = typedArray.getString(19);

            // The title text and its color apply only when the attribute is non-empty, and the
            // color defaults to gray_7e.
            if (!TextUtils.isEmpty(titleBarTitleString)) {
                titleBarTitle.setText(titleBarTitleString);
                int titleBarTitleColor = typedArray.getColor(18, getResources().getColor(R.color.gray_7e));
                titleBarTitle.setTextColor(titleBarTitleColor);
            }

            // When off, the no-network line is GONE and takes no space, unlike the three buttons.
            boolean titleBarNoNetTitleVisibility = typedArray.getBoolean(2, false);
            if (titleBarNoNetTitleVisibility) {
                titleBarNoNetTitle.setVisibility(View.VISIBLE);
                int titleBarNoNetTitleColor = typedArray.getColor(11, getResources().getColor(R.color.gray_7e));
                titleBarNoNetTitle.setTextColor(titleBarNoNetTitleColor);
            } else {
                titleBarNoNetTitle.setVisibility(View.GONE);
            }


            // Left, middle and right buttons all follow the same pattern. A boolean flag controls
            // visibility, and text and color (default light_blue) apply only when the text
            // attribute is non-empty. A hidden button stays INVISIBLE so the row keeps its layout.
            boolean titleBarLeftVisibility = typedArray.getBoolean(7, false);
            if (titleBarLeftVisibility) {
                titleBarLeft.setVisibility(View.VISIBLE);
                String titleBarLeftString = typedArray.getString(6);

                if (!TextUtils.isEmpty(titleBarLeftString)) {
                    titleBarLeft.setText(titleBarLeftString);
                    int titleBarLeftTextColor = typedArray.getColor(5, getResources().getColor(R.color.light_blue));
                    titleBarLeft.setTextColor(titleBarLeftTextColor);
                }
            } else {
                titleBarLeft.setVisibility(View.INVISIBLE);
            }

            boolean titleBarMiddleVisibility = typedArray.getBoolean(10, false);
            if (titleBarMiddleVisibility) {
                titleBarMiddle.setVisibility(View.VISIBLE);
                String titleBarMiddleString = typedArray.getString(9);

                if (!TextUtils.isEmpty(titleBarMiddleString)) {
                    titleBarMiddle.setText(titleBarMiddleString);
                    int titleBarMiddleColor = typedArray.getColor(8, getResources().getColor(R.color.light_blue));
                    titleBarMiddle.setTextColor(titleBarMiddleColor);
                }
            } else {
                titleBarMiddle.setVisibility(View.INVISIBLE);
            }

            boolean titleBarRightVisibility = typedArray.getBoolean(17, false);
            if (titleBarRightVisibility) {
                titleBarRight.setVisibility(View.VISIBLE);
                String titleBarRightString = typedArray.getString(16);

                if (!TextUtils.isEmpty(titleBarRightString)) {
                    titleBarRight.setText(titleBarRightString);
                    int titleBarRightTextColor = typedArray.getColor(15, getResources().getColor(R.color.light_blue));
                    titleBarRight.setTextColor(titleBarRightTextColor);
                }
            } else {
                titleBarRight.setVisibility(View.INVISIBLE);
            }

            // Recycled after the last read; the array must not be used after this.
            typedArray.recycle();
        }
    }

    public void setTitleText(String title) {
        titleBarTitle.setText(title);
    }

    public void setMiddletext(String str) {
        titleBarMiddle.setText(str);
    }

    public void setTitleBarMiddleVisibility(int v) {
        titleBarMiddle.setVisibility(v);
    }

    /**
     * -1 is ignored, so callers can pass it to keep the current image.
     */
    public void setMiddleIcon(int resId) {
        if (resId != -1) {
            centerImage.setImageResource(resId);
        }
    }

    /**
     * A null listener is ignored rather than clearing existing ones. The same listener is set on
     * four views, so it must tell them apart by the clicked view.
     */
    public void setButtonClickListener(OnClickListener ltr) {
        if (ltr != null) {
            titleBarLeft.setOnClickListener(ltr);
            titleBarRight.setOnClickListener(ltr);
            titleBarMiddle.setOnClickListener(ltr);
            titleBarTitle.setOnClickListener(ltr);
        }
    }


    /**
     * Shows the no-data image with the given title and middle text, then makes the whole view
     * visible in case the caller hid it. The left, right and no-network views keep whatever state
     * they had.
     */
    public void showEmpty(String title, String str) {
        this.titleBarTitle.setText(title);
        this.titleBarMiddle.setVisibility(View.VISIBLE);
        this.titleBarMiddle.setText(str);

        this.centerImage.setImageResource(R.drawable.blank_page_no_data);
        this.centerImage.setVisibility(View.VISIBLE);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showEmpty(String, String), but with a fixed group-empty title and refresh text.
     */
    public void showEmpty() {

        this.titleBarTitle.setText(com.ixvivex.ixvivex.R.string.group_not_data);

        this.titleBarMiddle.setVisibility(View.VISIBLE);
        this.titleBarMiddle.setText(R.string.again_refresh);

        this.centerImage.setImageResource(R.drawable.blank_page_no_data);
        this.centerImage.setVisibility(View.VISIBLE);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Network-error state with a fixed title and a retry middle button. showNetworkError(String)
     * differs only in taking the title.
     */
    public void showNetworkError(){
        this.titleBarTitle.setText(R.string.not_network);

        this.titleBarMiddle.setVisibility(View.VISIBLE);
        this.titleBarMiddle.setText(com.ixvivex.ixvivex.R.string.retry);

        this.centerImage.setImageResource(R.drawable.blank_page_network_error);
        this.centerImage.setVisibility(View.VISIBLE);
        this.setVisibility(View.VISIBLE);
    }

    public void showNetworkError(String title) {
        this.titleBarTitle.setText(title);

        this.titleBarMiddle.setVisibility(View.VISIBLE);
        this.titleBarMiddle.setText(com.ixvivex.ixvivex.R.string.retry);

        this.centerImage.setImageResource(R.drawable.blank_page_network_error);
        this.centerImage.setVisibility(View.VISIBLE);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * The middle button is set to GONE, so the layout collapses where it would have been.
     */
    public void showEmptyNoButton(String title) {

        this.titleBarTitle.setText(title);

        this.titleBarMiddle.setVisibility(View.GONE);

        this.centerImage.setImageResource(R.drawable.blank_page_no_data);
        this.centerImage.setVisibility(View.VISIBLE);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * The tag lets a shared click listener know which state the middle button stands for, such as
     * refresh versus retry.
     */
    public void setMiddleButtonTag(String key){
        this.titleBarMiddle.setTag(key);
    }

    /**
     * 设置图标和各文本,文本为空时隐藏对应控件
     * @param iconRes
     * @param titleBarNoNetTitle
     * @param titleBarTitleString
     * @param titleBarLeftString
     * @param titleBarMiddleString
     * @param titleBarRightString
     */
    public void setBlankViewData(int iconRes, String titleBarNoNetTitle, String titleBarTitleString, String titleBarLeftString,
                                 String titleBarMiddleString, String titleBarRightString) {

        // Unlike setMiddleIcon, there is no -1 check here: the icon is always set and shown.
        this.centerImage.setImageResource(iconRes);
        this.centerImage.setVisibility(VISIBLE);

        // Null and empty strings hide alike. The two text lines use GONE, while the buttons use
        // INVISIBLE so the button row keeps its spacing. For example, passing only middle text
        // leaves the left and right slots empty but still spaced.
        if (Strings.isNullOrEmpty(titleBarNoNetTitle)) {
            this.titleBarNoNetTitle.setVisibility(View.GONE);
        } else {

            this.titleBarNoNetTitle.setVisibility(View.VISIBLE);
            this.titleBarNoNetTitle.setText(titleBarNoNetTitle);
        }

        if (Strings.isNullOrEmpty(titleBarTitleString)){
            this.titleBarTitle.setVisibility(View.GONE);
        } else {

            this.titleBarTitle.setVisibility(View.VISIBLE);
            this.titleBarTitle.setText(titleBarTitleString);
        }

        if (Strings.isNullOrEmpty(titleBarLeftString)){
            this.titleBarLeft.setVisibility(View.INVISIBLE);
        } else{

            this.titleBarLeft.setVisibility(View.VISIBLE);
            this.titleBarLeft.setText(titleBarLeftString);
        }

        if (Strings.isNullOrEmpty(titleBarMiddleString)) {

            this.titleBarMiddle.setVisibility(View.INVISIBLE);
        } else {

            this.titleBarMiddle.setVisibility(View.VISIBLE);
            this.titleBarMiddle.setText(titleBarMiddleString);
        }

        if (Strings.isNullOrEmpty(titleBarRightString)) {

            this.titleBarRight.setVisibility(View.INVISIBLE);
        } else {

            this.titleBarRight.setVisibility(View.VISIBLE);
            this.titleBarRight.setText(titleBarRightString);
        }
    }
}
