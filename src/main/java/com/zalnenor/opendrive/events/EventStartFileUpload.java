/*
 * Describes one batch of picked files to upload into a folder and keeps track of which of them are
 * finished. The caller sets the folder id, the picker's result Intent, the Context and the
 * metadata listener, then calls create(). create() turns the Intent into TrackWrapper entries, one
 * for each picked Uri, and each entry holds its FileMetaData and its own single-Uri Intent. As
 * uploads complete, markAsDone flags the entry whose Uri matches, and hasAnythingMoreToUpload
 * reports whether any entry is still pending.
 */
package com.zalnenor.opendrive.events;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;

import com.zalnenor.opendrive.util.FileMetaData;
import com.zalnenor.opendrive.util.SLog;

import java.util.ArrayList;
import java.util.List;

public class EventStartFileUpload {

    private String folderId;
    private Intent data;
    private Context context; //passing context and metadataListener
    private FileMetaData.MetadaDataListener metadataListener;
    /**
     * Stays null until create() runs.
     */
    private List<TrackWrapper> trackWrapperList;
    /**
     * Stored only for the caller; nothing in this class reads it apart from its getter.
     */
    private boolean newUploadCycle;

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setData(Intent data) {
        this.data = data;
    }

    /**
     * Call this after setData, setContext and setMetadataListener, because generating the list
     * reads those fields. Until it runs the list is null, and print, markAsDone,
     * hasAnythingMoreToUpload and filesCount would throw NullPointerException. Calling it again
     * replaces the list and resets every done flag.
     */
    public void create() {
        this.trackWrapperList = generateMetadaDataList();
    }

    public void print() {
        for (TrackWrapper tw : trackWrapperList) {
            // The exception is caught inside the loop, so an entry that cannot be read logs
            // "Unknown" and the loop goes on to the rest.
            try {
                SLog.d("multichoice_upl",
                        tw.getFileMetaData().getUri() + " <\u2014\u2014\u2014\u2014 " + tw.isDone());
            } catch (Exception e) {
                SLog.d("multichoice_upl", "Unknown");
                e.printStackTrace();
            }
        }
    }

    public String getFolderId() {
        return folderId;
    }

    public Intent getData() {
        return data;
    }

    private List<TrackWrapper> generateMetadaDataList() {
        SLog.d("multichoice_upl", "generateMetadaDataList");
        List<TrackWrapper> trackWrapperList = new ArrayList<>();
        // A null Intent gives an empty list, so filesCount returns 0 and hasAnythingMoreToUpload
        // returns false.
        if (data != null) {
            // A non-null getData() means the picker returned a single Uri, so the original Intent
            // is used as it is, both for metadata and as the entry's Intent.
            if (data.getData() != null) {
                SLog.d("multichoice_upl", "it's single choice mode");
                trackWrapperList.add(
                        new TrackWrapper(
                                FileMetaData.generateFileMetadata(
                                        data,
                                        context,
                                        metadataListener
                                )
                        ).setIntent(data)
                );
            } else {
                // Otherwise the Uris come from ClipData. Each item gets a fresh Intent holding
                // only its Uri, so every entry looks like a single pick; for example, three picked
                // files give three entries, each with done set to false.
                SLog.d("multichoice_upl", "it's multi choice mode");
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    ClipData.Item item = data.getClipData().getItemAt(i);
                    trackWrapperList.add(
                            new TrackWrapper(
                                    FileMetaData.generateFileMetadata(
                                            new Intent().setData(item.getUri()),
                                            context,
                                            metadataListener
                                    )
                            ).setIntent(new Intent().setData(item.getUri()))
                    );
                }
            }
        }
        return trackWrapperList;
    }

    public List<TrackWrapper> getTrackWrapperList() {
        return trackWrapperList;
    }

    /**
     * The Intent's data Uri must equal the stored metadata Uri; an Intent that matches no entry
     * leaves every flag unchanged.
     */
    public void markAsDone(Intent intent) {
        SLog.d("multichoice_upl", "markAsDone: " + intent.getData());
        for (int i = 0; i < trackWrapperList.size(); i++) {
            if (trackWrapperList.get(i).getFileMetaData().getUri().equals(intent.getData())) {
                trackWrapperList.get(i).setDone(true);
                SLog.d("multichoice_upl", "marked as done! \u2014> " + intent.getData());
                // Stops at the first match, so if the same Uri was picked twice, each call marks
                // only the earliest entry that matches.
                break;
            }
        }
    }

    /**
     * Returns true as soon as it finds an entry that is not done; an empty list returns false.
     */
    public boolean hasAnythingMoreToUpload() {
        for (int i = 0; i < trackWrapperList.size(); i++) {
            if (!trackWrapperList.get(i).isDone()) {
                return true;
            }
        }
        return false;
    }

    public int filesCount() {
        return trackWrapperList.size();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMetadataListener(FileMetaData.MetadaDataListener metadataListener) {
        this.metadataListener = metadataListener;
    }

    public boolean isNewUploadCycle() {
        return newUploadCycle;
    }

    public void setNewUploadCycle(boolean newUploadCycle) {
        this.newUploadCycle = newUploadCycle;
    }

    /**
     * A non-static inner class, so each TrackWrapper belongs to its enclosing
     * EventStartFileUpload. It pairs one file's metadata with its done flag and the Intent used
     * for that file.
     */
    public class TrackWrapper {
        private FileMetaData mFileMetaData;
        private boolean done;
        private Intent mIntent;

        /**
         * Starts with done set to false; the Intent is attached afterwards through setIntent,
         * which returns this so it can be chained.
         */
        public TrackWrapper(FileMetaData mFileMetaData) {
            this.mFileMetaData = mFileMetaData;
            this.done = false;
        }

        public FileMetaData getFileMetaData() {
            return mFileMetaData;
        }

        public void setFileMetaData(FileMetaData mFileMetaData) {
            this.mFileMetaData = mFileMetaData;
        }

        public boolean isDone() {
            return done;
        }

        public void setDone(boolean done) {
            this.done = done;
        }

        public TrackWrapper setIntent(Intent intent) {
            this.mIntent = intent;
            return this;
        }

        public Intent getIntent() {
            return mIntent;
        }
    }
}
