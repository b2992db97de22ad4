/*
 * Uploads a list of file URIs into one folder as a WorkManager coroutine job, sending one file at
 * a time through ChunkedUploadManager and showing progress in a foreground notification. doWork
 * turns the input data into an EventStartFileUpload, starts the first unfinished track, then polls
 * the uploading flag until the upload callbacks clear it. After a close, a close error or an
 * upload error, continueUpload marks that track done and starts the next unfinished one, or stops
 * the run. The loop and the callbacks share the uploading flag, the event and the current manager,
 * and stopUpload is the one place that clears the flag and cancels the request.
 */
package com.zalnenor.opendrive.network

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.zalnenor.opendrive.MainActivity
import com.zalnenor.opendrive.R
import com.zalnenor.opendrive.events.EventRefreshCurrentFolder
import com.zalnenor.opendrive.events.EventStartFileUpload
import com.zalnenor.opendrive.events.EventUploadErrorMessage
import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadResponse
import com.zalnenor.opendrive.util.App
import com.zalnenor.opendrive.util.SLog
import com.zalnenor.opendrive.util.UploadTrackCallback
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Serves as the UploadTrackCallback for every ChunkedUploadManager it builds, so all per-file
 * state for one work run lives in this instance.
 */
class UploadWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams), UploadTrackCallback {

    companion object {
        const val KEY_FOLDER_ID = "KEY_FOLDER_ID"
        /**
         * The stored key string is KEY_IMAGE_URIS, so enqueuing code must use this constant rather
         * than a literal that matches its name.
         */
        const val KEY_FILE_URIS = "KEY_IMAGE_URIS"

        /**
         * Progress and error use separate ids, so a new progress notification can cancel a stale
         * error one without replacing itself.
         */
        private const val UPLOAD_NOTIFICATION_ID = 117
        private const val ERROR_UPLOAD_NOTIFICATION_ID = 118
    }

    private val notificationManager =
        applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Created anew on each doWork call and read by every callback, so callbacks must only arrive
     * after doWork has set it.
     */
    private var event: EventStartFileUpload? = null
    /**
     * Replaced for each file, so the callbacks read folderId, intent and lastUploadedFile from the
     * file currently uploading.
     */
    private var chunkedUploadManager : ChunkedUploadManager? = null
    private var uploading = true
    /**
     * Starts at -1 so that the first report, even 0, still builds a notification.
     */
    private var progress = -1
    /**
     * Allows one error notification until createForegroundInfo resets it on the next progress
     * change.
     */
    private var shown = false
    private val clipDataItems: ArrayList<ClipData.Item> = ArrayList()
    /**
     * Increased on each startUpload call, so with 3 URIs the second file is shown as 2 against
     * clipDataItems.size 3.
     */
    private var fileUploading: Int = 0
    private var fileUploadingName:String = ""

    /**
     * Returns success after a normal end, an empty input or a cancellation; any other exception
     * leaves after the finally block has run stopUpload.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            event = EventStartFileUpload()
            event!!.folderId = inputData.getString(KEY_FOLDER_ID)
            // A new cycle makes the first startUpload call create() on the event before it reads
            // the track list.
            event!!.setNewUploadCycle(true)
            event!!.setContext(applicationContext)
            // The URIs are packed like a picker result: a single URI goes in data, and several go
            // in ClipData.
            event!!.data = Intent()

            clipDataItems.clear()
            // A missing URI array is treated as empty, which logs and ends the run without
            // uploading.
            for (s in inputData.getStringArray(KEY_FILE_URIS)?: arrayOf()) {
                clipDataItems.add(ClipData.Item(Uri.parse(s)))
            }

            if (clipDataItems.isEmpty()) {
                SLog.d("Data is empty!")
            } else {
                if (clipDataItems.size == 1) {
                    event!!.data.data = clipDataItems.first().uri
                } else {
                    val clipData = ClipData(
                        "*/*",
                        arrayOf(ClipDescription.MIMETYPE_TEXT_INTENT),
                        clipDataItems.first()
                    ).apply {
                        // Index 0 is skipped because the constructor already holds the first item;
                        // adding it again would upload that file twice.
                        clipDataItems.forEachIndexed { index, clipDataItem -> if (index != 0) this.addItem(clipDataItem) }
                    }

                    event!!.data.clipData = clipData
                }
                // startUpload starts only the first file, and loop then suspends until the
                // callbacks clear the flag.
                startUpload()
                loop()
            }
        } catch (cancellation: CancellationException) {
            SLog.d("Work cancelled!")
        } finally {
            SLog.d("Clean up!")
            // Runs on every exit path, so a cancelled or failed run still cancels the ongoing
            // request.
            stopUpload()
        }

        Result.success()
    }

    // Keeps the worker alive until the upload callbacks clear the uploading flag
    private suspend fun loop() {
        while (uploading) {
            // delay is a suspension point, so cancelling the work throws CancellationException
            // here, and doWork catches it.
            delay(100L)
            SLog.d("Still uploading...")
        }
        SLog.d("Stopping...")
    }

    private fun startUpload() {
        // isStopped is true once WorkManager stops the work, for example through the
        // notification's cancel action, and then this call only cleans up.
        if (isStopped) {
            stopUpload()
        } else {
            fileUploading++
            event!!.let {
                // Only the first call in a run creates the tracks; continueUpload turns the flag
                // off before later calls.
                if (it.isNewUploadCycle) {
                    SLog.d("UploadWorker", "new cycle...")
                    it.create()
                } else {
                    SLog.d("UploadWorker", "...it's the current cycle")
                }

                for (i in 0 until it.trackWrapperList.size) {
                    val trackWrapper = it.trackWrapperList[i]
                    // Takes the first track not yet done. For three tracks with the first done,
                    // the second is built and started.
                    if (!trackWrapper.isDone) {
                        chunkedUploadManager = ChunkedUploadManager.newBuilder()
                            .withFolderId(it.folderId)
                            .withIntent(trackWrapper.intent)
                            .withContext(applicationContext)
                            .withUploadTrackCallback(this@UploadWorker)
                            .build()

                        chunkedUploadManager!!.startUploadProcess()
                        // Stops after one manager is started; the next file starts only from
                        // continueUpload.
                        break
                    }
                }
            }
        }
    }

    /**
     * Can run several times in a run, from callbacks and from finally, and the null-safe calls
     * cover a run where no manager was built.
     */
    private fun stopUpload() {
        uploading = false
        chunkedUploadManager?.cancelOngoingRequest()
        chunkedUploadManager?.clearLastUploadedFile()
    }

    private fun createForegroundInfo(progress: Int): ForegroundInfo {

        // Cancel the previous notifications
        notificationManager.cancel(ERROR_UPLOAD_NOTIFICATION_ID)

        shown = false
        val title = applicationContext.getString(R.string.notification_title)
        // 0 picks the starting text; any other value, such as 40, shows the status with that
        // percent and the current file name.
        val description = if (progress == 0) {
            applicationContext.getString(R.string.starting_upload, fileUploading, clipDataItems.size)
        } else {
            applicationContext.getString(
                R.string.upload_status,
                fileUploading,
                clipDataItems.size,
                progress,
                fileUploadingName
            )
        }

        val id: String = applicationContext.getString(R.string.notification_channel_id)
        val cancel = applicationContext.getString(R.string.cancel_upload)
        // This PendingIntent can be used to cancel the Worker.
        val intent = WorkManager.getInstance(applicationContext)
            .createCancelPendingIntent(getId())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(applicationContext, id, title)
        }

        val notification = NotificationCompat.Builder(applicationContext, id)
            .setContentTitle(title)
            .setContentText(description)
            .setTicker(title)
            .setSmallIcon(R.drawable.brand_logo)
            .setSound(null)
            .setOngoing(true)
            // Add the cancel action to the notification which can be used to cancel the worker
            .addAction(android.R.drawable.ic_delete, cancel, intent)
            .setProgress(100, progress, false)
            .build()

        // The same id each time, so each update replaces the previous progress notification.
        return ForegroundInfo(UPLOAD_NOTIFICATION_ID, notification)
    }

    private fun createErrorNotification() {
        // A second failure before the next progress change is not shown again.
        if (shown) {
            return
        } else {
            shown = true
        }

        val title =
            applicationContext.getString(
                R.string.upload_failed_on,
                fileUploading,
                clipDataItems.size,
                fileUploadingName
            )

        val id: String = applicationContext.getString(R.string.notification_channel_id)
        val name = applicationContext.getString(R.string.upload_failed_text)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same channel id as the progress notification, but here the channel name
            // passed is the failure text.
            createChannel(applicationContext, id, name)
        }

        val mainActivityPendingIntent =
            Intent(applicationContext, MainActivity::class.java).run {
                // Brings an existing MainActivity to the front instead of stacking a new one.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                PendingIntent.getActivity(applicationContext, 0, this, 0)
            }

        val notification =
            getNotificationTemplate(id, name, title, mainActivityPendingIntent)
                .setAutoCancel(true)
                .build()

        notificationManager.notify(ERROR_UPLOAD_NOTIFICATION_ID, notification)
    }

    private fun getNotificationTemplate(
        id: String,
        name: String,
        description: String,
        mPendingIntent: PendingIntent
    )
            : NotificationCompat.Builder {
        // Holds the common fields only; the caller adds auto-cancel and builds it.
        return NotificationCompat.Builder(applicationContext, id).apply {
            setContentTitle(name).setContentText(description).setTicker(name)
                .setContentIntent(mPendingIntent)
                .setSmallIcon(R.drawable.brand_logo)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(context: Context, id: String, name: String) {
        val notificationChannel =
            NotificationChannel(
                id,
                name,
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                setShowBadge(false)
                enableLights(true)
                lightColor = Color.BLUE
                enableVibration(false)
                description = context.getString(R.string.channel_description)
            }
        notificationManager.createNotificationChannel(notificationChannel)
    }

    override fun onUploadPhase(phase: Int, filename: String?) {
        SLog.d("UploadWorker: onUploadPhase, $filename")
        // A null name keeps the previous file's name in the notification text.
        if (filename != null) {
            fileUploadingName = filename
        }

        when (phase) {
            ChunkedUploadManager.PHASE_UPLOAD_STARTED -> {
                SLog.d("UploadWorker", "PHASE_UPLOAD_STARTED")
            }

            ChunkedUploadManager.PHASE_CREATE_FILE -> {
                SLog.d("UploadWorker", "PHASE_CREATE_FILE")
            }

            ChunkedUploadManager.PHASE_OPEN_UPLOAD -> {
                SLog.d("UploadWorker", "PHASE_OPEN_UPLOAD")
            }

            ChunkedUploadManager.PHASE_CHUNKED_UPLOAD -> {
                SLog.d("UploadWorker", "PHASE_CHUNKED_UPLOAD")
            }

            ChunkedUploadManager.PHASE_CLOSE_FILE -> {
                // The wait loop goes on until the close request answers: its callbacks end the
                // run after the last file.
                SLog.d("UploadWorker", "PHASE_CLOSE_FILE")
            }

            ChunkedUploadManager.PHASE_CANCELED -> {
                SLog.d("UploadWorker", "PHASE_CANCELED")
                // A cancelled phase ends the whole run, not only the current file.
                stopUpload()
                createErrorNotification()
            }
        }
    }

    override fun onUploadError(message: String?, intent: Intent?) {
        SLog.d("UploadWorker: onUploadError")
        createErrorNotification()
        // After reporting, the run goes on with the next file, given an intent, unless the work
        // has been stopped.
        App.get().bus().post(EventUploadErrorMessage(message))

        if (isStopped) {
            uploading = false
        } else {
            intent?.let { continueUpload(intent) }
        }
    }

    override fun onUploadProgress(progress: Int) {
        SLog.d("Progress:$progress")
        // Repeated values are skipped, so the notification is rebuilt only when the percent
        // changes.
        if(this.progress == progress) {
            return
        }
        this.progress = progress
        // Promotes the work to the foreground with the rebuilt notification.
        setForegroundAsync(createForegroundInfo(progress))
    }

    override fun onUploadFinished() {
        SLog.d("UploadWorker: onUploadFinished")
    }

    override fun onUploadClosedSuccessfully(
        closeFileUploadResponse: CloseFileUploadResponse,
        intent: Intent?
    ) {
        SLog.d("onUploadClosedSuccessfully: " + closeFileUploadResponse.name)
        SLog.d("UploadWorker", "onUploadClosedSuccessfully: " + closeFileUploadResponse.name)
        App.get().bus()
            .post(EventRefreshCurrentFolder(chunkedUploadManager!!.folderId, chunkedUploadManager!!.lastUploadedFile))
        chunkedUploadManager!!.clearLastUploadedFile()

        if (isStopped) {
            uploading = false
        } else {
            intent?.let { continueUpload(intent) }
        }
    }

    /**
     * Marks the track for this intent done; with three files, after the second closes, one
     * remains, so file three starts in the same cycle.
     */
    private fun continueUpload(data: Intent) {
        event!!.markAsDone(data)
        if (event!!.hasAnythingMoreToUpload()) {
            // Leaves the flag as it is, so the run ends through cancellation of the polling loop.
            if (isStopped) return
            uploading = true

            SLog.d("UploadWorker", "---------------------------\n")

            event!!.setNewUploadCycle(false)
            startUpload()
        } else {
            SLog.d("UploadWorker", "Nothing more to upload!")
            stopUpload()
        }
    }

    override fun onUploadClosedError(message: String?) {
        SLog.d("UploadWorker: onUploadClosedError")
        // As after any other failed step, the run goes on with the next file, or ends.
        if (isStopped) {
            uploading = false
        } else {
            // The callback brings no intent, so the current manager's intent picks the track to
            // mark done.
            chunkedUploadManager?.intent?.let { continueUpload(it) }
        }
        App.get().bus().post(EventUploadErrorMessage(message))
    }

    override fun onPickError(errorCode: Int, filename: String?, logData: String?) {
        SLog.d("UploadWorker: onPickError")
        // A file that cannot be read ends the whole run, and the message names that file.
        uploading = false
        App.get().bus().post(EventUploadErrorMessage(
            applicationContext.resources.getString(R.string.file_unavailable, filename)
        ))
    }

}
