/*
 * Drives SettingsAdapter the way a RecyclerView would: for each position it asks the view type,
 * creates a holder and binds the item. It then checks the holder class, title and description of
 * each row and which rows report clicks. The click listener here only collects the string it is
 * given, which the test expects to be the item's constant.
 */
package com.zalnenor.opendrive.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnenor.opendrive.AppTestBase;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.pojo.SettingsItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SettingsAdapter: the item type picks the row; only action rows click, only "delete offline files" shows its description. */
public class SettingsAdapterTest extends AppTestBase {

    @Test
    public void itemTypesPickTheirRows() {
        // Types 0 to 3 map to title, info, standard and version rows. Both type-2 items carry a
        // description, yet only the delete_offline_files row is expected to show it, whatever text
        // the other one holds.
        List<SettingsItem> items = Arrays.asList(item(0, "Account", null, null), item(1, "Email", "email", "a@b.c"),
                item(2, "Delete offline files", "delete_offline_files", "Deletes"), item(2, "Log out", "logout", "hidden"),
                item(3, "Version 1.0-1", null, null));
        List<String> clicks = new ArrayList<>();
        SettingsAdapter adapter = new SettingsAdapter(items, clicks::add);
        RecyclerView parent = new RecyclerView(new ContextThemeWrapper(context, R.style.AppTheme));
        parent.setLayoutManager(new LinearLayoutManager(context));
        Class<?>[] holders = {SettingsAdapter.TitleViewHolder.class, SettingsAdapter.InfoViewHolder.class,
                SettingsAdapter.StandardViewHolder.class, SettingsAdapter.StandardViewHolder.class,
                SettingsAdapter.VersionViewHolder.class};
        View[] rows = new View[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // Creating and then binding at each position follows the RecyclerView path, and
            // holders[i] pins the class that each view type must produce.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            assertEquals(holders[i], holder.getClass());
            adapter.onBindViewHolder(holder, i);
            rows[i] = holder.itemView;
            assertEquals(items.get(i).getTitle(), ((TextView) rows[i].findViewById(R.id.settings_title)).getText().toString());
        }
        assertEquals("a@b.c", ((TextView) rows[1].findViewById(R.id.settings_description)).getText().toString());
        assertEquals(View.VISIBLE, rows[2].findViewById(R.id.settings_description).getVisibility());
        assertEquals(View.GONE, rows[3].findViewById(R.id.settings_description).getVisibility());
        // Every row is clicked, including the title, info and version rows. The main looper is
        // drained after each click so posted handling finishes before the next, and only the two
        // action rows may reach the listener, in list order.
        for (View row : rows) {
            row.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("delete_offline_files", "logout"), clicks);
        // View type 4 is outside the known types and yields null rather than a holder or an
        // exception.
        assertNull(adapter.onCreateViewHolder(parent, 4));
    }

    private static SettingsItem item(int type, String title, String constant, String description) {
        return SettingsItem.Builder.aSettingsItem().withType(type).withTitle(title).withConstant(constant)
                .withDescription(description).build();
    }
}
