/*
 * Shows one remote file on the preview screen. setupData builds the dialogs and helpers, reads the
 * file and a flag from the arguments, and then calls load. load posts the toolbar title and picks
 * a path by file type. Types with no preview get a thumbnail panel, and tapping it leads to the
 * same open-or-download path. Other types are looked up in the latest default subdirectory and are
 * either shown at once or downloaded there first. A download is a Retrofit call whose body is
 * written off the UI thread and then passed to displayContentFromUri, which shows text inline,
 * shows PDFs in the viewer, and hands anything else to fileHelper.openContent.
 */
package com.zalnenor.opendrive.fragments.main;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.google.android.material.snackbar.Snackbar;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.events.EventDownloadProgress;
import com.zalnenor.opendrive.events.EventPreviewToolbarTitle;
import com.zalnenor.opendrive.fragments.ParentFragment;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.download.DownloadFileRequest;
import com.zalnenor.opendrive.network.pojo.folder.File;
import com.zalnenor.opendrive.pojo.FileSystemItem;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.CustomEventUtil;
import com.zalnenor.opendrive.util.FileTypeUtil;
import com.zalnenor.opendrive.util.Helper;
import com.zalnenor.opendrive.util.SLog;
import com.zalnenor.opendrive.util.files.FileHelper;
import com.zalnenor.opendrive.util.files.FileProvider;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviewFragment extends ParentFragment implements View.OnClickListener, OnPageChangeListener, OnLoadCompleteListener {

    /**
     * View identifiers given to showView; they are only compared for equality, so the values just
     * need to be distinct.
     */
    private static final int VIEW_THUMBNAIL = 1;
    private static final int VIEW_PDF = 2;
    private static final int VIEW_TXT = 4;
    /**
     * Bundle keys written by newInstance and read back in extractArguments.
     */
    public static final String ARGS_FILE = "ARGS_FILE";

    @BindView(R.id.fragment_preview_root)
    RelativeLayout mRoot;

    @BindView(R.id.preview_nopreview)
    LinearLayout mViewThumbnail;

    @BindView(R.id.pdfView)
    PDFView mViewPdf;

    @BindView(R.id.nopreview_text)
    TextView mNoPreviewTextView;

    @BindView(R.id.nopreview_imageview)
    ImageView mNoPreviewImageView;

    @BindView(R.id.txtFileView)
    TextView mTxtFileView;

    @BindView(R.id.txtFileScrollView)
    ScrollView mTxtFileScrollView;

    /**
     * Last display mode set by load, displayContentFromUri or showView; here it is only written
     * and logged, while the visible containers are switched by showView.
     */
    private int mCurrentView;

    private File mFile;
    /**
     * mInfoDialog is an indeterminate spinner used while a text file is read; mProgressDialog
     * shows download progress from 0 to 100 and has the cancel button. Both are built in
     * initializeDialog before load runs.
     */
    private MaterialDialog mInfoDialog;
    private MaterialDialog mProgressDialog;

    private String currentFilePath;

    private FileProvider fileProvider;
    private FileHelper fileHelper;

    /**
     * The running download; set in downloadFile and set back to null on completion, failure or
     * cancel, so the callbacks can tell a cancelled call from a live one.
     */
    private Call<ResponseBody> mDownloadRequest;

    private FileTypeUtil mFileTypeUtil;



    /**
     * When anotherDownloadInProgress is true and the file is not yet on disk, the fragment shows
     * the progress dialog and waits for progress events instead of starting its own download.
     */
    public static PreviewFragment newInstance(File file, boolean anotherDownloadInProgress) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGS_FILE, file);
        bundle.putBoolean(ARGS_ANOTHER_DOWNLOAD_IN_PROGRESS, anotherDownloadInProgress);
        PreviewFragment previewFragment = new PreviewFragment();
        previewFragment.setArguments(bundle);
        return previewFragment;
    }

    /**
     * Starts false, is taken from the arguments, and is reset to false by onEvent once the other
     * download reports 100.
     */
    private boolean anotherDownloadInProgress = false;

    public static final String ARGS_ANOTHER_DOWNLOAD_IN_PROGRESS = "ARGS_ANOTHER_DOWNLOAD_IN_PROGRESS";



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void extractArguments() {
        super.extractArguments();
        // mFile must be present: load and the download paths use it with no null checks.
        mFile = getArguments().getParcelable(ARGS_FILE);
        anotherDownloadInProgress = getArguments().getBoolean(ARGS_ANOTHER_DOWNLOAD_IN_PROGRESS, false);
    }

    private void load() {

        // Shows the screen progress indicator, which the thumbnail, display and download paths
        // hide again.
        App.get().showProgress(App.SCREEN_PREVIEW);

        // The type is decided from a name built from the file id and extension, not from the
        // display name: id abc with extension pdf gives abc.pdf.
        String fileName = getFileName();

        App.get().bus().post(EventPreviewToolbarTitle.newBuilder().withTitle(mFile.getName()).build());

        //UKOLIKO NE POSTOJI PREVIEW ZA TIP PRIKAZI THUMBNAIL
        if(FileProvider.getFileType(fileName).equals("None")) {
            mCurrentView = VIEW_THUMBNAIL;
            showThumbnail(mFile);
        } else {
            openOrDownloadFile(fileName);
        }
    }

    private void openOrDownloadFile(String fileName) {
        String mimeType = FileTypeUtil.getInstance().getMimeType(fileName);
        DocumentFile directory = fileHelper.getLatestDefaultSubdirectory();
        // Looks for an existing copy by display name, MIME type and the size parsed as a long from
        // mFile.getSize(), which throws NumberFormatException if that string is not a whole
        // number.
        Uri uri = fileHelper.findFileInDirectory(mFile.getName(), mimeType, Long.parseLong(mFile.getSize()), directory);
        DocumentFile documentFile = DocumentFile.fromSingleUri(fragmentContext, uri);
        // A zero-length match counts as an unfinished copy: it is deleted and the file is fetched
        // again.
        if(documentFile.length() == 0) {
            documentFile.delete();
            uri = null;
        }
        if(uri != null) {
            displayContentFromUri(fileName, uri);
        } else {
            // While another download runs, nothing starts here; the progress dialog waits, and
            // onEvent repeats the lookup once progress reaches 100.
            if (!anotherDownloadInProgress) {
                DocumentFile file = directory.createFile(mimeType, mFile.getName());
                downloadFile(mFile.getFileId(), mFile.getName(), mFile.getSize(), file.getUri());
            } else {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Every branch hides the screen progress. Only the text branch dismisses the dialogs itself;
     * the download and onEvent callers dismiss mProgressDialog before calling.
     */
    private void displayContentFromUri(String fileName, Uri uri) {
        switch (FileProvider.getFileType(fileName)) {
            case "Text":
                DocumentFile documentFile = DocumentFile.fromSingleUri(fragmentContext, uri);
                long size = documentFile != null ? documentFile.length() : Long.MAX_VALUE;
                // Text under 500000 bytes is read into the in-page view. A size that cannot be
                // read counts as Long.MAX_VALUE, so the file goes to an external app. For example,
                // a 600000-byte log opens externally, and mCurrentView becomes thumbnail without
                // the visible view changing.
                if(size < 500000) {
                    mCurrentView = VIEW_TXT;
                    mInfoDialog.dismiss();
                    mProgressDialog.dismiss();
                    showTxtFile(uri);
                    App.get().hideProgress(App.SCREEN_PREVIEW);
                } else {
                    mCurrentView = VIEW_THUMBNAIL;
                    mInfoDialog.dismiss();
                    mProgressDialog.dismiss();
                    fileHelper.openContent(requireActivity(), uri);
                    App.get().hideProgress(App.SCREEN_PREVIEW);
                }
                break;
            case "PDF":
                mCurrentView = VIEW_PDF;
                loadPdfFromUri(uri);
                App.get().hideProgress(App.SCREEN_PREVIEW);
                break;
            // Any other previewable type is opened by fileHelper.openContent with the activity.
            default:
                fileHelper.openContent(requireActivity(), uri);
                App.get().hideProgress(App.SCREEN_PREVIEW);
                break;

        }
    }

    /**
     * Does nothing once the fragment is detached. The dismiss action has an empty handler, so
     * clicking it only closes the bar.
     */
    private void showSnackbar(String message) {
        if(getActivity() != null) {
            Snackbar snackBar = Snackbar.make(mRoot, message, Snackbar.LENGTH_LONG);
            snackBar.setAction(R.string.dismiss, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            snackBar.show();
        }
    }

    private void dismissAllDialogs() {
        mProgressDialog.dismiss();
        mInfoDialog.dismiss();
    }

    private String getFileName() {
        return mFile.getFileId() + "." + mFile.getExtension();
    }

    /**
     * Fills the no-preview panel with the file name in bold inside the no_preview format string
     * and an icon chosen by extension, then makes the panel the visible view.
     */
    private void showThumbnail(File file) {
        App.get().hideProgress(App.SCREEN_PREVIEW);
        mNoPreviewTextView.setText(Html.fromHtml(String.format(findString(R.string.no_preview), Helper.surroundWithBoldTags(file.getName()))));
        mNoPreviewImageView.setImageResource(mFileTypeUtil.getThumbnailResourceId(file.getExtension()));
        showView(VIEW_THUMBNAIL);
    }

    /**
     * Wraps each listing entry in a FileSystemItem and keeps their order; an empty list gives an
     * empty list.
     */
    private List<FileSystemItem> parseListingResponse(List<File> responseList) {
        List<FileSystemItem> fileSystemItems = new ArrayList<>();

        for (int n = 0; n < responseList.size(); n++) {
            fileSystemItems.add(new FileSystemItem(responseList.get(n)));
        }

        return fileSystemItems;
    }

    /**
     * Reads the whole document as text on a background thread, adding a newline after every line,
     * and puts it into the scrolling text view when done.
     */
    private void showTxtFile(final Uri uri) {

        new AsyncTask<Void, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mInfoDialog.setContent("Loading...");
                mInfoDialog.show();
            }

            @Override
            protected String doInBackground(Void... voids) {
                StringBuilder returnString = new StringBuilder();
                ParcelFileDescriptor input = null;
                try {
                    // An IOException is swallowed, so the view shows whatever was read before it,
                    // which may be nothing.
                    input = fragmentContext.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
                    BufferedReader reader = new BufferedReader(
                            new FileReader(input.getFileDescriptor()));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        returnString.append(line).append('\n');
                    }
                    reader.close();
                } catch (IOException e) {
                } finally {
                    // The reader does not own the descriptor, so it is closed here.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                        }
                    }
                }
                return returnString.toString();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                mInfoDialog.dismiss();
                showView(VIEW_TXT);
                mTxtFileView.setText(s);
            }
        }.execute();

    }

    private void loadPdf() {
        showView(VIEW_PDF);
        mViewPdf.fromFile(new java.io.File(currentFilePath))
                .defaultPage(0)
                .scrollHandle(new DefaultScrollHandle(getActivity()))
                .enableAnnotationRendering(true)
                .onPageChange(this)
                .onLoad(this)
                .load();
    }

    /**
     * Makes the PDF view visible before loading from page 0 with a scroll handle and annotation
     * rendering; page changes and load completion call back into this fragment.
     */
    private void loadPdfFromUri(Uri uri) {
        showView(VIEW_PDF);
        mViewPdf.fromUri(uri)
                .defaultPage(0)
                .scrollHandle(new DefaultScrollHandle(getActivity()))
                .enableAnnotationRendering(true)
                .onPageChange(this)
                .onLoad(this)
                .load();
    }

    /**
     * Neither dialog closes on back press or on an outside touch; only the negative button of
     * mProgressDialog stops a download.
     */
    private void initializeDialog() {
        mInfoDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.downloading)
                .contentColorRes(R.color.textPrimary)
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();

        mProgressDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.downloading)
                .contentColorRes(R.color.textPrimary)
                .progress(false, 100)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Cancelling sends the Retrofit callback into its cancelled branch, which
                        // deletes the partial destination file.
                        cancelCurrentDownloadRequest();
                        dialog.dismiss();
                    }
                })
                .build();
    }

    /**
     * The field is cleared after cancel, so a repeated call does nothing.
     */
    private void cancelCurrentDownloadRequest() {
        if (mDownloadRequest != null) {
            mDownloadRequest.cancel();
            mDownloadRequest = null;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

    /**
     * Click handler for the no-preview panel: it puts the id-based name into the info dialog and
     * runs the same lookup-or-download as load.
     */
    @OnClick(R.id.preview_nopreview)
    public void openExternalNoPreview() {
        String fileName = getFileName();
        mInfoDialog.setContent(fileName);
        openOrDownloadFile(fileName);
    }

    /**
     * Exactly one of the three containers becomes visible; an unknown id still updates
     * mCurrentView but leaves visibility unchanged.
     */
    private void showView(int view) {

        mCurrentView = view;

        switch (view) {
            case VIEW_THUMBNAIL: {
                mViewPdf.setVisibility(View.GONE);
                mViewThumbnail.setVisibility(View.VISIBLE);
                mTxtFileScrollView.setVisibility(View.GONE);
                break;
            }
            case VIEW_PDF: {
                mViewPdf.setVisibility(View.VISIBLE);
                mViewThumbnail.setVisibility(View.GONE);
                mTxtFileScrollView.setVisibility(View.GONE);
                break;
            }
            case VIEW_TXT: {
                mViewPdf.setVisibility(View.GONE);
                mViewThumbnail.setVisibility(View.GONE);
                mTxtFileScrollView.setVisibility(View.VISIBLE);
                break;
            }
        }

    }


    @Override
    public void setupData(Bundle savedInstanceState) {
        super.setupData(savedInstanceState);
        fileHelper = FileHelper.with(fragmentContext.getApplicationContext());

        SLog.d("PRVW", "Pdf view : " + (mViewPdf != null ? "not null" : "null"));
        SLog.d("PRVW", "Thm view : " + (mViewThumbnail != null ? "not null" : "null"));
        SLog.d("PRVW", "Txt view : " + (mTxtFileView == null ? "null" : "not null"));


        // Order matters: dialogs must exist before load() can show or dismiss them, fileHelper is
        // set above for openOrDownloadFile, and mFileTypeUtil is needed by showThumbnail.
        initializeDialog();
        extractArguments();
        SLog.d("PRVW", "Arguments extracted!");
        fileProvider = FileProvider.with(getActivity());
        mFileTypeUtil = FileTypeUtil.getInstance();
        SLog.d("PRVW", "load started!");
        load();
        SLog.d("PRVW", "load ended!");
        SLog.d("PRVW", "current view: " + mCurrentView);
    }

    /**
     * True when the current resources report landscape orientation.
     */
    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Download progress from the event bus, 0 to 100, drives mProgressDialog. When this fragment
     * was waiting on another download, reaching 100 starts a new lookup for the file.
     */
    @Subscribe
    public void onEvent(EventDownloadProgress eventDownloadProgress) {

        SLog.d("iejkdjfkdjf", eventDownloadProgress.getProgress() + "");

        mProgressDialog.setProgress(eventDownloadProgress.getProgress());
        if(anotherDownloadInProgress) {
            // Only an exact 100 counts as finished. The flag is cleared first, so later events
            // only update the bar.
            if(eventDownloadProgress.getProgress() == 100) {
                //open file from dir and check if exist if not then download
                anotherDownloadInProgress = false;
                String mimeType = FileTypeUtil.getInstance().getMimeType(getFileName());
                DocumentFile directory = fileHelper.getLatestDefaultSubdirectory();
                Uri uri = fileHelper.findFileInDirectory(mFile.getName(), mimeType, Long.parseLong(mFile.getSize()), directory);
                // If the other download left no matching copy, this fragment downloads into a
                // newly created file.
                if(uri == null) {
                    DocumentFile file = directory.createFile(mimeType, mFile.getName());
                    downloadFile(mFile.getFileId(), mFile.getName(), mFile.getSize(), file.getUri());
                } else {
                    mProgressDialog.dismiss();
                    displayContentFromUri(getFileName(), uri);
                }
            }
        } else {
            mProgressDialog.setProgress(eventDownloadProgress.getProgress());
        }

    }

    /**
     * Starts an asynchronous download with the session id from the stored login response.
     * destinationUri is the DocumentFile created for it, and fileName is the id-based name also
     * used to choose how the result is shown.
     */
    private void downloadFile(final String fileId, final String fileName, final String size, final Uri destinationUri) {
        mProgressDialog.show();

        mDownloadRequest = ProxyService.downloadFile(DownloadFileRequest.newBuilder()
                .withSessionId(App.get().entryData().getLoginResponse().getSessionID())
                .withFileId(fileId)
                .build());

        SLog.d("dwnrq", "Request initialized! " + fileId + ", " + fileName);

        mDownloadRequest.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {


                // A response is used only if neither this call nor the current request field is
                // cancelled; otherwise the half-made destination file is deleted.
                if (!call.isCanceled() && (mDownloadRequest == null || !mDownloadRequest.isCanceled())) {
                    SLog.d("streamingreqresp", "onResponse: " + response.isSuccessful());
                    if (response.isSuccessful()) {

                        // Retrofit delivers callbacks on the Android main thread, so the body is
                        // written on a separate thread to keep stream and disk I/O off it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // The user may leave the screen meanwhile, so this thread uses
                                // the application and its main looper, and the UI work posted
                                // back runs only while the fragment is still added.
                                java.io.File result = fileHelper.writeFileFromResponse(App.get(), response, fileName);

                                // The body first lands in a java.io.File and is then copied into
                                // the DocumentFile at destinationUri, which is what
                                // displayContentFromUri later opens. If either write fails, the
                                // screen is left with a back press on the UI thread.
                                if(result == null || !fileHelper.writeDataToFile(App.get(), destinationUri, result)) {
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        if (isAdded()) {
                                            getActivity().onBackPressed();
                                        }
                                    });
                                    return;
                                }

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        mProgressDialog.dismiss();
                                        App.get().hideProgress(App.SCREEN_PREVIEW);
                                        // The request is cleared before display, so a later cancel
                                        // from onDestroy does nothing.
                                        mDownloadRequest = null;
                                        displayContentFromUri(fileName, destinationUri);
                                    }
                                });
                            }
                        }).start();


                    } else {
                        // An HTTP error removes the destination file and reports the parsed error
                        // body together with the file name and size.
                        fileHelper.deleteFileAtUri(destinationUri);
                        mProgressDialog.dismiss();
                        App.get().hideProgress(App.SCREEN_PREVIEW);
                        mDownloadRequest = null;
                        CustomEventUtil.eventDownloadFailed(fileName, ErrorUtils.parseError(response.errorBody()), size, fragmentContext);
                    }
                } else {
                    fileHelper.deleteFileAtUri(destinationUri);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Same cancellation test as onResponse: a real failure shows a toast and is
                // reported, while a cancel deletes the destination and shows a snackbar.
                if (!call.isCanceled() && (mDownloadRequest == null || !mDownloadRequest.isCanceled())) {
                    mDownloadRequest = null;
                    mProgressDialog.dismiss();
                    App.get().hideProgress(App.SCREEN_PREVIEW);
                    Toast.makeText(fragmentContext, ErrorUtils.parseError(t), Toast.LENGTH_SHORT).show();
                    CustomEventUtil.eventDownloadFailed(fileName, ErrorUtils.parseError(t), size, fragmentContext);
                } else {
                    fileHelper.deleteFileAtUri(destinationUri);
                    showSnackbar("Download cancelled");
                    mDownloadRequest = null;
                    App.get().hideProgress(App.SCREEN_PREVIEW);
                }
            }
        });

    }

    /**
     * Closes both dialogs and cancels any running download; Retrofit then calls onFailure for the
     * cancelled call, which takes its cancelled branch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissAllDialogs();
        cancelCurrentDownloadRequest();
    }

    /**
     * Error dialog whose only button leaves the screen through the activity's back press.
     */
    private void showErrorDialog(String errorMessage) {
        new MaterialDialog.Builder(fragmentContext)
                .title("Error")
                .content(errorMessage)
                .contentColorRes(R.color.textPrimary)
                .positiveText("Go back")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getActivity().onBackPressed();
                    }
                })
                .show();
    }


    /**
     * Layout whose ids are bound in PreviewFragment_ViewBinding.
     */
    @Override
    public int provideLayoutResourceId() {
        return R.layout.fragment_preview;
    }

    @Override
    public void setViewBehaviour() {

    }

    /**
     * No title is given here; load posts the file name as the toolbar title on the bus instead.
     */
    @Override
    public String provideToolbarTitle() {
        return null;
    }

    @Override
    public void setScreenName() {

    }

    /**
     * PDF viewer callbacks registered in loadPdfFromUri; they take no action.
     */
    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    /**
     * Returns a label saying whether the caller runs on the main looper's thread.
     */
    private String isMainThread() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            return "It's main thread!";
        } else {
            return "NOT main thread!";
        }
    }

    /**
     * Only logs the change; the views and any download are kept as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SLog.d("PREVIEWACC", "onConfigurationChanged FRAGMENT");
    }
}
