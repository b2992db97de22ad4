/*
 * Shows one folder on the server, or the results of a search inside it, as a list that loads more
 * pages as the user scrolls, and runs the actions taken on its items. Each page comes from
 * ProxyService at an offset 100 past the last one. Pages are merged into one listing response,
 * which later serves as the lookup for files being previewed, played or shown in the gallery. Taps
 * go to a player, a gallery or a preview screen depending on the file's category. The option menu
 * renames, shares, downloads or trashes an item, and each successful change reloads from the first
 * page. Bus events ask it to create folders, pick files or photos, use the camera, or reload after
 * an upload, and picked content goes back onto the bus as an upload event.
 */
package com.zalnenor.opendrive.fragments.main;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterBuilder;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zalnenor.opendrive.GalleryActivity;
import com.zalnenor.opendrive.MainActivity;
import com.zalnenor.opendrive.PlayerActivity;
import com.zalnenor.opendrive.PreviewActivity;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.adapters.FileSystemAdapter;
import com.zalnenor.opendrive.events.EventEnableFam;
import com.zalnenor.opendrive.events.EventMainCreateNewFolder;
import com.zalnenor.opendrive.events.EventRefreshCurrentFolder;
import com.zalnenor.opendrive.events.EventReplaceMainFragment;
import com.zalnenor.opendrive.events.EventShowPicker;
import com.zalnenor.opendrive.events.EventStartFileDownload;
import com.zalnenor.opendrive.events.EventStartFileUpload;
import com.zalnenor.opendrive.events.EventUpdateCurrentFolder;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.file.FileRenameRequest;
import com.zalnenor.opendrive.network.pojo.file.FileRenameResponse;
import com.zalnenor.opendrive.network.pojo.file.TrashFileRequest;
import com.zalnenor.opendrive.network.pojo.file.TrashFileResponse;
import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadResponse;
import com.zalnenor.opendrive.network.pojo.folder.CreateFolderRequest;
import com.zalnenor.opendrive.network.pojo.folder.CreateFolderResponse;
import com.zalnenor.opendrive.network.pojo.folder.File;
import com.zalnenor.opendrive.network.pojo.folder.FolderListingRequest;
import com.zalnenor.opendrive.network.pojo.folder.FolderListingResponse;
import com.zalnenor.opendrive.network.pojo.folder.FolderRenameRequest;
import com.zalnenor.opendrive.network.pojo.folder.FolderRenameResponse;
import com.zalnenor.opendrive.network.pojo.folder.TrashFolderRequest;
import com.zalnenor.opendrive.network.pojo.folder.TrashFolderResponse;
import com.zalnenor.opendrive.pojo.FileSystemItem;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.FileSystemItemDecoration;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.OnOptionClickListener;
import com.zalnenor.opendrive.util.SLog;
import com.zalnenor.opendrive.util.files.FileHelper;
import com.zalnenor.opendrive.util.files.FileProvider;
import com.zalnenor.opendrive.views.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for swipe refresh, for item and option taps from FileSystemAdapter, for the
 * Dexter camera permission check and for FileHelper's results, so all those callbacks land below
 * and work on the fields of this one instance.
 */
public class FragmentFileSystemListing extends ParentFragment implements SwipeRefreshLayout.OnRefreshListener,
        FileSystemAdapter.FileItemClickListener, PermissionListener, OnOptionClickListener, FileHelper.FileResult {


    /**
     * Id and display name of the top folder, for callers to pass to newInstance.
     */
    public static final String ROOT_FOLDER_ID = "0";
    public static final String ROOT_FOLDER_NAME = "Example Drive";
    /**
     * Argument keys: newInstance and newSearch write them, and extractArguments reads them back.
     * ARGS_SEARCH_QUERY is set only for searches, so mSearchQuery stays null in browse mode.
     */
    public static final String ARGS_FOLDER_ID = "ARGS_FOLDER_ID";
    public static final String ARGS_FOLDER_NAME = "ARGS_FOLDER_NAME";
    public static final String ARGS_SEARCH_QUERY = "ARGS_SEARCH_QUERY";
    public static final String ARGS_MODE = "ARGS_MODE";
    /**
     * isBrowse compares only against MODE_BROWSE, so any other value behaves as a search,
     * including 0 from a bundle without ARGS_MODE.
     */
    public static final int MODE_BROWSE = 1;
    public static final int MODE_SEARCH = 2;
    /**
     * Static list shared with the player and gallery screens. openMediaFile refills it on each tap,
     * and onDestroy of any listing instance clears it.
     */
    public static List<File> FILES = new ArrayList<>();

    /**
     * Static, so the last instance to run setupData sets it for every instance; showRecyclerView
     * fades the list in over twice this value.
     */
    private static long sAnimationDuration;

    @BindView(R.id.filesystem_listing_root)
    RelativeLayout mRoot;

    @BindView(R.id.filesystem_listing_recyclerview)
    RecyclerView mListingRecyclerView;

    @BindView(R.id.filesystem_listing_swipelayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.filesystem_listing_emptyview)
    TextView mEmptyView;

    /**
     * Copied from the arguments by extractArguments. mFolderId also tags uploads and new folders,
     * and it selects which refresh events this fragment answers.
     */
    private String mFolderId;
    private String mFolderName;
    private String mSearchQuery;
    private int mMode;

    /**
     * Merged result of all pages loaded since the last fresh load. It is null until the first page
     * arrives, and filterGeneric, filterImages, openFile and getFileByFileSystemItemId read it
     * without a null check, so they rely on at least one page having loaded.
     */
    private FolderListingResponse mFolderListingResponse;
    /**
     * The adapter is built around mFileSystemItemList, and showRecyclerView checks that same list
     * instance to choose between the list and the empty text.
     */
    private FileSystemAdapter mFileSystemAdapter;
    private List<FileSystemItem> mFileSystemItemList;
    /**
     * Latest call of each kind. onDestroy cancels all of them, and each callback checks its
     * matching field, so replies belonging to a cancelled call are dropped.
     */
    private Call<FolderListingResponse> mFolderListingRequest;
    private Call<FileRenameResponse> mFileRenameRequest;
    private Call<FolderRenameResponse> mFolderRenameRequest;
    private Call<TrashFolderResponse> mTrashFolderRequest;
    private Call<TrashFileResponse> mTrashFileRequest;
    private Call<CreateFolderResponse> mCreateFolderRequest;
    /**
     * Set from EventRefreshCurrentFolder before a reload. The next successful page shows the
     * upload snackbar, which also clears this field.
     */
    private CloseFileUploadResponse mLastUploadedFile;
    // The snackbar library holds a bar waiting behind another one only weakly, so the last bar
    // shown is kept here until it has had its turn.
    private Snackbar mSnackbar;
    /**
     * Built on the first camera request and reused for later ones.
     */
    private DexterBuilder mDexterPermissionFactory;
    private FileHelper fileHelper;
    /**
     * Target file for the camera photo. Each prepareCameraStorage call replaces it with a new
     * timestamped path, and onSaveInstanceState keeps its path across recreation.
     */
    private java.io.File output=null;
    /**
     * Request codes for onActivityResult. They must stay distinct from the codes that
     * fileHelper's pickers report.
     */
    private static final int IMAGE_GALLERY = 411;
    private static final int IMAGE_CAMERA = 412;
    private static final int ALL_FILES_TYPES = 413;
    /**
     * Bundle key under which output's path is saved.
     */
    private static final String STATE_CAMERA_OUTPUT = "STATE_CAMERA_OUTPUT";
    private Uri imageUri;
    /**
     * Item whose opening waits until the user picks a default directory; onDefaultFolderSelected
     * opens it and then clears it.
     */
    private FileSystemItem fileToOpenUponDirSelection = null;


    /**
     * Browse listing of one folder. Example: newInstance(id, "Photos") gives a fragment whose
     * toolbar reads Photos and which enables the floating menu.
     */
    public static FragmentFileSystemListing newInstance(String folderId, String folderName) {
        Bundle args = new Bundle();
        args.putString(ARGS_FOLDER_ID, folderId);
        args.putString(ARGS_FOLDER_NAME, folderName);
        args.putInt(ARGS_MODE, MODE_BROWSE);

        FragmentFileSystemListing fragment = new FragmentFileSystemListing();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Search listing inside a folder. The toolbar shows Search followed by the query in double
     * quotes, and the floating menu is disabled.
     */
    public static FragmentFileSystemListing newSearch(String folderId, String folderName, String searchQuery) {
        Bundle args = new Bundle();
        args.putString(ARGS_FOLDER_ID, folderId);
        args.putString(ARGS_FOLDER_NAME, folderName);
        args.putString(ARGS_SEARCH_QUERY, searchQuery);
        args.putInt(ARGS_MODE, MODE_SEARCH);

        FragmentFileSystemListing fragment = new FragmentFileSystemListing();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Besides building the title, this posts an enable or disable of the floating action menu each
     * time it is called, so the menu follows the mode of whichever listing supplies the title.
     */
    @Override
    public String provideToolbarTitle() {
        String title = "";

        if (isBrowse()) {
            title = mFolderName;
            enableFloatingActionMenu(true);
        } else {
            title = "Search " + Helper.surroundWithDoubleQuotes(mSearchQuery);
            enableFloatingActionMenu(false);
        }

        return title;
    }

    /**
     * Posts EventEnableFam on the app bus for whatever owns the menu to act on.
     */
    private void enableFloatingActionMenu(boolean enable) {
        App.get().bus().post(EventEnableFam.newBuilder()
                .withEnable(enable)
                .build());
    }

    @Override
    public int provideLayoutResourceId() {
        return R.layout.fragment_filesystem_listing;
    }

    /**
     * The initial fetch touches the recycler view, its layout manager and the swipe layout, and
     * its reply uses the adapter. It therefore relies on the views being bound and on the setup
     * done by setViewBehaviour.
     */
    @Override
    public void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);
        fileHelper = FileHelper.with(fragmentContext.getApplicationContext());
        sAnimationDuration = fragmentContext.getResources().getInteger(R.integer.fragment_animation_duration);
        fetchFolderListing(0);
        App.get().bus().post(EventUpdateCurrentFolder.newBuilder().withFolderId(mFolderId).withFolderName(mFolderName).build());
        // Runs before the restore below, so a saved camera path replaces the fresh one rather than
        // the other way round.
        prepareCameraStorage();
        // Recreated while the camera was in front: its photo goes to the path it was given.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_CAMERA_OUTPUT) != null) {
            output = new java.io.File(savedInstanceState.getString(STATE_CAMERA_OUTPUT));
        }
        // Registers this fragment for FileHelper's callbacks, which are the onSuccess, onFailure,
        // onFileSelected, onFolderSelected and onDefaultFolderSelected overrides further down.
        fileHelper.setFileResultListener(this);

    }

    /**
     * Saves only the camera target path; the listing itself is not saved in the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (output != null) {
            outState.putString(STATE_CAMERA_OUTPUT, output.getPath());
        }
    }

    /**
     * Returns the directory update time of the merged listing, or "0" before any page has arrived.
     * Pages after the first send this value as their last request time.
     */
    private String getLastRequestTime() {
        return mFolderListingResponse != null ? mFolderListingResponse.getDirUpdateTime() : "0";
    }

    /**
     * Offset of the last page that loaded successfully; the next page asks for lastKnownOffset +
     * 100.
     */
    private int lastKnownOffset = 0;
    /**
     * Returned by the scroll listener's canLoad. It turns false as soon as a fetch starts and
     * turns true again only when a parsed page has at least one item, so an empty page stops
     * further paging.
     */
    private boolean canLoadItems = true;

    /**
     * Loads one page at the given offset and merges it into the listing. Example: a fresh load
     * asks for offset 0 with request time "0". Once 100 items are loaded, the scroll listener asks
     * for offset 100 and sends the merged directory update time. On success lastKnownOffset
     * becomes 100, so the following request uses 200.
     */
    private void fetchFolderListing(final Integer offset) {
        canLoadItems = false;

        // Offset 0 means a fresh load. The scroll listener is replaced so its page count starts
        // over and lastKnownOffset goes back to 0. The request time sent is "0", and the merged
        // response, which still backs the items shown, is dropped only when the new first page
        // arrives, so actualizeResponse takes that page whole.
        if (offset == 0) {
            mListingRecyclerView.clearOnScrollListeners();
            mListingRecyclerView.addOnScrollListener(getRecyclerViewScrollListener((LinearLayoutManager) mListingRecyclerView.getLayoutManager()));
            lastKnownOffset = 0;
        }

        // During a pull to refresh the spinner is already showing, so the full screen progress is
        // shown only otherwise; both callbacks undo whichever of the two was used.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            App.get().showProgress(App.SCREEN_MAIN);
        }

        // The two request builders differ only in the search query, which browse requests leave
        // out.
        final FolderListingRequest folderListingRequest = isBrowse() ? FolderListingRequest.newBuilder()
                .withFolderId(mFolderId)
                .withSessionId(App.get().entryData().getLoginResponse().getSessionID())
                .withOffset(offset)
                .withLastRequestTime(offset == 0 ? "0" : getLastRequestTime())
                .build() : FolderListingRequest.newBuilder()
                .withFolderId(mFolderId)
                .withSessionId(App.get().entryData().getLoginResponse().getSessionID())
                .withSearchQuery(mSearchQuery)
                .withOffset(offset)
                .withLastRequestTime(offset == 0 ? "0" : getLastRequestTime())
                .build();
        mFolderListingRequest = ProxyService.getFolderListing(folderListingRequest);
        mFolderListingRequest.enqueue(new Callback<FolderListingResponse>() {
            @Override
            public void onResponse(Call<FolderListingResponse> call, Response<FolderListingResponse> response) {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    App.get().hideProgress(App.SCREEN_MAIN);
                }

                // Checking the field as well as the call matters after onDestroy has cancelled the
                // latest call: replies to earlier calls still in flight are then dropped too, even
                // though those calls were never cancelled themselves.
                if (!call.isCanceled() && (mFolderListingRequest == null || !mFolderListingRequest.isCanceled())) {
                    if (response.isSuccessful() && response.body() != null) {

                        // The adapter gets the parsed page together with its offset. Parsing also
                        // sets canLoadItems from the page size before anything else here runs.
                        mFileSystemAdapter.addNewItems(offset, parseListingResponse(response.body()));

                        // Only a fresh load scrolls back to the first row; appended pages leave
                        // the scroll position alone.
                        if (folderListingRequest.getOffset() == 0) {
                            scrollRecyclerViewToTop();
                        }

                        // actualizeResponse must run before the two setters below, because on the
                        // first page mFolderListingResponse is null and only becomes non-null here.
                        if (folderListingRequest.getOffset() == 0) {
                            mFolderListingResponse = null;
                        }
                        actualizeResponse(response.body());
                        lastKnownOffset = folderListingRequest.getOffset();
                        // Stored on the response as text, so offset 200 becomes "200".
                        mFolderListingResponse.setLastKnownOffset(folderListingRequest.getOffset() + "");
                        mFolderListingResponse.setLastRequestTime(folderListingRequest.getLastRequestTime());
                        showRecyclerView();

                        // Checked on every successful page, but showUploadSnackbar clears the
                        // field, so the snackbar appears only once per upload.
                        if (mLastUploadedFile != null) {
                            showUploadSnackbar(mLastUploadedFile);
                        }
                    } else if (response.code() != 401) {
                        Toast.makeText(fragmentContext, ErrorUtils.parseError(response.errorBody()), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<FolderListingResponse> call, Throwable t) {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    App.get().hideProgress(App.SCREEN_MAIN);
                }

                if (!call.isCanceled() && (mFolderListingRequest == null || !mFolderListingRequest.isCanceled())) {
                    // The toast needs an attached fragment, and the failure can arrive after the
                    // fragment has left its activity.
                    if (isAdded()) {
                        Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The first page after a reset becomes the merged response itself, and later pages are folded
     * into it by updateWithNewerResponse.
     */
    private void actualizeResponse(FolderListingResponse response) {
        if (mFolderListingResponse == null) {
            mFolderListingResponse = response;
        } else {
            mFolderListingResponse.updateWithNewerResponse(response);
        }
    }

    /**
     * Offset 0 puts the first row flush with the top edge of the list.
     */
    private void scrollRecyclerViewToTop() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mListingRecyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * The field is cleared before the bar is built, so a later page cannot show it again. The Open
     * action rebuilds an item from the upload reply and opens it the same way a tap does.
     */
    private void showUploadSnackbar(final CloseFileUploadResponse uploadedFile) {
        mLastUploadedFile = null;

        // Needs a non-null activity that contains main_coordinator_layout at the moment it is
        // called.
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(R.id.main_coordinator_layout), "File uploaded", Snackbar.LENGTH_LONG);
        snackbar.setAction("Open", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreviewScreen(new FileSystemItem(uploadedFile));
            }
        });
        snackbar.show();
        mSnackbar = snackbar;
    }

    /**
     * Short confirmation shown after a rename, a trash or a folder creation. The OK listener is
     * empty, so tapping OK only dismisses the bar.
     */
    private void showDynamicSnackbar(final String message) {
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(R.id.main_coordinator_layout), message, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        snackbar.show();
        mSnackbar = snackbar;
    }

    @Override
    public void setViewBehaviour() {
        setupFileSystemListingRecyclerView();
        mSwipeRefreshLayout.setColorSchemeResources(R.color.accent);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Creates the list and the adapter for this view. This fragment is passed in two argument
     * positions, since it implements both FileItemClickListener and OnOptionClickListener.
     * Glide.with(this) ties image loading to this fragment's lifecycle.
     */
    private void setupFileSystemListingRecyclerView() {
        mFileSystemItemList = new ArrayList<>();
        mFileSystemAdapter = new FileSystemAdapter(mFileSystemItemList, Glide.with(this), this,this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(fragmentContext);
        FileSystemItemDecoration fileSystemItemDecoration = new FileSystemItemDecoration(fragmentContext, LinearLayoutManager.VERTICAL);

        mListingRecyclerView.setLayoutManager(layoutManager);
        mListingRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mListingRecyclerView.addItemDecoration(fileSystemItemDecoration);
        mListingRecyclerView.setAdapter(mFileSystemAdapter);
        // This first scroll listener is replaced by fetchFolderListing on every fresh load.
        mListingRecyclerView.addOnScrollListener(getRecyclerViewScrollListener(layoutManager));
    }

    /**
     * The page number is only logged; the next offset comes from lastKnownOffset. No request is
     * made while a pull to refresh is running, and canLoad reports canLoadItems to the listener.
     */
    private EndlessRecyclerViewScrollListener getRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        return new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                SLog.d("onLoadMore", page + " / " + totalItemsCount);
                boolean shouldScrollMore = shouldScrollMore(totalItemsCount);

                SLog.d("onLoadMore", "shouldScrollMore: " + shouldScrollMore);

                if (shouldScrollMore) {
                    if (!mSwipeRefreshLayout.isRefreshing()) {
                        fetchFolderListing(lastKnownOffset + 100);
                    }
                }
            }

            @Override
            public boolean canLoad() {
                return canLoadItems;
            }
        };
    }

    /**
     * Example: with 100 items loaded this returns true and the next offset is requested. With 99
     * it returns false and no further page is asked for.
     */
    private boolean shouldScrollMore(int totalItemsCount) {
        return totalItemsCount >= 100;
    }

    /**
     * Folders come first and files after them, each in the order the server sent. Example: 2
     * folders and 3 files give five items, with the folders at positions 0 and 1. An empty page
     * sets canLoadItems to false.
     */
    private List<FileSystemItem> parseListingResponse(FolderListingResponse listingResponse) {

        List<FileSystemItem> fileSystemItemsList = new ArrayList<>();
        for (int i = 0; i < listingResponse.getFolders().size(); i++) {
            fileSystemItemsList.add(new FileSystemItem(listingResponse.getFolders().get(i)));
        }

        for (int i = 0; i < listingResponse.getFiles().size(); i++) {
            fileSystemItemsList.add(new FileSystemItem(listingResponse.getFiles().get(i)));
        }

        canLoadItems = fileSystemItemsList.size() != 0;

        return fileSystemItemsList;
    }

    /**
     * When items exist, the list starts fully transparent and fades to opaque. Otherwise the list
     * is left as it was and the empty text for the current mode is shown over it.
     */
    private void showRecyclerView() {
        if (Helper.checkIfListIsValid(mFileSystemItemList)) {
            mEmptyView.setVisibility(View.INVISIBLE);
            mListingRecyclerView.setAlpha(0f);
            mListingRecyclerView.setVisibility(View.VISIBLE);
            mListingRecyclerView.animate()
                    .alpha(1f)
                    .setDuration(sAnimationDuration * 2)
                    .start();
        } else {
            mEmptyView.setText(getEmptyTextResourceId());
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private int getEmptyTextResourceId() {
        return isBrowse() ? R.string.empty_folder : R.string.no_search_results;
    }

    /**
     * setupData and provideToolbarTitle depend on the four fields set here.
     */
    @Override
    public void extractArguments() {
        super.extractArguments();

        mFolderId = getArguments().getString(ARGS_FOLDER_ID);
        mFolderName = getArguments().getString(ARGS_FOLDER_NAME);
        mSearchQuery = getArguments().getString(ARGS_SEARCH_QUERY);
        mMode = getArguments().getInt(ARGS_MODE);
    }

    @Override
    public void setScreenName() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clears the shared FILES list for every screen, whichever listing is the one being destroyed.
     * Cancelling each stored call makes Retrofit report it to onFailure. There the progress is
     * still hidden, but the cancel check holds back the error message.
     */
    @Override
    public void onDestroy() {
        if (FILES != null) {
            FILES.clear();
        }
        if (mFolderListingRequest != null) {
            mFolderListingRequest.cancel();
        }
        if (mFileRenameRequest != null) {
            mFileRenameRequest.cancel();
        }
        if (mFolderRenameRequest != null) {
            mFolderRenameRequest.cancel();
        }
        if (mTrashFolderRequest != null) {
            mTrashFolderRequest.cancel();
        }
        if (mTrashFileRequest != null) {
            mTrashFileRequest.cancel();
        }
        if (mCreateFolderRequest != null) {
            mCreateFolderRequest.cancel();
        }
        if (mListingRecyclerView != null) {
            mListingRecyclerView.clearAnimation();
        }
        super.onDestroy();
    }

    /**
     * Refreshing is set before the fetch, so fetchFolderListing skips the full screen progress and
     * its callbacks stop the spinner instead.
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        fetchFolderListing(0);
    }

    @Override
    public void onFileItemClick(FileSystemItem fileSystemItem) {
        openPreviewScreen(fileSystemItem);
    }

    /**
     * Opens the tapped folder as a new browse listing, with back stack addition requested in the
     * replace event.
     */
    @Override
    public void onFolderItemClick(FileSystemItem fileSystemItem) {
        App.get().goToScreen(EventReplaceMainFragment.newBuilder()
                .withAddToBackStack(true)
                .withFragment(FragmentFileSystemListing.newInstance(fileSystemItem.getId(), fileSystemItem.getText()))
                .build());
    }

    /**
     * Option codes: 1 renames, 2 shares the link, 3 posts a download event with id, name and byte
     * size, and 4 asks before trashing. Any other value does nothing. For sharing, an access value
     * of 0 shows a warning first.
     */
    @Override
    public void onOptionClick(FileSystemItem fileSystemItem, int option) {
        switch (option) {
            case 1: {
                showRenameDialog(fileSystemItem);
                break;
            }
            case 2: {
                if (fileSystemItem.getAccess() == 0) {
                    showAccessWarningDialog(fileSystemItem);
                } else {
                    shareFileUrl(fileSystemItem);
                }
                break;
            }
            case 3: {
                App.get().bus().post(new EventStartFileDownload(fileSystemItem.getId(), fileSystemItem.getText(), fileSystemItem.getByteSize()));
                break;
            }
            case 4: {
                showTrashDialog(fileSystemItem);
                break;
            }
        }
    }

    /**
     * The route depends on FileProvider.getFileType of the item's name: "Video" and "Audio" go to
     * PlayerActivity, "Image" goes to GalleryActivity, and anything else goes to the preview
     * screen. The preview route needs FileHelper's default directories. Without them, the item is
     * parked in fileToOpenUponDirSelection and a dialog asks the user to choose a directory.
     */
    private void openPreviewScreen(FileSystemItem fileSystemItem) {
        String extension =  FileProvider.getExtension(fileSystemItem.getText().toLowerCase()).replace(".","");
        String fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

        MediaCodecVideoRenderer mediaCodecVideoRenderer = new MediaCodecVideoRenderer(fragmentContext, new MediaCodecSelector() {
            @Override
            public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
                return null;
            }
        });

        File selectedFile = getFileByFileSystemItemId(fileSystemItem.getId());

        String type = FileProvider.getFileType(fileSystemItem.getText());

        switch (type){
            case "Video":
            case "Audio":
                openMediaFile(fileSystemItem, PlayerActivity.class);
                break;
            case "Image":
                openMediaFile(fileSystemItem, GalleryActivity.class);
                break;
            default:
                if (fileHelper.areDefaultDirectoriesProvided()) {
                    openFile(fileSystemItem);
                } else {
                    fileToOpenUponDirSelection = fileSystemItem;
                    displayPickDirectoryDialog();
                }

                break;
        }

    }

    /**
     * The positive button starts FileHelper's default directory picker, with this fragment as the
     * caller.
     */
    private void displayPickDirectoryDialog() {
        final MaterialDialog.Builder warningDialogBuilder = new MaterialDialog.Builder(fragmentContext)
                .title(getString(R.string.select_downloads_destination))
                .content(getString(R.string.please_select_custom_destination))
                .contentColorRes(R.color.textPrimary)
                .positiveText(getString(R.string.select_destination))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        fileHelper.displayDefaultDirectoryPicker(FragmentFileSystemListing.this);
                    }
                });

        warningDialogBuilder.build().show();
    }


    /**
     * Looks the item up in the merged listing, so only files from loaded pages can be previewed; a
     * miss shows a toast instead. The preview screen is also told whether MainActivity already
     * holds a download request, and the cast assumes the host activity is MainActivity.
     */
    private void openFile(FileSystemItem fileSystemItem) {
        boolean anotherDownloadInProgress = false;

        File file = getFileByFileSystemItemId(fileSystemItem.getId());

        if (file != null) {
            if (getActivity() != null && ((MainActivity) getActivity()).getDownloadRequest() != null) {
                anotherDownloadInProgress = true;
            }

            Intent intent = new Intent(fragmentContext, PreviewActivity.class);
            intent.putExtra("ARGS_FILE", file);
            intent.putExtra("ARGS_ANOTHER_DOWNLOAD_IN_PROGRESS", anotherDownloadInProgress);
            fragmentContext.startActivity(intent);
        } else {
            Toast.makeText(fragmentContext, "File is currently unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    static String getMimeType(File imageFile) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(imageFile.toString());
        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        if (mimeType == null) {
            mimeType = "image/*";
        }

        return mimeType;
    }

    /**
     * Matches by substring of the extension, so png, jpg, jpeg, bmp and gif pass, as does any
     * extension that contains one of them. Only files from loaded pages are considered.
     */
    private ArrayList<File> filterImages(){
        ArrayList<File> filteredFiles = new ArrayList<>();
        for (int i=0; i<mFolderListingResponse.getFiles().size(); i++){
            String imageTpe = mFolderListingResponse.getFiles().get(i).getExtension();
            if(imageTpe.contains("png") || imageTpe.contains("jpg") || imageTpe.contains("jpeg") || imageTpe.contains("bmp") || imageTpe.contains("gif")){
                filteredFiles.add(mFolderListingResponse.getFiles().get(i));
            }
        }
        return filteredFiles;
    }

    /**
     * Keeps the loaded files whose names fall into the same FileProvider category as the tapped
     * item, in listing order and including the item itself. Example: tapping a video collects
     * every video from the loaded pages.
     */
    private ArrayList<File> filterGeneric(FileSystemItem fileSystemItem){
        ArrayList<File> filteredFiles = new ArrayList<>();
        String fileType =  FileProvider.getFileType(fileSystemItem.getText());
        for (int i=0; i<mFolderListingResponse.getFiles().size(); i++){
            String tpe = FileProvider.getFileType(mFolderListingResponse.getFiles().get(i).getName());
            if(fileType.equals(tpe)){
                filteredFiles.add(mFolderListingResponse.getFiles().get(i));
            }
        }
        return filteredFiles;
    }




    /**
     * The files of the same category as the tapped item are taken from the loaded listing on the
     * main thread, which alone changes it. On a background thread each of them gets a download
     * link, and all of them go to the static FILES list read by the target activity. ARGS_FILE_ID
     * tells that activity which entry was tapped.
     */
    public void openMediaFile(final FileSystemItem fileSystemItem, final Class<?> activity){
        App.get().showProgress(App.SCREEN_MAIN);
        final ArrayList<File> files = filterGeneric(fileSystemItem);
        // The files list holds the same File objects as the merged listing, so the download links
        // set below are stored on the listing's entries too.
        new Thread(() -> {
            Intent intent = new Intent(fragmentContext, activity);
            for(int o=0; o<files.size(); o++) {
                Uri uri = new Uri.Builder()
                        .scheme(Helper.getApiProtocol())
                        .encodedAuthority(Helper.getApiUrlAuthority())
                        .appendPath("api")
                        .appendPath("download")
                        .appendPath("file.json")
                        .appendPath(files.get(o).getFileId())
                        .appendQueryParameter("session_id", App.get().entryData().getLoginResponse().getSessionID())
                        .build();

                files.get(o).setDownloadLink(uri.toString());
            }
            intent.putExtra("ARGS_FILE_ID", fileSystemItem.getId());
            FILES.clear();
            FILES.addAll(files);
            // Hiding the progress and starting the activity are posted to the main looper only
            // after FILES is filled, so the target activity starts with the list ready.
            Handler mainHandler = new Handler(fragmentContext.getMainLooper());
            mainHandler.post(() -> {
                App.get().hideProgress(App.SCREEN_MAIN);
                fragmentContext.startActivity(intent);
            });

        }).start();
    }

    @Subscribe
    public void onEvent(EventShowPicker eventShowPicker){
        switch (eventShowPicker.getType()){
            case EventShowPicker.PICK_FILE: pickFile();
                break;
            case EventShowPicker.PICK_PHOTO: pickPhoto();
                break;
            case EventShowPicker.PICK_CAMERA: useCamera();
        }
    }

    /**
     * The chosen image returns to onActivityResult as IMAGE_GALLERY and is uploaded from that
     * result intent.
     */
    private void pickPhoto(){

        Intent galleryIntent;
        galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"
        );
        startActivityForResult(
                Intent.createChooser(galleryIntent, getString(R.string.pleaseselect_image)), FragmentFileSystemListing.IMAGE_GALLERY
        );
    }

    /**
     * Opens the document picker for any type, with several selections allowed. Results return as
     * ALL_FILES_TYPES, where multiple picks arrive in the clip data.
     */
    private void pickFile() {
        Intent intent;
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setDataAndType(Uri.parse(android.os.Environment.getExternalStorageDirectory().getPath()), "*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.pleaseselect_file)), FragmentFileSystemListing.ALL_FILES_TYPES
        );

    }

    /**
     * Below Build.VERSION_CODES.M, permissions are granted at install, so the camera opens
     * directly. Otherwise Dexter checks CAMERA and answers through onPermissionGranted,
     * onPermissionDenied or onPermissionRationaleShouldBeShown.
     */
    public void useCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openCamera();
            return;
        }

        initializeDexterFactory();

        mDexterPermissionFactory.check();
    }


    /**
     * Each launch gets a new timestamped target file. The camera writes to it, and the
     * IMAGE_CAMERA branch of onActivityResult uploads that same file.
     */
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        prepareCameraStorage();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForCameraIntent());
        startActivityForResult(intent, IMAGE_CAMERA);
    }

    /**
     * From Build.VERSION_CODES.N, handing a file URI to another app throws
     * FileUriExposedException, so a content URI from the androidx FileProvider is used instead.
     * Its authority, the package name plus ".provider", must match the provider declared for the
     * app.
     */
    public Uri getUriForCameraIntent() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? androidx.core.content.FileProvider.getUriForFile(fragmentContext, fragmentContext.getPackageName() + ".provider", output)
                : Uri.fromFile(output);
    }

    /**
     * Photos go to an odrive folder inside the app's external DCIM files directory, named by
     * Helper's timestamp with a .jpeg suffix. This needs an attached context.
     */
    private void prepareCameraStorage() {
        java.io.File path = new java.io.File(getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM), "odrive");
        if(!path.exists()){
            path.mkdirs();
        }
        output = new java.io.File(path, Helper.getDateTimeForCameraImageFile() + ".jpeg");
    }

    /**
     * Built once and reused; errors reported by Dexter go to an empty listener.
     */
    private void initializeDexterFactory() {
        if (mDexterPermissionFactory == null) {
            mDexterPermissionFactory = Dexter
                    .withActivity(getActivity())
                    .withPermission(Manifest.permission.CAMERA)
                    .withListener(this)
                    .withErrorListener(new PermissionRequestErrorListener() {
                        @Override
                        public void onError(DexterError error) {

                        }
                    });
        }
    }

    /**
     * Only RESULT_OK results are handled, so cancelled pickers and a cancelled camera lead to no
     * upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IMAGE_GALLERY: {

                    // imageUri keeps the picked image's URI, while the whole result intent is what
                    // goes to the upload.
                    imageUri = data.getData();
                    uploadFile(data);
                    break;
                }
                case IMAGE_CAMERA: {

                    // The camera is given its target through EXTRA_OUTPUT, so a new intent is
                    // built around that file's URI for the upload. This relies on output still
                    // pointing at the file the camera wrote, which the saved state keeps across
                    // recreation.
                    Intent uploadIntent = new Intent();
                    uploadIntent.setData(Uri.fromFile(output));
                    uploadFile(uploadIntent);
                    break;
                }
                case ALL_FILES_TYPES:
                    // Several picks arrive as ClipData, and each gets a persistable read grant so
                    // it stays readable across restarts. A single pick arrives in getData and gets
                    // no such grant here.
                    if (data.getClipData() != null){
                        if(getContext() != null && getContext().getContentResolver() != null) {
                            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                                getContext().getContentResolver().takePersistableUriPermission(data.getClipData().getItemAt(i).getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                    }
                    uploadFile(data);
                    break;
                // directory picker result
                case FileHelper.OPEN_DIRECTORY_REQUEST_CODE:
                    // FileHelper handles the directory result first; then a persistable read grant
                    // keeps the tree URI readable across restarts.
                    fileHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
                    ContentResolver contentResolver = fragmentContext.getContentResolver();
                    contentResolver.takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    for (int i = 0; i < contentResolver.getPersistedUriPermissions().size(); i++) {
                        DocumentFile documentFile = DocumentFile.fromTreeUri(
                                fragmentContext.getApplicationContext(),
                                contentResolver.getPersistedUriPermissions().get(i).getUri());
                    }
                    break;
                // default directory picker result
                case FileHelper.SELECT_DEFAULT_DIRECTORY:
                    // The default directory result is passed to FileHelper together with the
                    // fragment context.
                    fileHelper.onActivityResult(fragmentContext, requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * The upload itself runs elsewhere. The event carries this folder's id and the picker intent,
     * and it is flagged as a new upload cycle.
     */
    private void uploadFile(Intent data) {
        EventStartFileUpload eventStartFileUpload = new EventStartFileUpload();
        eventStartFileUpload.setFolderId(mFolderId);
        eventStartFileUpload.setData(data);
        eventStartFileUpload.setNewUploadCycle(true);
        App.get().bus().post(eventStartFileUpload);
    }


    /**
     * Folders and files use separate endpoints and separate call fields. On success, either kind
     * shows a snackbar and reloads from offset 0. A non-401 error opens a dialog with the parsed
     * body, and a network failure shows a toast.
     */
    private void renameFileSystemItem(final FileSystemItem fileSystemItem, String newName) {
        App.get().showProgress(App.SCREEN_MAIN);

        if (fileSystemItem.isFolder()) {
            mFolderRenameRequest = ProxyService.renameFolder(FolderRenameRequest.newBuilder()
                    .withFolderId(fileSystemItem.getId())
                    .withFolderName(newName)
                    .withSessionId(App.get().entryData().getLoginResponse().getSessionID())
                    .build());
            mFolderRenameRequest.enqueue(new Callback<FolderRenameResponse>() {
                @Override
                public void onResponse(Call<FolderRenameResponse> call, Response<FolderRenameResponse> response) {
                    App.get().hideProgress(App.SCREEN_MAIN);

                    if (!call.isCanceled() && (mFolderRenameRequest == null || !mFolderRenameRequest.isCanceled())) {
                        if (response.isSuccessful()) {
                            showDynamicSnackbar("Folder renamed");
                            fetchFolderListing(0);
                        } else if (response.code() != 401) {
                            showErrorDialog(ErrorUtils.parseError(response.errorBody()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<FolderRenameResponse> call, Throwable t) {
                    App.get().hideProgress(App.SCREEN_MAIN);

                    if (!call.isCanceled() && (mFolderRenameRequest == null || !mFolderRenameRequest.isCanceled())) {
                        Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            mFileRenameRequest = ProxyService.renameFile(FileRenameRequest.newBuilder()
                    .withFileId(fileSystemItem.getId())
                    .withNewFileName(newName)
                    .withSessionId(App.get().entryData().getLoginResponse().getSessionID())
                    .build());
            mFileRenameRequest.enqueue(new Callback<FileRenameResponse>() {
                @Override
                public void onResponse(Call<FileRenameResponse> call, Response<FileRenameResponse> response) {
                    App.get().hideProgress(App.SCREEN_MAIN);

                    if (!call.isCanceled() && (mFileRenameRequest == null || !mFileRenameRequest.isCanceled())) {
                        if (response.isSuccessful()) {
                            showDynamicSnackbar("File renamed");
                            fetchFolderListing(0);
                        } else if (response.code() != 401) {
                            showErrorDialog(ErrorUtils.parseError(response.errorBody()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<FileRenameResponse> call, Throwable t) {
                    App.get().hideProgress(App.SCREEN_MAIN);

                    if (!call.isCanceled() && (mFileRenameRequest == null || !mFileRenameRequest.isCanceled())) {
                        Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Reply handling matches renameFileSystemItem, with folders and files each on their own trash
     * call.
     */
    private void trashFileSystemItem(final FileSystemItem fileSystemItem) {
        App.get().showProgress(App.SCREEN_MAIN);

        if (fileSystemItem.isFolder()) {
            mTrashFolderRequest = ProxyService.trashFolder(TrashFolderRequest.newBuilder()
                    .withSessionId(App.get().entryData().getLoginResponse().getSessionID())
                    .withFolderId(fileSystemItem.getId())
                    .build());
            mTrashFolderRequest.enqueue(new Callback<TrashFolderResponse>() {
                @Override
                public void onResponse(Call<TrashFolderResponse> call, Response<TrashFolderResponse> response) {
                    App.get().hideProgress(App.SCREEN_MAIN);

                    if (!call.isCanceled() && (mTrashFolderRequest == null || !mTrashFolderRequest.isCanceled())) {
                        if (response.isSuccessful()) {
                            showDynamicSnackbar("Folder moved to trash");
                            fetchFolderListing(0);
                        } else if (response.code() != 401) {
                            showErrorDialog(ErrorUtils.parseError(response.errorBody()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<TrashFolderResponse> call, Throwable t) {
                    App.get().hideProgress(App.SCREEN_MAIN);

                    if (!call.isCanceled() && (mTrashFolderRequest == null || !mTrashFolderRequest.isCanceled())) {
                        Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            mTrashFileRequest = ProxyService.trashFile(TrashFileRequest.newBuilder()
                    .withSessionId(App.get().entryData().getLoginResponse().getSessionID())
                    .withFileId(fileSystemItem.getId())
                    .build());
            mTrashFileRequest.enqueue(new Callback<TrashFileResponse>() {
                @Override
                public void onResponse(Call<TrashFileResponse> call, Response<TrashFileResponse> response) {
                    App.get().hideProgress(App.SCREEN_MAIN);

                    if (!call.isCanceled() && (mTrashFileRequest == null || !mTrashFileRequest.isCanceled())) {
                        if (response.isSuccessful()) {
                            showDynamicSnackbar("File moved to trash");
                            fetchFolderListing(0);
                        } else if (response.code() != 401) {
                            showErrorDialog(ErrorUtils.parseError(response.errorBody()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<TrashFileResponse> call, Throwable t) {
                    App.get().hideProgress(App.SCREEN_MAIN);

                    if (!call.isCanceled() && (mTrashFileRequest == null || !mTrashFileRequest.isCanceled())) {
                        Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Sends the item's link as plain text, with its name as the subject, through the system
     * chooser.
     */
    private void shareFileUrl(FileSystemItem fileSystemItem) {
        String shareBody = fileSystemItem.getLink();
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, fileSystemItem.getText());
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
    }

    /**
     * Shown when the item's access value is 0; sharing goes ahead only through the positive
     * button.
     */
    private void showAccessWarningDialog(final FileSystemItem fileSystemItem) {
        final MaterialDialog.Builder warningDialogBuilder = new MaterialDialog.Builder(fragmentContext)
                .title(getString(R.string.warning))
                .content(getString(R.string.access_warning_message))
                .contentColorRes(R.color.textPrimary)
                .positiveText(getString(R.string.share_anyway))
                .negativeText(getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        shareFileUrl(fileSystemItem);
                    }
                });

        warningDialogBuilder.build().show();
    }

    /**
     * The cast holds only when the listing keeps its files in an ArrayList, and it also needs a
     * loaded page.
     */
    private ArrayList<File> getFilesFromResponse() {
        return (ArrayList<File>) mFolderListingResponse.getFiles();
    }

    /**
     * The input is prefilled with the name minus its extension and refuses empty text. The typed
     * text is read from the edit field when the positive button is pressed, not from the input
     * callback.
     */
    private void showRenameDialog(final FileSystemItem fileSystemItem) {
        final MaterialDialog.Builder renameDialogBuilder = new MaterialDialog.Builder(fragmentContext)
                .title(R.string.rename)
                .contentColorRes(R.color.textPrimary)
                .positiveText(R.string.rename)
                .negativeText(R.string.cancel)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(getRenameInputTextHint(fileSystemItem.isFolder()), FileProvider.trimExtension(fileSystemItem.getText()), false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String newName = buildFileName(dialog.getInputEditText().getEditableText().toString(), fileSystemItem);
                        renameFileSystemItem(fileSystemItem, newName);
                        dialog.dismiss();
                    }
                });

        renameDialogBuilder.build().show();
    }

    private void showTrashDialog(final FileSystemItem fileSystemItem) {
        final MaterialDialog.Builder trashDialogBuilder = new MaterialDialog.Builder(fragmentContext)
                .title(R.string.move_to_trash)
                .content(R.string.trash_item_warning)
                .contentColorRes(R.color.textPrimary)
                .positiveText(R.string.trash)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        trashFileSystemItem(fileSystemItem);
                        dialog.dismiss();
                    }
                });

        trashDialogBuilder.build().show();
    }

    /**
     * Files get their extension back, so typing "report" for a pdf gives "report.pdf"; folder
     * names pass through unchanged.
     */
    private String buildFileName(String inputRenameString, FileSystemItem fileSystemItem) {
        return fileSystemItem.isFolder() ? inputRenameString : inputRenameString + "." + fileSystemItem.getExtension();
    }



    private void showErrorDialog(String error) {
        new MaterialDialog.Builder(fragmentContext).title("Error")
                .content(error)
                .contentColorRes(R.color.textPrimary)
                .positiveText(R.string.ok)
                .show();
    }

    private MaterialDialog.SingleButtonCallback getUploadCancelListener() {
        return null;
    }

    private String getRenameInputTextHint(boolean isFolder) {
        return findString(isFolder ? R.string.rename_folder : R.string.rename_file);
    }

    @Subscribe
    public void onEvent(EventMainCreateNewFolder eventMainCreateNewFolder) {
        showCreateFolderDialog();
    }

    /**
     * As in the rename dialog, empty names are refused and the text is read when the positive
     * button is pressed.
     */
    private void showCreateFolderDialog() {
        final MaterialDialog.Builder createFolderDialogBuilder = new MaterialDialog.Builder(fragmentContext)
                .title(R.string.create_new_folder)
                .contentColorRes(R.color.textPrimary)
                .positiveText(R.string.create)
                .negativeText(R.string.cancel)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("New folder name", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String folderName = dialog.getInputEditText().getEditableText().toString();
                        createNewFolder(folderName);
                        dialog.dismiss();
                    }
                });

        createFolderDialogBuilder.build().show();
    }

    /**
     * The new folder is created under the current folder, and the reply is handled the same way as
     * in renameFileSystemItem.
     */
    private void createNewFolder(final String folderName) {
        App.get().showProgress(App.SCREEN_MAIN);
        mCreateFolderRequest = ProxyService.createFolder(CreateFolderRequest.newBuilder()
                .withSessionId(App.get().entryData().getLoginResponse().getSessionID())
                .withFolderName(folderName)
                .withFolderSubParent(mFolderId)
                .build());
        mCreateFolderRequest.enqueue(new Callback<CreateFolderResponse>() {
            @Override
            public void onResponse(Call<CreateFolderResponse> call, Response<CreateFolderResponse> response) {
                App.get().hideProgress(App.SCREEN_MAIN);
                if (!call.isCanceled() && (mCreateFolderRequest == null || !mCreateFolderRequest.isCanceled())) {
                    if (response.isSuccessful()) {
                        showDynamicSnackbar("Folder created");
                        fetchFolderListing(0);
                    } else if (response.code() != 401) {
                        showErrorDialog(ErrorUtils.parseError(response.errorBody()));
                    }
                }
            }

            @Override
            public void onFailure(Call<CreateFolderResponse> call, Throwable t) {
                App.get().hideProgress(App.SCREEN_MAIN);
                if (!call.isCanceled() && (mCreateFolderRequest == null || !mCreateFolderRequest.isCanceled())) {
                    Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean isBrowse() {
        return mMode == MODE_BROWSE;
    }

    /**
     * Linear search by file id over the loaded files only. Folders are not searched, and no match
     * returns null.
     */
    private File getFileByFileSystemItemId(String id) {
        for (int i = 0; i < mFolderListingResponse.getFiles().size(); i++) {

            if (mFolderListingResponse.getFiles().get(i).getFileId().equals(id)) {
                return mFolderListingResponse.getFiles().get(i);
            }
        }

        return null;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        openCamera();
    }

    /**
     * Only a permanent denial leads anywhere, to the settings dialog; an ordinary denial does
     * nothing.
     */
    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        if (response.isPermanentlyDenied()) {
            showSettingsDialog();
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
        showPermissionRationale(permissionToken);
    }

    /**
     * Dexter waits on the token: the positive button continues the system request and the negative
     * one cancels it.
     */
    private void showPermissionRationale(final PermissionToken token) {
        new MaterialDialog.Builder(fragmentContext).title(R.string.grant_permission)
                .content(R.string.grant_camera_permission)
                .contentColorRes(R.color.textPrimary)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        token.continuePermissionRequest();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        token.cancelPermissionRequest();
                    }
                })
                .show();
    }

    private void showSettingsDialog() {
        new MaterialDialog.Builder(fragmentContext).title(R.string.open_settings)
                .content(R.string.camera_settings)
                .contentColorRes(R.color.textPrimary)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        openAppSettings();
                    }
                })
                .show();
    }

    /**
     * Opens this app's details page in system settings, where the camera permission can be granted
     * by hand.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", fragmentContext.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Subscribe
    public void onEvent(EventRefreshCurrentFolder eventRefreshCurrentFolder) {
        // Only the matching folder reloads. The stored upload reply makes the next successful page
        // show the Open snackbar.
        if (eventRefreshCurrentFolder.getFolderId().equals(mFolderId)) {
            mLastUploadedFile = eventRefreshCurrentFolder.getLastUploadedFile();
            fetchFolderListing(0);
        }
    }

     @Override
    public void onSuccess() {
        Toast.makeText(fragmentContext, "File downloaded successfully", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onFileSelected(Uri fileUri) {
        Toast.makeText(fragmentContext, "File selected " + new Gson().toJson(fileUri), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFolderSelected(Uri folderUri) {

    }

    /**
     * Resumes the open that displayPickDirectoryDialog deferred, then clears the field so the item
     * opens only once.
     */
    @Override
    public void onDefaultFolderSelected(Uri folderUri) {
        if(fileToOpenUponDirSelection != null){
            openFile(fileToOpenUponDirSelection);
            fileToOpenUponDirSelection = null;
        }
    }



    /**
     * Collects a path for each image id in MediaStore. uri.getPath() gives the content URI's path
     * part ending in the id, not a file system path. The cursor is closed after the loop.
     */
    void queryImages(){

        List<String> ImagesPaths = new ArrayList<>();


        String[] projection = { MediaStore.Images.Media._ID };
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = getActivity().getApplicationContext().getContentResolver()
                .query(images,projection, null, null, null);

        String filePath = null;

        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);

        while (cursor.moveToNext()) {
            long imageId = cursor.getLong(columnIndex);

            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);

            filePath = uri.getPath();

            ImagesPaths.add(filePath);
        }
        cursor.close();
    }


    /**
     * Removes DemoFile.jpg from the root of the app's external files directory.
     */
    void deleteExternalStoragePrivateFile() {
        java.io.File file = new java.io.File(fragmentContext.getExternalFilesDir(null), "DemoFile.jpg");
        file.delete();
    }

    /**
     * Looks for DemoFile.jpg in the Downloads subfolder of the app's external files directory,
     * which is not the folder used by deleteExternalStoragePrivateFile.
     */
    boolean hasExternalStoragePrivateFile() {
        java.io.File file = new java.io.File(fragmentContext.getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS), "DemoFile.jpg");
        return file.exists();
    }

}
