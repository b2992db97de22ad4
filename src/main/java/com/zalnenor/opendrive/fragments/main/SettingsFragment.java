/*
 * Shows the account settings screen: on setup it fetches account info for the stored session
 * through ProxyService, and on success fills a list of SettingsItems that a SettingsAdapter
 * renders in the RecyclerView. Taps come back through the SettingsCommunicator callback
 * onSettingsClick as string constants. These lead to a logout flow, an offline-file deletion flow
 * or a download-directory picker. The account request, a reusable progress dialog and the App-wide
 * progress indicator are shared between the fetch, the two LogoutManager flows and onDestroy.
 */
package com.zalnenor.opendrive.fragments.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.adapters.SettingsAdapter;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.LogoutManager;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.users.GetAccountInfoRequest;
import com.zalnenor.opendrive.network.pojo.users.GetAccountInfoResponse;
import com.zalnenor.opendrive.pojo.SettingsItem;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.SettingsCommunicator;
import com.zalnenor.opendrive.util.files.FileHelper;
import com.zalnenor.opendrive.util.files.FileProvider;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends ParentFragment implements SettingsCommunicator {

    @BindView(R.id.root)
    LinearLayout mRoot;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    SettingsAdapter mAdapter;
    /**
     * Kept so that onDestroy can cancel the pending call, and so both callbacks can check whether
     * it was cancelled.
     */
    Call<GetAccountInfoResponse> mGetAccountInfoRequest;

    /**
     * Created in setupData and cleared and refilled by populateSettingItems; the adapter is handed
     * this same list instance.
     */
    private List<SettingsItem> mSettingsItems;
    /**
     * One progress dialog reused by both the logout flow and offline-file deletion; showDialog
     * swaps its text before each use.
     */
    private MaterialDialog mDialog;


    @Override
    public int provideLayoutResourceId() {
        return R.layout.fragment_settings;
    }

    @Override
    public String provideToolbarTitle() {
        return "Settings";
    }

    @Override
    public void setViewBehaviour() {
    }

    @Override
    public void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);
        mSettingsItems = new ArrayList<>();
        // progress(true, 0) makes the dialog an indeterminate spinner. It is built here, before
        // any item exists to tap, so showDialog never meets a null dialog.
        mDialog = Helper.getThemedDialogBuilder(fragmentContext)
                .progress(true, 0)
                .build();
        loadData();
    }

    @Override
    public void setScreenName() {

    }

    @Override
    public void onDestroy() {
        // After cancel, Retrofit still delivers a callback, which hides the progress indicator and
        // then returns early through the isCanceled checks.
        if (mGetAccountInfoRequest != null) {
            mGetAccountInfoRequest.cancel();
        }
        super.onDestroy();
    }

    private void loadData() {
        // SCREEN_SETTINGS pairs this indicator with the hideProgress calls in both callbacks and in the
        // logout and cache-clear callbacks.
        App.get().showProgress(App.SCREEN_SETTINGS);
        // The session id and access email come from the login response persisted by
        // EntryDataManager.
        mGetAccountInfoRequest = ProxyService.getAccountInfo(
                GetAccountInfoRequest.newBuilder()
                        .withSessionId(App.get().entryData().getLoginResponse().getSessionID())
                        .withAccessEmail(App.get().entryData().getLoginResponse().getUserName())
                        .build()
        );
        mGetAccountInfoRequest.enqueue(new Callback<GetAccountInfoResponse>() {
            @Override
            public void onResponse(Call<GetAccountInfoResponse> call, Response<GetAccountInfoResponse> response) {
                // Hiding comes before the cancellation check, so the indicator is cleared even
                // when the fragment is already gone.
                App.get().hideProgress(App.SCREEN_SETTINGS);
                if (call.isCanceled() || (mGetAccountInfoRequest != null && mGetAccountInfoRequest.isCanceled())) {
                    return;
                }

                if (response.isSuccessful()) {
                    populateSettingItems(response.body());
                    // The root only becomes visible here, after a successful response.
                    mRoot.setVisibility(View.VISIBLE);
                } else {
                    // A 401 response ends silently with no toast; every other error code shows the
                    // parsed error body.
                    if (response.code() != 401) {
                        Toast.makeText(fragmentContext, ErrorUtils.parseError(response.errorBody()), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetAccountInfoResponse> call, Throwable t) {
                App.get().hideProgress(App.SCREEN_SETTINGS);
                if (call.isCanceled() || (mGetAccountInfoRequest != null && mGetAccountInfoRequest.isCanceled())) {
                    return;
                }
                // Network or conversion failures are shown as a toast, but only when the call was
                // not cancelled.
                Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void populateSettingItems(GetAccountInfoResponse payload) {
        // For example, a versionName of "2.1" and a versionCode of 15 give "2.1-15", which is
        // placed into the R.string.version format.
        String version = String.format(findString(R.string.version), getVersionInfo());
        String email = payload.getEmail();
        // Swaps the "OpenDrive" text in the plan name for the app name; for example, "OpenDrive
        // Basic" becomes the app name followed by " Basic".
        String plan = payload.getUserPlan().replace("OpenDrive", findString(R.string.app_name));
        // The storage figure arrives as a string; a value that is not a valid long makes parseLong
        // throw NumberFormatException.
        String spaceUsed = Helper.getHumanReadableFileSizeDetailed(fragmentContext, Long.parseLong(payload.getStorageUsed()));

        // Cleared first so that a second call rebuilds the list instead of appending duplicate
        // rows.
        mSettingsItems.clear();
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(0)
                .withTitle(getString(R.string.account))
                .build());
        // The constants "email", "space_used" and "plan" have no case in onSettingsClick, so
        // tapping these rows does nothing.
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(1)
                .withTitle(getString(R.string.email))
                .withConstant("email")
                .withDescription(email)
                .build());
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(1)
                .withTitle(getString(R.string.space_used))
                .withConstant("space_used")
                .withDescription(spaceUsed)
                .build());
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(1)
                .withTitle(getString(R.string.plan))
                .withConstant("plan")
                .withDescription(plan)
                .build());
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(0)
                .withTitle(getString(R.string.files))
                .build());
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(2)
                .withTitle(getString(R.string.delete_offline_files))
                .withDescription(getString(R.string.delete_locally_cached_files))
                .withConstant("delete_offline_files")
                .build());
        // This constant must match the "change_download_destination" case in onSettingsClick
        // exactly, or the picker is never opened.
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(2)
                .withTitle(getString(R.string.change_downloads_destination))
                .withConstant("change_download_destination")
                .build());
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(0)
                .withTitle(getString(R.string.options))
                .build());

        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(2)
                .withTitle(getString(R.string.log_out))
                .withConstant("logout")
                .build());
        // The version row has no constant.
        mSettingsItems.add(SettingsItem.Builder.aSettingsItem()
                .withType(3)
                .withTitle(version)
                .build());
        // A new adapter is created on each population rather than notifying an existing one.
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        mAdapter = new SettingsAdapter(mSettingsItems, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(fragmentContext));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSettingsClick(String constant) {
        // Constants with no matching case fall through the switch with no effect.
        switch (constant) {
            case "logout":
                showLogoutDialog();
                break;
            case "delete_offline_files":
                showDeleteOfflineFilesDialog();
                break;
            case "change_download_destination":
                // The picker's result returns through onActivityResult below, which forwards it
                // back to FileHelper.
                FileHelper.with(requireActivity().getApplicationContext()).displayDefaultDirectoryPicker(this);
                break;
        }
    }

    /**
     * Produces "versionName-versionCode"; if the package cannot be found, it returns an empty
     * string and the version row shows the format with nothing inserted.
     */
    private String getVersionInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = fragmentContext.getPackageManager().getPackageInfo(fragmentContext.getPackageName(), 0);
            return packageInfo.versionName + "-" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    private void showInfoDialog(int stringId) {
        new MaterialDialog.Builder(fragmentContext)
                .content(stringId)
                .contentColorRes(R.color.textPrimary)
                .positiveText(R.string.ok)
                .show();
    }

    /**
     * Replaces the shared dialog's text and shows it; the LogoutManager callbacks dismiss it.
     */
    private void showDialog(String content) {
        mDialog.setContent(content);
        mDialog.show();
    }

    private void showLogoutDialog() {
        Helper.getLogoutDialogBuilder(fragmentContext).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The progress dialog stays up while LogoutManager runs; onLogout dismisses it and
                // clears the SCREEN_SETTINGS indicator.
                showDialog("Logging out...");
                LogoutManager.newBuilder()
                        .withContext(fragmentContext)
                        .withLogoutCallback(new LogoutManager.LogoutCallback() {
                            @Override
                            public void onLogout() {
                                // The deletion prompt is shown before the progress dialog is
                                // dismissed, so a dialog stays on screen throughout.
                                showDialogForFilesDeletionPostLogout();
                                mDialog.dismiss();
                                App.get().hideProgress(App.SCREEN_SETTINGS);
                            }
                        })
                        .build()
                        .start();
            }
        }).build().show();
    }

    private void showDeleteOfflineFilesDialog() {
        Helper.getDeleteOfflineFilesDialog(fragmentContext).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // false means the activity is not restarted after the cache is cleared, so the
                // user stays on this screen.
                deleteOfflineFiles(false);
                dialog.dismiss();
            }
        }).build().show();
    }

    private void showDialogForFilesDeletionPostLogout() {
        // The prompt cannot be dismissed by back or outside taps, so the user must choose. Both
        // buttons finish the activity and restart the app; only Delete removes offline files
        // first.
        new MaterialDialog.Builder(fragmentContext)
                .contentColorRes(R.color.textPrimary)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .content(R.string.do_you_wish_to_delete_files)
                .positiveText(R.string.delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The offline files are deleted synchronously on the button press, before
                        // the activity is finished and restarted.
                        FileProvider.with(fragmentContext).deleteAppOfflineFiles();
                        dialog.dismiss();
                        getActivity().finish();
                        App.get().restartApplication(getActivity());
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        getActivity().finish();
                        App.get().restartApplication(getActivity());
                    }
                })
                .build().show();
    }


    /**
     * shouldRestart decides whether clearing the cache ends with finishing the activity and
     * restarting the app; the settings menu passes false.
     */
    private void deleteOfflineFiles(final boolean shouldRestart) {
        showDialog("Deleting offline files...");
        LogoutManager.newBuilder()
                .withContext(fragmentContext)
                .withClearCacheCallback(new LogoutManager.ClearCacheCallback() {
                    @Override
                    public void onCacheCleared() {
                        mDialog.dismiss();
                        App.get().hideProgress(App.SCREEN_SETTINGS);
                        if (shouldRestart) {
                            getActivity().finish();
                            App.get().restartApplication(getActivity());
                        }
                    }
                }).build().start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result to FileHelper, which handles the directory-picker result
        // started in onSettingsClick.
        FileHelper.with(requireActivity().getApplicationContext()).onActivityResult(fragmentContext, requestCode, resultCode, data);
    }

}
