/*
 * Fills NavigationManager's @BindView fields: each view is looked up in the source view by its
 * resource id, checked against the field's type and stored in the field, and unbind sets those
 * same fields back to null. findRequiredViewAsType throws when a view is missing or has another
 * type, and the quoted field name goes into the error message.
 */
package com.zalnenor.opendrive.views;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.zalnenor.opendrive.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class NavigationManager_ViewBinding implements Unbinder {
  /**
   * Holds the bound object until unbind; null afterwards marks the binding as cleared.
   */
  private NavigationManager target;

  public NavigationManager_ViewBinding(NavigationManager target, View source) {
    this.target = target;

    // All fourteen views are required, so a layout lacking any of these ids fails here, during
    // construction, instead of later at first use.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.main_drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mDrawerItemFiles = Utils.findRequiredViewAsType(source, R.id.drawer_item_files, "field 'mDrawerItemFiles'", TextView.class);
    target.mDrawerItemTasks = Utils.findRequiredViewAsType(source, R.id.drawer_item_tasks, "field 'mDrawerItemTasks'", TextView.class);
    target.mDrawerItemSettings = Utils.findRequiredViewAsType(source, R.id.drawer_item_settings, "field 'mDrawerItemSettings'", TextView.class);
    target.mDrawerItemLogout = Utils.findRequiredViewAsType(source, R.id.drawer_item_logout, "field 'mDrawerItemLogout'", TextView.class);
    target.mFloatingActionMenu = Utils.findRequiredViewAsType(source, R.id.main_floating_action_menu, "field 'mFloatingActionMenu'", FloatingActionMenu.class);
    target.mFabFolder = Utils.findRequiredViewAsType(source, R.id.fam_new_folder, "field 'mFabFolder'", FloatingActionButton.class);
    target.mFabCamera = Utils.findRequiredViewAsType(source, R.id.fam_new_photo_camera, "field 'mFabCamera'", FloatingActionButton.class);
    target.mFabGallery = Utils.findRequiredViewAsType(source, R.id.fam_new_photo_gallery, "field 'mFabGallery'", FloatingActionButton.class);
    target.mFabUploadFile = Utils.findRequiredViewAsType(source, R.id.fam_upload_file, "field 'mFabUploadFile'", FloatingActionButton.class);
    target.mUploadProgressBar = Utils.findRequiredViewAsType(source, R.id.main_upload_materialprogressbar, "field 'mUploadProgressBar'", MaterialProgressBar.class);
    target.mProgressProgressBar = Utils.findRequiredViewAsType(source, R.id.main_progress_materialprogressbar, "field 'mProgressProgressBar'", MaterialProgressBar.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", MaterialSearchView.class);
  }

  @Override
  public void unbind() {
    NavigationManager target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every listed field is null, so any later use of them in NavigationManager would
    // fail.
    target.mToolbar = null;
    target.mDrawerLayout = null;
    target.mDrawerItemFiles = null;
    target.mDrawerItemTasks = null;
    target.mDrawerItemSettings = null;
    target.mDrawerItemLogout = null;
    target.mFloatingActionMenu = null;
    target.mFabFolder = null;
    target.mFabCamera = null;
    target.mFabGallery = null;
    target.mFabUploadFile = null;
    target.mUploadProgressBar = null;
    target.mProgressProgressBar = null;
    target.mSearchView = null;
  }
}
