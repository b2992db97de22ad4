/*
 * Exercises the main screen from a stored login against the drive server: tests tap rows, menus,
 * dialogs and the drawer, then check the listing, gallery and player. rows() reads the names by
 * binding each adapter position into a fresh view holder, so it sees every item and not only those
 * laid out. row() scrolls and lays out the list to get a real child to click. Changes that another
 * client would make go through api(), which logs in once and keeps the session id in sessionId.
 * Playback and animations move only when the main looper is advanced by hand.
 */
package com.zalnenor.opendrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.zalnenor.opendrive.events.EventMainProgress;
import com.zalnenor.opendrive.fragments.main.FragmentFileSystemListing;
import com.zalnenor.opendrive.fragments.main.GalleryFragment;
import com.zalnenor.opendrive.fragments.main.PlayerFragment;
import com.zalnenor.opendrive.pojo.MediaSourceTag;
import com.zalnenor.opendrive.util.App;

import host.drive.DriveServer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The main screen, its drawer, and the gallery and player a tap opens: from the launcher and a login
 * against the drive server.
 */
public class MainScreenJobsTest extends AppTestBase {

    /**
     * This is the seed account's session for api(). It stays null until the first call that is not
     * a login logs in, and then it is reused by every later call in the same test.
     */
    private String sessionId;

    @Test
    public void browseShowsFoldersFirstWithIconsSizesDatesAndRefreshes() throws Exception {
        MainActivity main = startLoggedIn();
        // The expected order puts the four folders before the three files, and each group is in
        // alphabetical order.
        assertEquals(List.of("Documents", "Empty", "Music", "Photos", "archive.bin", "photo.png", "readme.txt"), rows(main));
        String today = android.text.format.DateFormat.getMediumDateFormat(context).format(new Date());
        // A folder row shows only its date, while a file row puts its size first, as in 300 B ·
        // date for archive.bin, and both dates use today's medium date format.
        assertEquals(today, text(row(main, "Music"), R.id.filesystem_item_details));
        assertEquals("300 B · " + today, text(row(main, "archive.bin"), R.id.filesystem_item_details));
        assertEquals(R.drawable.ic_folder, iconResource(row(main, "Music")));
        assertEquals(R.drawable.ic_ext_txt, iconResource(row(main, "readme.txt")));
        assertEquals(R.drawable.ic_ext_generic, iconResource(row(main, "archive.bin")));
        // The thumbnail comes in asynchronously, hence the wait. Once the icon drawable reports -1
        // as its source resource, it was no longer set from a resource, so the loaded image has
        // replaced the type icon.
        waitFor("thumbnail of photo.png, not its type icon", () -> iconResource(row(main, "photo.png")) == -1);

        // A folder made by another client only shows up after a pull-to-refresh reloads the
        // listing.
        createFolder("0", "Shared");
        pullToRefresh(main);
        waitFor("refreshed listing", () -> rows(main).contains("Shared"));

        clickRow(main, "Empty");
        waitFor("empty-folder text", () -> visibleTexts(main).contains(context.getString(R.string.empty_folder)));
    }

    /** A file tapped while a pull-to-refresh reload is on its way opens from the items shown. */
    @Test
    public void fileTappedWhileTheListingReloadsStillOpens() throws Exception {
        MainActivity main = startLoggedIn();
        pullToRefresh(main);
        // The click comes straight after the pull, before the looper runs, so the reload is still
        // pending when the text file opens from the rows already bound.
        row(main, "readme.txt").performClick();
        assertEquals(context.getString(R.string.select_downloads_destination), latestDialog().getTitleView().getText().toString());
    }

    @Test
    public void browseLoadsTheNextPageOfHundredOnScroll() throws Exception {
        String documents = id("0", "Documents");
        // The 105 folders, f1000 to f1104, sort ahead of the two files already in Documents, which
        // makes 107 items in all.
        for (int i = 0; i < 105; i++) {
            createFolder(documents, "f" + (1000 + i));
        }
        MainActivity main = startLoggedIn();
        clickRow(main, "Documents");
        // A first page holds 100 items and ends at f1099.
        waitFor("first page", () -> rows(main).size() == 100);
        assertEquals("f1099", rows(main).get(99));
        // Scrolling to the last shown row asks for the next page, which brings the remaining 5
        // folders and the 2 files.
        scrollTo(main, 99);
        waitFor("second page", () -> rows(main).size() == 107);
        assertEquals(List.of("f1104", "manual.pdf", "notes.txt"), rows(main).subList(104, 107));
    }

    @Test
    public void openFolderPushesItsListingAndBackReturns() {
        MainActivity main = startLoggedIn();
        clickRow(main, "Music");
        waitFor("Music listing", () -> rows(main).equals(List.of("chime.wav", "tone.wav")));
        assertEquals("Music", title(main));
        // The two back-stack entries are the root listing and the pushed Music listing.
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        waitFor("root listing again", () -> rows(main).contains("Documents"));
        assertEquals(FragmentFileSystemListing.ROOT_FOLDER_NAME, title(main));
    }

    @Test
    public void searchListsMatchesOfTheCurrentFolder() {
        MainActivity main = openFolder("Music", "tone.wav");
        MaterialSearchView searchView = main.findViewById(R.id.search_view);
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertTrue(searchView.isSearchOpen());
        // While the search is open, Back only closes it and leaves the Music listing and its title
        // in place.
        main.onBackPressed();
        assertFalse("Back closes the search first", searchView.isSearchOpen());
        assertEquals("Music", title(main));

        search(main, "tone");
        // A search replaces the listing with one titled Search "tone" that holds only the matches
        // from the current folder.
        waitFor("search listing", () -> "Search \"tone\"".equals(title(main)) && rows(main).equals(List.of("tone.wav")));
        main.onBackPressed();
        waitFor("Music listing", () -> "Music".equals(title(main)));
        // readme.txt lies in the root, not in Music, so searching from Music finds nothing.
        search(main, "readme");
        waitFor("no results text", () -> visibleTexts(main).contains(context.getString(R.string.no_search_results)));
    }

    @Test
    public void newFolderIsCreatedInTheShownFolder() throws Exception {
        MainActivity main = openFolder("Documents", "notes.txt");
        main.findViewById(R.id.fam_new_folder).performClick();
        MaterialDialog dialog = latestDialog();
        assertEquals(context.getString(R.string.create_new_folder), dialog.getTitleView().getText().toString());
        dialog.getInputEditText().setText("Drafts");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("listing reloaded", () -> rows(main).contains("Drafts"));
        assertTrue(visibleTexts(main).contains("Folder created"));
        // The server side is checked as well: Documents now holds a folder named Drafts.
        assertNotNull(id(id("0", "Documents"), "Drafts"));
    }

    @Test
    public void renameKeepsTheExtension() {
        MainActivity main = startLoggedIn();
        // Option 1 of the row menu is rename. Its dialog is prefilled with the name minus its
        // extension, and confirming puts .txt back on the typed name.
        chooseOption(main, "readme.txt", 1);
        MaterialDialog dialog = latestDialog();
        assertEquals("readme", dialog.getInputEditText().getText().toString());
        dialog.getInputEditText().setText("welcome");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("renamed row", () -> rows(main).contains("welcome.txt") && !rows(main).contains("readme.txt"));
    }

    /** buildFileName: a folder gets no extension put back, whatever dots it has. */
    @Test
    public void renameSendsAFolderNameAsTyped() throws Exception {
        MainActivity main = startLoggedIn();
        chooseOption(main, "Empty", 1);
        MaterialDialog dialog = latestDialog();
        assertEquals("Empty", dialog.getInputEditText().getText().toString());
        // A dotted folder name must reach the server unchanged, not split into a name and an
        // extension.
        dialog.getInputEditText().setText("Old.stuff");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("renamed folder", () -> rows(main).contains("Old.stuff"));
        assertNotNull(id("0", "Old.stuff"));
    }

    @Test
    public void trashRemovesTheItemAfterConfirming() throws Exception {
        MainActivity main = startLoggedIn();
        // Option 4 is move to trash, and it asks for confirmation before anything is removed.
        chooseOption(main, "photo.png", 4);
        MaterialDialog dialog = latestDialog();
        assertEquals(context.getString(R.string.move_to_trash), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("row gone", () -> !rows(main).contains("photo.png"));
        assertNull(id("0", "photo.png"));
    }

    @Test
    public void shareWarnsForAPrivateItemThenOffersTheLink() {
        MainActivity main = startLoggedIn();
        // Option 2 is share. Because archive.bin is private, no activity starts until the warning
        // is accepted.
        chooseOption(main, "archive.bin", 2);
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        MaterialDialog warning = latestDialog();
        assertEquals(context.getString(R.string.warning), warning.getTitleView().getText().toString());
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        Intent share = sharedIntent(main);
        // The shared text is a link that starts with the server's URL followed by file/, and the
        // subject is the file name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.url() + "file/"));
        assertEquals("archive.bin", share.getStringExtra(Intent.EXTRA_SUBJECT));

        chooseOption(main, "readme.txt", 2);
        // readme.txt is public, so the chooser starts at once and no dialog is shown, which leaves
        // the earlier warning as the latest dialog.
        assertEquals("a public item shares at once", "readme.txt", sharedIntent(main).getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(latestDialog() == warning);
    }

    @Test
    public void drawerOpensTasksInACustomTabAndFilesGoesToTheRoot() {
        MainActivity main = startLoggedIn();
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        // The home button opens the drawer. Each slide needs the manual frames of animationFrames
        // before its open state can be checked.
        shadowOf(main).clickMenuItem(android.R.id.home);
        animationFrames(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.findViewById(R.id.drawer_item_tasks).performClick();
        animationFrames(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Tasks closes the drawer and starts a view intent that carries the custom-tabs session
        // extra.
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://portal.sampledrive.example/tasks/", tab.getDataString());
        assertTrue("a custom tab", tab.hasExtra("android.support.customtabs.extra.SESSION"));

        clickRow(main, "Documents");
        waitFor("Documents listing", () -> rows(main).contains("notes.txt"));
        shadowOf(main).clickMenuItem(android.R.id.home);
        animationFrames(drawer);
        // Files from the drawer pops the pushed Documents listing and returns to the root, leaving
        // one back-stack entry.
        main.findViewById(R.id.drawer_item_files).performClick();
        animationFrames(drawer);
        waitFor("root listing", () -> rows(main).contains("Music"));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Native graphics: broken.png, which is no image, really fails to decode. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPagesTheFolderImagesFromTheTappedOne() throws Exception {
        MainActivity main = openFolder("Photos", "sunset.png");
        clickRow(main, "sunset.png");
        // Photos holds three images, and sunset.png is the third in listing order, so the pager
        // opens at position 2 and the title follows it.
        GalleryActivity gallery = startNext(main, GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.gallery_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("sunset.png", title(gallery));

        // Pages 1 and 2 both exist because page 1 is next to the current one. Each page hides its
        // spinner once its image is settled.
        waitFor("images shown", () -> page(pager, 1).findViewById(R.id.gallery_item_progress).getVisibility() == View.GONE
                && page(pager, 2).findViewById(R.id.gallery_item_progress).getVisibility() == View.GONE);
        assertNotNull(((ImageView) page(pager, 2).findViewById(R.id.gallery_item_photoview)).getDrawable());
        // Cache files are named by file id inside the app's cache directory.
        File cached = new File(context.getCacheDir(), id(id("0", "Photos"), "broken.png"));
        // The download writes the cache file in place: wait for its content, not for the file alone.
        waitFor("broken.png downloaded into the cache", () -> {
            try {
                return new String(Files.readAllBytes(cached.toPath()), "UTF-8").startsWith("This is not a PNG image");
            } catch (java.io.IOException e) {
                return false;
            }
        });
        // sunset.png was shown without leaving a cache file, while broken.png did leave one.
        assertFalse("loaded from its link", new File(context.getCacheDir(), id(id("0", "Photos"), "sunset.png")).exists());

        pager.setCurrentItem(0);
        // The title follows a page change only once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("broken.png", title(gallery));
    }

    /** Native graphics: a copy cached by an earlier visit decodes and replaces the spinner. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryShowsTheCachedCopyWhenTheLinkFails() throws Exception {
        MainActivity main = openFolder("Photos", "sunset.png");
        String sunset = id(id("0", "Photos"), "sunset.png");
        // The real bytes of sunset.png go into the cache under its id. The file is then trashed on
        // the server, so its link fails and only the cached copy can be shown.
        Files.write(new File(context.getCacheDir(), sunset).toPath(), UploadJobTest.download(sunset));
        trash("Photos", "sunset.png");
        clickRow(main, "sunset.png");
        GalleryActivity gallery = startNext(main, GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.gallery_viewpager);
        waitFor("cached image shown", () -> ((ImageView) page(pager, 2).findViewById(R.id.gallery_item_photoview)).getDrawable() != null);
        waitFor("spinner hidden", () -> page(pager, 2).findViewById(R.id.gallery_item_progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, page(pager, 2).findViewById(R.id.gallery_item_error).getVisibility());
    }

    @Test
    public void galleryShowsTheDownloadErrorWhenTheFallbackFails() throws Exception {
        MainActivity main = openFolder("Photos", "sunset.png");
        // With the file trashed and nothing cached, the page shows the server's error text and
        // hides its spinner.
        trash("Photos", "sunset.png");
        clickRow(main, "sunset.png");
        GalleryActivity gallery = startNext(main, GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.gallery_viewpager);
        TextView error = page(pager, 2).findViewById(R.id.gallery_item_error);
        waitFor("error text", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("File not found", error.getText().toString());
        assertEquals(View.GONE, page(pager, 2).findViewById(R.id.gallery_item_progress).getVisibility());
    }

    @Test
    public void playerPlaysTheFolderMediaFromTheTappedOne() throws Exception {
        MainActivity main = openFolder("Music", "tone.wav");
        clickRow(main, "tone.wav");
        PlayerActivity player = startNext(main, PlayerActivity.class);
        SimpleExoPlayer exo = exo(player);
        assertEquals(List.of("chime.wav", "tone.wav"), playlist(exo));
        assertEquals(1, exo.getCurrentWindowIndex());
        assertEquals("tone.wav", title(player));
        // Each item streams from the download URL built from the file id, with the session id as a
        // query parameter.
        assertEquals(server.url() + "api/download/file.json/" + id(id("0", "Music"), "tone.wav") + "?session_id="
                + App.get().entryData().getLoginResponse().getSessionID(),
                exo.getCurrentTimeline().getWindow(1, new Timeline.Window()).mediaItem.playbackProperties.uri.toString());
        play(() -> exo.getDuration() == 1000); // the WAV header, read from the stream
        play(() -> exo.getPlaybackState() == Player.STATE_ENDED);

        // Prev goes back to chime.wav. When it ends, playback moves on to tone.wav in window 1, so
        // the playlist runs in listing order.
        player.findViewById(R.id.exo_prev).performClick();
        play(() -> "chime.wav".equals(title(player)));
        assertEquals(0, exo.getCurrentWindowIndex());
        play(() -> exo.getPlaybackState() == Player.STATE_ENDED);
        assertEquals(1, exo.getCurrentWindowIndex());
        assertEquals("tone.wav", title(player));
    }

    @Test
    public void playerShowsAStreamErrorInADialog() throws Exception {
        MainActivity main = openFolder("Music", "tone.wav");
        trash("Music", "tone.wav");
        clickRow(main, "tone.wav");
        PlayerActivity player = startNext(main, PlayerActivity.class);
        SimpleExoPlayer exo = exo(player);
        // tone.wav was trashed before the tap, so the stream fails and the player shows its error
        // in a dialog.
        play(() -> exo.getPlayerError() != null);
        assertEquals("Error in the media source", latestDialog().getContentView().getText().toString());

        List<String> backs = new ArrayList<>();
        // This callback is registered after the error dialog appeared. It records the back press
        // that confirming the dialog sends to the activity.
        player.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backs.add("back");
            }
        });
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("back"), backs);
    }

    /**
     * Pager and playlist hold only the tapped file's kind, in listing order, so their positions
     * are the listing's; a file id that is not among them opens no pager.
     */
    @Test
    public void galleryAndPlaylistKeepTheListingOrderOfOneKind() throws Exception {
        // The Mixed folder gets six files made through the upload API. Each upload is created,
        // opened and closed without writing any content.
        Map<?, ?> mixed = api("POST", "api/v1/folder.json?folder_sub_parent=0&folder_name=Mixed&session_id=SID");
        // The names mix extension case and kind: two images, a gif that opens no gallery, two
        // audio files and a video.
        for (String name : new String[]{"e.wav", "c.JPG", "a.mp3", "f.mp4", "d.gif", "b.png"}) {
            Map<?, ?> created = api("POST", "api/v1/upload/create_file.json?folder_id=" + mixed.get("FolderID")
                    + "&file_name=" + name + "&session_id=SID");
            String file = "&file_id=" + created.get("FileId") + "&session_id=SID";
            api("POST", "api/v1/upload/open_file_upload.json?" + file);
            api("POST", "api/v1/upload/close_file_upload.json?temp_location=" + created.get("TempLocation") + file);
        }
        MainActivity main = openFolder("Mixed", "f.mp4");
        clickRow(main, "c.JPG");
        GalleryActivity gallery = startNext(main, GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.gallery_viewpager);
        // Only b.png and c.JPG count as images, taken in listing order, so c.JPG is on page 1 of
        // 2.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b.png", title(gallery));

        clickRow(main, "e.wav");
        PlayerActivity player = startNext(main, PlayerActivity.class);
        SimpleExoPlayer exo = exo(player);
        // The playlist holds only the two audio files, a.mp3 then e.wav, and the video f.mp4 is
        // left out.
        assertEquals(List.of("a.mp3", "e.wav"), playlist(exo));
        assertEquals(1, exo.getCurrentWindowIndex());
        // The empty e.wav fails on the playback thread; its dialog must come before the gallery's.
        play(() -> exo.getPlayerError() != null);

        // Opening the gallery with an id that is in no listing shows the File not found! dialog
        // and sets no pager adapter.
        GalleryActivity unknown = Robolectric.buildActivity(GalleryActivity.class, new Intent(context, GalleryActivity.class)
                .putExtra(GalleryFragment.ARGS_FILE_ID, "no-such-id")).setup().get();
        MaterialDialog galleryError = latestDialog();
        assertEquals("File not found!", galleryError.getContentView().getText().toString());
        assertNull(((ViewPager) unknown.findViewById(R.id.gallery_viewpager)).getAdapter());

        Robolectric.buildActivity(PlayerActivity.class, new Intent(context, PlayerActivity.class)
                .putExtra(PlayerFragment.ARGS_FILE_ID, "no-such-id")).setup();
        // The player must show a dialog of its own, so the check makes sure the latest dialog is
        // not the gallery's.
        assertNotSame(galleryError, latestDialog());
        assertEquals("File not found!", latestDialog().getContentView().getText().toString());
    }

    /** shouldScrollMore asks for page 2 only once 100 items are shown; an empty page ends paging. */
    @Test
    public void pagingStartsAtHundredItemsAndStopsAtAnEmptyPage() throws Exception {
        // Big gets 99 folders, f100 to f198, which is one short of a full page.
        String big = createFolder("0", "Big");
        for (int i = 0; i < 99; i++) {
            createFolder(big, "f" + (100 + i));
        }
        MainActivity main = startLoggedIn();
        FetchCounter fetches = new FetchCounter();
        App.get().bus().register(fetches);
        clickRow(main, "Big");
        waitFor("99 rows", () -> rows(main).size() == 99);
        // Scrolling to the last of 99 rows sends no further fetch, so the count stays at the first
        // load.
        scrollTo(main, 98);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("99 items ask for no next page", 1, fetches.count);

        // f199 brings the folder to 100 items, which is a full first page.
        createFolder(big, "f199");
        pullToRefresh(main); // a pull reloads without the main progress
        waitFor("100 rows", () -> rows(main).size() == 100);
        scrollTo(main, 99);
        // Row 99 now asks for page 2. The server has nothing more, so that fetch's progress is
        // hidden again and no rows are added.
        waitFor("empty next page answered", () -> fetches.count == 2 && !fetches.visible);
        scrollTo(main, 0);
        // Scrolling away and back must not ask again once an empty page has come back.
        scrollTo(main, 99);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("an empty page stops paging", 2, fetches.count);
        assertEquals(100, rows(main).size());
    }

    /** Counts listing loads: each one shows the main progress. */
    public static class FetchCounter {
        /**
         * This counts only the events that show the progress, one per listing fetch.
         */
        int count;
        /**
         * This holds the visibility of the latest event and is false once a fetch has finished.
         */
        boolean visible;

        @Subscribe
        public void onEvent(EventMainProgress event) {
            visible = event.isVisible();
            // A show and its matching hide together add one.
            count += visible ? 1 : 0;
        }
    }

    private MainActivity openFolder(String folder, String someFile) {
        // It waits until someFile is shown, which proves the folder's own listing has loaded.
        MainActivity main = startLoggedIn();
        clickRow(main, folder);
        waitFor(folder + " listing", () -> visibleTexts(main).contains(someFile));
        return main;
    }

    private static SimpleExoPlayer exo(PlayerActivity player) {
        return (SimpleExoPlayer) ((PlayerView) player.findViewById(R.id.exo_player_view)).getPlayer();
    }

    /** The names the playlist's sources are tagged with, window by window. */
    private static List<String> playlist(SimpleExoPlayer exo) {
        // It waits for a non-empty timeline and then reads every window's tag. Each tag's index
        // must equal its window position.
        waitFor("playlist", () -> !exo.getCurrentTimeline().isEmpty());
        List<String> names = new ArrayList<>();
        Timeline timeline = exo.getCurrentTimeline();
        for (int i = 0; i < timeline.getWindowCount(); i++) {
            MediaSourceTag tag = (MediaSourceTag) timeline.getWindow(i, new Timeline.Window()).mediaItem.playbackProperties.tag;
            assertEquals(i, tag.getIndex());
            names.add(tag.getName());
        }
        return names;
    }

    /** Lets the player run: its clock is the scheduler's, which moves only when the test moves it. */
    private static void play(BooleanSupplier until) {
        waitFor("player", () -> {
            // Each check first moves the looper 50 ms on, so the condition is tested after the
            // player's scheduled work has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return until.getAsBoolean();
        });
    }

    /** The pager's page at this position (pages lie one pager width apart, the current one in view). */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page's left edge minus the scroll position is its distance from the current page
            // in pager widths. With current item 2, page 1 is the child at minus one width.
            if (pager.getChildAt(i).getLeft() - pager.getScrollX() == (position - pager.getCurrentItem()) * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static String title(androidx.appcompat.app.AppCompatActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** Frames of the drawer's slide (Robolectric draws none), 16 ms apart. */
    private static void animationFrames(DrawerLayout drawer) {
        // The 40 frames of 16 ms add up to 640 ms of slide. Each computeScroll lets the drawer
        // take one step of its settle.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static Intent sharedIntent(MainActivity main) {
        // Pending main-thread work runs first so the chooser has been started. The send intent is
        // then unwrapped from it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static void search(MainActivity main, String query) {
        shadowOf(main).clickMenuItem(R.id.action_search);
        EditText field = (EditText) ((MaterialSearchView) main.findViewById(R.id.search_view)).getChildAt(0);
        field.setText(query);
        // The search IME action submits the query, as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A pull: the refresh listener the layout calls once the spinner is dragged far enough. */
    private static void pullToRefresh(MainActivity main) throws Exception {
        // Reflection reads the layout's private mListener so that onRefresh can be called with no
        // drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.filesystem_listing_swipelayout))).onRefresh();
    }

    /** Scrolls the listing to this row and lays it out, as a frame would. */
    private static RecyclerView scrollTo(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.filesystem_listing_recyclerview);
        list.scrollToPosition(position);
        // A fixed 1080 by 1920 measure and layout pass puts children at the scrolled-to position,
        // so row() finds views and the list reacts to the new position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The names of all rows, as the adapter binds them. */
    private static List<String> rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.filesystem_listing_recyclerview);
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding into a new holder for each position reads every item's name without it being on
        // screen. With no adapter the list is empty.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(text(holder.itemView, R.id.filesystem_item_name));
        }
        return names;
    }

    /** The row on screen with this name. */
    private static View row(MainActivity main, String name) {
        // It scrolls to the name's index first, so the row is among the laid-out children.
        RecyclerView list = scrollTo(main, rows(main).indexOf(name));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.filesystem_item_name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int iconResource(View row) {
        // This is the resource the icon drawable was created from, or -1 when it did not come from
        // a resource, such as a decoded thumbnail.
        return shadowOf(((ImageView) row.findViewById(R.id.filesystem_item_icon)).getDrawable()).getCreatedFromResId();
    }

    /** Calls the drive server's HTTP API as another client of the same account would. */
    private Map<?, ?> api(String method, String path) throws Exception {
        // The first call that is not itself a login logs the seed account in. The nested login
        // call skips this branch because its path contains login.
        if (sessionId == null && !path.contains("login")) {
            sessionId = (String) api("POST", "api/v1/session/login.json?username=" + DriveServer.SEED_EMAIL
                    + "&passwd=" + DriveServer.SEED_PASSWORD).get("SessionID");
        }
        // SID in the path is replaced by the session id, and the reply body is parsed as JSON into
        // a map.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path.replace("SID", String.valueOf(sessionId))).openConnection();
        connection.setRequestMethod(method);
        return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), Map.class);
    }

    private String createFolder(String parentId, String name) throws Exception {
        // It returns the new folder's id from the FolderID field of the reply.
        return (String) api("POST", "api/v1/folder.json?session_id=SID&folder_sub_parent=" + parentId + "&folder_name=" + name).get("FolderID");
    }

    /** Trashes a file from another client, after the listing showing it loaded. */
    private void trash(String folder, String file) throws Exception {
        // The file's id is found by listing the folder, whose own id is found by listing the root.
        api("POST", "api/v1/file/trash.json?session_id=SID&file_id=" + id(id("0", folder), file));
    }

    /** The id of the folder or file with this name in the folder, null when there is none. */
    private String id(String folderId, String name) throws Exception {
        Map<?, ?> listing = api("GET", "api/v1/folder/list.json/SID/" + folderId);
        // Folders are searched before files. An entry with FolderID is a folder, and any other
        // entry gives its FileId.
        for (String group : new String[]{"Folders", "Files"}) {
            for (Map<?, ?> entry : (List<Map<?, ?>>) listing.get(group)) {
                if (name.equals(entry.get("Name"))) {
                    return (String) (entry.containsKey("FolderID") ? entry.get("FolderID") : entry.get("FileId"));
                }
            }
        }
        return null;
    }
}
