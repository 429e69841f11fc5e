/*
 * Drives the timetable screens under Robolectric, starting from the dashboard tile and reading
 * what each screen shows from the JSON fixture behind server.data(). openChooser narrows the
 * privileges before logging in. Every later screen is reached by taking the intent the current
 * activity started and building it with open, which first checks the target class. List screens
 * are read through listOf and listRows and compared with WEEK filtered by today's date, so the
 * expected rows move with the day the suite runs. Several tests edit server.data() after a screen
 * is up and then tap refresh, so the next request sees the edited data.
 */
package com.oblaro.academiarru.Modules.TimeTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cipolat.superstateview.SuperStateView;
import com.oblaro.academiarru.Manager.TranslationManager;
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity;
import com.oblaro.academiarru.Modules.TimeTable.CourseWise.TimeTableCourseWiseDetailListActivity;
import com.oblaro.academiarru.Modules.TimeTable.CourseWise.TimeTableCourseWiseListActivity;
import com.oblaro.academiarru.Modules.TimeTable.DayWise.TimeTableDayWiseListActivity;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The helpers below only read views and follow started intents; every server-side change is made
 * by the tests themselves through server.data().
 */
public class TimeTableTest extends ServerTest {
    /** The student's week in data.json (section 61): day, time, course, faculty, room, by start. */
    private static final String[][] WEEK = {
            {"MONDAY", "09:00 AM to 09:45 AM", "Mathematics", "Sunita Sharma", "Room 204"},
            {"MONDAY", "10:00 AM to 10:45 AM", "English", "Anil Kulkarni", "Room 105"},
            {"TUESDAY", "09:00 AM to 09:45 AM", "Science", "Anil Kulkarni", "Lab 2"},
            {"TUESDAY", "11:00 AM to 11:45 AM", "English", "Anil Kulkarni", "Room 105"},
            {"WEDNESDAY", "09:00 AM to 09:45 AM", "Mathematics", "Sunita Sharma", "Room 204"},
            {"THURSDAY", "09:00 AM to 09:45 AM", "English", "Anil Kulkarni", "Room 105"},
            {"THURSDAY", "10:00 AM to 10:45 AM", "Science", "Anil Kulkarni", "Lab 2"},
            {"FRIDAY", "11:00 AM to 11:45 AM", "Mathematics", "Sunita Sharma", "Room 204"},
            {"SATURDAY", "10:00 AM to 10:45 AM", "Mathematics", "Sunita Sharma", "Room 204"},
            {"SUNDAY", "10:00 AM to 10:45 AM", "English", "Anil Kulkarni", "Room 105"},
            {"SUNDAY", "11:00 AM to 11:45 AM", "Science", "Anil Kulkarni", "Lab 2"}};

    /** Logs in as the student, taps the timetable tile (the only one granted) and opens the chooser. */
    private TimeTableViewTypeActivity openChooser() throws Exception {
        // Replaced before the dashboard is built, so the module list it loads already reflects it;
        // the click on row 0 below depends on this order.
        JSONArray granted = new JSONArray().put(9035);
        server.data().getJSONArray("portals").getJSONObject(1).put("featurePrivileges", granted);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                logIn("student", "student123")).setup().visible().get();
        RecyclerView modules = dashboard.findViewById(R.id.rvModules);
        // The adapter is set only once the modules have loaded; clicking row 0 any earlier would
        // find no rows.
        idleUntil(() -> modules.getAdapter() != null);
        listRows(modules).get(0).performClick();
        // The tile's click starts the chooser; open takes that intent and fails if it names
        // another class.
        return open(dashboard, TimeTableViewTypeActivity.class);
    }

    /** Builds the screen the activity started, checking that it is of the class given. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Takes the next intent the activity started, so each call consumes one start; two opens
        // from the same activity need two starts.
        Intent intent = nextStarted(from);
        // Compared by class name so a wrong navigation fails here with both names shown, not later
        // as a cast error.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup().visible() runs create, start and resume and attaches the window, so views can be
        // clicked and lists laid out.
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    private static RecyclerView listOf(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        SuperStateView empty = activity.findViewById(R.id.superStateView);
        // Ends on whichever comes first, a set adapter or a visible empty state, and returns the
        // list in both cases; callers that expect rows must check them.
        idleUntil(() -> list.getAdapter() != null || empty.getVisibility() == View.VISIBLE);
        return list;
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, so a wrong id
        // fails loudly.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.includeTB)).getTitle().toString();
    }

    @Test
    public void chooserShowsCourseWiseAndDayWise() throws Exception {
        TimeTableViewTypeActivity chooser = openChooser();
        assertEquals("TIMETABLE", title(chooser));
        assertEquals("Course Wise", ((TextView) chooser.findViewById(R.id.tvCourseWise)).getText().toString());
        assertEquals("Day Wise", ((TextView) chooser.findViewById(R.id.tvDayWise)).getText().toString());
        // Only the started intent is checked here; the day-wise screen itself is built in
        // dayWiseShowsTodaysSessionsAsATimeline.
        chooser.findViewById(R.id.llDayWise).performClick();
        assertEquals(TimeTableDayWiseListActivity.class.getName(), nextStarted(chooser).getComponent().getClassName());
    }

    @Test
    public void courseWiseListsTheStudentsCourses() throws Exception {
        TimeTableViewTypeActivity chooser = openChooser();
        chooser.findViewById(R.id.llCourseWise).performClick();
        TimeTableCourseWiseListActivity courses = open(chooser, TimeTableCourseWiseListActivity.class);
        List<View> rows = listRows(listOf(courses));
        assertEquals("COURSE WISE", title(courses));
        // Three rows in served order for the student's section; the expected order is not
        // alphabetical, so the list is not sorted by name.
        assertEquals(3, rows.size());
        assertEquals("Mathematics", text(rows.get(0), R.id.tvCourseName));
        assertEquals("Science", text(rows.get(1), R.id.tvCourseName));
        assertEquals("English", text(rows.get(2), R.id.tvCourseName));
        // With rows present the empty state is INVISIBLE, not GONE, so the check needs the exact
        // constant.
        assertEquals(View.INVISIBLE, courses.findViewById(R.id.superStateView).getVisibility());
    }

    @Test
    public void aCourseWithoutANameShowsItsCodeAndNoCoursesShowTheErrorState() throws Exception {
        // Blanks the name of the third course before login, so its row must fall back to the
        // course code.
        server.data().getJSONArray("timetableCourses").getJSONObject(2).put("name", "");
        TimeTableViewTypeActivity chooser = openChooser();
        chooser.findViewById(R.id.llCourseWise).performClick();
        TimeTableCourseWiseListActivity courses = open(chooser, TimeTableCourseWiseListActivity.class);
        assertEquals("ENG8", text(listRows(listOf(courses)).get(2), R.id.tvCourseName));

        // Emptying the courses after the screen is up tests the refresh path, not the first load.
        server.data().put("timetableCourses", new JSONArray());
        shadowOf(courses).clickMenuItem(R.id.refresh);
        SuperStateView empty = courses.findViewById(R.id.superStateView);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, courses.findViewById(R.id.recyclerView).getVisibility());
        // Compared with the TranslationManager key field itself; child 1 of the SuperStateView is
        // the text view holding the message.
        assertEquals(new TranslationManager(courses).TIMETABLE_INFO_ERROR_KEY,
                ((TextView) empty.getChildAt(1)).getText().toString());
    }

    @Test
    public void aCourseOpensItsSessionsOfTheComingWeek() throws Exception {
        TimeTableViewTypeActivity chooser = openChooser();
        chooser.findViewById(R.id.llCourseWise).performClick();
        TimeTableCourseWiseListActivity courses = open(chooser, TimeTableCourseWiseListActivity.class);
        listRows(listOf(courses)).get(0).performClick();
        // peek leaves the intent queued, so open below can still take it after its extras are
        // checked.
        Intent intent = shadowOf(courses).peekNextStartedActivity();
        // The course id travels as a String extra, not a number.
        assertEquals("801", intent.getStringExtra("courseId"));
        assertEquals("Mathematics", intent.getStringExtra("courseName"));
        TimeTableCourseWiseDetailListActivity sessions = open(courses, TimeTableCourseWiseDetailListActivity.class);

        List<String> expected = new ArrayList<>();
        // Walks today and the six days after it, keeping every Mathematics entry whose weekday
        // matches; DayOfWeek.name() gives the upper-case English names WEEK uses. Mathematics
        // falls on four different weekdays once each, so any seven-day window yields four rows:
        // from a Thursday they come as Friday 11:00, Saturday 10:00, Monday 09:00, Wednesday
        // 09:00.
        for (int day = 0; day < 7; day++) {
            LocalDate date = LocalDate.now().plusDays(day);
            for (String[] s : WEEK) {
                if (s[2].equals("Mathematics") && s[0].equals(date.getDayOfWeek().name())) {
                    // Each expected row is the date as dd/MM/yyyy, then time, faculty and room,
                    // joined by '|' in the same shape the loop below builds from the row views.
                    expected.add(date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "|" + s[1] + "|" + s[3] + "|" + s[4]);
                }
            }
        }
        List<String> shown = new ArrayList<>();
        for (View row : listRows(listOf(sessions))) {
            shown.add(text(row, R.id.tvDate) + "|" + text(row, R.id.tvTime) + "|" + text(row, R.id.tvFaculty)
                    + "|" + text(row, R.id.tvClassroom));
        }
        // Checked apart from the full comparison so a wrong count shows plainly.
        assertEquals(4, shown.size());
        assertEquals(expected, shown);
    }

    @Test
    public void aCourseOfAnotherSectionHasNoSessions() {
        // Logs in only to hold the session; no dashboard is built, and the intent is written by
        // hand with a course id from another section.
        logIn("student", "student123");
        Intent intent = new Intent().putExtra("courseId", "804").putExtra("courseName", "Keyboard Practice");
        TimeTableCourseWiseDetailListActivity sessions = Robolectric.buildActivity(
                TimeTableCourseWiseDetailListActivity.class, intent).setup().visible().get();
        SuperStateView empty = sessions.findViewById(R.id.superStateView);
        // The only check: the empty state must become visible, since no sessions come back for
        // that course.
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void dayWiseShowsTodaysSessionsAsATimeline() throws Exception {
        TimeTableViewTypeActivity chooser = openChooser();
        chooser.findViewById(R.id.llDayWise).performClick();
        TimeTableDayWiseListActivity day = open(chooser, TimeTableDayWiseListActivity.class);
        RecyclerView list = listOf(day);
        assertEquals("DAY WISE", title(day));
        List<String> expected = new ArrayList<>();
        // Filters WEEK by today's weekday, keeping its start-time order; every weekday from Monday
        // to Sunday has at least one entry, so the assertFalse below holds on any day.
        for (String[] s : WEEK) {
            if (s[0].equals(LocalDate.now().getDayOfWeek().name())) {
                expected.add(s[1] + "|" + s[2] + "|" + s[3] + "|" + s[4]);
            }
        }
        List<String> shown = new ArrayList<>();
        for (View row : listRows(list)) {
            // On this screen tvDate holds the time range, followed by course title, faculty and
            // room.
            shown.add(text(row, R.id.tvDate) + "|" + text(row, R.id.tvTitle) + "|" + text(row, R.id.tvFaculty)
                    + "|" + text(row, R.id.tvRoomNo));
        }
        assertFalse(expected.isEmpty());
        assertEquals(expected, shown);

        // Emptying the sessions and refreshing must switch this screen to the same error message
        // the course list uses.
        server.data().put("timetableSessions", new JSONArray());
        shadowOf(day).clickMenuItem(R.id.refresh);
        SuperStateView empty = day.findViewById(R.id.superStateView);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(new TranslationManager(day).TIMETABLE_INFO_ERROR_KEY,
                ((TextView) empty.getChildAt(1)).getText().toString());
    }

    @Test
    public void chooserHidesRefreshAndItsDashboardItemGoesBack() throws Exception {
        TimeTableViewTypeActivity chooser = openChooser();
        Toolbar toolbar = chooser.findViewById(R.id.includeTB);
        // Waits until the menu holds the refresh item; reading its visibility before that would
        // fail on null.
        idleUntil(() -> toolbar.getMenu().findItem(R.id.refresh) != null);
        assertFalse(toolbar.getMenu().findItem(R.id.refresh).isVisible());
        // On the chooser the dashboard item only finishes the activity; no new activity is
        // started.
        shadowOf(chooser).clickMenuItem(R.id.dashboardMenu);
        assertTrue(chooser.isFinishing());
        assertEquals(null, shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void courseListRefreshReloadsAndItsDashboardItemClearsTheTask() throws Exception {
        TimeTableViewTypeActivity chooser = openChooser();
        chooser.findViewById(R.id.llCourseWise).performClick();
        TimeTableCourseWiseListActivity courses = open(chooser, TimeTableCourseWiseListActivity.class);
        RecyclerView list = listOf(courses);
        // Appends a fourth course with the same section id, so refresh must pick it up without
        // reopening the screen.
        server.data().getJSONArray("timetableCourses")
                .put(new JSONObject().put("id", 806).put("sectionId", 61).put("code", "HIN8").put("name", "Hindi"));
        shadowOf(courses).clickMenuItem(R.id.refresh);
        // Waits on the count itself, since the adapter already exists from the first load.
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Hindi", text(listRows(list).get(3), R.id.tvCourseName));

        // Unlike the chooser, the course list's dashboard item starts the dashboard with
        // FLAG_ACTIVITY_CLEAR_TASK and finishes this screen.
        shadowOf(courses).clickMenuItem(R.id.dashboardMenu);
        Intent dashboard = nextStarted(courses);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(courses.isFinishing());
    }
}
