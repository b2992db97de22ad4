/*
 * Keeps a floating action menu clear of a snackbar inside a coordinator layout. The layout calls
 * layoutDependsOn to pick snackbar views as dependencies, then reports each move or removal of
 * one, and the menu is shifted by translation only, never re-laid out.
 */
package com.zalnenor.opendrive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;

public class FloatinActionMenuBehaviour extends CoordinatorLayout.Behavior<FloatingActionMenu> {

    public FloatinActionMenuBehaviour(Context context, AttributeSet attrs) {

    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionMenu child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, FloatingActionMenu child, View dependency) {
        super.onDependentViewRemoved(parent, child, dependency);
        // Math.min caps the offset at zero, so after the snackbar is removed the menu can only
        // stay lifted or drop back, never be pushed below its laid-out place.
        child.setTranslationY(Math.min(0, parent.getBottom() - child.getBottom()));
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionMenu child, View dependency) {
        // Example: a 48 px snackbar at translation 0 gives min(0, 0 - 48) = -48, lifting the menu
        // by its full height; as the snackbar slides away its translation grows, and at 48 or more
        // the result is 0. Returning true tells the coordinator layout the child changed.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }
}
