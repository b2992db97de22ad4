/*
 * Stand-in for the system's record of persisted URI grants as an app reads it: like the system,
 * getPersistedUriPermissions hands back a copy, so an app can release grants while it walks the
 * list (Robolectric hands out its live list, and the walk throws ConcurrentModificationException).
 * Registered for every test in robolectric.properties.
 */
package host.storage;

import android.content.ContentResolver;
import android.content.UriPermission;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

@Implements(ContentResolver.class)
public class ShadowPersistedUriGrants extends ShadowContentResolver {

    @Implementation
    @Override
    protected List<UriPermission> getPersistedUriPermissions() {
        return new ArrayList<>(super.getPersistedUriPermissions());
    }
}
