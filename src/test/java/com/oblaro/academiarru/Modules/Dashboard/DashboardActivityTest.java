/*
 * Robolectric tests of the dashboard screen, run against the server data that ServerTest exposes
 * as server.data(). Each test logs in through logIn, builds DashboardActivity from the returned
 * Intent, waits with idleUntil for a visible outcome, and then checks views, stored preferences,
 * the local database or the server's data. The helpers form one flow. grant edits the portal
 * privileges in the server data before open or a refresh reads them, and tile lays the module list
 * out before reading a holder from it. Several tests change server.data() partway through and
 * press refresh, so the dashboard reloads from the edited data.
 */
package com.oblaro.academiarru.Modules.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cipolat.superstateview.SuperStateView;
import com.oblaro.academiarru.Helpers.DBHelper;
import com.oblaro.academiarru.Manager.SharedPrefrenceManager;
import com.oblaro.academiarru.Manager.TranslationManager;
import com.oblaro.academiarru.Modules.Assignments.AssignmentMainActivity;
import com.oblaro.academiarru.Modules.Attendance.AttendanceMainActivity;
import com.oblaro.academiarru.Modules.Exam.ExamMainActivity;
import com.oblaro.academiarru.Modules.Login.LoginActivity;
import com.oblaro.academiarru.Modules.MyRequest.Main.MyRequestMainActivity;
import com.oblaro.academiarru.Modules.UserProfile.UserInfoActivity;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;
import com.oblaro.academiarru.Widgets.CustomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class DashboardActivityTest extends ServerTest {

    /** Logs in and opens the dashboard the login goes on to, once its tiles have come. */
    private DashboardActivity open(String user, String password) {
        Intent intent = logIn(user, password);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().visible().get();
        RecyclerView modules = activity.findViewById(R.id.rvModules);
        SuperStateView empty = activity.findViewById(R.id.superStateView);
        // The wait accepts either outcome: an adapter on the module list, or the visible empty
        // state that a portal granting nothing produces. Waiting on the adapter alone would leave
        // no way to open a dashboard with no tiles.
        idleUntil(() -> modules.getAdapter() != null || empty.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static View tile(DashboardActivity activity, int position) {
        RecyclerView modules = activity.findViewById(R.id.rvModules);
        // The list is measured and laid out by hand at 1080 by 8000 pixels so that the
        // RecyclerView binds holders for the tiles used here. Without this step
        // findViewHolderForAdapterPosition can return null, and reading itemView would then throw.
        modules.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        modules.layout(0, 0, 1080, 8000);
        return modules.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(DashboardActivity activity, int position) {
        return ((TextView) tile(activity, position).findViewById(R.id.tvModuleTitle)).getText().toString();
    }

    private static int tileCount(DashboardActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.rvModules)).getAdapter().getItemCount();
    }

    private static Menu drawerMenu(DashboardActivity activity) {
        return ((CustomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private static String started(DashboardActivity activity) {
        // Returns only the target class name of the next started intent, which callers compare
        // with Class.getName().
        return nextStarted(activity).getComponent().getClassName();
    }

    private void grant(int portalId, int... codes) throws Exception {
        // Replaces the featurePrivileges array of every portal whose id equals portalId with
        // exactly the codes given. Calling it with no codes stores an empty array, and an unknown
        // id changes nothing. The change only reaches the dashboard on its next load, so tests
        // call grant before open or before refresh.
        JSONArray portals = server.data().getJSONArray("portals");
        for (int i = 0; i < portals.length(); i++) {
            if (portals.getJSONObject(i).getInt("id") == portalId) {
                JSONArray granted = new JSONArray();
                for (int code : codes) granted.put(code);
                portals.getJSONObject(i).put("featurePrivileges", granted);
            }
        }
    }

    @Test
    public void studentSeesTheGrantedTilesInTheAppsOrderAndNoneGivesTheEmptyState() throws Exception {
        // Portal 8 is the one this student's login reads, so its codes decide the tiles. Five
        // codes produce four tiles. The order asserted below is the dashboard's own and not the
        // order in which the codes are passed.
        grant(8, 9035, 9020, 9033, 9456, 10249);
        DashboardActivity activity = open("student", "student123");
        // Expected titles come from TranslationManager built on the same activity, so the test
        // follows whatever texts it holds rather than fixed strings.
        TranslationManager texts = new TranslationManager(activity);
        assertEquals(4, tileCount(activity));
        assertEquals(texts.ATTENDANCE_KEY, title(activity, 0));
        assertEquals(texts.EXAMRESULT_KEY, title(activity, 1));
        assertEquals(texts.TIMETABLE_KEY, title(activity, 2));
        assertEquals(texts.GROUPS_KEY, title(activity, 3));
        // The first tile's background is a plain ColorDrawable, and its colour must equal
        // colorAttendance.
        assertEquals(activity.getColor(R.color.colorAttendance),
                ((ColorDrawable) tile(activity, 0).getBackground()).getColor());
        // The toolbar shows the translated dashboard title in upper case.
        assertEquals(texts.DASHBOARD_TITLE_KEY.toUpperCase(),
                ((Toolbar) activity.findViewById(R.id.group_toolbar)).getTitle().toString());

        // Granting no codes and refreshing makes the reload find no modules. The empty state then
        // shows the error_msg text in its second child view.
        grant(8);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        SuperStateView empty = activity.findViewById(R.id.superStateView);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.error_msg),
                ((TextView) empty.getChildAt(1)).getText().toString());
    }

    @Test
    public void tilesStartTheirModulesAndSubModulePrivilegesChooseTheScreen() throws Exception {
        // With these seven codes the first three tiles start the attendance, assignment and exam
        // main screens, in that order.
        grant(8, 9020, 9029, 9030, 9032, 9033, 9456, 9457);
        DashboardActivity activity = open("student", "student123");
        tile(activity, 0).performClick();
        assertEquals(AttendanceMainActivity.class.getName(), started(activity));
        tile(activity, 1).performClick();
        assertEquals(AssignmentMainActivity.class.getName(), started(activity));
        tile(activity, 2).performClick();
        assertEquals(ExamMainActivity.class.getName(), started(activity));

        // With only two codes the list shrinks to two tiles. Tapping the first now shows the
        // permission_for_submodule_not_set alert instead of starting a screen, so the codes
        // granted decide whether a module's screen opens at all.
        grant(8, 9029, 9033);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        idleUntil(() -> tileCount(activity) == 2);
        tile(activity, 0).performClick();
        assertEquals(activity.getString(R.string.permission_for_submodule_not_set), alertMessage());
    }

    @Test
    public void logoCampusNameAndCurrenciesComeFromTheServer() {
        DashboardActivity activity = open("student", "student123");
        TextView campus = activity.findViewById(R.id.tvAcademyLocationName);
        // The campus name is filled in from a server reply after the screen is built, so the test
        // waits for it to become visible before reading it.
        idleUntil(() -> campus.getVisibility() == View.VISIBLE);
        assertEquals("Riverside Academy North Campus", campus.getText().toString());

        // The cursor is requeried inside the wait so that each check sees currency rows written
        // after the query was first run. With three rows sorted by code, EUR comes first.
        Cursor currencies = new DBHelper(activity).getReadableDatabase()
                .rawQuery("SELECT currency_code FROM currency ORDER BY currency_code", null);
        idleUntil(() -> currencies.requery() && currencies.getCount() == 3);
        currencies.moveToFirst();
        assertEquals("EUR", currencies.getString(0));
    }

    @Test
    public void drawerShowsTheUserAndItsItemsOpenTheirScreens() {
        DashboardActivity activity = open("student", "student123");
        // The drawer header shows the logged-in student's full name and email.
        View header = ((CustomNavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Aarav Rohan Mehta", ((TextView) header.findViewById(R.id.drawerHeaderUserName)).getText().toString());
        assertEquals("aarav.mehta@example.com", ((TextView) header.findViewById(R.id.drawerHeaderEmail)).getText().toString());
        Menu menu = drawerMenu(activity);
        assertTrue(menu.findItem(R.id.myRequest).isVisible());
        assertTrue(menu.findItem(R.id.rateReview).isVisible());

        // Drawer items are driven by calling onNavigationItemSelected directly. Each call is
        // followed by a check of the one activity it starts.
        activity.onNavigationItemSelected(menu.findItem(R.id.myRequest));
        assertEquals(MyRequestMainActivity.class.getName(), started(activity));
        activity.onNavigationItemSelected(menu.findItem(R.id.myProfile));
        assertEquals(UserInfoActivity.class.getName(), started(activity));
        activity.onNavigationItemSelected(menu.findItem(R.id.reset_drawer));
        Intent reset = nextStarted(activity);
        assertEquals(ResetPassword.class.getName(), reset.getComponent().getClassName());
        // The reset intent is built into a real ResetPassword screen to check that its title is
        // the translated reset-password text.
        ResetPassword resetScreen = Robolectric.buildActivity(ResetPassword.class, reset).setup().get();
        assertEquals(new TranslationManager(activity).RESET_PASSWORD_KEY,
                ((TextView) resetScreen.findViewById(R.id.tvTitle)).getText().toString());
        activity.onNavigationItemSelected(menu.findItem(R.id.feedback));
        assertEquals(FeedbackActivity.class.getName(), started(activity));
        activity.onNavigationItemSelected(menu.findItem(R.id.share_app));
        // The started intent carries the actual share intent in EXTRA_INTENT, as a chooser intent
        // does. The share text sits in that inner intent.
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new TranslationManager(activity).SHARE_APP_CONTENT_KEY, share.getStringExtra(Intent.EXTRA_TEXT));
        activity.onNavigationItemSelected(menu.findItem(R.id.rateReview));
        // Rate and review opens a market URI for the app's package.
        assertEquals("market://details?id=com.oblaro.academiarru", nextStarted(activity).getDataString());
    }

    @Test
    public void parentSwitchesStudentAndTheDashboardReloadsForThem() {
        DashboardActivity activity = open("parent", "parent123");
        View header = ((CustomNavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        // For a parent login, the header's email line reads "C/o" followed by the parent's name.
        assertEquals("C/o Rohan Mehta", ((TextView) header.findViewById(R.id.drawerHeaderEmail)).getText().toString());

        activity.onNavigationItemSelected(drawerMenu(activity).findItem(R.id.switch_student));
        // The sibling dialog appears only after its list loads, so the wait needs both the dialog
        // and its list view.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.listViewForSwitchStudents) != null);
        ListView siblings = ShadowDialog.getLatestDialog().findViewById(R.id.listViewForSwitchStudents);
        assertEquals(2, siblings.getAdapter().getCount());
        // The test does not fix the adapter order, so Kavya's row is found by the studentName
        // prefix. The choice is row 0 if that row matches, else row 1, which is sound because
        // exactly two rows were asserted.
        int kavya = ((JSONObject) siblings.getAdapter().getItem(0)).optString("studentName").startsWith("Kavya") ? 0 : 1;
        shadowOf(siblings).performItemClick(kavya);

        TextView name = header.findViewById(R.id.drawerHeaderUserName);
        idleUntil(() -> name.getText().toString().startsWith("Kavya"));
        // After the switch the stored admission id is "3", and the email line still names the
        // parent.
        assertEquals("3", new SharedPrefrenceManager(activity).getAdmissionIDsFromKey());
        assertEquals("C/o Rohan Mehta", ((TextView) header.findViewById(R.id.drawerHeaderEmail)).getText().toString());
    }

    /** Picks the campus whose name holds the text in the Switch campus dialog. */
    private static void switchCampus(DashboardActivity activity, String name) {
        // Opens the Switch campus dialog through the drawer item and picks a campus by name.
        activity.onNavigationItemSelected(drawerMenu(activity).findItem(R.id.switch_brand));
        // The dialog must also be showing, so that a dialog left over from an earlier switch in
        // the same test is not taken for the new one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listViewForSwitchCampus) != null);
        ListView campuses = ShadowDialog.getLatestDialog().findViewById(R.id.listViewForSwitchCampus);
        assertEquals(2, campuses.getAdapter().getCount());
        // Taps row 0 when its value contains the name, otherwise row 1. Two rows are asserted just
        // before this.
        shadowOf(campuses).performItemClick(
                ((JSONObject) campuses.getAdapter().getItem(0)).optString("value").contains(name) ? 0 : 1);
    }

    /** The centre colour of the campus logo the dashboard shows. */
    private static int logoColour(DashboardActivity activity) {
        ImageView logo = activity.findViewById(R.id.ivAcademyLocation);
        // Returns 0 until the logo holds a BitmapDrawable. Callers wait for the result to equal an
        // expected colour, so a placeholder simply keeps them waiting.
        if (!(logo.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        // Reads the centre pixel; for a 100 by 100 bitmap that is pixel (50, 50).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The colour of the server's logo for the campus (the logos are plain squares). */
    private int campusLogoColour(long campusId) throws Exception {
        // Decodes the campus's base64 PNG logo from the server data and reads pixel (0, 0).
        // Because the logos are plain squares, the corner matches the centre that logoColour
        // reads, even if the displayed bitmap is scaled. An unknown id throws an AssertionError.
        JSONArray campuses = server.data().getJSONArray("campuses");
        for (int i = 0; i < campuses.length(); i++) {
            if (campuses.getJSONObject(i).getLong("id") == campusId) {
                byte[] png = Base64.decode(campuses.getJSONObject(i).getString("logo"), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
            }
        }
        throw new AssertionError("no campus " + campusId);
    }

    /**
     * Native graphics mode makes decoded bitmaps hold real pixels, which the logo colour
     * comparisons need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void switchCampusShowsTheChosenCampusAndSwitchingBackRestoresTheFirst() throws Exception {
        DashboardActivity activity = open("student", "student123");
        TextView campus = activity.findViewById(R.id.tvAcademyLocationName);
        idleUntil(() -> campus.getVisibility() == View.VISIBLE);
        int tiles = tileCount(activity);
        // Campus 4 is the North campus and campus 12 the Music school, as the later name and id
        // checks confirm.
        int north = campusLogoColour(4), music = campusLogoColour(12);
        idleUntil(() -> logoColour(activity) == north);
        assertTrue(drawerMenu(activity).findItem(R.id.switch_brand).isVisible());

        switchCampus(activity, "Music");
        idleUntil(() -> campus.getText().toString().equals("Riverside Music School City Centre"));
        idleUntil(() -> logoColour(activity) == music);
        assertEquals(12, new SharedPrefrenceManager(activity).getAcademyLocationIDFromKey());
        // Switching campus also moves the server's first session to admission 2, and the tile
        // count stays the same as before.
        assertEquals(2, server.data().getJSONArray("sessions").getJSONObject(0).optLong("admissionId"));
        assertEquals(tiles, tileCount(activity));

        switchCampus(activity, "North");
        idleUntil(() -> campus.getText().toString().equals("Riverside Academy North Campus"));
        idleUntil(() -> logoColour(activity) == north);
        // Switching back stores campus 4 again.
        assertEquals(4, new SharedPrefrenceManager(activity).getAcademyLocationIDFromKey());
    }

    @Test
    public void logoutRunsTheServerCallsClearsTheLoginAndOpensTheLoginScreen() throws Exception {
        DashboardActivity activity = open("student", "student123");
        // The stored password is read before logout so the test can check afterwards that logout
        // keeps it.
        String password = new SharedPrefrenceManager(activity).getPasswordFromKey();
        activity.onNavigationItemSelected(drawerMenu(activity).findItem(R.id.logout_drawer));

        Intent login = nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SharedPrefrenceManager prefs = new SharedPrefrenceManager(activity);
        // Logout clears the login flag and the access token but keeps the user name and password.
        // It also empties both the server's sessions and the local currency table.
        assertFalse(prefs.getUserLoginStatusFromKey());
        assertEquals("", prefs.getAccessTokenFromKey());
        assertEquals("student", prefs.getUserNameFromKey());
        assertEquals(password, prefs.getPasswordFromKey());
        assertEquals(0, server.data().getJSONArray("sessions").length());
        assertEquals(0, new DBHelper(activity).getReadableDatabase()
                .rawQuery("SELECT * FROM currency", null).getCount());
    }

    @Test
    public void afterAGoogleLoginTheGoogleSignOutComesBeforeTheLogout() throws Exception {
        DashboardActivity activity = open("student", "student123");
        // Marking the login as a Google login before logout sends the logout down the path that
        // waits for Google's sign-out.
        new SharedPrefrenceManager(activity).setUserGLoginStatusInSP(true);
        activity.onNavigationItemSelected(drawerMenu(activity).findItem(R.id.logout_drawer));

        // The server's logout has answered, but the stored login stays until Google's sign-out
        // succeeds, which needs Google's services (not on this machine).
        JSONArray sessions = server.data().getJSONArray("sessions");
        idleUntil(() -> sessions.length() == 0);
        // The main looper is idled after the sessions empty so that callbacks already queued run
        // before the checks. The login flag must still be set, and no activity may have started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(new SharedPrefrenceManager(activity).getUserLoginStatusFromKey());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bellShowsTheUnreadCountAndOpensTheList() {
        DashboardActivity activity = open("student", "student123");
        Toolbar toolbar = activity.findViewById(R.id.group_toolbar);
        // The bell's menu item exists only once the toolbar menu has been inflated, so the test
        // waits for it.
        idleUntil(() -> toolbar.getMenu().findItem(R.id.notificationRL) != null);
        View bell = toolbar.getMenu().findItem(R.id.notificationRL).getActionView();
        TextView count = bell.findViewById(R.id.tvNotificationCount);
        idleUntil(() -> count.getVisibility() == View.VISIBLE);
        // The badge shows 2 unread, and the dashboard hides its own dashboard menu item.
        assertEquals("2", count.getText().toString());
        assertFalse(toolbar.getMenu().findItem(R.id.dashboardMenu).isVisible());

        // The list comes with the second call; until then the bell shows that there is none.
        idleUntil(() -> {
            // Each attempt clicks the bell, takes the latest dialog as an androidx AlertDialog and
            // dismisses it, so the next attempt's dialog becomes the latest. The wait ends when
            // that dialog's list has three entries.
            bell.performClick();
            androidx.appcompat.app.AlertDialog list = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            list.dismiss();
            return list.getListView() != null && list.getListView().getAdapter().getCount() == 3;
        });
    }

    @Test
    public void backTwiceLeavesTheApp() {
        DashboardActivity activity = open("student", "student123");
        // The first back press leaves the activity running; only the second one finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voiceAssistantOpensWithTheServersKeyAndElseSaysNotConfigured() throws Exception {
        // A row after the key row leaves the key in place.
        server.data().getJSONArray("dropdowns").getJSONObject(0).getJSONArray("rows")
                .put(new JSONObject().put("code", "AimyboxLanguage").put("value", "en"));
        DashboardActivity activity = open("student", "student123");
        View va = activity.findViewById(R.id.vaButton);
        assertEquals(View.VISIBLE, va.getVisibility());
        // The key is read straight from the academia_preferences file, and the test waits until it
        // is no longer empty.
        idleUntil(() -> !RuntimeEnvironment.getApplication().getSharedPreferences("academia_preferences",
                Context.MODE_PRIVATE).getString("va_key", "").isEmpty());
        va.performClick();
        assertEquals(VoiceAssistantActivity.class.getName(), started(activity));

        // Clearing the dropdowns and refreshing must leave va_key stored as an empty string. The
        // default "x" means a key that is missing entirely does not pass the wait.
        server.data().put("dropdowns", new JSONArray());
        shadowOf(activity).clickMenuItem(R.id.refresh);
        idleUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("academia_preferences",
                Context.MODE_PRIVATE).getString("va_key", "x").isEmpty());
        va.performClick();
        assertEquals(activity.getString(
                R.string.voice_assistant_settings_not_configured_dropdown_kindly_contact_the_admin), alertMessage());
    }

    @Test
    public void newerVersionOnTheServerOpensTheUpdateScreen() throws Exception {
        Intent intent = logIn("student", "student123");
        // latestVersion is raised after login but before the dashboard is built, so the
        // dashboard's version check sees 2.0.
        server.data().getJSONObject("version").put("latestVersion", "2.0");
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        // peekNextStartedActivity only looks at the next started intent; getNextStartedActivity
        // then takes that intent to inspect it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertNotNull(update.getStringExtra("json"));
    }
}
