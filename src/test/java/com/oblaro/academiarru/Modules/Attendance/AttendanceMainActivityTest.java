/*
 * Robolectric tests of the attendance list screen, together with the shared helpers that the
 * details tests import. open logs a user in, builds the dashboard, clicks its attendance tile and
 * builds the list screen from the started intent; loaded then waits for the rows or the empty
 * state, and for course-level users the consolidated figures. Filter tests go through openFilter,
 * which captures the for-result request and builds the dialog activity, then through pickDate and
 * the dialog's buttons. deliver then feeds the dialog's result back to the list. The users reach
 * different records: section rows for student and ishaan, course-level rows for meera, and no
 * records for kavya.
 */
package com.oblaro.academiarru.Modules.Attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cipolat.superstateview.SuperStateView;
import com.oblaro.academiarru.Manager.SharedPrefrenceManager;
import com.oblaro.academiarru.Manager.TranslationManager;
import com.oblaro.academiarru.Modules.Attendance.Dialogs.AttendanceCourseFilterDialog;
import com.oblaro.academiarru.Modules.Attendance.Dialogs.AttendanceFilterDialog;
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class AttendanceMainActivityTest extends ServerTest {
    /** The range the filter tests pick: the 1st of last month to the 28th of this one (two months of records). */
    static final LocalDate FROM = YearMonth.now().minusMonths(1).atDay(1);
    /**
     * The 28th exists in every month, February included, so TO is always a valid date.
     */
    static final LocalDate TO = YearMonth.now().atDay(28);

    /** Logs in, taps the dashboard's attendance tile and opens the screen it starts, once loaded. */
    static AttendanceMainActivity open(String user, String password) {
        // Logged out first: a stored login would send the login screen on to the dashboard at once.
        new SharedPrefrenceManager(RuntimeEnvironment.getApplication()).deletePreferences();
        // The dashboard is built from the intent that logIn returns for this user and password.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, logIn(user, password))
                .setup().visible().get();
        RecyclerView tiles = dashboard.findViewById(R.id.rvModules);
        // Tiles appear only once their adapter is set, so the loop below waits for the adapter
        // first.
        idleUntil(() -> tiles.getAdapter() != null);
        String attendance = new TranslationManager(dashboard).ATTENDANCE_KEY;
        // Every tile whose title equals the translated attendance label is clicked, and
        // nextStarted then picks up the screen it started.
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            View tile = row(tiles, i);
            if (text(tile, R.id.tvModuleTitle).equals(attendance)) tile.performClick();
        }
        AttendanceMainActivity main = Robolectric.buildActivity(AttendanceMainActivity.class, nextStarted(dashboard))
                .setup().visible().get();
        loaded(main);
        return main;
    }

    /** Waits for the list (or the empty state) and, for course level, the consolidated figures. */
    static void loaded(AttendanceMainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        View empty = main.findViewById(R.id.superStateView);
        TextView consolidated = main.findViewById(R.id.tvConsolidated);
        // The screen is ready when the list has an adapter or the empty state is showing; for
        // COURSE_LEVEL the consolidated text must also be filled.
        idleUntil(() -> (list.getAdapter() != null || empty.getVisibility() == View.VISIBLE)
                && (!main.getAttendanceType().equals("COURSE_LEVEL") || consolidated.length() > 0));
    }

    static View row(RecyclerView list, int position) {
        // A fixed 1080 by 8000 measure and layout makes the RecyclerView bind its holders without
        // a window; a position that is not laid out would give a null holder, so the tall height
        // leaves room for every row these tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String rows(AttendanceMainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        StringBuilder all = new StringBuilder();
        // Each row becomes title, faculty, count and percentage joined by " | " and ended by a
        // newline, so tests can compare the whole list as one string.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            all.append(text(row, R.id.tvTitle)).append(" | ").append(text(row, R.id.tvFacultyName)).append(" | ")
                    .append(text(row, R.id.tvAttendanceCount)).append(" | ").append(text(row, R.id.tvPercentage)).append("\n");
        }
        return all.toString();
    }

    /** Taps the filter, builds the dialog it starts for a result and gives it back with its request. */
    static <T extends android.app.Activity> T openFilter(AttendanceMainActivity main, Class<T> dialog, Intent[] request) {
        main.findViewById(R.id.ivFilter).performClick();
        // The filter is started for a result; its class is checked and its intent kept in
        // request[0], which deliver needs to route the result back.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(dialog.getName(), started.intent.getComponent().getClassName());
        request[0] = started.intent;
        // Takes the same start off the plain started-activity queue as well, so a later
        // nextStarted on the list screen sees the next start and not this one.
        shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(dialog, started.intent).setup().visible().get();
    }

    static void pickDate(View field, LocalDate date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so the month value is lowered by 1.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the positive button's handling, so the chosen date reaches
        // the field before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the dialog's result to the list screen as the result API would. */
    static void deliver(AttendanceMainActivity main, Intent request, android.app.Activity dialog) {
        // Apply, cancel and clear each finish the dialog in these tests; this is checked before
        // the dialog's result code and intent are handed to the list screen for the request.
        assertTrue(dialog.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    static String academia(LocalDate date) {
        // Formats a date as dd/MM/yyyy, the form the filter's date fields show.
        return date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH));
    }

    @Test
    public void eachSectionTypeListsItsRowsAndNoRecordsShowTheErrorState() {
        AttendanceMainActivity main = open("student", "student123");
        // The student has one section row, where 192 of 240 present is 80.0%; section rows leave
        // the consolidated bar hidden.
        assertEquals("Grade 8 - A | Sunita Sharma | 192/240 | 80.0%\n", rows(main));
        assertEquals("ATTENDANCE", main.getBinding().includeTB.groupToolbar.getTitle().toString());
        assertEquals(View.GONE, main.findViewById(R.id.llConsolidated).getVisibility());

        // 564 of 720 is 78.33%, which is shown with one decimal as 78.3%.
        assertEquals("Grade 11 Commerce - A | Deepa Nair | 564/720 | 78.3%\n", rows(open("ishaan", "ishaan123")));

        AttendanceMainActivity kavya = open("kavya", "kavya123");
        SuperStateView empty = kavya.findViewById(R.id.superStateView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With no records the error state shows and the list is made invisible rather than gone;
        // the state view's second child holds the translated message.
        assertEquals(View.INVISIBLE, kavya.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(new TranslationManager(kavya).ATTENDANCE_INFO_ERROR_KEY, ((TextView) empty.getChildAt(1)).getText().toString());
    }

    @Test
    public void courseLevelListsCoursesAndTheConsolidatedBarOpensItsFigures() {
        AttendanceMainActivity main = open("meera", "meera123");
        assertEquals("Mathematics | Sunita Sharma | 132/144 | 91.7%\n"
                + "Physics | Vikram Patil | 96/144 | 66.7%\n"
                + "Chemistry Lab | Vikram Patil | 24/60 | 40.0%\n", rows(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.llConsolidated).getVisibility());
        // The consolidated bar sums the three courses: 132+96+24 = 252 present out of 144+144+60 =
        // 348.
        assertEquals("252/348", text(main.getWindow().getDecorView(), R.id.tvConsolidated));

        main.findViewById(R.id.llConsolidated).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("348", ((TextView) popup.findViewById(R.id.tvTotalClassesValue2)).getText().toString());
        assertEquals("252", ((TextView) popup.findViewById(R.id.tvPresentValue2)).getText().toString());
        // Popup figures: 84 absent leaves 12 of the 348 neither present nor absent; 252/348 is
        // 72.41% and 84/348 is 24.14%, and the bar holds the whole part, 72.
        assertEquals("84", ((TextView) popup.findViewById(R.id.tvAbsentValue2)).getText().toString());
        assertEquals("72.41%", ((TextView) popup.findViewById(R.id.tvPresentPercentage2)).getText().toString());
        assertEquals("24.14%", ((TextView) popup.findViewById(R.id.tvAbsentPercentage2)).getText().toString());
        assertEquals(72, ((ProgressBar) popup.findViewById(R.id.pbPresent2)).getProgress());
        assertEquals("Present", ((TextView) popup.findViewById(R.id.tvPresent)).getText().toString());
    }

    @Test
    public void sectionFilterOpensOnTheListsRangeAndItsResultReloadsTheList() {
        AttendanceMainActivity main = open("student", "student123");
        Intent[] request = new Intent[1];
        AttendanceFilterDialog filter = openFilter(main, AttendanceFilterDialog.class, request);
        // The request carries the list's section id and attendance type, and the from-date field
        // starts empty because no range has been set yet.
        assertEquals("61", request[0].getStringExtra("section_id"));
        assertEquals("COMPLETE_DAY", request[0].getStringExtra("attendanceType"));
        assertEquals("", text(filter.getWindow().getDecorView(), R.id.tvFromDate));

        pickDate(filter.findViewById(R.id.tvFromDate), FROM);
        filter.findViewById(R.id.btnApply).performClick();
        // Applying with only one date picked shows a toast and keeps the dialog open.
        assertEquals(filter.getString(R.string.select_both_dates), ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
        pickDate(filter.findViewById(R.id.tvToDate), TO);
        assertEquals(academia(TO), text(filter.getWindow().getDecorView(), R.id.tvToDate));
        filter.findViewById(R.id.btnApply).performClick();
        deliver(main, request[0], filter);
        // The range covers two months, so the row becomes 32 of 40, still 80.0%.
        idleUntil(() -> rows(main).equals("Grade 8 - A | Sunita Sharma | 32/40 | 80.0%\n"));

        // The dialog reopens on that range; cancelling it leaves the list's dates as they were.
        filter = openFilter(main, AttendanceFilterDialog.class, request);
        // The reopened request carries the range as dd-MM-yyyy, while the field shows it as
        // dd/MM/yyyy and the details intent receives it in ISO form as fStartDate.
        assertEquals(FROM.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), request[0].getStringExtra("fromDate"));
        assertEquals(academia(FROM), text(filter.getWindow().getDecorView(), R.id.tvFromDate));
        filter.findViewById(R.id.btnCancel).performClick();
        deliver(main, request[0], filter);
        row(main.findViewById(R.id.recyclerView), 0).performClick();
        assertEquals(FROM.toString(), nextStarted(main).getStringExtra("fStartDate"));

        filter = openFilter(main, AttendanceFilterDialog.class, request);
        // Clear drops the range, and the list goes back to the full 192/240.
        filter.findViewById(R.id.btnClear).performClick();
        deliver(main, request[0], filter);
        idleUntil(() -> rows(main).contains("192/240"));
    }

    @Test
    public void courseFilterChoosesCourseAndPercentageRange() {
        AttendanceMainActivity main = open("meera", "meera123");
        Intent[] request = new Intent[1];
        AttendanceCourseFilterDialog filter = openFilter(main, AttendanceCourseFilterDialog.class, request);
        // The percentage range defaults to 0 to 100, and a from value of 101 is rejected with a
        // toast.
        assertEquals("0", text(filter.getWindow().getDecorView(), R.id.etPercentageFrom));
        assertEquals("100", text(filter.getWindow().getDecorView(), R.id.etPercentageTo));
        ((TextView) filter.findViewById(R.id.etPercentageFrom)).setText("101");
        filter.findViewById(R.id.btnApply).performClick();
        assertEquals(filter.getString(R.string.invalid_percentage_range), ShadowToast.getTextOfLatestToast());
        ((TextView) filter.findViewById(R.id.etPercentageFrom)).setText("60");
        // A range of 60 to 100 keeps Mathematics at 91.7% and Physics at 66.7% and drops Chemistry
        // Lab at 40.0%, so the consolidated becomes 132+96 of 144+144, which is 228/288.
        filter.findViewById(R.id.btnApply).performClick();
        deliver(main, request[0], filter);
        TextView consolidated = main.findViewById(R.id.tvConsolidated);
        idleUntil(() -> consolidated.getText().toString().equals("228/288"));
        idleUntil(() -> rows(main).equals("Mathematics | Sunita Sharma | 132/144 | 91.7%\n"
                + "Physics | Vikram Patil | 96/144 | 66.7%\n"));

        AttendanceCourseFilterDialog again = openFilter(main, AttendanceCourseFilterDialog.class, request);
        // The reopened request keeps the chosen lower bound.
        assertEquals("60", request[0].getStringExtra("percentage_from"));
        Spinner courses = again.findViewById(R.id.spCourse);
        // The course spinner fills later; it holds four entries with position 0 selected, and
        // choosing position 2 narrows both the list and the consolidated to Physics, 96/144.
        idleUntil(() -> courses.getCount() == 4);
        assertEquals(0, courses.getSelectedItemPosition());
        courses.setSelection(2);
        again.findViewById(R.id.btnApply).performClick();
        deliver(main, request[0], again);
        idleUntil(() -> consolidated.getText().toString().equals("96/144"));
        idleUntil(() -> rows(main).equals("Physics | Vikram Patil | 96/144 | 66.7%\n"));

        // The consolidated answer leaves the notifications of the bell as they were.
        View bell = main.getBinding().includeTB.groupToolbar.getMenu().findItem(R.id.notificationRL).getActionView();
        // Tapping the bell's action view opens an AlertDialog listing notifications, checked here
        // by the first item's title and text.
        bell.performClick();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lab schedule\nChemistry lab moves to Lab 3 from next week.",
                list.getListView().getAdapter().getItem(0).toString());
    }

    @Test
    public void refreshReloadsWithTheServersRecordsAndTheDashboardItemGoesBack() throws Exception {
        AttendanceMainActivity main = open("student", "student123");
        JSONObject register = server.data().getJSONArray("attendanceRegisters").getJSONObject(0);
        // With the first register's days set to P A, the refreshed row reads 12 of 24, which
        // matches 12 months of the two-day register, just as 240 was 12 months of 20.
        register.put("days", "P A");
        shadowOf(main).clickMenuItem(R.id.refresh);
        idleUntil(() -> rows(main).equals("Grade 8 - A | Sunita Sharma | 12/24 | 50.0%\n"));

        shadowOf(main).clickMenuItem(R.id.dashboardMenu);
        // The dashboard item goes back by finishing the list screen.
        assertTrue(main.isFinishing());
    }
}
