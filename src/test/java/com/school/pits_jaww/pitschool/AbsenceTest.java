/*
 * Drives the absence calendar Inform and the add/edit screen Edite_abs under Robolectric against
 * the test server. Each test logs a parent in, opens Inform for a student id and waits for the
 * absence list to load. It then taps a calendar day and follows the intent that Inform starts.
 * Edite_abs is launched from that recorded intent, because Robolectric records activity starts
 * without running them. The server's request log and its table dumps show what was sent and
 * stored.
 */
package com.school.pits_jaww.pitschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.applandeo.materialcalendarview.CalendarView;
import com.school.pits_jaww.pitschool.Student_Inform.Edite_abs;
import com.school.pits_jaww.pitschool.Student_Inform.Inform;
import com.school.pits_jaww.pitschool.Student_Inform.Inform_vlaue;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/** Absences, Inform and Edite_abs. */
public class AbsenceTest extends AppTest {

    /**
     * The Inform opened last; tapDay and the wait conditions read its views, so open must run
     * before them.
     */
    private Inform inform;

    private Inform open(String stid) {
        return open(USER, PASS, stid);
    }

    private Inform open(String user, String pass, String stid) {
        loggedIn(user, pass);
        // The request count is taken before starting so the wait can demand a new request.
        // Otherwise a progress bar that is already gone before loading begins would end the wait
        // early.
        int before = server.requests.size();
        inform = start(Inform.class, new Intent().putExtra("id", stid).putExtra("name", "Omar Haddad"));
        await(() -> server.requests.size() > before && inform.findViewById(R.id.linlaHeaderProgress).getVisibility() == View.GONE);
        return inform;
    }

    /** Taps the day that is that many days from today on the calendar, as a parent would. */
    private void tapDay(int fromToday) throws Exception {
        // Today plus the offset, at the current time of day; only year and day of year are
        // compared below, so the hour does not matter.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        CalendarView calendar = inform.findViewById(R.id.calendarView);
        // Setting the date moves the calendar to that month's page. The main looper is idled so
        // the page's grid is laid out before it is searched.
        calendar.setDate(day);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GridView grid = grid(calendar, day);
        // The grid also shows days of the neighbouring months, so each cell's date is compared
        // instead of assuming a position.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Calendar c = Calendar.getInstance();
            c.setTime((Date) grid.getAdapter().getItem(i));
            if (c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                // Passes the cell's view, its position and the position again as id, which reaches
                // the grid's item click listener as a real tap would.
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("day not shown");
    }

    /**
     * Searches the view tree depth first for a visible grid whose cell 15 lies in the wanted
     * month. Early and late cells can belong to the neighbouring months. Cell 15 is past the first
     * row, and at most six leading days come before day one, so it always falls inside the shown
     * month. isShown skips pages that are not on screen.
     */
    private static GridView grid(View v, Calendar month) {
        if (v instanceof GridView && v.isShown()) {
            Calendar mid = Calendar.getInstance();
            mid.setTime((Date) ((GridView) v).getAdapter().getItem(15));
            if (mid.get(Calendar.MONTH) == month.get(Calendar.MONTH)) return (GridView) v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = grid(((ViewGroup) v).getChildAt(i), month);
                if (g != null) return g;
            }
        return null;
    }

    /**
     * Launches Edite_abs with the intent Inform asked to start, since Robolectric only records
     * that start.
     */
    private Edite_abs edit(Intent intent) {
        return start(Edite_abs.class, intent);
    }

    @Test
    public void aDayWithAnAbsenceShowsItsNoteAndTheNoteOpensEditThatSaves() throws Exception {
        open("1001");
        // Two days ahead is expected to hold an absence of student 1001 with a note, so the tap
        // shows the event panel instead of opening the add screen.
        tapDay(2);
        assertEquals(View.VISIBLE, inform.findViewById(R.id.event_data).getVisibility());
        TextView note = inform.findViewById(R.id.txt_note);
        assertEquals("Doctor in the morning", note.getText().toString());
        note.performClick();
        Intent intent = next();
        assertEquals("edit", intent.getStringExtra("type"));
        // The edit intent carries the tapped absence as a serializable Inform_vlaue whose id must
        // match that day's record.
        assertEquals("2", ((Inform_vlaue) intent.getSerializableExtra("info")).getId());

        Edite_abs edit = edit(intent);
        assertEquals(R.id.morning, ((RadioGroup) edit.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        assertTrue(edit.findViewById(R.id.btn_send).isEnabled());
        assertTrue(edit.findViewById(R.id.btn_delete).isEnabled());
        ((RadioGroup) edit.findViewById(R.id.radioGroup)).check(R.id.FullDay);
        ((EditText) edit.findViewById(R.id.edi_note)).setText("Doctor all day");
        // Counted before saving: the save adds one request and the calendar's reload adds another,
        // hence the wait for more than before + 1.
        int before = server.requests.size();
        edit.findViewById(R.id.btn_send).performClick();
        // Waiting until Edite_abs finishes lets the save request reach the server before its log
        // is read.
        await(edit::isFinishing);
        Map<String, String> sent = server.last("mobileapp.php:inform_absence");
        assertEquals("edit", sent.get("status"));
        // Switching from the morning button, checked on opening, to FullDay must be sent as
        // absence type 3.
        assertEquals("3", sent.get("absence_type"));
        // the calendar reloads and shows the change
        await(() -> server.requests.size() > before + 1 && inform.findViewById(R.id.linlaHeaderProgress).getVisibility() == View.GONE);
        // Tapping the same day again reads the note from the reloaded list, not from the first
        // load.
        tapDay(2);
        assertEquals("Doctor all day", ((TextView) inform.findViewById(R.id.txt_note)).getText().toString());
    }

    @Test
    public void aDayWithoutOneOpensAddWhichNeedsANote() throws Exception {
        open("1001");
        // Tomorrow has no absence for this student, so the tap fires the add intent at once
        // instead of showing a note.
        tapDay(1);
        Intent intent = next();
        assertEquals("add", intent.getStringExtra("type"));
        // Add mode carries no Inform_vlaue, so there is nothing to delete, and the delete button
        // is disabled.
        assertNull(intent.getSerializableExtra("info"));
        Edite_abs add = edit(intent);
        assertFalse(add.findViewById(R.id.btn_delete).isEnabled());
        int before = server.requests.size();
        add.findViewById(R.id.btn_send).performClick();
        // Sending with an empty note must set an error on the field and leave the request count
        // unchanged, so the check runs before any network call.
        assertNotNull(((EditText) add.findViewById(R.id.edi_note)).getError());
        assertEquals(before, server.requests.size());

        ((EditText) add.findViewById(R.id.edi_note)).setText("Trip with family");
        add.findViewById(R.id.btn_send).performClick();
        await(add::isFinishing);
        assertEquals("add", server.last("mobileapp.php:inform_absence").get("status"));
        // The note must appear in the absences table dump, which shows it was stored and not only
        // sent.
        assertTrue(server.dump("absences").contains("Trip with family"));
    }

    @Test
    public void deletingTheOnlyAbsenceRemovesItAndClearsTheCalendar() throws Exception {
        // A second account whose student 2001 is expected to have a single absence, tomorrow.
        open("sara.k", "sk2024", "2001");
        tapDay(1);
        inform.findViewById(R.id.txt_note).performClick();
        Edite_abs edit = edit(next());
        int before = server.requests.size();
        edit.findViewById(R.id.btn_delete).performClick();
        await(edit::isFinishing);
        assertEquals("delete", server.last("mobileapp.php:inform_absence").get("status"));
        // The stored absence must be gone, not merely the delete request sent.
        assertFalse(server.dump("absences").contains("Family visit"));
        // the calendar reloads an empty list: the day now opens add
        await(() -> server.requests.size() > before + 1 && inform.findViewById(R.id.linlaHeaderProgress).getVisibility() == View.GONE);
        tapDay(1);
        // The reloaded list is empty, so tapping the same day now fires an add intent.
        assertEquals("add", next().getStringExtra("type"));
    }

    @Test
    public void aPastDayCannotBeChanged() throws Exception {
        open("1001");
        // A past day with an absence still shows its note, but Edite_abs opens with both send and
        // delete disabled.
        tapDay(-3);
        assertEquals("Sick at home", ((TextView) inform.findViewById(R.id.txt_note)).getText().toString());
        inform.findViewById(R.id.txt_note).performClick();
        Edite_abs edit = edit(next());
        assertFalse(edit.findViewById(R.id.btn_send).isEnabled());
        assertFalse(edit.findViewById(R.id.btn_delete).isEnabled());
    }

    @Test
    public void reloadAsksAgain() {
        open("1001");
        int before = server.requests.size();
        // A RoboMenuItem with the reload id drives the menu handler directly, without inflating a
        // menu.
        inform.onOptionsItemSelected(new RoboMenuItem(R.id.reload));
        await(() -> server.requests.size() > before);
        // The repeated absence request must name the same student id.
        assertEquals("1001", server.last("mobileapp.php:student_absence").get("stdid"));
    }
}
