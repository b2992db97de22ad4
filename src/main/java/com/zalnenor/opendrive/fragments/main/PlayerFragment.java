/*
 * Streams a folder's files through ExoPlayer as one playlist, starting at the file whose id
 * arrives in the fragment arguments. setupData builds the dialogs and copies the shared listing
 * from FragmentFileSystemListing.FILES into mFileList and fileSystemItems. It then resolves
 * mCurrentFile and mCurrentFileIndex and builds one progressive source per listed file, each
 * behind a download URL that carries the session id. Player callbacks keep the index, the current
 * file and the toolbar title in step with the playing window, and they toggle the shared progress
 * indicator, the screen wake and the stream events. A tap on the no-preview view downloads the
 * current file through FileProvider with two dialogs showing progress; onStop dismisses them and
 * cancels the download, and onDestroy releases the player.
 */
package com.zalnenor.opendrive.fragments.main;

import android.content.DialogInterface;
import android.content.Loader;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.events.EventDownloadProgress;
import com.zalnenor.opendrive.events.EventPreviewToolbarTitle;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.network.pojo.folder.File;
import com.zalnenor.opendrive.pojo.FileSystemItem;
import com.zalnenor.opendrive.pojo.MediaSourceTag;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.CustomEventUtil;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.SLog;
import com.zalnenor.opendrive.util.files.FileProvider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PlayerFragment extends ParentFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, Loader.OnLoadCompleteListener {

    /**
     * Argument key for the id of the file to start with; newInstance writes it and
     * extractArguments reads it.
     */
    public static final String ARGS_FILE_ID = "ARGS_FILE_ID";

    /**
     * These three views are assigned by PlayerFragment_ViewBinding and set back to null by its
     * unbind.
     */
    @BindView(R.id.player_no_preview) LinearLayout mViewThumbnail;
    @BindView(R.id.fragment_player_root) RelativeLayout mRoot;
    @BindView(R.id.exo_player_view) PlayerView mPlayerView;

    /**
     * Id from the arguments; initCurrentFile matches it against the ids in fileSystemItems.
     */
    private String mFileId;
    /**
     * Null until initCurrentFile finds mFileId; later replaced by the player's current window on
     * each track change.
     */
    private FileSystemItem mCurrentFile;
    /**
     * Wrappers of mFileList in the same order, so index i here, entry i of mFileList and window i
     * of the player all refer to the same file.
     */
    private List<FileSystemItem> fileSystemItems;
    /**
     * Null until playMedia runs; each load releases the previous instance before building a new
     * one.
     */
    private SimpleExoPlayer mPlayer;

    private FileProvider mFileProvider;

    private MaterialDialog mInfoDialog;
    private MaterialDialog mProgressDialog;

    /**
     * Copy of the shared listing taken in extractArguments, so structural changes to
     * FragmentFileSystemListing.FILES afterwards don't shift window indexes.
     */
    private List<File> mFileList;

    /**
     * Window to start playback at and, once playing, the window being played; also stored under
     * ARGS_SAVED_FILE_INDEX.
     */
    private int mCurrentFileIndex;
    /**
     * Starts as an empty bundle from onCreate, becomes the last outState in onSaveInstanceState,
     * and is written by playMedia and read by onResume.
     */
    Bundle mBundle;

    private String ARGS_SAVED_FILE_INDEX = "SAVED_FILE_INDEX";

    /**
     * Puts fileId in the arguments bundle, which the system restores along with the fragment when
     * it is recreated.
     */
    public static PlayerFragment newInstance(String fileId) {

        Bundle bundle = new Bundle();
        bundle.putString(ARGS_FILE_ID, fileId);

        PlayerFragment fragment = new PlayerFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so playMedia and onResume can use it before any state is saved; getInt on
        // an empty bundle gives 0, the first window.
        mBundle = new Bundle();
    }

    @Override
    public int provideLayoutResourceId() {
        return R.layout.fragment_player;
    }

    /**
     * Called from setupData before load; the copy of the listing must come before fetchFileData,
     * which reads mFileList.
     */
    @Override
    public void extractArguments() {
        super.extractArguments();
        mFileId = getArguments().getString(ARGS_FILE_ID);
        mFileList = new ArrayList<>(FragmentFileSystemListing.FILES);

        fetchFileData();
        // An id missing from the list leaves mCurrentFile null; onStart then says so.
        if (mCurrentFile != null) {
            updateToolbarTitle(mCurrentFile.getText());
        }
    }

    private void updateToolbarTitle(String title) {
        // Posts the title on the app bus instead of touching a toolbar, so whichever subscriber
        // owns the preview toolbar applies it.
        App.get().bus().post(EventPreviewToolbarTitle.newBuilder()
                .withTitle(title)
                .build());
    }

    /**
     * The order matters: wrappers first, then the file lookup, then the index lookup, which reads
     * mCurrentFile. It runs from both extractArguments and onStart.
     */
    private void fetchFileData() {

        fileSystemItems = new ArrayList<>(parseListingResponse(mFileList));
        initCurrentFile();
        mCurrentFileIndex = getCurrentFilePosition();
    }

    /**
     * First match wins; with no match mCurrentFile keeps its earlier value, which is null on first
     * use.
     */
    private void initCurrentFile() {
        for(FileSystemItem item : fileSystemItems){
            if(item.getId().equals(mFileId)){
                mCurrentFile = item;
                break;
            }
        }
    }

    /**
     * Returns 0 when nothing matches, or when no file is selected, so playback falls back to the
     * first window.
     */
    private int getCurrentFilePosition() {
        // Example: with ids [a, b, c] and the current file b, the loop returns 1.
        for(int i = 0; i < fileSystemItems.size(); i++){
            if(mCurrentFile != null && fileSystemItems.get(i).getId().equals(mCurrentFile.getId())){
                return i;
            }
        }

        return 0;
    }

    /**
     * One FileSystemItem per File in the same order; an empty list yields an empty list.
     */
    private List<FileSystemItem> parseListingResponse(List<File> files){
        List<FileSystemItem> fileSystemItems = new ArrayList<>();
        for(int i = 0; i < files.size(); i++){
            fileSystemItems.add(new FileSystemItem(files.get(i)));
        }
        return fileSystemItems;
    }
    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, setting mCurrentFile and mCurrentFileIndex back to the file named
        // in the arguments.
        fetchFileData();

        // Null here means the argument id is not in the listing; the dialog's only button goes
        // back.
        if(mCurrentFile == null){

            Helper.getThemedDialogBuilder(fragmentContext)
                    .title("Error")
                    .content("File not found!")
                    .positiveText("Go back")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            getActivity().onBackPressed();
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * Order of steps: dialogs first, because later steps may show them; arguments before load,
     * because load reads mCurrentFile; FileProvider before any tap on the no-preview view can
     * reach it.
     */
    @Override public void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);

        initializeDialog();
        extractArguments();

        SLog.d("PlayerFragment", "Arguments extracted!");

        mFileProvider = FileProvider.with(getActivity());

        SLog.d("PlayerFragment", "load started!");
        // Nothing to play for an id missing from the list; onStart shows the error.
        if (mCurrentFile != null) {
            load();
        }
        // Applies the orientation in effect at setup; onConfigurationChanged repeats the same
        // choice when it changes.
        if (isLandscape()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            setFullscreen(true);
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            setFullscreen(false);
        }
    }

    @Override public void setScreenName() {

    }

    @Override public String provideToolbarTitle() {
        return null;
    }

    @Override public void setViewBehaviour() {

    }

    /**
     * Downloads the current file under the name from getFileName. Once the download starts, the
     * callbacks swap the indeterminate info dialog for the progress dialog, and they close both
     * when the download finishes, is cancelled or fails.
     */
    @OnClick(R.id.player_no_preview) public void openExternalNoPreview() {

        // Example: id "abc" with extension "mp4" puts "abc.mp4" in the dialog.
        mInfoDialog.setContent(getFileName());

        mFileProvider.open(mCurrentFile.getId(), getFileName(), true,
                new FileProvider.DownloadData() {
                    @Override public void onDownload() {
                        dismissAllDialogs();
                    }

                    @Override public void onDownloadStarted() {
                        mInfoDialog.dismiss();
                        mProgressDialog.show();
                    }

                    @Override public void onCancel() {
                        dismissAllDialogs();
                        showSnackbar("Download cancelled");
                        // Uses the same screen, SCREEN_PREVIEW, as every showProgress call in this class.
                        App.get().hideProgress(App.SCREEN_PREVIEW);
                    }

                    @Override public void onError(String error) {
                        dismissAllDialogs();
                        // The player stops as well, since the error dialog that follows leaves the
                        // screen.
                        mPlayer.stop();
                        showErrorDialog(error);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dialogs and any download end when the fragment stops; the player itself is only released
        // in onDestroy.
        dismissAllDialogs();
        cancelCurrentDownloadRequest();
    }

    @Override
    public void onDestroy() {
        stopPlayer();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape gets immersive fullscreen without the action bar; any other orientation
        // restores both.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            setFullscreen(true);
        }  else{
            ((AppCompatActivity)getActivity()).getSupportActionBar().show();
            setFullscreen(false);
        }
        SLog.d("PREVIEWACC", "onConfigurationChanged FRAGMENT");
    }

    private boolean isLandscape(){
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void setFullscreen(boolean fullscreen){
        if (fullscreen) {
            // From KitKat on, IMMERSIVE_STICKY is added so bars revealed by a swipe hide again by
            // themselves; older versions get the same flags without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final int UI_OPTIONS =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                getActivity().getWindow().getDecorView().setSystemUiVisibility(UI_OPTIONS);
            } else {
                final int UI_OPTIONS =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN;
                getActivity().getWindow().getDecorView().setSystemUiVisibility(UI_OPTIONS);
            }

        } else {
            // Clears every flag set above and brings the system bars back.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

    }


    private void stopPlayer() {
        // Does nothing before the first playMedia has created a player.
        if (mPlayer != null)
            mPlayer.release();
    }

    private void cancelCurrentDownloadRequest() {
        // mFileProvider is null until setupData assigns it, so an onStop before that skips the
        // cancel.
        if (null != mFileProvider) mFileProvider.cancelOngoingRequest();
    }

    /**
     * Shows the preview progress indicator, which stays up until the player reports READY or
     * ENDED, then frees any older player before building a new one.
     */
    private void load() {

        App.get().showProgress(App.SCREEN_PREVIEW);

        stopPlayer();

        playMedia(mCurrentFile.getId());
    }

    /**
     * Besides writing outState, keeps it as mBundle so that onResume reads the same index back.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARGS_SAVED_FILE_INDEX, mCurrentFileIndex);
        mBundle = outState;
    }

    /**
     * Before any save, the index comes from the bundle made in onCreate or from what playMedia
     * wrote into it.
     */
    @Override public void onResume() {
        super.onResume();
        if (mBundle != null) {
            mCurrentFileIndex = mBundle.getInt(ARGS_SAVED_FILE_INDEX);
        }
    }

    /**
     * Play the media using ExoPlayer
     */
    private void playMedia(String id) {

        // The type comes from the file name and is read before mCurrentFile is reassigned below.
        boolean isVideo = FileProvider.getFileType(mCurrentFile.getText()).equals("Video");

        mBundle.putInt(ARGS_SAVED_FILE_INDEX, mCurrentFileIndex);

        // Both lists are built from mFileList, so this index points at the same file in each.
        mCurrentFile = fileSystemItems.get(mCurrentFileIndex);

        // One bandwidth meter shared by the data source factories of every file.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(fragmentContext).build();

        ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();

        for(int i = 0; i < mFileList.size(); i++){

            Uri.Builder builder = new Uri.Builder();

            builder
                    .scheme(Helper.getApiProtocol())
                    .encodedAuthority(Helper.getApiUrlAuthority())
                    .appendPath("api")
                    .appendPath("download")
                    .appendPath("file.json")
                    .appendPath(mFileList.get(i).getFileId())
                    .appendQueryParameter("session_id", App.get().entryData().getLoginResponse().getSessionID());

            DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(
                    fragmentContext,
                    Util.getUserAgent(fragmentContext, "documentReaderVideo"), bandwidthMeter);

            DefaultExtractorsFactory extractorsFactory =
                    new DefaultExtractorsFactory();

            // Lets the extractor seek in files that have no seek index by assuming a constant
            // bitrate.
            extractorsFactory.setConstantBitrateSeekingEnabled(true);

            // The tag records the file name and its window index; onPositionDiscontinuity reads it
            // back through getCurrentTag.
            ProgressiveMediaSource mediaSource =
                    new ProgressiveMediaSource.Factory(defaultDataSourceFactory, extractorsFactory)
                .setTag(new MediaSourceTag(mFileList.get(i).getName(), i))
                    .createMediaSource(Uri.parse(builder.build().toString()));

            concatenatingMediaSource.addMediaSource(mediaSource);
        }

        mPlayer = new SimpleExoPlayer.Builder(fragmentContext).setTrackSelector(
                new DefaultTrackSelector(fragmentContext, new AdaptiveTrackSelection.Factory())).build();

        // A negative timeout keeps the controls on screen until they are hidden explicitly; for
        // video, STATE_READY hides them.
        mPlayerView.setControllerShowTimeoutMs(-1);

        // mCurrentFile is now fileSystemItems.get(mCurrentFileIndex), so this normally gives the
        // same number back; with duplicate ids it gives the first matching position.
        mCurrentFileIndex = getCurrentFilePosition(); //reset index to the current file's position

        mPlayerView.setPlayer(mPlayer);
        updatePlayerScreenWake(isVideo, true);

        SLog.d("exxo", "playing index " + getCurrentFilePosition());
        mPlayer.prepare(concatenatingMediaSource);
        // Example: index 2 starts the third file of mFileList at position 0.
        mPlayer.seekTo(mCurrentFileIndex, 0);
        mPlayer.setPlayWhenReady(true);
        mPlayer.addListener(new Player.EventListener() {


            @Override public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                SLog.d("exxo2", "onTimelineChanged " + fileSystemItems.get(mPlayer.getCurrentWindowIndex()).getText());

            }

            @Override public void onTracksChanged(TrackGroupArray trackGroups,
                                                  TrackSelectionArray trackSelections) {

                SLog.d("exxo", "onTracksChanged");
                // The index, file and toolbar title follow the playlist here, taken from the
                // window the player is on.
                mCurrentFileIndex = mPlayer.getCurrentWindowIndex();
                mCurrentFile = fileSystemItems.get(mCurrentFileIndex);
                updateToolbarTitle(mCurrentFile.getText());
                SLog.d("exxo", "onTracksChanged toolbar " + fileSystemItems.get(mCurrentFileIndex).getText());
                SLog.d("exxo", "onTracksChanged toolbar " + new Gson().toJson(trackGroups));
                SLog.d("exxo", "onTracksChanged toolbar " + new Gson().toJson(trackSelections));
            }

            @Override public void onLoadingChanged(boolean isLoading) {

            }

            @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // BUFFERING and IDLE show the indicator and the controls; READY and ENDED hide the
                // indicator.
                switch (playbackState) {
                    // Each showProgress here is paired with a hideProgress in STATE_READY or STATE_ENDED.
                    case Player.STATE_BUFFERING:
                        SLog.d("onPlayerStateChanged", "STATE_BUFFERING");
                        App.get().showProgress(App.SCREEN_PREVIEW);
                        mPlayerView.showController();
                        // Runs on every entry into BUFFERING, so a stall in mid-play reports the
                        // stream as initialized again.
                        CustomEventUtil.eventStreamInitialized(mCurrentFile.getText(), mCurrentFile.getFileSize(), fragmentContext);
                        break;
                    case Player.STATE_ENDED:
                        SLog.d("onPlayerStateChanged", "STATE_ENDED");
                        App.get().hideProgress(App.SCREEN_PREVIEW);
                        // Playback has ended, so the screen is allowed to sleep again.
                        updatePlayerScreenWake(isVideo, false);
                        CustomEventUtil.eventStreamFinished(mCurrentFile.getText(), mCurrentFile.getFileSize(), fragmentContext);
                        break;
                    case Player.STATE_IDLE:
                        SLog.d("onPlayerStateChanged", "STATE_IDLE");
                        App.get().showProgress(App.SCREEN_PREVIEW);
                        mPlayerView.showController();

                        break;
                    case Player.STATE_READY:
                        SLog.d("onPlayerStateChanged", "STATE_READY");
                        // Turns keep-screen-on back on for video on each READY, after an earlier
                        // end or error cleared it.
                        updatePlayerScreenWake(isVideo, true);
                        App.get().hideProgress(App.SCREEN_PREVIEW);
                        // Audio keeps its controls showing, because the controller timeout is
                        // disabled.
                        if(isVideo){
                            mPlayerView.hideController();
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            // Turns the player's error type into a message, reports the failure for mCurrentFile
            // and shows the error dialog, which leaves the screen.
            @Override public void onPlayerError(ExoPlaybackException error) {
                updatePlayerScreenWake(isVideo, false);
                String errMessage;
                switch (error.type) {
                    case ExoPlaybackException.TYPE_RENDERER:
                        errMessage = "An error occurred while rendering the media";
                        break;
                    case ExoPlaybackException.TYPE_SOURCE:
                        SLog.d("exxo", error.getSourceException().getMessage());
                        errMessage = "Error in the media source";
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        errMessage = "Unexpected error: \n" + error.getUnexpectedException().getMessage();
                        break;
                    default:
                        errMessage = "Unknown error";
                }

                CustomEventUtil.eventStreamFailed(mCurrentFile.getText(), errMessage, mCurrentFile.getFileSize(), fragmentContext);

                showErrorDialog(errMessage);
            }

            @Override public void onPositionDiscontinuity(int reason) {

                SLog.d("exxo2", "onPositionDiscontinuity " + fileSystemItems.get(mPlayer.getCurrentWindowIndex()).getText());

                    // The cast matches playMedia, which gives every source a MediaSourceTag.
                    MediaSourceTag mediaSourceTag = (MediaSourceTag) mPlayer.getCurrentTag();
                    SLog.d("exxo2", "onPositionDiscontinuity2 " + new Gson().toJson(mediaSourceTag));

            }
        });
    }

    /**
     * Builds the id plus the extension rather than the displayed name; for example, id "42" with
     * extension "mp3" gives "42.mp3".
     */
    private String getFileName() {
        return mCurrentFile.getId() + "." + mCurrentFile.getExtension();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    //TODO: raw implementation with boolean, fix this
    private void updatePlayerScreenWake(boolean isVideo, boolean value) {
        SLog.d("updatePlayerScreenWake", "isVideo: " + isVideo + " turnOn: " + value);
        if (isVideo)
            mPlayerView.setKeepScreenOn(value);
        else
            mPlayerView.setKeepScreenOn(false);

        SLog.d("updatePlayerScreenWake", "getKeepScreenOn: " + mPlayerView.getKeepScreenOn());
    }

    //
    // Event bus implementation
    ///////////////////////////////////////

    @Subscribe
    public void onEvent(EventDownloadProgress downloadProgress) {
        // Moves the download dialog's bar, whose maximum was set to 100 in initializeDialog.
        SLog.d("iejkdjfkdjf", "" + downloadProgress.getProgress());
        mProgressDialog.setProgress(downloadProgress.getProgress());
    }

    @Override
    public void onLoadComplete(Loader loader, Object data) {
    }

    @Override public void onPageScrolled(int position, float positionOffset,
                                         int positionOffsetPixels) {

    }

    @Override public void onPageSelected(int position) {
    }

    @Override public void onPageScrollStateChanged(int state) {

    }

    /**
     * The button and any other dismissal both go back, so closing this dialog leaves the preview
     * either way.
     */
    private void showErrorDialog(String msg) {

        new MaterialDialog.Builder(fragmentContext).title("Error")
            .content(msg)
            .contentColorRes(R.color.textPrimary)
            .positiveText("Go back")
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                    // The button dismisses the dialog too; its listener must not go back again.
                    dialog.setOnDismissListener(null);
                    getActivity().onBackPressed();
                }
            })
            .dismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    getActivity().onBackPressed();
                }
            })
            .show();
    }

    //
    // Dialogs, etc
    ///////////////////////////////////////
    private void initializeDialog() {

        mInfoDialog = new MaterialDialog.Builder(getActivity()).title(R.string.downloading)
            .contentColorRes(R.color.textPrimary)
            .progress(true, 0)
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .build();

        mProgressDialog = new MaterialDialog.Builder(getActivity()).title(R.string.downloading)
            .contentColorRes(R.color.textPrimary)
            .progress(false, 100)
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .negativeText(R.string.cancel)
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                    cancelCurrentDownloadRequest();
                    dialog.dismiss();
                }
            })
            .build();
    }

    private void dismissAllDialogs() {
        // Called whether or not either dialog is showing.
        mProgressDialog.dismiss();
        mInfoDialog.dismiss();
    }

    private void showSnackbar(String message) {

        // Skips the snackbar once the fragment no longer has an activity.
        if (getActivity() != null) {
            Snackbar.make(mRoot, message, Snackbar.LENGTH_LONG).setAction(R.string.dismiss, new View.OnClickListener() {
                @Override public void onClick(View view) {

                }
            }).show();
        }
    }
}
