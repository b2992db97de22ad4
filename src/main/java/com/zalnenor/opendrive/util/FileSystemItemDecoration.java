/*
 * Draws a divider after every visible child of a RecyclerView and reserves the room it needs.
 * getItemOffsets adds space equal to the divider's intrinsic height below each item (vertical) or
 * its intrinsic width to the item's right (horizontal). onDraw paints the divider into that same
 * strip, using each child's decorated bounds plus its current translation, so dividers move with
 * animated items. The constructor takes the divider from the theme's listDivider attribute, and
 * setDrawable and setOrientation can replace the drawable or the mode later; both setters throw on
 * invalid input.
 */
package com.zalnenor.opendrive.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnenor.opendrive.R;

public class FileSystemItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The theme attribute looked up in the constructor; the divider is read from index 0 of the
     * resulting TypedArray.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Drawable mDivider;

    private int mOrientation;

    /**
     * Reused for every child in both draw passes, so drawing a frame allocates no Rect.
     */
    private final Rect mBounds = new Rect();

    public FileSystemItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The TypedArray is released right after the drawable is read, as the framework requires.
        a.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    public void setDrawable(Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        mDivider = drawable;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both draw paths need the layout manager to measure decorated bounds, and drawHorizontal
        // calls it directly, so without one nothing is drawn.
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (mOrientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        canvas.save();
        // Dividers start at the item name's left margin instead of the list edge
        final int left = (int)parent.getResources().getDimension(R.dimen.filesystem_item_name_margin_left);
        int right;

        // With clipToPadding, the right edge stops at the padding and the canvas is clipped, so
        // dividers of partly scrolled children do not paint into the padding; the clip's left edge
        // is the item-name margin rather than the left padding.
        if (parent.getClipToPadding()) {
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            right = parent.getWidth();
        }
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Example: decorated bottom 120, translationY 0 and intrinsic height 2 give a divider
            // from 118 to 120, the strip that getItemOffsets added below the item.
            final int bottom = mBounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
            // Same idea along x: the divider ends at the item's decorated right edge and spans the
            // intrinsic width to its left.
            final int right = mBounds.right + Math.round(ViewCompat.getTranslationX(child));
            final int left = right - mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL) {
            // Vertical lists reserve space only at the bottom of each item and horizontal lists
            // only at the right, matching where the draw methods paint.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
