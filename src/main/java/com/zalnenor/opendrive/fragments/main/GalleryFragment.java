/*
 * Shows the files of the current listing in a swipeable pager, starting at the file whose id came
 * in the arguments. extractArguments copies the static FragmentFileSystemListing.FILES list.
 * onStart wraps each file as a FileSystemItem and looks up the current one by id. If it finds
 * none, it shows an error dialog that goes back; otherwise it builds the adapter, the page
 * listener and the starting position. Each page selection posts that file's name on the app bus as
 * the toolbar title.
 */
package com.zalnenor.opendrive.fragments.main;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.adapters.GalleryPagerAdapter;
import com.zalnenor.opendrive.events.EventGalleryToolbarTitle;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.network.pojo.folder.File;
import com.zalnenor.opendrive.pojo.FileSystemItem;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends ParentFragment implements View.OnClickListener, GalleryPagerAdapter.FullscreenCommunicator {
    /**
     * Argument keys. newInstance writes only ARGS_FILE_ID, so reading the others gives null for
     * strings and 0 for ARGS_CURRENT_FILE_INDEX.
     */
    public static final String ARGS_FOLDER_ID = "ARGS_FOLDER_ID";
    public static final String ARGS_FILENAME = "ARGS_FILENAME";
    public static final String ARGS_FILE_ID = "ARGS_FILE_ID";
    public static final String ARGS_CURRENT_FILE_INDEX = "ARGS_CURRENT_FILE_INDEX";
    private static final int UI_ANIMATION_DELAY = 300;

    @BindView(R.id.gallery_viewpager)
    ViewPager mGalleryViewPager;


    private String mFolderId;
    private String mFileName;
    private String mFileId;
    private int mCurrentFileIndex;
    /**
     * Pages and titles index into this list, and it lines up one to one with fileSystemItems.
     */
    private List<File> mFileList;

    private boolean mIsFullScreen = false;
    private GalleryPagerAdapter mGalleryPagerAdapter;

    /**
     * Stays null when no listed file has the requested id, and null makes onStart show the error
     * dialog.
     */
    private FileSystemItem currentFile;
    private List<FileSystemItem> fileSystemItems;
    private String currentFilePath;

    public GalleryFragment() {
    }

    /**
     * Only the id is stored. The file must already be in FragmentFileSystemListing.FILES, or
     * onStart shows the error dialog.
     */
    public static GalleryFragment newInstance(String fileId) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_FILE_ID, fileId);
        GalleryFragment galleryFragment = new GalleryFragment();
        galleryFragment.setArguments(bundle);
        return galleryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSystemUI();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The items are rebuilt from mFileList on every start.
        fetchFileData();

        if (currentFile == null) {
            Helper.getThemedDialogBuilder(fragmentContext)
                    .title("Error")
                    .content("File not found!")
                    .positiveText("Go back")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            getActivity().onBackPressed();
                        }
                    })
                    .build()
                    .show();
        } else {
            // The first title uses the item's text. Later page selections replace it with the File
            // name.
            App.get().bus().post(EventGalleryToolbarTitle.newBuilder().withTitle(currentFile.getText()).build());

            // The adapter takes a Glide request manager for the fragment context, the file list,
            // and this fragment as its fullscreen communicator.
            mGalleryPagerAdapter = new GalleryPagerAdapter(Glide.with(fragmentContext), mFileList, this);

            // The listener is added before setCurrentItem, so a jump to a nonzero position reaches
            // performPageSelected. The one added by an earlier start is removed first.
            mGalleryViewPager.clearOnPageChangeListeners();
            mGalleryViewPager.addOnPageChangeListener(new GalleryOnPageChangeListener());
            mGalleryViewPager.setAdapter(mGalleryPagerAdapter);
            // Keeps two pages on each side of the visible one alive.
            mGalleryViewPager.setOffscreenPageLimit(2);
            int currentFilePosition =  getCurrentFilePosition();
            // A new pager already sits on item 0, so selecting 0 does not count as a change and
            // fires no selection callback.
            mGalleryViewPager.setCurrentItem(currentFilePosition);
            // An initial call to performPageSelected method needs to be made.
            if (currentFilePosition == 0) performPageSelected(0);
        }
    }

    /**
     * The position is an index into mFileList. For example, opening the fourth file posts the name
     * at index 3.
     */
    private void performPageSelected(int position) {
        App.get().bus().post(EventGalleryToolbarTitle.newBuilder().withTitle(mFileList.get(position).getName()).build());
    }

    @Override
    public void extractArguments() {
        super.extractArguments();
        mFolderId = getArguments().getString(ARGS_FOLDER_ID);
        mFileId = getArguments().getString(ARGS_FILE_ID);
        mFileName = getArguments().getString(ARGS_FILENAME);
        // A copy, so later changes to the shared listing cannot shift the pages of an open
        // gallery.
        mFileList = new ArrayList<>(FragmentFileSystemListing.FILES);
        mCurrentFileIndex = getArguments().getInt(ARGS_CURRENT_FILE_INDEX);
    }

    /**
     * Builds the id, a dot and the extension: id "a1" with extension "jpg" gives "a1.jpg".
     */
    private String getFileName() {
        return  currentFile.getId() + "." + currentFile.getExtension();
    }

    @Override
    public String provideToolbarTitle() {
        // Returns no title, because titles arrive through EventGalleryToolbarTitle posts instead.
        return null;
    }

    @Override
    public int provideLayoutResourceId() {
        return R.layout.fragment_gallery;
    }

    private void fetchFileData() {
        // Order is kept, so index i here is the same file as index i in mFileList.
        fileSystemItems = new ArrayList<>(parseListingResponse(mFileList));
        initCurrentFile();
    }

    /**
     * Makes one FileSystemItem per File in the same order; an empty input gives an empty list.
     */
    private List<FileSystemItem> parseListingResponse(List<File> results) {
        List<FileSystemItem> fileSystemItems = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            fileSystemItems.add(new FileSystemItem(results.get(i)));
        }
        return fileSystemItems;
    }

    @Override
    public void toggle() {

    }

    @Override
    public void setScreenName() {

    }

    @Override
    public void setViewBehaviour() {
        mGalleryViewPager.setOnClickListener(this);
    }

    private void initCurrentFile() {
        // The first matching id wins and any duplicates are ignored. A null mFileId never matches,
        // which leaves currentFile null.
        for (FileSystemItem item : fileSystemItems) {
            if (item.getId().equals(mFileId)) {
                currentFile = item;
                break;
            }
        }
    }

    /**
     * Linear search by id that returns 0 when there is no match. onStart calls it only after
     * currentFile was found, so a match exists.
     */
    private int getCurrentFilePosition() {
        for (int i = 0; i < fileSystemItems.size(); i++) {
            if (fileSystemItems.get(i).getId().equals(currentFile.getId())) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Hides the action bar, then hides the status and navigation bars in immersive mode while the
     * layout keeps its full-screen extent.
     */
    private void hideSystemUI() {
        ((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().hide();
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Shows the action bar and the system bars. The layout flags stay set, so content remains laid
     * out under the bars and does not resize. It runs from onCreate and casts the host to
     * AppCompatActivity.
     */
    private void showSystemUI() {
        ((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().show();
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Forwards only selection events; scrolling and scroll-state changes are ignored.
     */
    class GalleryOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            performPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
