/*
 * Tests the floating clipboard window. The first test clicks the drawer button under both
 * overlay-permission states and reads the started services from the application shadow. The second
 * starts ClipboardService directly and finds its one window through the window manager shadow. It
 * then checks that a recents key copies, that the favorites page reacts to a database change, and
 * that the close button removes the window and stops the service.
 */
package com.zalrolix.characterpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipboardServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerClipboardButtonAsksPermissionOrStartsService() {
        CharacterScreen screen = Screens.characterScreen(false).get();
        // Drops the billing bind.
        shadowOf(app).clearStartedServices();

        // Without overlay permission the click shows the "Permission needed" dialog and starts
        // nothing; the null holds because the started-service list was cleared just before.
        ShadowSettings.setCanDrawOverlays(false);
        screen.findViewById(R.id.clipboardBtn).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Permission needed", title.getText().toString());
        assertNull(shadowOf(app).getNextStartedService());

        // With overlays allowed, the same button starts ClipboardService.
        ShadowSettings.setCanDrawOverlays(true);
        screen.findViewById(R.id.clipboardBtn).performClick();
        assertEquals(ClipboardService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void windowKeysCopyAndPagesFollowPreferences() {
        CharsDatabase charsDatabase = new CharsDatabase(app);
        charsDatabase.addRecentCharacter("☺");
        // The service gets two start commands, and the single view counted below shows that the
        // second start did not add another window.
        ServiceController<ClipboardService> controller =
                Robolectric.buildService(ClipboardService.class).create().startCommand(0, 1);
        ClipboardService service = controller.startCommand(0, 2).get();
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windowManager.getViews();
        assertEquals(1, views.size());
        // Runs the posted work so the grids have keys before one is tapped.
        Screens.idle();

        service.recentsGrid.getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("☺", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals(View.VISIBLE, service.noFavorites.getVisibility());
        assertEquals("No Favorites", service.noFavorites.getText().toString());
        // The favorite is added through a separate CharsDatabase instance, yet the open window
        // updates without a new start: the empty label hides and the grid holds one key.
        charsDatabase.addFavoriteCharacter("★");
        assertEquals(View.GONE, service.noFavorites.getVisibility());
        assertEquals(1, service.favoritesGrid.getAdapter().getCount());

        // Close both removes the window's view and makes the service stop itself.
        views.get(0).findViewById(R.id.clipboard_close).performClick();
        assertTrue(windowManager.getViews().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
