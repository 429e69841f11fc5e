/*
 * Robolectric tests of the attendance details screen, which is reached by tapping the first row of
 * the list screen through helpers imported from AttendanceMainActivityTest. Each test logs in
 * against the server that ServerTest provides and may first edit that server's JSON data. It then
 * builds the details activity from the intent the row started and checks the header, the till-date
 * and month figures, and the colours of days in the calendar grid. Checks on the grid wait until
 * its adapter holds the wanted month, because the grid is refilled after each change of month. The
 * filter test shows that a date range replaces the till-date panel with a range panel.
 */
package com.oblaro.academiarru.Modules.Attendance;

import static com.oblaro.academiarru.Modules.Attendance.AttendanceMainActivityTest.FROM;
import static com.oblaro.academiarru.Modules.Attendance.AttendanceMainActivityTest.TO;
import static com.oblaro.academiarru.Modules.Attendance.AttendanceMainActivityTest.deliver;
import static com.oblaro.academiarru.Modules.Attendance.AttendanceMainActivityTest.open;
import static com.oblaro.academiarru.Modules.Attendance.AttendanceMainActivityTest.openFilter;
import static com.oblaro.academiarru.Modules.Attendance.AttendanceMainActivityTest.pickDate;
import static com.oblaro.academiarru.Modules.Attendance.AttendanceMainActivityTest.row;
import static com.oblaro.academiarru.Modules.Attendance.AttendanceMainActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;

import com.oblaro.academiarru.Manager.TranslationManager;
import com.oblaro.academiarru.Modules.Attendance.Adapters.MultipleCalendarAdapter;
import com.oblaro.academiarru.Modules.Attendance.Dialogs.AttendanceFilterDialog;
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;
import com.oblaro.academiarru.databinding.AttendanceDetailsBinding;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class AttendanceDetailsActivityTest extends ServerTest {

    /** Taps the list's first row and opens the details it starts, once a calendar is shown. */
    private static AttendanceDetailsActivity details(AttendanceMainActivity main) {
        // Clicking the row starts the details activity, and nextStarted reads the intent it
        // started, which the Intent overload then builds.
        row(main.findViewById(R.id.recyclerView), 0).performClick();
        return details(nextStarted(main));
    }

    /**
     * Builds, starts and shows the details activity from a given intent, then waits until the
     * calendar grid has an adapter; the range test passes a reused intent with changed extras.
     */
    private static AttendanceDetailsActivity details(Intent intent) {
        AttendanceDetailsActivity details = Robolectric.buildActivity(AttendanceDetailsActivity.class, intent)
                .setup().visible().get();
        idleUntil(() -> details.getBinding().gvCalendar.getAdapter() != null);
        return details;
    }

    /**
     * Formats a month the way the header shows it, with the full English month name and then the
     * year, so tests can compare against tvMonth's text.
     */
    private static String month(YearMonth month) {
        return month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH));
    }

    /** Waits for the calendar of the month, then gives the colour of that month's day (0: no class). */
    private static int dayColor(AttendanceDetailsActivity details, YearMonth month, int day) {
        GridView grid = details.getBinding().gvCalendar;
        // Grid items are ISO date strings, so the day is looked up in the yyyy-MM-dd form that
        // YearMonth.atDay gives.
        String date = month.atDay(day).toString();
        // The last cell belongs to the shown month, so waiting until it starts with the month's
        // yyyy-MM form ensures the grid was refilled after a month change and is not still holding
        // the previous month.
        idleUntil(() -> ((MultipleCalendarAdapter) grid.getAdapter()).getItem(grid.getCount() - 1).startsWith(month.toString()));
        // The search stops only on a match, so the day must exist in the shown month; leading
        // cells before day 1 simply fail the comparison.
        for (int i = 0; ; i++) {
            if (grid.getAdapter().getItem(i).equals(date)) {
                // The colour is read from a newly built cell rather than from the grid's child
                // views, so no layout pass is needed.
                View cell = grid.getAdapter().getView(i, null, grid);
                return ((ColorDrawable) cell.findViewById(R.id.llDay).getBackground()).getColor();
            }
        }
    }

    /**
     * Joins the month panel's seven figures with spaces: total, present, absent, other and then
     * the three percentages.
     */
    private static String figures(AttendanceDetailsBinding b) {
        return b.tvTotalClassesValue2.getText() + " " + b.tvPresentValue2.getText() + " " + b.tvAbsentValue2.getText()
                + " " + b.tvOtherValue2.getText() + " " + b.tvPresentPercentage2.getText() + " "
                + b.tvAbsentPercentage2.getText() + " " + b.tvOtherPercentage2.getText();
    }

    @Test
    public void rowOpensTillDateAndThisMonthWithTheCalendarWhichMovesWithinThePeriod() throws Exception {
        // The period starts this month: there is no month before it to go to.
        server.data().getJSONArray("periods").getJSONObject(1).put("startMonthOffset", 0);
        AttendanceMainActivity main = open("student", "student123");
        AttendanceDetailsActivity details = details(main);
        AttendanceDetailsBinding b = details.getBinding();
        assertEquals("Grade 8 - A", b.includeHeader.tvHeaderName.getText().toString());
        assertEquals("Sunita Sharma", b.includeHeader.tvHeaderDetails.getText().toString());
        // Till-date figures: 112 of 140 present is 80.0% and 21 of 140 absent is 15.0%, and the
        // progress bar takes the whole percentage, 80.
        assertEquals("140 112 21 80.0% 15.0%", b.tvTotalClassesValue.getText() + " " + b.tvPresentValue.getText() + " "
                + b.tvAbsentValue.getText() + " " + b.tvPresentPercentage1.getText() + " " + b.tvAbsentPercentage1.getText());
        assertEquals(80, b.pbPresent1.getProgress());
        assertEquals(new TranslationManager(details).PRESENT_KEY + " :", b.tvPresent1.getText().toString());
        assertEquals(View.VISIBLE, b.llDetails.getVisibility());
        // The till-date panel llDetails is shown while the range panel rl3 stays hidden, because
        // no filter range was passed.
        assertEquals(View.GONE, b.rl3.getVisibility());

        YearMonth now = YearMonth.now();
        assertEquals(month(now), b.tvMonth.getText().toString());
        // Month figures: 16, 3 and 1 out of 20 classes give 80.0%, 15.0% and 5.0%.
        assertEquals("20 16 3 1 80.0% 15.0% 5.0%", figures(b));
        assertEquals(details.getColor(R.color.colorPresent), dayColor(details, now, 1));
        assertEquals(details.getColor(R.color.colorAbsent), dayColor(details, now, 6));
        assertEquals(details.getColor(R.color.colorOther), dayColor(details, now, 14));
        assertEquals(0, dayColor(details, now, 3));

        // ivNext and ivPrevious switch between the rl1 and rl2 panels, with only one of them
        // visible at a time.
        b.ivNext.performClick();
        assertEquals(View.GONE, b.rl1.getVisibility());
        assertEquals(View.VISIBLE, b.rl2.getVisibility());
        b.ivPrevious.performClick();
        assertEquals(View.VISIBLE, b.rl1.getVisibility());
        assertEquals(View.GONE, b.rl2.getVisibility());

        // With the period starting this month, llPrevious leaves the month unchanged, while llNext
        // moves forward one month.
        b.llPrevious.performClick();
        assertEquals(month(now), b.tvMonth.getText().toString());
        b.llNext.performClick();
        assertEquals(month(now.plusMonths(1)), b.tvMonth.getText().toString());
        assertEquals(details.getColor(R.color.colorAbsent), dayColor(details, now.plusMonths(1), 6));
        // The next month has the same figures as this one in the server data.
        assertEquals("20 16 3 1 80.0% 15.0% 5.0%", figures(b));
        b.llPrevious.performClick();
        assertEquals(month(now), b.tvMonth.getText().toString());
        assertEquals(details.getColor(R.color.colorPresent), dayColor(details, now, 1));

        GridView grid = b.gvCalendar;
        // Measuring and laying out the grid creates its child views, so they can be clicked and
        // their selection read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        // The month's days fill the last cells of the grid, so day 1 comes after the leading
        // blanks: with 35 cells and a 31-day month, day 1 is at position 4.
        int first = grid.getCount() - now.lengthOfMonth();
        View day1 = grid.getChildAt(first);
        View day2 = grid.getChildAt(first + 1);
        grid.performItemClick(day1, first, first);
        assertTrue(day1.isSelected());
        // Selecting a second day clears the first, so only one day is selected at a time.
        grid.performItemClick(day2, first + 1, first + 1);
        assertFalse(day1.isSelected());
        assertTrue(day2.isSelected());
    }

    @Test
    public void filterDatesShowTheFiguresAndCalendarOfThatRange() {
        AttendanceMainActivity main = open("student", "student123");
        // A one-element array that openFilter fills with the filter's request intent, which
        // deliver needs later.
        Intent[] request = new Intent[1];
        AttendanceFilterDialog filter = openFilter(main, AttendanceFilterDialog.class, request);
        pickDate(filter.findViewById(R.id.tvFromDate), FROM);
        pickDate(filter.findViewById(R.id.tvToDate), TO);
        filter.findViewById(R.id.btnApply).performClick();
        deliver(main, request[0], filter);
        // Once the range is applied the list shows 32/40, which is two months of 16 present out of
        // 20.
        idleUntil(() -> rows(main).contains("32/40"));

        row(main.findViewById(R.id.recyclerView), 0).performClick();
        Intent intent = nextStarted(main);
        AttendanceDetailsActivity details = details(intent);
        AttendanceDetailsBinding b = details.getBinding();
        // The range panel's figures load after the activity starts, so the test waits for its
        // total to appear.
        idleUntil(() -> b.tvTotalClassesValue3.length() > 0);
        assertEquals(View.VISIBLE, b.rl3.getVisibility());
        assertEquals(View.GONE, b.llDetails.getVisibility());
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
        // The range label joins both dates, each formatted as dd MMM yyyy in English, with To
        // between them.
        assertEquals(FROM.format(shown) + " To " + TO.format(shown), b.tvMonthRange.getText().toString());
        assertEquals("40 32 6 2 80.0% 15.0% 5.0%", b.tvTotalClassesValue3.getText() + " " + b.tvPresentValue3.getText()
                + " " + b.tvAbsentValue3.getText() + " " + b.tvOtherValue3.getText() + " " + b.tvPresentPercentage3.getText()
                + " " + b.tvAbsentPercentage3.getText() + " " + b.tvOtherPercentage3.getText());
        // The range takes in this month, so the calendar shows it.
        assertEquals(month(YearMonth.now()), b.tvMonth.getText().toString());
        assertEquals(details.getColor(R.color.colorAbsent), dayColor(details, YearMonth.now(), 6));

        // A range before this month opens the calendar on the range's first month.
        YearMonth earlier = YearMonth.now().minusMonths(3);
        // Reuses the row's intent, replacing the ISO start and end extras with the 1st to the 10th
        // of a month three months back; 7 classes fall in that span.
        intent.putExtra("fStartDate", earlier.atDay(1).toString()).putExtra("fEndDate", earlier.atDay(10).toString());
        AttendanceDetailsActivity past = details(intent);
        assertEquals(month(earlier), past.getBinding().tvMonth.getText().toString());
        assertEquals("7", past.getBinding().tvTotalClassesValue3.getText().toString());
        assertEquals(details.getColor(R.color.colorAbsent), dayColor(past, earlier, 6));
    }

    @Test
    public void refreshReloadsTheMonthAndTheDashboardItemOpensTheDashboard() throws Exception {
        AttendanceDetailsActivity details = details(open("student", "student123"));
        AttendanceDetailsBinding b = details.getBinding();
        // Setting the first register's days to P A makes the refreshed month read 2 classes: 1
        // present and 1 absent, so 50.0% each and 0.0% other.
        server.data().getJSONArray("attendanceRegisters").getJSONObject(0).put("days", "P A");
        shadowOf(details).clickMenuItem(R.id.refresh);
        idleUntil(() -> figures(b).equals("2 1 1 0 50.0% 50.0% 0.0%"));

        shadowOf(details).clickMenuItem(R.id.dashboardMenu);
        Intent dashboard = nextStarted(details);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // The dashboard is started as a new task that clears the old one, and the details screen
        // finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, dashboard.getFlags());
        assertTrue(details.isFinishing());
    }

    @Test
    public void aPeriodTheServerCannotPlaceGivesTheServerError() throws Exception {
        // Without the offset the second period cannot be placed, and the screen is expected to
        // show the server-error alert.
        server.data().getJSONArray("periods").getJSONObject(1).remove("startMonthOffset");
        AttendanceMainActivity main = open("student", "student123");
        row(main.findViewById(R.id.recyclerView), 0).performClick();
        // Built directly rather than through details, whose wait for a calendar adapter is not
        // expected to end in this case.
        AttendanceDetailsActivity details = Robolectric.buildActivity(AttendanceDetailsActivity.class, nextStarted(main))
                .setup().visible().get();
        assertEquals(new TranslationManager(details).SERVER_ERROR_MESSAGE_KEY, alertMessage());
    }
}
