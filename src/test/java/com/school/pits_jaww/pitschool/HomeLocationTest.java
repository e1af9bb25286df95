/*
 * Robolectric tests for the child home-location screen: picking a child from a spinner, switching
 * between morning and evening places, saving the current location under a name, copying one time's
 * place to the other, and taking over a saved place from the list screen. `open` logs in, grants
 * location permissions, starts the screen and gets its map. It then waits until the spinner holds
 * two children and the children's locations have been requested, leaving `screen` and `map` set
 * for the test. Saves are checked through the recorded parameters of `parnet_geof` requests.
 */
package com.school.pits_jaww.pitschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Map;

/** A child's home location, Google_map and Show_parent_geof. */
public class HomeLocationTest extends AppTest {

    /**
     * Set by `open`, or directly by a test that logs in another account. Every helper reads it.
     */
    private Google_map screen;
    private GoogleMap map;

    private void open() {
        loggedIn(USER, PASS);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        screen = start(Google_map.class, new Intent());
        map = MapTest.map(screen.getSupportFragmentManager());
        Spinner children = screen.findViewById(R.id.spinner_std);
        await(() -> children.getAdapter() != null && children.getAdapter().getCount() == 2 && server.last("mobileapp.php:Loc_children") != null);
        // Runs 300 ms of main-looper time so that work posted after the data arrives has finished
        // before the test clicks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    private String name() {
        return ((EditText) screen.findViewById(R.id.name_loc)).getText().toString();
    }

    private void child(int i) {
        ((Spinner) screen.findViewById(R.id.spinner_std)).setSelection(i);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aSavedPlaceIsShownElseADefaultNameAndTheOfferToCopyTheOtherTime() {
        open();
        child(0);
        screen.findViewById(R.id.lin_morning).performClick();
        // A saved morning place shows its stored name and moves the camera to it.
        assertEquals("Home Omar Morning", name());
        assertEquals(31.95, map.getCameraPosition().target.latitude, 1e-9);
        screen.findViewById(R.id.lin_evening).performClick();
        // With no saved evening place, a default name is shown, along with the save_eve offer and
        // the str24 message about copying the other time.
        assertEquals("Home Omar Haddad Evening", name());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.save_eve).getVisibility());
        assertEquals(screen.getString(R.string.str24), ((TextView) screen.findViewById(R.id.txt_msg)).getText().toString());

        // taking the morning place over for the evening
        screen.findViewById(R.id.txt_save).performClick();
        // Copying sends the morning place for this child with location_time 2, the evening.
        await(() -> server.last("mobileapp.php:parnet_geof") != null);
        Map<String, String> saved = server.last("mobileapp.php:parnet_geof");
        assertEquals("1001", saved.get("stdid"));
        assertEquals("2", saved.get("location_time"));
        assertEquals("35.9", saved.get("lon"));
        await(() -> screen.getString(R.string.str21).equals(toast()));
    }

    @Test
    public void doneSavesTheCurrentLocationUnderItsName() {
        open();
        child(1);
        screen.findViewById(R.id.lin_evening).performClick();
        // This child has both places saved, so each time shows its own stored name.
        assertEquals("Grandma Lina Evening", name());
        screen.findViewById(R.id.lin_morning).performClick();
        assertEquals("Home Lina Morning", name());

        ((EditText) screen.findViewById(R.id.name_loc)).setText("");
        // An empty name is refused with str11.
        screen.findViewById(R.id.done).performClick();
        assertEquals(screen.getString(R.string.str11), toast());

        // A location update must arrive before Done can save a new place.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(MapTest.fix(31.93, 35.93));
        ((EditText) screen.findViewById(R.id.name_loc)).setText("New home");
        screen.findViewById(R.id.done).performClick();
        await(() -> server.dump("locations").contains("New home"));
        // The saved place's id_geof is checked only after the server data holds the new name.
        assertEquals("2", server.last("mobileapp.php:parnet_geof").get("id_geof"));
        await(() -> screen.getString(R.string.str21).equals(toast()));

        // With no network, Done is refused at once with str8.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.done).performClick();
        assertEquals(screen.getString(R.string.str8), toast());
        // opened offline, it offers the stored children
        Spinner offline = start(Google_map.class, new Intent()).findViewById(R.id.spinner_std);
        // Offline, the spinner is filled from stored children with no wait.
        assertEquals(2, offline.getAdapter().getCount());
    }

    @Test
    public void aNewPlaceNeedsALocation() {
        // This account is used with no simulated location, so Done on a place with no saved
        // position shows str20.
        loggedIn("sara.k", "sk2024");
        screen = start(Google_map.class, new Intent());
        map = MapTest.map(screen.getSupportFragmentManager());
        Spinner children = screen.findViewById(R.id.spinner_std);
        await(() -> children.getAdapter() != null && server.last("mobileapp.php:Loc_children") != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        child(1);
        screen.findViewById(R.id.lin_morning).performClick();
        assertEquals("Home Maya Khalil Morning", name());
        screen.findViewById(R.id.done).performClick();
        assertEquals(screen.getString(R.string.str20), toast());
    }

    @Test
    public void theMenuListsSavedPlacesToShowOrTakeOver() {
        open();
        // The menu's list_item starts Show_parent_geof. Any other intents queued before it are
        // skipped.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.list_item));
        Intent list = next();
        while (!list.getComponent().getClassName().equals(Show_parent_geof.class.getName())) list = next();
        // The list screen is started with the captured intent rather than through the activity
        // stack.
        Show_parent_geof places = start(Show_parent_geof.class, list);
        ListView rows = places.findViewById(R.id.list_item);
        await(() -> rows.getAdapter() != null);
        // The third row is the second child's saved evening place.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        places.findViewById(R.id.butt_show).performClick();
        assertTrue(places.isFinishing());
        // Showing finishes the list screen and moves this screen's camera and first marker to the
        // place.
        assertEquals(31.99, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("Grandma Lina Evening", map.getMarkers().get(0).getTitle());

        Show_parent_geof again = start(Show_parent_geof.class, list);
        ListView rows2 = again.findViewById(R.id.list_item);
        await(() -> rows2.getAdapter() != null);
        rows2.performItemClick(rows2.getChildAt(2), 2, 2);
        // Taking over loads the place's name into the edit field and selects its child in the
        // spinner.
        again.findViewById(R.id.butt_setLoc).performClick();
        assertEquals("Grandma Lina Evening", name());
        assertEquals("Lina Haddad", ((Spinner) screen.findViewById(R.id.spinner_std)).getSelectedItem());
        // Done now updates that place
        screen.findViewById(R.id.done).performClick();
        // Done then updates that existing place, id 3, and keeps its evening time.
        await(() -> server.last("mobileapp.php:parnet_geof") != null && "3".equals(server.last("mobileapp.php:parnet_geof").get("id_geof")));
        assertEquals("2", server.last("mobileapp.php:parnet_geof").get("location_time"));
    }
}
