/*
 * Robolectric tests for the bus map on the home screen, the bus-stop list screen and the location
 * service's marker. Three static helpers are also used by HomeLocationTest. `map` waits for a map
 * fragment's asynchronous callback, and `markers` renders each marker as "title@latitude" joined
 * by spaces. The third builds a GPS location with the current time. The private `home` grants
 * location permissions, starts the home activity, keeps it in `home` and returns the map inside
 * its content fragment.
 */
package com.school.pits_jaww.pitschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bus map, the bus-stop list, my location. */
public class MapTest extends AppTest {

    static GoogleMap map(android.support.v4.app.FragmentManager manager) {
        // The one-element array lets the callback lambda store the map, since a lambda can only
        // capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) manager.findFragmentById(R.id.g_map)).getMapAsync(m -> map[0] = m);
        await(() -> map[0] != null);
        return map[0];
    }

    static String markers(GoogleMap map) {
        StringBuilder sb = new StringBuilder();
        for (Marker m : map.getMarkers()) sb.append(m.getTitle()).append('@').append(m.getPosition().latitude).append(' ');
        return sb.toString().trim();
    }

    static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private PitsTrackMain home;

    private GoogleMap home() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        home = HomeTest.home();
        // The map fragment sits inside the home screen's content fragment, so that fragment's
        // child manager is searched.
        return map(home.getSupportFragmentManager().findFragmentById(R.id.fragmaent).getChildFragmentManager());
    }

    @Test
    public void showsTheParentsCarsAndKeepsThemForOffline() {
        GoogleMap map = home();
        await(() -> map.getMarkers().size() == 2);
        assertEquals("Bus 1@31.9539 Bus 2@31.97", markers(map));
        assertEquals("Rainbow Street\n2026-12-17 07:42", map.getMarkers().get(0).getSnippet());
        while (next() != null) ;
        // The content fragment's butt_show opens the bus-stop list.
        home.getSupportFragmentManager().findFragmentById(R.id.fragmaent).getView().findViewById(R.id.butt_show).performClick();
        assertEquals(Show_geof.class.getName(), next().getComponent().getClassName());

        // Offline, a freshly started home must show the same two markers from stored data.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GoogleMap offline = home();
        await(() -> offline.getMarkers().size() == 2);
        assertEquals("Bus 1@31.9539 Bus 2@31.97", markers(offline));
    }

    @Test
    public void myLocationFromTheServiceIsMarked() {
        GoogleMap map = home();
        Intent started = shadowOf(app()).getNextStartedService();
        while (!started.getComponent().getClassName().equals(Locations_G.class.getName())) started = shadowOf(app()).getNextStartedService();
        // the client connects only after the first second, as it may on a phone
        org.robolectric.android.controller.ServiceController<Locations_G> created = Robolectric.buildService(Locations_G.class, started).create();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        Locations_G service = created.startCommand(0, 1).get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(31.96, 35.91));
        // The service's location is drawn on the map as the "It's Me!" marker.
        await(() -> markers(map).contains("It's Me!@31.96"));
        assertEquals(31.96, service.Get_Last_Location().getLatitude(), 1e-9);
    }

    private Show_geof stops(String user, String pass) {
        loggedIn(user, pass);
        Show_geof stops = start(Show_geof.class, new Intent());
        // Waits for the list adapter, which is set once the places load.
        await(() -> ((ListView) stops.findViewById(R.id.list_item)).getAdapter() != null);
        return stops;
    }

    private static void choose(Show_geof stops, int row) {
        ListView list = stops.findViewById(R.id.list_item);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    @Test
    public void busStopListShowsAPlaceOnTheMapAndSetsItsRange() {
        GoogleMap map = home();
        Show_geof stops = stops(USER, PASS);
        ListView list = stops.findViewById(R.id.list_item);
        assertTrue(list.getAdapter().getCount() >= 3);
        // Show stays disabled until a row is chosen.
        assertTrue(!stops.findViewById(R.id.butt_show).isEnabled());
        choose(stops, 2);
        stops.findViewById(R.id.butt_show).performClick();
        assertTrue(stops.isFinishing());
        assertEquals(31.99, map.getCameraPosition().target.latitude, 1e-9);

        Show_geof again = stops(USER, PASS);
        choose(again, 0);
        again.findViewById(R.id.butt_setLoc).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView value = dialog.findViewById(R.id.value);
        assertEquals("200", value.getText().toString());
        Button plus = dialog.findViewById(R.id.butt_p), minus = dialog.findViewById(R.id.butt_m);
        // The values step by 200 within 0 to 600. Three pluses from 200 stop at 600, four minuses
        // stop at 0, and the two pluses below give 400.
        for (int i = 0; i < 3; i++) plus.performClick();
        assertEquals("600", value.getText().toString());
        for (int i = 0; i < 4; i++) minus.performClick();
        assertEquals("0", value.getText().toString());
        plus.performClick();
        plus.performClick();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming sends edit_loc, and the screen finishes once the reply is handled.
        await(again::isFinishing);
        assertEquals("400", server.last("mobileapp.php:edit_loc").get("value"));
        assertTrue(server.dump("locations").contains("\"id_geof\":\"1\",\"stid\":\"1001\",\"name_geof\":\"Home Omar Morning\",\"value\":\"400\""));
        // The camera moves to the edited place.
        assertEquals(31.95, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void aPlaceWithoutCoordinatesOrARefusedRangeIsReported() {
        Show_geof stops = stops("sara.k", "sk2024");
        // Row 1 of this account has no coordinates, so Show reports str6.
        choose(stops, 1);
        stops.findViewById(R.id.butt_show).performClick();
        assertEquals(stops.getString(R.string.str6), ShadowToast.getTextOfLatestToast());

        // While requests are refused, confirming the range dialog shows str5.
        whileRefused("sara.k", "sk2024", () -> {
            stops.findViewById(R.id.butt_setLoc).performClick();
            click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
            await(() -> stops.getString(R.string.str5).equals(ShadowToast.getTextOfLatestToast()));
        });
    }
}
