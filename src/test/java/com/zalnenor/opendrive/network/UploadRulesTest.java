/*
 * Runs uploads end to end against the test drive server through Proxy, a local HTTP server that
 * the API URL property points at once it is built. Proxy records each upload step with its sizes
 * or offsets, can refuse the n-th call of one step, and can hold matching calls until opened. With
 * it the tests check chunk order, what follows a failed chunk or close, and how errors reach the
 * main screen, the log and the upload notification. Further tests check how the upload event
 * tracks picked files and how ProgressRequestBody reports progress.
 */
package com.zalnenor.opendrive.network;

import static com.zalnenor.opendrive.UploadJobTest.pick;
import static com.zalnenor.opendrive.UploadJobTest.storageFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.sun.net.httpserver.HttpServer;
import com.zalnenor.opendrive.AppTestBase;
import com.zalnenor.opendrive.MainActivity;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.UploadJobTest;
import com.zalnenor.opendrive.events.EventStartFileUpload;
import com.zalnenor.opendrive.network.pojo.folder.CloseFileUploadResponse;
import com.zalnenor.opendrive.network.pojo.session.LoginRequest;
import com.zalnenor.opendrive.util.App;
import com.zalnenor.opendrive.util.UploadTrackCallback;

import host.drive.DriveServer;
import host.storage.StubDocumentsProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The rules the upload job rests on: chunking, the upload event's tracks, progress, and failures. */
public class UploadRulesTest extends AppTestBase {

    @Test
    public void chunksGoInOrderOf500000BytesWithOnlyTheLastOneShorter() throws Exception {
        // Logging in before the Proxy exists sends the login straight to the server, so only
        // upload calls are recorded.
        logIn();
        Proxy proxy = new Proxy(server.url());
        // 1,000,000 bytes split into two full chunks of 500,000 at offsets 0 and 500000; an exact
        // multiple gets no short trailing chunk.
        assertEquals(List.of("create_file 1000000", "open_file_upload 1000000", "upload_file_chunk 0 500000",
                "upload_file_chunk 500000 500000", "close_file_upload 1000000"),
                uploadDirectly(proxy, "exact.bin", 1_000_000));
        // uploadDirectly has already returned its copy, so clearing here only resets the record
        // for the next file.
        proxy.calls.clear();
        // 1,200,000 bytes give 500,000 + 500,000 + 200,000, with the last chunk at offset 1000000
        // holding only the rest.
        assertEquals(List.of("create_file 1200000", "open_file_upload 1200000", "upload_file_chunk 0 500000",
                "upload_file_chunk 500000 500000", "upload_file_chunk 1000000 200000", "close_file_upload 1200000"),
                uploadDirectly(proxy, "rest.bin", 1_200_000));
        proxy.calls.clear();
        // A zero-byte file is created, opened and closed with no chunk call at all.
        assertEquals(List.of("create_file 0", "open_file_upload 0", "close_file_upload 0"),
                uploadDirectly(proxy, "empty.bin", 0));
    }

    @Test
    public void aFailedChunkEndsTheRunWithoutClosing() throws Exception {
        MainActivity main = startLoggedIn();
        Proxy proxy = new Proxy(server.url());
        // The second chunk call is refused; the recorded calls must end right after it, with
        // neither a third chunk nor a close.
        proxy.fail("upload_file_chunk", 2);
        main.findViewById(R.id.fam_upload_file).performClick();
        pick(main, StubDocumentsProvider.openDocuments(storageFile("big.bin", new byte[1_200_000])));

        // The worker itself ends SUCCEEDED although the file failed, so the failure shows only in
        // the notification read below.
        waitFor("the run to end", this::uploadWorkerSucceeded);
        assertEquals(List.of("create_file 1200000", "open_file_upload 1200000", "upload_file_chunk 0 500000", "upload_file_chunk 500000 500000"),
                proxy.calls);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 118 carries the per-file failure with the file's position in the run and
        // its name.
        assertEquals("Upload 1 of 1 failed: big.bin", String.valueOf(shadowOf(notifications).getNotification(118)
                .extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
    }

    @Test
    public void aFailedCloseGoesOnToTheNextFileAndTheRunEndsOnceTheLastIsClosed() throws Exception {
        MainActivity main = startLoggedIn();
        Proxy proxy = new Proxy(server.url());
        // The first close is refused outright. The gate is checked only for forwarded calls, so
        // the refused call is never held and the second file's close is the one that waits.
        proxy.fail("close_file_upload", 1);
        proxy.gate("close_file_upload");
        main.findViewById(R.id.fam_upload_file).performClick();
        pick(main, StubDocumentsProvider.openDocuments(storageFile("first.txt", "one".getBytes()),
                storageFile("second.txt", "two".getBytes())));

        waitFor("first close refused", () -> visibleTexts(main).contains("close_file_upload refused"));
        waitFor("the last close held", () -> proxy.held);
        Thread.sleep(500); // the worker polls every 100 ms
        // Several polls later, with the last close still held, the worker must not have finished.
        // This shows the run waits for the last close and not merely for the failed one.
        assertFalse(uploadWorkerSucceeded());
        proxy.open();
        waitFor("the run to end", this::uploadWorkerSucceeded);
        // Once the gate opens, the held close reaches the server and the second file exists there.
        assertEquals("second.txt", UploadJobTest.serverFile("second.txt").getName());
    }

    @Test
    public void failedStepsAndUnreadableFilesAreShownOnTheMainScreen() throws Exception {
        MainActivity main = startLoggedIn();
        Proxy proxy = new Proxy(server.url());
        // Each pass replaces the failing step and refuses its first call, so each one-file upload
        // fails at exactly that step and the server's message appears on the main screen.
        for (String step : new String[]{"create_file", "open_file_upload", "close_file_upload"}) {
            proxy.fail(step, 1);
            main.findViewById(R.id.fam_upload_file).performClick();
            pick(main, StubDocumentsProvider.openDocuments(storageFile(step + ".txt", "data".getBytes())));
            waitFor(step + " error shown", () -> visibleTexts(main).contains(step + " refused"));
        }
        // Exactly one CustomEvent log line is expected for the open_file_upload failure, with size
        // 4 for the four bytes of "data".
        assertEquals(1, ShadowLog.getLogsForTag("CustomEvent").stream()
                .filter(log -> log.msg.equals("upload_failed file=open_file_upload.txt size=4 error=open_file_upload refused")).count());

        main.findViewById(R.id.fam_upload_file).performClick();
        // A file URI under the documents root that names no file on disk is reported as
        // unavailable instead of being uploaded.
        pick(main, new Intent().setData(Uri.fromFile(new java.io.File(StubDocumentsProvider.root(), "gone.txt"))));
        waitFor("unreadable file shown", () -> visibleTexts(main).contains("gone.txt is unavailable"));
    }

    @Test
    public void uploadEventTracksOneOrSeveralPicksUntilEachIsDone() throws Exception {
        Uri a = StubDocumentsProvider.documentUri(storageFile("a.txt", "aa".getBytes()));
        Uri b = StubDocumentsProvider.documentUri(storageFile("b.txt", "bbb".getBytes()));

        // A pick that sets only data gives one track, whose metadata is read from the document.
        EventStartFileUpload single = event(new Intent().setData(a));
        assertEquals(1, single.filesCount());
        assertEquals("a.txt", single.getTrackWrapperList().get(0).getFileMetaData().getFilename());

        // Two URIs in ClipData give two tracks in clip order, and b.txt holds 3 bytes.
        ClipData clip = ClipData.newRawUri(null, a);
        clip.addItem(new ClipData.Item(b));
        Intent several = new Intent();
        several.setClipData(clip);
        EventStartFileUpload multiple = event(several);
        assertEquals(2, multiple.filesCount());
        assertEquals(3, multiple.getTrackWrapperList().get(1).getFileMetaData().getSize());
        // Marking a URI that is not among the tracks changes nothing. Work remains after b is
        // marked and ends once a is, and an event with no data has nothing to upload from the
        // start.
        multiple.markAsDone(new Intent().setData(Uri.parse("content://elsewhere/x")));
        multiple.markAsDone(new Intent().setData(b));
        assertTrue(multiple.hasAnythingMoreToUpload());
        multiple.markAsDone(new Intent().setData(a));
        assertFalse(multiple.hasAnythingMoreToUpload());
        assertFalse(event(null).hasAnythingMoreToUpload());
    }

    @Test
    public void progressBodyReportsWholeFilePercentBeforeEachWriteAndTheWholeFileAtTheEnd() throws Exception {
        Recorder recorder = new Recorder();
        // The first body covers bytes 1000 to 1010 of a 1010-byte file: 1000 * 100 / 1010 rounds
        // down to 99 before its single write, then finished. The second covers the upper half of
        // 8192 bytes, giving 50 before its first write and 75 before its second, so its 4096 bytes
        // go out as two writes of 2048.
        new ProgressRequestBody(new byte[10], recorder, 1010, 1000, "text/plain").writeTo(new okio.Buffer());
        ProgressRequestBody body = new ProgressRequestBody(new byte[4096], recorder, 8192, 4096, null);
        // contentLength is this body's own byte count, not the whole file, and a null type becomes
        // application/octet-stream.
        assertEquals(4096, body.contentLength());
        assertEquals("application/octet-stream", body.contentType().toString());
        body.writeTo(new okio.Buffer());
        // Draining the main looper delivers any callback posted there before the recorded order is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("progress 99", "finished", "progress 50", "progress 75", "finished"), recorder.events);
    }

    /**
     * Runs ChunkedUploadManager directly, without the worker, into folder "0", and waits until the
     * close reports this name. It fails on any recorded error and returns a copy of the calls,
     * because proxy.calls keeps changing and the caller clears it.
     */
    private List<String> uploadDirectly(Proxy proxy, String name, int size) throws Exception {
        Recorder recorder = new Recorder();
        ChunkedUploadManager.newBuilder().withFolderId("0").withContext(context).withUploadTrackCallback(recorder)
                .withIntent(new Intent().setData(StubDocumentsProvider.documentUri(storageFile(name, new byte[size]))))
                .build().startUploadProcess();
        waitFor(name + " closed", () -> recorder.events.contains("closed " + name));
        assertNull(recorder.error);
        return new ArrayList<>(proxy.calls);
    }

    private EventStartFileUpload event(Intent data) {
        EventStartFileUpload event = new EventStartFileUpload();
        event.setData(data);
        event.setContext(context);
        event.create();
        return event;
    }

    /**
     * True only when exactly one work item carries the UploadWorker tag and it has SUCCEEDED. A
     * failing future becomes a test failure instead of a checked exception.
     */
    private boolean uploadWorkerSucceeded() {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosByTag(UploadWorker.class.getName()).get();
            return infos.size() == 1 && infos.get(0).getState() == WorkInfo.State.SUCCEEDED;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void logIn() throws Exception {
        App.get().entryData().setLoginResponse(ProxyService.login(LoginRequest.newBuilder()
                .withEmail(DriveServer.SEED_EMAIL).withPassword(DriveServer.SEED_PASSWORD).build()).execute().body());
    }

    /**
     * Keeps progress, finished and closed events in arrival order. Every error path stores its
     * message in error, the last one winning, and phases are ignored.
     */
    private static final class Recorder implements UploadTrackCallback {
        final List<String> events = new ArrayList<>();
        String error;

        public void onUploadPhase(int phase, String filename) { }
        public void onUploadError(String message, Intent intent) { error = message; }
        public void onUploadProgress(int progress) { events.add("progress " + progress); }
        public void onUploadFinished() { events.add("finished"); }
        public void onUploadClosedSuccessfully(CloseFileUploadResponse response, Intent intent) { events.add("closed " + response.getName()); }
        public void onUploadClosedError(String message) { error = message; }
        public void onPickError(int errorCode, String filename, String logData) { error = logData; }
    }

    /**
     * Stands between the app and the drive server (the API URL setting points at it): records the
     * upload calls, answers the n-th call of one step with an error, and can hold the calls whose
     * path has a given part until it is opened.
     */
    public static final class Proxy {
        /**
         * Pulls numbers out of a call. For a multipart part named chunk_offset or chunk_size it
         * skips the rest of that line and the part's header lines up to the blank line, then takes
         * the value's digits; otherwise it takes the digits after file_size=. A chunk_offset part
         * whose headers end in a blank line followed by 500000 yields 500000.
         */
        private static final Pattern PARAM = Pattern.compile("(?:chunk_offset|chunk_size)\"[^\n]*\n(?:[^\r\n]+\r\n)*\r\n(\\d+)|file_size=(\\d+)");
        /**
         * Synchronized because handler threads from the cached pool add calls while the test
         * thread reads or clears the list.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        /**
         * The volatile fields let handler threads see values that the test thread sets.
         */
        private volatile String failStep;
        private volatile int failAt;
        private volatile String gatePath;
        /**
         * One-shot latch: after open, every gated call passes at once, and the gate cannot close
         * again.
         */
        private final CountDownLatch gate = new CountDownLatch(1);
        public volatile boolean held;

        public Proxy(String target) throws Exception {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.setExecutor(Executors.newCachedThreadPool());
            http.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                byte[] body = ex.getRequestBody().readAllBytes();
                // The step is the last path segment without .json, so a path ending in
                // close_file_upload.json gives close_file_upload.
                String step = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
                if (step.matches("create_file|open_file_upload|upload_file_chunk|close_file_upload")) {
                    StringBuilder call = new StringBuilder(step);
                    // ISO-8859-1 maps each byte to one char, so binary chunk data decodes without
                    // breaking the text. The query is appended so that a file_size in the URL is
                    // found too.
                    Matcher m = PARAM.matcher(new String(body, StandardCharsets.ISO_8859_1) + ex.getRequestURI().getQuery());
                    while (m.find()) {
                        call.append(' ').append(m.group(1) != null ? m.group(1) : m.group(2));
                    }
                    calls.add(call.toString());
                }
                int status = 500;
                // The refusal is prepared first, in the server's error shape so the app shows its
                // message, and it is sent unless the call is forwarded below.
                byte[] answer = ("{\"error\":{\"code\":500,\"message\":\"" + step + " refused\"}}").getBytes();
                // The decrement runs only for calls of the failing step. With fail(step, 2), the
                // first call drops failAt to 1 and is forwarded, the second drops it to 0 and is
                // refused, and any later one goes below 0 and is forwarded again.
                if (!step.equals(failStep) || --failAt != 0) {
                    // Only forwarded calls are held, and a held call keeps its handler thread
                    // until open is called.
                    if (gatePath != null && path.contains(gatePath)) {
                        held = true;
                        try {
                            gate.await();
                        } catch (InterruptedException e) {
                            throw new java.io.IOException(e);
                        }
                    }
                    // The URI without its leading slash is appended to the target, which ends in a
                    // slash, so path and query reach the server unchanged.
                    HttpURLConnection c = (HttpURLConnection) new URL(target + ex.getRequestURI().toString().substring(1)).openConnection();
                    c.setRequestMethod(ex.getRequestMethod());
                    c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                    if (body.length > 0) {
                        c.setDoOutput(true);
                        c.getOutputStream().write(body);
                    }
                    status = c.getResponseCode();
                    // For error statuses the body is in the error stream; a missing stream gives
                    // an empty answer.
                    InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
                    answer = in != null ? in.readAllBytes() : new byte[0];
                    ex.getResponseHeaders().set("Content-Type", c.getContentType());
                }
                // A length of -1 tells HttpServer there is no body, so an empty forwarded answer
                // sends no content.
                ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                ex.getResponseBody().write(answer);
                ex.close();
            });
            http.start();
            // The API URL is switched only once the server listens, and from then on later
            // requests in the test go through this proxy.
            System.setProperty(NetworkCore.API_URL_PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        }

        void fail(String step, int nth) {
            failStep = step;
            failAt = nth;
        }

        public void gate(String pathPart) {
            gatePath = pathPart;
        }

        public void open() {
            gate.countDown();
        }
    }
}
