/*
 * Robolectric tests for the children list that the home drawer's second item opens: rows built
 * from server data, renaming through a dialog, replacing a photo through a picker result, the row
 * menu's links to each child's screens, and the weekly schedule screen. The helpers chain
 * together. `children` logs in, opens the drawer entry, waits for both rows and keeps the activity
 * in `home`, so later steps can reopen the list or deliver results to it. `tap` clicks a row and
 * then an item of its menu, and every other row action builds on it.
 */
package com.school.pits_jaww.pitschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.school.pits_jaww.pitschool.Schedule_Package.Schedule_activity;
import com.school.pits_jaww.pitschool.Student_Inform.Inform;
import com.school.pits_jaww.pitschool.listview.RowItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

/** My children and their menu, a child's schedule. */
public class ChildrenTest extends AppTest {

    /**
     * Set by `children`. It is reused to reopen the list and to receive the picker result, so it
     * must be assigned before `pickPhoto` or any reopen.
     */
    private PitsTrackMain home;

    private ListView children() {
        return children(USER, PASS);
    }

    private ListView children(String user, String pass) {
        home = HomeTest.home(user, pass);
        ListView list = HomeTest.open(home, 1).getView().findViewById(R.id.list_view);
        // The list fills asynchronously. Waiting for exactly two rows matches the accounts used
        // here, each with two children; reading rows earlier would fail.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    private static String row(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        // Builds a fresh row view through the adapter instead of reading on-screen children, and
        // returns a "title/id" string made of the name and the id.
        return ((TextView) row.findViewById(R.id.title)).getText() + "/" + ((TextView) row.findViewById(R.id.txt_rfid)).getText();
    }

    private View tap(ListView list, int i, int menuItem) {
        // Clicks the on-screen child view, so row i must already be laid out; i is passed as both
        // position and id.
        list.performItemClick(list.getChildAt(i), i, i);
        // The menu sits two parents above the list, in the fragment's layout, and must be visible
        // after the row click before an item can be pressed.
        View menu = ((View) list.getParent().getParent()).findViewById(R.id.menu_layout);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.findViewById(menuItem).performClick();
        return menu;
    }

    private void rename(ListView list, int i, String name) {
        tap(list, i, R.id.edite_name);
        // Relies on the tapped menu item having just opened an AlertDialog, which is then the
        // latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText(name);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Depth-first search of the view tree that returns the first EditText found, or null. This
     * lets the test reach the dialog's field without knowing its id.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    @Test
    public void listsTheParentsChildrenWithPhotosAndKeepsThemOffline() {
        ListView list = children();
        assertEquals("Omar Haddad/1001", row(list, 0));
        assertEquals("Lina Haddad/1002", row(list, 1));
        RowItem omar = (RowItem) list.getAdapter().getItem(0);
        // The image value is an address string built from the child id, not raw image bytes.
        assertEquals("https://tracker.example/mobile/images/1001.png", omar.getImg_byte());

        // Removing the active network makes the reopened list rely on stored data. The second row
        // is read with no wait, so offline rows must be there at once.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView offline = HomeTest.open(home, 1).getView().findViewById(R.id.list_view);
        assertEquals("Lina Haddad/1002", row(offline, 1));
    }

    @Test
    public void renameShowsAtOnceAndStaysButNeedsTwoLetters() {
        ListView list = children();
        // A one-letter name is rejected, so the row keeps its server name.
        rename(list, 0, "O");
        assertEquals("Omar Haddad/1001", row(list, 0));
        rename(list, 0, "Omi");
        assertEquals("Omi/1001", row(list, 0));
        // the next fetch from the server keeps the parent's own name
        ListView again = HomeTest.open(home, 1).getView().findViewById(R.id.list_view);
        // Waits for the refetched list. The renamed row must keep the parent's name over the
        // server's data.
        await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
        assertEquals("Omi/1001", row(again, 0));
    }

    @Test
    public void aRenameStaysWithItsChildWhenOneIdBeginsTheOther() {
        // This account's ids are 301 and 3010, one a prefix of the other. A rename matched by
        // prefix would land on the wrong row.
        ListView list = children("nour.n", "oq+5&5#%");
        rename(list, 1, "Dodo");
        ListView again = HomeTest.open(home, 1).getView().findViewById(R.id.list_view);
        await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
        // The first child must keep its server name, while only the second shows the new one.
        assertEquals("Dana Nasser/301", row(again, 0));
        assertEquals("Dodo/3010", row(again, 1));
    }

    /**
     * Opens the photo item on the second row, confirms the prompt dialog and checks that a pick
     * intent was launched. It then feeds a 1600x1200 PNG through a registered content URI as the
     * activity result.
     */
    private void pickPhoto(ListView list) {
        tap(list, 1, R.id.edite_image);
        while (next() != null) ;
        // Draining the intents first makes the next intent read the pick that this confirmation
        // starts.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent pick = next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap big = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        big.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves these PNG bytes for the URI, so the app can open and
        // decode the picked image.
        shadowOf(app().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // The result is delivered to the home activity held in `home`.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    @Test
    public void changedPhotoIsScaledSentAndShown() {
        ListView list = children();
        pickPhoto(list);
        // Waits until the second row's image value contains the id followed by an underscore,
        // which marks the new upload.
        await(() -> ((RowItem) list.getAdapter().getItem(1)).getImg_byte().contains("1002_"));
        Map<String, String> save = server.last("mobileapp.php:save_image");
        assertEquals("1002", save.get("stdid"));
        // Decodes the Base64 image sent in the save request. From 1600x1200, 800x600 is half each
        // side, which keeps the 4:3 ratio.
        Bitmap sentImage = android.graphics.BitmapFactory.decodeByteArray(android.util.Base64.decode(save.get("image"), 0), 0,
                android.util.Base64.decode(save.get("image"), 0).length);
        assertEquals(800, sentImage.getWidth());
        assertEquals(600, sentImage.getHeight());
    }

    @Test
    public void refusedPhotoShowsStr5() {
        ListView list = children();
        // Inside whileRefused the save is refused, so the toast must become str5.
        whileRefused(USER, PASS, () -> {
            pickPhoto(list);
            await(() -> home.getString(R.string.str5).equals(toast()));
        });
    }

    @Test
    public void aRefusedPhotoAfterLeavingTheScreenShowsNothing() {
        ListView list = children();
        // Counts earlier save requests so the wait below notices the new one.
        int sent = count("mobileapp.php:save_image");
        whileRefused(USER, PASS, () -> {
            pickPhoto(list);
            // Moves to the drawer's third screen before the refused reply arrives.
            HomeTest.open(home, 2);
            await(() -> count("mobileapp.php:save_image") > sent);
            // Runs 300 ms of main-looper time so that handling of the late reply happens while the
            // children screen is gone. The test passes if nothing throws.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        });
    }

    @Test
    public void menuOpensTheChildsScreensWithItsIdAndName() {
        ListView list = children();
        // Screens and menu items are paired by index.
        Class<?>[] screens = {Attendance.class, Inform.class, Google_map.class, Schedule_activity.class};
        int[] items = {R.id.atten, R.id.inform_abs, R.id.map, R.id.schedule};
        for (int i = 0; i < items.length; i++) {
            while (next() != null) ;
            tap(list, 1, items[i]);
            Intent opened = next();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // The map screen is only checked for its class. The other screens must carry the
            // child's id and name extras.
            if (screens[i] != Google_map.class) {
                assertEquals("1002", opened.getStringExtra("id"));
                assertEquals("Lina Haddad", opened.getStringExtra("name"));
            }
        }
    }

    @Test
    public void scheduleShowsTheChildsWeekOfBusTimes() {
        loggedIn(USER, PASS);
        // Starts the schedule directly with the same id and name extras that the row menu sends.
        Schedule_activity schedule = start(Schedule_activity.class,
                new Intent().putExtra("id", "1001").putExtra("name", "Omar Haddad"));
        ListView days = schedule.findViewById(R.id.list_view);
        await(() -> days.getAdapter() != null);
        assertEquals("Omar Haddad", ((TextView) schedule.findViewById(R.id.student_name)).getText().toString());
        // One row for each of five days.
        assertEquals(5, days.getAdapter().getCount());
        // Each row holds the day, then the morning and evening bus times on a second line.
        assertEquals("Sunday\nMorning 07:00   Evening 13:30", days.getAdapter().getItem(0));
        assertNotNull(server.last("mobileapp.php:schedule"));
        assertTrue(schedule.getSupportActionBar().getTitle().toString().contains("Schedule"));
    }
}
