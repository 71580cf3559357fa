/*
 * RecyclerView holder that caches child views by id and offers chainable setters for text, color,
 * images, background, visibility and click listeners. Each setter finds its view through getView,
 * so each id is looked up in the item view only once. Setters cast to the view type they need, so
 * the id must name a view of that type.
 */
package com.ixvivex.kuliaobase.base.aac.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Dimension;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Maps view ids to views found under itemView; it lives as long as the holder and is never
     * cleared.
     */
    private SparseArray<View> viewSparseArray = new SparseArray<>();

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The unchecked cast is resolved at the call site, so a wrong expected type fails there with
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int id) {
        View view = viewSparseArray.get(id);
        if (view == null) {
            // A missing id yields null; since null also means "not cached", the search is repeated
            // on every call for that id.
            view = itemView.findViewById(id);
            viewSparseArray.put(id, view);
        }
        return (V) view;
    }

    public BaseViewHolder setText(@IdRes int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setText(@IdRes int id, @StringRes int res) {
        TextView view = getView(id);
        view.setText(res);
        return this;
    }

    public BaseViewHolder setTextColor(@IdRes int id, @ColorInt int color) {
        TextView view = getView(id);
        view.setTextColor(color);
        return this;
    }

    /**
     * The size is read as scaled pixels (sp), so it follows the user's font scale; for example, 14
     * gives the same text size as 14sp in XML.
     */
    public BaseViewHolder setTextSize(@IdRes int id, @Dimension float size) {
        TextView view = getView(id);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public BaseViewHolder setTextViewDrawables(@IdRes int id,
                                               Drawable left, Drawable top,
                                               Drawable right, Drawable bottom) {
        TextView tv = getView(id);
        // setCompoundDrawables draws each drawable at its current bounds, so every non-null one is
        // first sized to its intrinsic width and height; null leaves that side empty.
        if (left != null) {
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        }
        if (top != null) {
            top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
        }
        if (right != null) {
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        }
        if (bottom != null) {
            bottom.setBounds(0, 0, bottom.getIntrinsicWidth(), bottom.getIntrinsicHeight());
        }
        tv.setCompoundDrawables(left, top, right, bottom);
        return this;
    }

    public BaseViewHolder setBackgroundColor(@IdRes int id, @ColorInt int color) {
        View view = getView(id);
        view.setBackgroundColor(color);
        return this;
    }

    public BaseViewHolder setBackgroundColorRes(@IdRes int id, @ColorRes int res) {
        View view = getView(id);
        // Resolves the color resource to a color int first, because setBackgroundColor takes a
        // color value, not a resource id.
        view.setBackgroundColor(getColor(res));
        return this;
    }

    public BaseViewHolder setBackground(@IdRes int id, @DrawableRes int res) {
        View view = getView(id);
        view.setBackgroundResource(res);
        return this;
    }

    public BaseViewHolder setBackground(@IdRes int id, Drawable drawable) {
        View view = getView(id);
        view.setBackground(drawable);
        return this;
    }

    public BaseViewHolder setImageResource(@IdRes int id, @DrawableRes int res) {
        ImageView imageView = getView(id);
        imageView.setImageResource(res);
        return this;
    }

    /**
     * Despite the name, this overload sets a Drawable rather than a resource.
     */
    public BaseViewHolder setImageResource(@IdRes int id, Drawable drawable) {
        ImageView imageView = getView(id);
        imageView.setImageDrawable(drawable);
        return this;
    }

    public BaseViewHolder setBitmap(@IdRes int id, Bitmap bitmap) {
        ImageView imageView = getView(id);
        imageView.setImageBitmap(bitmap);
        return this;
    }


    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public BaseViewHolder setVisiblity(@IdRes int id, int visiablity) {
        View view = getView(id);
        view.setVisibility(visiablity);
        return this;
    }


    /**
     * Sets the listener on a child view; setItemOnClickListener below sets it on the whole row.
     */
    public BaseViewHolder setOnViewClickListener(@IdRes int id, View.OnClickListener onclickListener) {
        getView(id).setOnClickListener(onclickListener);
        return this;
    }

    public BaseViewHolder setItemOnClickListener(View.OnClickListener onclickListener) {
        itemView.setOnClickListener(onclickListener);
        return this;
    }

    public BaseViewHolder setOnViewLongClickListener(@IdRes int id, View.OnLongClickListener onLongClickListener) {
        getView(id).setOnLongClickListener(onLongClickListener);
        return this;
    }

    public BaseViewHolder setItemOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        itemView.setOnLongClickListener(onLongClickListener);
        return this;
    }


    public int getColor(@ColorRes int res) {
        // Resolved from the item view's resources, with no theme applied.
        return itemView.getResources().getColor(res);
    }

    public CharSequence getText(@StringRes int res) {
        return itemView.getResources().getText(res);
    }

    public Drawable getDrawable(@DrawableRes int res) {
        return itemView.getResources().getDrawable(res);
    }
}
