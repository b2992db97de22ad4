/*
 * Supplies ViewPager pages that each show one image from the file list in a zoomable PhotoView.
 * Each page first asks Glide to load the file's download link. If that load fails, the file is
 * fetched by id through ProxyService into the app cache directory, and Glide then loads that local
 * copy. Results of the fetch come back through LoadedInterface, and the second Glide load is
 * posted through a Handler. The progress view is hidden once an image is ready, the error text is
 * shown when the fetch fails, and a tap on the photo calls FullscreenCommunicator.toggle.
 */
package com.zalnenor.opendrive.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import io.getstream.photoview.PhotoView;
import com.google.gson.Gson;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.network.ErrorUtils;
import com.zalnenor.opendrive.network.ProxyService;
import com.zalnenor.opendrive.network.pojo.download.DownloadFileRequest;
import com.zalnenor.opendrive.network.pojo.folder.File;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.SLog;
import com.zalnenor.opendrive.views.ProgressLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GalleryPagerAdapter extends PagerAdapter {
    /**
     * Held by reference, not copied: the page count and every position lookup read this list at
     * call time.
     */
    private List<File> mImageFiles;
    private RequestManager mGlide;
    private FullscreenCommunicator mFullscreenCommunicator;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the adapter;
     * it runs the fallback Glide load outside the callback that started it.
     */
    private Handler mHandler;

    public GalleryPagerAdapter(RequestManager glide, List<File> images, FullscreenCommunicator communicator) {
        mGlide = glide;
        mImageFiles = images;
        mFullscreenCommunicator = communicator;
        mHandler = new Handler();
    }

    @Override
    public int getCount() {
        return mImageFiles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the root view that instantiateItem returns, so the key and the page
        // view are the same object; the cast requires the gallery_item root to be a FrameLayout.
        return view == (FrameLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout params of the XML root are not applied; the
        // view is attached to the container further down.
        View itemView = inflater.inflate(R.layout.gallery_item, null);
        PhotoView photoView = itemView.findViewById(R.id.gallery_item_photoview);
        ProgressLayout progressLayout = itemView.findViewById(R.id.gallery_item_progress);
        TextView errorTextView = itemView.findViewById(R.id.gallery_item_error);

        // The signature puts file id and version into Glide's cache key, e.g. "abc-3", so a new
        // version of the same file is not served from an older cached image; thumbnail(0.1f) shows
        // a tenth-size copy first.
        mGlide.load(mImageFiles.get(position).getDownloadLink())
                .thumbnail(0.1f)
                .transition(new DrawableTransitionOptions().crossFade())
                .signature(new ObjectKey(mImageFiles.get(position).getFileId() + "-" + mImageFiles.get(position).getVersion()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        SLog.d("jshshs", mImageFiles.get(position).getStreamingLink());
                        downloadFile(mImageFiles.get(position).getFileId(), new LoadedInterface() {
                            @Override
                            public void onLoaded(java.io.File file) {
                                // Posted rather than run directly, because on a cache hit onLoaded
                                // fires synchronously inside this failure callback; the post
                                // starts the second load after the current Glide callback has
                                // returned.
                                mHandler.post(() -> mGlide.load(file)
                                        .fitCenter()
                                        .thumbnail(0.1f)
                                        .transition(new DrawableTransitionOptions().crossFade())
                                        .signature(new ObjectKey(mImageFiles.get(position).getFileId() + "-" + mImageFiles.get(position).getVersion()))
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                // Returning false leaves a failed local load to
                                                // Glide's normal target handling; the progress view
                                                // stays visible in that case.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                // Returning false lets Glide put the local image
                                                // into the PhotoView; the listener only hides the
                                                // progress view.
                                                progressLayout.setVisibility(View.GONE);
                                                return false;
                                            }
                                        })
                                        .into(photoView));
                                SLog.d("jshshs", "glide ain't glidin'");
                            }

                            @Override
                            public void onError(String error) {
                                // A failed download ends the progress display and shows the
                                // message in place of the image.
                                progressLayout.setVisibility(View.GONE);
                                errorTextView.setText(error);
                                errorTextView.setVisibility(View.VISIBLE);
                            }
                        });

                        if (e != null) {
                            SLog.d("glideexcep", ErrorUtils.parseError(e.getCause()));
                            SLog.d("glideexcep", new Gson().toJson(model));
                            e.printStackTrace();
                        } else {
                            SLog.d("glideexcep", "Exception is null");
                        }
                        // True tells Glide the failure is handled, so it is not passed on to the
                        // PhotoView target while the fallback download runs.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressLayout.setVisibility(View.GONE);
                        return false;
                    }
                })
                .fitCenter()
                .into(photoView);

        // Every tap on the photo goes to the communicator; the adapter keeps no fullscreen state
        // of its own.
        photoView.setOnPhotoTapListener((view, x, y) -> mFullscreenCommunicator.toggle());

        // The same view is returned as the page key and later removed in destroyItem.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the root view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    private void loadImage(File file) {
    }

    private void downloadFile(String id, LoadedInterface loadedInterface) {
        // The cache file name is the bare file id, the same name writeResponseBodyToDisk writes;
        // any existing file under that id is reused without a network call, whatever the version.
        java.io.File cacheFile = new java.io.File(App.get().getCacheDir() + java.io.File.separator + id);
        if (cacheFile.exists()) {
            loadedInterface.onLoaded(cacheFile);

            return;
        }
        // The session id comes from the stored login response, so a login must have completed
        // before any fallback download.
        Call<ResponseBody> request = ProxyService.downloadFile(DownloadFileRequest.newBuilder()
                .withSessionId(App.get().entryData().getLoginResponse().getSessionID())
                .withFileId(id)
                .build());
        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A cancelled call reports nothing, so neither method of loadedInterface runs.
                if (call.isCanceled()) {
                    return;
                }
                // Retrofit delivers this callback on the main thread on Android, so writing the
                // body is moved to an AsyncTask, whose onPostExecute reports the result back on
                // the main thread.
                if (response.isSuccessful()) {
                    new AsyncTask<Object, Object, java.io.File>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected java.io.File doInBackground(Object... objects) {
                            return writeResponseBodyToDisk(response.body(), id);
                        }

                        @Override
                        protected void onPostExecute(java.io.File file) {
                            super.onPostExecute(file);
                            // writeResponseBodyToDisk returns null on any I/O failure, and that is
                            // reported here as the generic unknown error.
                            if (file == null) {
                                loadedInterface.onError(App.get().getString(R.string.error_unknown));
                                return;
                            }
                            loadedInterface.onLoaded(file);
                            SLog.d("dwnrq", "request nulled!");
                        }
                    }.execute();
                } else {
                    // A non-2xx response is reported with the message parsed from its error body,
                    // and nothing is written to the cache.
                    loadedInterface.onError(ErrorUtils.parseError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                // Network failures such as a lost connection reach the caller through the same
                // onError path as HTTP errors.
                loadedInterface.onError(ErrorUtils.parseError(t));
            }
        });
    }

    /**
     * Streams the body in 4096-byte chunks into the cache file named by id, overwriting any
     * previous file. Returns the file, or null on any I/O failure, after which no partly written
     * file is left to be taken for a cache hit.
     */
    private java.io.File writeResponseBodyToDisk(ResponseBody body, String id) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        java.io.File cacheDirectory = App.get().getCacheDir();
        java.io.File cacheFile = new java.io.File(cacheDirectory + java.io.File.separator + id);
        SLog.d("ekjfjdfhjh", cacheFile.getAbsolutePath());

        // Any I/O failure, including while closing the streams, yields null
        try {
            try {
                // The loop copies whatever each read returns until read gives -1 at end of stream;
                // a 10000-byte body, for example, is written as 4096, 4096 and 1808 bytes.
                byte[] fileReader = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(cacheFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();

                // The finally block still closes both streams before this value reaches the
                // caller.
                return cacheFile;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            cacheFile.delete();
            return null;
        }
    }

    /**
     * Result of downloadFile. onLoaded receives the file writeResponseBodyToDisk wrote; a failed
     * write goes to onError.
     */
    interface LoadedInterface {
        void onError(String error);

        void onLoaded(java.io.File cache);
    }

    /**
     * Receives every tap on any page's photo; the implementer decides what toggle changes.
     */
    public interface FullscreenCommunicator {
        void toggle();
    }
}
