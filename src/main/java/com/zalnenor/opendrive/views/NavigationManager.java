/*
 * Wires the main screen's navigation controls: it binds the toolbar, drawer, floating action menu,
 * search view and two progress bars from the activity's layout, then attaches listeners to them.
 * Drawer taps close the drawer and, after a short delay, run a DrawerHandler that resets to the
 * root listing, opens settings, posts a custom-tab event or runs logout. Menu buttons post picker
 * or create-folder events on the app bus, and a submitted search opens a search listing. The
 * folder id and name given to setCurrentFolder feed the search hint and that listing. The activity
 * sits in a static field that the static helpers share.
 */
package com.zalnenor.opendrive.views;

import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.SettingsActivity;
import com.zalnenor.opendrive.events.EventLaunchCustomTab;
import com.zalnenor.opendrive.events.EventMainCreateNewFolder;
import com.zalnenor.opendrive.events.EventReplaceMainFragment;
import com.zalnenor.opendrive.events.EventShowPicker;
import com.zalnenor.opendrive.fragments.main.FragmentFileSystemListing;
import com.zalnenor.opendrive.network.LogoutManager;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.SLog;
import com.zalnenor.opendrive.util.files.FileProvider;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class NavigationManager implements View.OnClickListener {

    /**
     * Static so the static DrawerHandler and the static dialog and URL helpers can reach the
     * activity; each constructor call replaces it with the newest activity.
     */
    private static AppCompatActivity mActivity;

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;
    @BindView(R.id.main_drawer_layout)
    public DrawerLayout mDrawerLayout;
    @BindView(R.id.drawer_item_files)
    TextView mDrawerItemFiles;
    @BindView(R.id.drawer_item_tasks)
    TextView mDrawerItemTasks;
    @BindView(R.id.drawer_item_settings)
    TextView mDrawerItemSettings;
    @BindView(R.id.drawer_item_logout)
    TextView mDrawerItemLogout;
    @BindView(R.id.main_floating_action_menu)
    FloatingActionMenu mFloatingActionMenu;
    @BindView(R.id.fam_new_folder)
    FloatingActionButton mFabFolder;
    @BindView(R.id.fam_new_photo_camera)
    FloatingActionButton mFabCamera;
    @BindView(R.id.fam_new_photo_gallery)
    FloatingActionButton mFabGallery;
    @BindView(R.id.fam_upload_file)
    FloatingActionButton mFabUploadFile;
    @BindView(R.id.main_upload_materialprogressbar)
    MaterialProgressBar mUploadProgressBar;
    @BindView(R.id.main_progress_materialprogressbar)
    MaterialProgressBar mProgressProgressBar;
    @BindView(R.id.search_view)
    public MaterialSearchView mSearchView;

    /**
     * Both stay null until setCurrentFolder is called; the search hint and the search listing read
     * them as they are at that moment.
     */
    private String mCurrentFolderId;
    private String mCurrentFolderName;

    /**
     * Dispatches on the clicked button's id: three buttons post a picker event, the folder button
     * posts a create-folder event. The menu is closed after any click, even for an id no case
     * matches.
     */
    private View.OnClickListener mFloatingActionMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fam_upload_file:
                    openFile();
                    break;
                case R.id.fam_new_photo_gallery:
                    openGallery();
                    break;
                case R.id.fam_new_photo_camera:
                    openCamera();
                    break;
                case R.id.fam_new_folder:
                    App.get().bus().post(new EventMainCreateNewFolder());

            }
            mFloatingActionMenu.close(true);
        }
    };

    private MaterialSearchView.SearchViewListener mSearchViewListener = new MaterialSearchView.SearchViewListener() {
        @Override
        public void onSearchViewShown() {
            SLog.d("SearchViewListener", "onSearchViewShown");
            // The hint quotes the current folder name, so it reflects whatever the last
            // setCurrentFolder call stored.
            mSearchView.setHint("Search " + Helper.surroundWithDoubleQuotes(NavigationManager.this.mCurrentFolderName));
        }

        @Override
        public void onSearchViewClosed() {
            SLog.d("SearchViewListener", "onSearchViewClosed");
        }
    };

    private MaterialSearchView.OnQueryTextListener mSearchQueryTextListener = new MaterialSearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String searchQuery) {
            // The search is closed and unfocused before navigating, so the search view does not
            // stay open over the new listing. The listing is searched inside the current folder
            // and added to the back stack, so back returns here.
            mSearchView.closeSearch();
            mSearchView.clearFocus();
            App.get().goToScreen(EventReplaceMainFragment.newBuilder().withFragment(FragmentFileSystemListing.newSearch(
                    mCurrentFolderId, mCurrentFolderName, searchQuery))
                    .withAddToBackStack(true)
                    .build());
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the search view's own handling; no results are
            // fetched until the query is submitted.
            return false;
        }
    };

    public ActionBarDrawerToggle mActionBarDrawerToggle;

    /**
     * Order matters: binding must come first, because both setup methods use the bound views.
     */
    public NavigationManager(AppCompatActivity context) {
        mActivity = context;
        ButterKnife.bind(this, context);
        initializeNavigationDrawer();
        setViewBehaviour();
    }

    /**
     * Each group shares one listener: the four drawer items use mDrawerClickListener and the four
     * menu buttons use mFloatingActionMenuClickListener, and each listener branches on the view
     * id.
     */
    private void setViewBehaviour() {
        mDrawerItemFiles.setOnClickListener(mDrawerClickListener);
        mDrawerItemTasks.setOnClickListener(mDrawerClickListener);
        mDrawerItemSettings.setOnClickListener(mDrawerClickListener);
        mDrawerItemLogout.setOnClickListener(mDrawerClickListener);
        // Lets a tap outside the open menu collapse it.
        mFloatingActionMenu.setClosedOnTouchOutside(true);
        mFabFolder.setOnClickListener(mFloatingActionMenuClickListener);
        mFabCamera.setOnClickListener(mFloatingActionMenuClickListener);
        mFabGallery.setOnClickListener(mFloatingActionMenuClickListener);
        mFabUploadFile.setOnClickListener(mFloatingActionMenuClickListener);
        mSearchView.setOnQueryTextListener(mSearchQueryTextListener);
        mSearchView.setOnSearchViewListener(mSearchViewListener);
    }

    /**
     * The toggle links the drawer to the toolbar's home button; app_name serves as both the open
     * and the close description.
     */
    private void initializeNavigationDrawer() {
        mActionBarDrawerToggle = new ActionBarDrawerToggle(mActivity, mDrawerLayout, R.string.app_name,
                R.string.app_name) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // syncState makes the toggle's indicator match the drawer's current open or closed state.
        mActionBarDrawerToggle.syncState();

        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);

        // setSupportActionBar runs before getSupportActionBar, so the two calls below act on the
        // bound toolbar's action bar.
        mActivity.setSupportActionBar(mToolbar);
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void toggleNavigationDrawer() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Returns true only when it actually closed the drawer, so a caller can tell whether something
     * was dismissed; the other two close...IfOpen methods keep the same contract.
     */
    public boolean closeNavigationDrawerIfOpen() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
            return true;
        } else {
            return false;
        }
    }

    public boolean closeSearchViewIfOpen() {
        if (mSearchView.isSearchOpen()) {
            mSearchView.closeSearch();
            return true;
        } else {
            return false;
        }
    }

    public boolean closeFloatingActionMenuIfOpen() {
        if (mFloatingActionMenu.isOpened()) {
            mFloatingActionMenu.close(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * When hiding, an open menu is first closed with animation, so it is collapsed when it is
     * shown again.
     */
    public void enableFam(boolean showFam) {
        if (!showFam && mFloatingActionMenu.isOpened()) mFloatingActionMenu.close(true);
        mFloatingActionMenu.setVisibility(showFam ? View.VISIBLE : View.GONE);
    }

    /**
     * The three picker methods differ only in the picker type they post; whatever listens on the
     * bus opens the picker.
     */
    private void openFile() {
        App.get().bus().post(EventShowPicker.newBuilder().withType(EventShowPicker.PICK_FILE).build());
    }

    private void openGallery() {
        App.get().bus().post(EventShowPicker.newBuilder().withType(EventShowPicker.PICK_PHOTO).build());
    }

    private void openCamera() {
        App.get().bus().post(EventShowPicker.newBuilder().withType(EventShowPicker.PICK_CAMERA).build());
    }

    /**
     * Maps each drawer item to the position that DrawerHandler.run switches on, 0 to 3; an
     * unlisted id leaves -1, which matches no case, so the delayed run does nothing.
     */
    private View.OnClickListener mDrawerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int positionClicked = -1;
            switch (view.getId()) {
                case R.id.drawer_item_files:
                    positionClicked = 0;
                    break;
                case R.id.drawer_item_tasks:
                    positionClicked = 1;
                    break;
                case R.id.drawer_item_settings:
                    positionClicked = 2;
                    break;
                case R.id.drawer_item_logout:
                    positionClicked = 3;
                    break;
            }
            closeNavigationDrawer();
            // The drawer is told to close first and the chosen action runs 300 ms later on a
            // Handler tied to the clicking thread's looper, so the action starts after the drawer
            // has begun closing.
            new Handler().postDelayed(new DrawerHandler(positionClicked), 300);
        }
    };

    private void closeNavigationDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Only its Runnable side is used, posted to a separate Handler; being static it reaches the
     * activity through the static mActivity field.
     */
    private static class DrawerHandler extends Handler implements Runnable {
        private int position;

        DrawerHandler(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            switch (position) {
                case 0:
                    // Clears the whole back stack, then opens the root listing (ROOT_FOLDER_ID)
                    // as a new back-stack entry.
                    mActivity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    App.get().goToScreen(EventReplaceMainFragment.newBuilder().withFragment(FragmentFileSystemListing.newInstance(
                            FragmentFileSystemListing.ROOT_FOLDER_ID, "Sample Drive"))
                            .withAddToBackStack(true).build());
                    break;
                case 1:
                    openTasks();
                    break;
                case 2:
                    mActivity.startActivity(new Intent(mActivity, SettingsActivity.class));
                    break;
                case 3:
                    // Logout runs in two steps: a confirmation dialog, then on its positive button
                    // an indeterminate progress dialog shown while LogoutManager runs. The logout
                    // callback opens the file-deletion dialog and then dismisses the progress
                    // dialog.
                    Helper.getLogoutDialogBuilder(mActivity).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // progress(true, 0) makes the dialog an indeterminate spinner with no
                            // maximum.
                            final MaterialDialog mLogoutDialog = Helper.getThemedDialogBuilder(mActivity).content("Logging out...").progress(true, 0).build();
                            mLogoutDialog.show();
                            LogoutManager.newBuilder().withLogoutCallback(new LogoutManager.LogoutCallback() {
                                @Override
                                public void onLogout() {
                                    showDialogForFilesDeletionPostLogout();
                                    mLogoutDialog.dismiss();
                                }
                            }).withContext(mActivity).build().start();
                        }
                    }).build().show();
                    break;
            }
        }
    }

    /**
     * Neither back nor an outside tap can dismiss this dialog, so one of the two buttons must be
     * chosen. Both finish the activity and restart the app; only the positive button deletes
     * offline files first.
     */
    private static void showDialogForFilesDeletionPostLogout() {
        new MaterialDialog.Builder(mActivity)
                .contentColorRes(R.color.textPrimary)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .content(R.string.do_you_wish_to_delete_files)
                .positiveText(R.string.delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Deletion runs before finish and restart, so the restarted app finds no
                        // offline files.
                        FileProvider.with(mActivity).deleteAppOfflineFiles();
                        dialog.dismiss();
                        mActivity.finish();
                        App.get().restartApplication(mActivity);
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        mActivity.finish();
                        App.get().restartApplication(mActivity);
                    }
                })
                .build()
                .show();
    }

    /**
     * Opens the tasks page by posting a custom-tab event with the URL; this class does not open it
     * itself.
     */
    private static void openTasks() {
        openUrl("https://portal.sampledrive.example/tasks/");
    }

    private static void openUrl(String url) {
        App.get().bus().post(EventLaunchCustomTab.newBuilder().withUrl(url).build());
    }

    public String getCurrentFolderId() {
        return mCurrentFolderId;
    }

    public String getCurrentFolderName() {
        return mCurrentFolderName;
    }

    /**
     * Set both together; the search listeners read the pair later, so a stale id with a new name
     * would search one folder under another's label.
     */
    public void setCurrentFolder(String folderId, String folderName) {
        mCurrentFolderId = folderId;
        mCurrentFolderName = folderName;
    }

    /**
     * Logs each back stack entry from index 0 up to count minus 1, then a separator line.
     */
    public void printBackstack() {
        FragmentManager mFragmentManager = mActivity.getSupportFragmentManager();
        for (int i = 0; i < mFragmentManager.getBackStackEntryCount(); ++i) {
            FragmentManager.BackStackEntry stackEntry = mFragmentManager.getBackStackEntryAt(i);
            String StackName = Helper.printBackstackEntry(stackEntry);
            SLog.d("backstackclick", "Count: " + mFragmentManager.getBackStackEntryCount() + ", " + "current: " + (i) + ", " + StackName);
        }
        SLog.d("backstackclick", "////////////////////////////////////////////\n\n\n");
    }

    /**
     * The two bars alternate: showing the upload bar hides the progress bar, and hiding it shows
     * the progress bar.
     */
    public void enableUploadProgressBar(boolean showLoader) {
        mUploadProgressBar.setVisibility(showLoader ? View.VISIBLE : View.GONE);
        mProgressProgressBar.setVisibility(showLoader ? View.GONE : View.VISIBLE);
    }

    /**
     * Only increases are applied. Example: with the bar at 40, a report of 35 is ignored and 60 is
     * applied, so late or out-of-order reports cannot move it back.
     */
    public void setUploadProgress(int progress) {
        if (progress > mProgressProgressBar.getProgress()) {
            mProgressProgressBar.setProgress(progress);

            SLog.d("mProgressProgressBargg", progress + "%");
        }
    }

    /**
     * Must be called before a new upload; otherwise every value up to the last upload's final
     * progress would be dropped by setUploadProgress.
     */
    public void prepareForUploadProgress() {
        mProgressProgressBar.setProgress(0);
        mProgressProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Besides hiding both bars, resets progress to 0 so the next upload's first reports are
     * accepted.
     */
    public void hideAllProgressBars() {
        mProgressProgressBar.setVisibility(View.GONE);
        mUploadProgressBar.setVisibility(View.GONE);
        mProgressProgressBar.setProgress(0);
    }

    /**
     * The class itself is registered as no click listener in this code; clicks are handled by the
     * two listener fields, so this method does nothing.
     */
    @Override
    public void onClick(View view) {
    }

}
