/*
 * The start: runs the app under Robolectric as the host would, from its launcher activity, against
 * the stub drive server, and prints what each screen shows. Steps given in -Dapp.do (separated by
 * ";") are done one after another, each followed by the screen it leads to:
 *   tap <text>           taps the view, listing row, dialog button or menu entry showing <text>
 *   type <hint>=<text>   types into the field whose hint (or dialog input) is <hint>
 *   option <row>=<item>  opens a listing row's options menu and picks <item> (Rename, Share, ...)
 *   menu <title>         picks a toolbar menu item (e.g. Search)
 *   drawer               opens or closes the navigation drawer
 *   swipe                swipes the shown pager (gallery) on to its next page
 *   scroll               flings the shown listing to its last row, and on to the end of the page that loads
 *   submit <text>        types into the open search view and submits
 *   pick <path,...>      the files the next document picker hands back (copied into the storage stand-in)
 *   back                 presses Back
 * System pickers are answered as the system would: a folder tree "Downloads", a new document in it,
 * the files of the last "pick", and a photo for the camera; runtime permission requests are allowed.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionMenu;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.zalnenor.opendrive.EntryActivity;
import com.zalnenor.opendrive.network.NetworkCore;

import host.drive.DriveServer;
import host.storage.StubDocumentsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final List<File> picks = new ArrayList<>();
    private Dialog shownDialog;
    private CharSequence shownToast;

    @Test
    public void run() throws Exception {
        DriveServer server = DriveServer.start(Integer.getInteger("app.port", 0));
        System.setProperty(NetworkCore.API_URL_PROPERTY, server.url());
        StubDocumentsProvider.register();
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        System.out.println("Drive server: " + server.url() + "  (" + DriveServer.SEED_EMAIL + " / "
                + DriveServer.SEED_PASSWORD + ")");
        screens.push(Robolectric.buildActivity(EntryActivity.class).setup());
        settle();
        print("start");
        for (String step : System.getProperty("app.do", "").split(";")) {
            if (!step.isBlank()) {
                doStep(step.trim());
                settle();
                print(step.trim());
            }
        }
        server.stop();
    }

    private void doStep(String step) throws Exception {
        String verb = step.split(" ", 2)[0];
        String arg = step.length() > verb.length() ? step.substring(verb.length() + 1) : "";
        Activity top = screens.peek().get();
        switch (verb) {
            case "tap":
                tap(arg);
                break;
            case "type": {
                String[] kv = arg.split("=", 2);
                EditText field = shownDialog instanceof MaterialDialog && ((MaterialDialog) shownDialog).getInputEditText() != null
                        ? ((MaterialDialog) shownDialog).getInputEditText() : (EditText) find(top.getWindow().getDecorView(), kv[0], true);
                field.setText(kv[1]);
                break;
            }
            case "option": {
                String[] kv = arg.split("=", 2);
                View row = rowOf(top, kv[0]);
                row.findViewById(com.zalnenor.opendrive.R.id.filesystem_item_options).performClick();
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item(popup.getMenu(), kv[1]));
                break;
            }
            case "drawer":
                shadowOf(top).clickMenuItem(android.R.id.home);
                break;
            case "menu": {
                androidx.appcompat.widget.Toolbar toolbar = top.findViewById(com.zalnenor.opendrive.R.id.toolbar);
                shadowOf(top).clickMenuItem(item(toolbar.getMenu(), arg).getItemId());
                break;
            }
            case "submit": {
                MaterialSearchView search = top.findViewById(com.zalnenor.opendrive.R.id.search_view);
                EditText field = (EditText) ((ViewGroup) search).getChildAt(0);
                field.setText(arg);
                field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
                break;
            }
            case "swipe": {
                // A swipe to the left: the pager settles on its next page, its page listeners told as by a drag.
                ViewPager pager = top.findViewById(com.zalnenor.opendrive.R.id.gallery_viewpager);
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                break;
            }
            case "scroll": {
                // A fling to the end: the listing scrolls a screen at a time to its last row, its scroll listeners
                // told of each move; once the page the app loads on the way has come in, on to the new last row.
                RecyclerView list = top.findViewById(com.zalnenor.opendrive.R.id.filesystem_listing_recyclerview);
                for (int round = 0; round < 2; round++) {
                    for (int i = 0; i < list.getAdapter().getItemCount() && list.canScrollVertically(1); i++) {
                        list.scrollBy(0, list.getHeight());
                    }
                    settle();
                }
                break;
            }
            case "pick":
                picks.clear();
                for (String path : arg.split(",")) {
                    File source = new File(path.trim());
                    File copy = new File(StubDocumentsProvider.root(), source.getName());
                    Files.copy(source.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    picks.add(copy);
                }
                break;
            case "back":
                if (shownDialog != null && shownDialog.isShowing()) {
                    shownDialog.dismiss();
                } else {
                    top.onBackPressed();
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown step: " + step);
        }
    }

    private void tap(String text) {
        if (shownDialog != null && shownDialog.isShowing()) {
            View view = find(shownDialog.getWindow().getDecorView(), text, false);
            if (view != null) {
                view.performClick();
                return;
            }
        }
        Activity top = screens.peek().get();
        View view = find(top.getWindow().getDecorView(), text, false);
        FloatingActionMenu menu = top.findViewById(com.zalnenor.opendrive.R.id.main_floating_action_menu);
        if (view == null && menu != null) {
            // A floating menu entry: the user opens the menu first.
            menu.open(false);
            shadowOf(Looper.getMainLooper()).idle();
            view = find(menu, text, false);
        }
        if (view == null) {
            throw new IllegalArgumentException("Nothing shows \"" + text + "\"");
        }
        View clickable = view;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        clickable.performClick();
    }

    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        throw new IllegalArgumentException("No menu entry " + title);
    }

    private View rowOf(Activity activity, String name) {
        RecyclerView list = activity.findViewById(com.zalnenor.opendrive.R.id.filesystem_listing_recyclerview);
        View row = find(list, name, false);
        while (row != null && row.getParent() != list) {
            row = (View) row.getParent();
        }
        if (row == null) {
            throw new IllegalArgumentException("No row " + name);
        }
        return row;
    }

    /**
     * The visible view whose text (or, for hints, hint or content description) equals the given one;
     * a clickable one first.
     */
    private static View find(View root, String text, boolean byHint) {
        List<View> found = new ArrayList<>();
        collectMatches(root, text, byHint, found);
        for (View view : found) {
            if (view.isClickable()) {
                return view;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collectMatches(View view, String text, boolean byHint, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence shown = byHint ? ((TextView) view).getHint() : ((TextView) view).getText();
            if (shown != null && text.equalsIgnoreCase(shown.toString().trim())) {
                found.add(view);
            }
        }
        if (!byHint && view.getContentDescription() != null && text.equalsIgnoreCase(view.getContentDescription().toString())) {
            found.add(view);
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectMatches(((ViewGroup) view).getChildAt(i), text, byHint, found);
            }
        }
    }

    /**
     * Lets the app run (network, workers, timers), answering pickers and following started screens,
     * until 1.5 s of the app's time have passed with nothing coming in from its other threads (a
     * "File uploaded" bar, shown for 2.75 s, is still up).
     */
    private void settle() throws Exception {
        for (int quiet = 0, rounds = 0; quiet < 30 && rounds < 600; rounds++) {
            boolean arrived = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            for (int sliding : new int[] {com.zalnenor.opendrive.R.id.main_drawer_layout, com.zalnenor.opendrive.R.id.gallery_viewpager}) {
                View view = screens.peek().get().findViewById(sliding);
                if (view != null) {
                    view.computeScroll(); // the drawer and the pager slide by frames, which nothing draws here
                }
            }
            Thread.sleep(30);
            quiet = followStarted() || arrived ? 0 : quiet + 1;
            while (screens.size() > 1 && screens.peek().get().isFinishing()) {
                screens.pop().pause().stop().destroy();
                if (!screens.peek().get().isFinishing()) {
                    screens.peek().restart().resume();
                }
            }
        }
    }

    private boolean followStarted() throws Exception {
        Activity top = screens.peek().get();
        ShadowActivity shadow = shadowOf(top);
        Intent started = shadow.getNextStartedActivity();
        if (started == null) {
            return false;
        }
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        if (forResult != null && forResult.requestCode >= 0) {
            Intent answer = answerPicker(started);
            System.out.println("  [system] " + describe(started) + (answer != null ? " -> answered" : " -> cancelled"));
            shadow.receiveResult(started, answer != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        } else if (started.getComponent() != null && started.getComponent().getPackageName().equals(top.getPackageName())) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            if ((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                screens.clear();
            } else if (!top.isFinishing()) {
                screens.peek().pause().stop();
            }
            screens.push(Robolectric.buildActivity(type, started).setup());
        } else {
            System.out.println("  [system] started " + describe(started));
        }
        return true;
    }

    private Intent answerPicker(Intent request) throws Exception {
        Intent intent = Intent.ACTION_CHOOSER.equals(request.getAction())
                ? request.getParcelableExtra(Intent.EXTRA_INTENT) : request;
        switch (String.valueOf(intent.getAction())) {
            case Intent.ACTION_OPEN_DOCUMENT_TREE:
                return StubDocumentsProvider.pickTree("Downloads");
            case Intent.ACTION_CREATE_DOCUMENT:
                return StubDocumentsProvider.createDocument(intent, "Downloads");
            case Intent.ACTION_OPEN_DOCUMENT:
            case Intent.ACTION_GET_CONTENT:
                return picks.isEmpty() ? null : StubDocumentsProvider.openDocuments(picks.toArray(new File[0]));
            case PackageManager.ACTION_REQUEST_PERMISSIONS: {
                // The user taps Allow: the permissions are granted and the result names each one granted.
                String[] permissions = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
                return new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[permissions.length]);
            }
            case MediaStore.ACTION_IMAGE_CAPTURE:
                try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver()
                        .openOutputStream(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    out.write(Files.readAllBytes(picks.isEmpty() ? new File("src/main/res/drawable-nodpi/brand_logo.png").toPath()
                            : picks.get(0).toPath()));
                }
                return new Intent();
            default:
                return null;
        }
    }

    private static String describe(Intent intent) {
        Intent inner = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : null;
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction() != null ? intent.getAction() : intent.getComponent()));
        if (inner != null) {
            text.append(" of ").append(inner.getAction()).append(" ").append(inner.getType() != null ? inner.getType() : "");
            intent = inner;
        }
        if (intent.getData() != null) {
            text.append(" ").append(intent.getData());
        }
        if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            text.append(" text=").append(intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        return text.toString();
    }

    private void print(String after) {
        Activity top = screens.peek().get();
        System.out.println("\n=== after: " + after + "  [" + top.getClass().getSimpleName() + "]");
        if (top instanceof AppCompatActivity && ((AppCompatActivity) top).getSupportActionBar() != null) {
            System.out.println("title: " + ((AppCompatActivity) top).getSupportActionBar().getTitle());
        }
        List<String> lines = new ArrayList<>();
        collect(top.getWindow().getDecorView(), lines);
        System.out.println("screen: " + lines);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogLines = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), dialogLines);
            System.out.println("dialog: " + dialogLines);
        }
        shownDialog = dialog;
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(shownToast)) {
            System.out.println("toast: " + toast);
        }
        shownToast = toast;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            out.add("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
