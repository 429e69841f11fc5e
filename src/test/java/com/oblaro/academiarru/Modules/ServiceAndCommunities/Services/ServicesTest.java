/*
 * Drives the Services screens under Robolectric against the test server's JSON data, which tests
 * both read and change to steer what the app loads or saves. Each test logs in, taps the Services
 * tile on the dashboard and walks on through the chooser to My Services, a service's details, the
 * add or edit form, or hostel details. Each hop goes through open, which checks the started intent
 * and builds the next screen from it. Tests share the server data, the static AcademiaApp flags
 * (reset before each test) and the paused main looper, which frames and settle advance. Lists must
 * have loaded before their rows are clicked, and fee spinners cascade, so they are chosen in
 * order.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.oblaro.academiarru.CommonClass.Parent_Dto;
import com.oblaro.academiarru.Helpers.AcademiaApp;
import com.oblaro.academiarru.Helpers.ScopedStorageHelper;
import com.oblaro.academiarru.Helpers.ViewPagerAdapter;
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity;
import com.oblaro.academiarru.Modules.Dashboard.ServicesMainActivity;
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.HostelDetails.HostelDetailsActivity;
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.AddServiceActivity;
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.EditServiceActivity;
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.MyServicesActivity;
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Services.MyServices.ServiceDetailActivity;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class ServicesTest extends ServerTest {

    /**
     * AcademiaApp.DATA_UPDATE and IS_UPDATE are statics that outlive a test in the same JVM.
     * Setting them to -1 and false gives each test a known start, which the edit tests rely on
     * when they assert DATA_UPDATE afterwards.
     */
    @Before
    public void resetFlags() {
        AcademiaApp.DATA_UPDATE = -1;
        AcademiaApp.IS_UPDATE = false;
    }

    /** Logs in, taps the Services tile (the only one granted) and opens the chooser. */
    private ServicesMainActivity openChooser(String user, String password) throws Exception {
        // The portal at index 1 gets a privilege list of a single id, so the dashboard shows one
        // module and row 0 below is the Services tile.
        server.data().getJSONArray("portals").getJSONObject(1).put("featurePrivileges", new JSONArray().put(10248));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                logIn(user, password)).setup().visible().get();
        RecyclerView modules = dashboard.findViewById(R.id.rvModules);
        // The module list has no adapter until its data has come, so clicking row 0 any earlier
        // would find no rows.
        idleUntil(() -> modules.getAdapter() != null);
        listRows(modules).get(0).performClick();
        return open(dashboard, ServicesMainActivity.class).get();
    }

    /** The controller of the screen the activity started, checking that it is of the class given. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        // Takes the intent the screen just started and fails the test if it targets another class.
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Builds the new screen from that same intent so its extras reach it; setup runs it
        // through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().visible();
    }

    private ActivityController<MyServicesActivity> openMyServices() throws Exception {
        ServicesMainActivity chooser = openChooser("student", "student123");
        chooser.findViewById(R.id.llMyServices).performClick();
        return open(chooser, MyServicesActivity.class);
    }

    private static Fragment tab(MyServicesActivity screen, int position) {
        // Position 0 is the Current tab and 1 the Past tab, as the tab titles asserted in the
        // first test show.
        return ((ViewPagerAdapter) ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter()).getItem(position);
    }

    /** The names and dates of the tab's rows, once its list has come. */
    private static String listed(Fragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter() != null);
        StringBuilder all = new StringBuilder();
        // One line per row as "name | dates\n"; an empty list gives "", which the opt-out test
        // checks for the Current tab.
        for (View row : listRows(list)) {
            all.append(text(row, R.id.tvServiceName)).append(" | ").append(text(row, R.id.tvServiceDate)).append('\n');
        }
        return all.toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String selected(Activity screen, int spinnerId) {
        Object item = ((Spinner) screen.findViewById(spinnerId)).getSelectedItem();
        // An empty spinner yields "" rather than null, so the joined assertion string stays
        // comparable.
        return item == null ? "" : ((Parent_Dto) item).getValue();
    }

    /**
     * Picks value in the spinner once its list holds it; the selection is reported after a layout
     * pass, and the list it loads next has come once this returns.
     */
    private static void choose(Activity screen, int spinnerId, String value) throws InterruptedException {
        Spinner spinner = screen.findViewById(spinnerId);
        // Settling first lets a load started by an earlier choice finish before this spinner is
        // read.
        settle();
        // Waits until the spinner is enabled and lists the value; position returns -1 until then,
        // which keeps idleUntil waiting.
        idleUntil(() -> spinner.isEnabled() && position(spinner, value) >= 0);
        spinner.setSelection(position(spinner, value));
        // Settling again lets the selection callback run and the next spinner's list arrive before
        // the caller chooses in it.
        settle();
    }

    /** Runs the layout passes and the server calls they start until the answers are in. */
    private static void settle() throws InterruptedException {
        // Three rounds cover a short chain, such as a selection that loads a list whose arrival
        // starts another load.
        for (int round = 0; round < 3; round++) {
            frames();
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            // SERIAL_EXECUTOR runs tasks one at a time in order, so this no-op counts the latch
            // down only after every task queued before it has finished.
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            // The 20-second bound fails the test instead of hanging when the executor never
            // reaches the no-op.
            assertTrue(done.await(20, java.util.concurrent.TimeUnit.SECONDS));
            // Frames again so the results those tasks post back to the main looper are delivered.
            frames();
        }
    }

    private static int position(Spinner spinner, String value) {
        // The adapter is checked on every pass, so a spinner with no adapter yet returns -1 rather
        // than throwing.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (((Parent_Dto) spinner.getAdapter().getItem(i)).getValue().equals(value)) return i;
        }
        return -1;
    }

    /** Lets the main looper run the pending frames (layout passes) and tasks. */
    private static void frames() {
        // Advances the paused main looper's clock by 100 ms, running every message that falls due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from zero while callers pass calendar months:
        // pickDate(field, 2026, 7, 1) calls updateDate(2026, 6, 1), shown as 01/07/2026.
        picker.updateDate(year, month - 1, day);
        // The positive button fires the dialog's date-set listener, which writes the date into the
        // field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
    }

    private JSONObject storedService(long id) throws Exception {
        // Searches studentServices by id and returns null when none matches. The object returned
        // is the one held in the server data, so put on it changes what the server serves next.
        JSONArray rows = server.data().getJSONArray("studentServices");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getLong("id") == id) return rows.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void servicesTileOpensTheChooserAndMyServicesListsCurrentAndPast() throws Exception {
        ServicesMainActivity chooser = openChooser("student", "student123");
        assertEquals("SERVICES", ((Toolbar) chooser.findViewById(R.id.includeTB)).getTitle().toString());
        assertEquals("My Services", text(chooser.getWindow().getDecorView(), R.id.tvMyServices));
        assertEquals("Hostel Details", text(chooser.getWindow().getDecorView(), R.id.tvHostelDetails));
        chooser.findViewById(R.id.llMyServices).performClick();
        ActivityController<MyServicesActivity> controller = open(chooser, MyServicesActivity.class);
        MyServicesActivity screen = controller.get();
        assertEquals("MY SERVICES", ((Toolbar) screen.findViewById(R.id.includeTB)).getTitle().toString());
        com.google.android.material.tabs.TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals("Current|Past", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText());
        // Service 1 runs to 2027 and sits under Current; the one that ended in 2025 sits under
        // Past.
        assertEquals("School Bus | 01/04/2026 - 31/03/2027\n", listed(tab(screen, 0)));
        assertEquals("Swimming | 01/04/2025 - 30/09/2025\n", listed(tab(screen, 1)));

        // Refresh reloads the visible tab from the server.
        server.data().getJSONArray("studentServices").put(new JSONObject(storedService(1).toString())
                .put("id", 9).put("serviceId", 2).put("fromDate", "2027-04-01").put("tillDate", "2028-03-31"));
        // The copy of service 1 gets id 9 and serviceId 2 with later dates, so it should be listed
        // as Hostel Mess after the reload.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        idleUntil(() -> listed(tab(screen, 0)).endsWith("Hostel Mess | 01/04/2027 - 31/03/2028\n"));

        // Recreated (a rotation) on the Past tab, refresh reloads the list that the pager shows.
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Recreating with the pager on the Past tab checks that refresh targets the restored
        // pager's tab and not the first one.
        controller.recreate();
        MyServicesActivity recreated = controller.get();
        // Waits for the recreated Past tab to load before the data changes, so the refresh below
        // is what brings the new row.
        listed(tab(recreated, 1));
        // Opting service 9 out moves it to the Past list once the refresh reloads.
        storedService(9).put("isOpted", false);
        shadowOf(recreated).clickMenuItem(R.id.refresh);
        idleUntil(() -> listed(tab(recreated, 1)).endsWith("Hostel Mess | 01/04/2027 - 31/03/2028\n"));
    }

    /** Opens the details of the tab's first service as its row does. */
    private static ActivityController<ServiceDetailActivity> details(MyServicesActivity screen, int tab) {
        RecyclerView list = tab(screen, tab).getView().findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter() != null);
        // Clicks the first row, as a user tapping the service would.
        listRows(list).get(0).performClick();
        return open(screen, ServiceDetailActivity.class);
    }

    @Test
    public void detailsShowTheServiceWithItsRuleAndOnlyACurrentOneCanBeEdited() throws Exception {
        MyServicesActivity screen = openMyServices().get();
        ServiceDetailActivity current = details(screen, 0).get();
        View page = current.getWindow().getDecorView();
        // The test waits on the rule text and reads the other fields only once it is shown.
        idleUntil(() -> text(page, R.id.tvFeePlanRule).equals("Route A (up to 5 km)"));
        assertEquals("SCHOOL BUS", ((Toolbar) current.findViewById(R.id.includeTB)).getTitle().toString());
        assertEquals("School Bus|01/04/2026|31/03/2027|Bus Fee Annual|Full Year|13500.0|Pick-up at the Baner gate",
                String.join("|", text(page, R.id.tvServiceName), text(page, R.id.tvStartDate), text(page, R.id.tvEndDate),
                        text(page, R.id.tvFeePlan), text(page, R.id.tvFeePlanStage), text(page, R.id.tvAmount),
                        text(page, R.id.tvRemark)));
        // The edit icon shows for a current service, and clicking it must start the edit screen.
        assertEquals(View.VISIBLE, current.findViewById(R.id.ivEdit).getVisibility());
        current.findViewById(R.id.ivEdit).performClick();
        Intent edit = nextStarted(current);
        assertEquals(EditServiceActivity.class.getName(), edit.getComponent().getClassName());

        ServiceDetailActivity past = details(screen, 1).get();
        View pastPage = past.getWindow().getDecorView();
        idleUntil(() -> text(pastPage, R.id.tvFeePlanRule).equals("Standard"));
        assertEquals("Season|5000.0|-", String.join("|", text(pastPage, R.id.tvFeePlanStage),
                text(pastPage, R.id.tvAmount), text(pastPage, R.id.tvRemark)));
        // A past service hides the edit icon (INVISIBLE, so it still takes layout space) and
        // cannot be edited.
        assertEquals(View.INVISIBLE, past.findViewById(R.id.ivEdit).getVisibility());
    }

    /** Opens the add screen from the Current tab. */
    private static AddServiceActivity openAdd(MyServicesActivity screen) {
        tab(screen, 0).getView().findViewById(R.id.btnAdd).performClick();
        return open(screen, AddServiceActivity.class).get();
    }

    @Test
    public void addingAServiceFillsTheAmountFromTheCascadeStoresItAndTheListShowsIt() throws Exception {
        ActivityController<MyServicesActivity> controller = openMyServices();
        MyServicesActivity screen = controller.get();
        // Loads the Current list first so the resume below is seen to add a row to a list already
        // shown.
        listed(tab(screen, 0));
        AddServiceActivity add = openAdd(screen);
        assertEquals("ADD SERVICE", text(add.getWindow().getDecorView(), R.id.tvTitle));
        // Order matters: each choice enables the next spinner and loads its list, going service,
        // plan, rule, stage.
        choose(add, R.id.spnServiceName, "Hostel Mess");
        choose(add, R.id.spnFeePlan, "Mess Fee");
        choose(add, R.id.spnFeePlanRule, "Non-vegetarian");
        choose(add, R.id.spnFeePlanStage, "Monthly");
        TextView amount = add.findViewById(R.id.etAmountToBePaid);
        // The amount comes from the chosen stage and is not typed by the test.
        idleUntil(() -> amount.getText().toString().equals("4450.5"));
        pickDate(add.findViewById(R.id.tvStartDate), 2026, 7, 1);
        pickDate(add.findViewById(R.id.tvEndDate), 2026, 7, 31);
        assertEquals("01/07/2026 - 31/07/2026", text(add.getWindow().getDecorView(), R.id.tvStartDate) + " - "
                + text(add.getWindow().getDecorView(), R.id.tvEndDate));
        ((TextView) add.findViewById(R.id.etRemark)).setText("Room 204 table");
        add.findViewById(R.id.btnSubmit).performClick();
        idleUntil(add::isFinishing);
        assertEquals("Service added successfully!", ShadowToast.getTextOfLatestToast());

        // Three services exist beforehand (see the count asserted in the duplicate test), so the
        // new record gets id 4.
        JSONObject stored = storedService(4);
        // Dates are stored as yyyy-MM-dd even though the form shows dd/MM/yyyy, and the service is
        // saved opted in.
        assertEquals("2|21|2121|2026-07-01|2026-07-31|4450.5|true|Room 204 table|1001",
                String.join("|", stored.get("serviceId").toString(), stored.get("feePlanId").toString(),
                        stored.get("feePlanRuleStageId").toString(), stored.getString("fromDate"),
                        stored.getString("tillDate"), stored.get("amountToBePaid").toString(),
                        stored.get("isOpted").toString(), stored.getString("remarks"), stored.get("personId").toString()));
        // Pausing and resuming the list screen makes it reload, so the new service appears after
        // School Bus.
        controller.pause().resume();
        idleUntil(() -> listed(tab(screen, 0)).equals(
                "School Bus | 01/04/2026 - 31/03/2027\nHostel Mess | 01/07/2026 - 31/07/2026\n"));
    }

    private static String submitSays(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.btnSubmit).performClick();
        settle();
        // Returns the latest toast, so each call must raise a new one for the check to mean
        // anything.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addChecksTheFieldsInOrderAndADuplicateIsRefused() throws Exception {
        AddServiceActivity add = openAdd(openMyServices().get());
        Spinner service = add.findViewById(R.id.spnServiceName);
        idleUntil(service::isEnabled);
        // The fee plan spinner stays disabled until a service is chosen.
        assertFalse(add.findViewById(R.id.spnFeePlan).isEnabled());
        // Each submit names the first field still missing, in this order: service, start date, end
        // date, plan, rule, stage.
        assertEquals("Please select Service Name", submitSays(add));
        choose(add, R.id.spnServiceName, "School Bus");
        assertEquals("Please select Start Date", submitSays(add));
        pickDate(add.findViewById(R.id.tvStartDate), 2026, 9, 1);
        assertEquals("Please select End Date", submitSays(add));
        pickDate(add.findViewById(R.id.tvEndDate), 2027, 8, 31);
        assertEquals("Please select Fee Plan", submitSays(add));
        choose(add, R.id.spnFeePlan, "Bus Fee Annual");
        assertEquals("Please select Fee Plan Rule", submitSays(add));
        choose(add, R.id.spnFeePlanRule, "Route B (over 5 km)");
        assertEquals("Please select Fee Plan Stage", submitSays(add));
        choose(add, R.id.spnFeePlanStage, "Full Year");
        TextView amount = add.findViewById(R.id.etAmountToBePaid);
        idleUntil(() -> amount.getText().toString().equals("16500.0"));

        // Another plan resets the rule, the stage and the amount.
        choose(add, R.id.spnFeePlan, "Bus Fee Term-wise");
        // Choosing another plan clears the amount until a rule and stage are chosen again.
        assertEquals("", amount.getText().toString());
        choose(add, R.id.spnFeePlanRule, "All Routes");
        choose(add, R.id.spnFeePlanStage, "Term 1");
        idleUntil(() -> amount.getText().toString().equals("5000.0"));

        // School Bus from 01/04/2026 to 31/03/2027 is already taken: these dates overlap it.
        add.findViewById(R.id.btnSubmit).performClick();
        // The new dates overlap the School Bus service already stored, so the server answers with
        // a duplicate.
        idleUntil(() -> "Duplicate Record".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // A refused duplicate leaves the screen open and stores nothing: the three original
        // services remain.
        assertEquals(3, server.data().getJSONArray("studentServices").length());

        // Closing asks first.
        add.findViewById(R.id.ivClose).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The close icon asks for confirmation, and only its positive button finishes the form.
        idleUntil(add::isFinishing);
    }

    @Test
    public void editShowsTheSavedChoicesAndOptingOutMovesTheServiceToPast() throws Exception {
        ActivityController<MyServicesActivity> controller = openMyServices();
        MyServicesActivity screen = controller.get();
        ActivityController<ServiceDetailActivity> detail = details(screen, 0);
        detail.get().findViewById(R.id.ivEdit).performClick();
        EditServiceActivity edit = open(detail.get(), EditServiceActivity.class).get();
        View page = edit.getWindow().getDecorView();
        TextView amount = edit.findViewById(R.id.etAmountToBePaid);
        // Running frames inside the condition keeps the looper moving while the edit form fills
        // its spinners from the saved service.
        idleUntil(() -> { frames(); return amount.getText().toString().equals("13500.0"); });
        settle();
        assertEquals("School Bus|Bus Fee Annual|Route A (up to 5 km)|Full Year", String.join("|",
                selected(edit, R.id.spnServiceName), selected(edit, R.id.spnFeePlan),
                selected(edit, R.id.spnFeePlanRule), selected(edit, R.id.spnFeePlanStage)));
        // The service itself cannot be changed when editing; only plan, dates, remark and opt-out
        // can.
        assertFalse(edit.findViewById(R.id.spnServiceName).isEnabled());
        assertEquals("01/04/2026|31/03/2027|Pick-up at the Baner gate", String.join("|",
                text(page, R.id.tvStartDate), text(page, R.id.tvEndDate), text(page, R.id.etRemark)));

        ((android.widget.CheckBox) edit.findViewById(R.id.cbOptOut)).setChecked(true);
        edit.findViewById(R.id.btnSubmit).performClick();
        idleUntil(edit::isFinishing);
        assertEquals("Service updated successfully!", ShadowToast.getTextOfLatestToast());
        JSONObject stored = storedService(1);
        // Opting out saves isOpted false and raises the version from 2 to 3, while the stage stays
        // as saved.
        assertEquals("false|3|1111", stored.get("isOpted") + "|" + stored.get("version") + "|" + stored.get("feePlanRuleStageId"));

        detail.pause().resume();
        // The details screen closes itself on resume after an edit.
        assertTrue(detail.get().isFinishing());
        controller.pause().resume();
        // After an opt-out, the list screen switches to the Past tab, where the service now
        // appears after Swimming.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        idleUntil(() -> listed(tab(screen, 1)).equals(
                "Swimming | 01/04/2025 - 30/09/2025\nSchool Bus | 01/04/2026 - 31/03/2027\n"));
        idleUntil(() -> listed(tab(screen, 0)).isEmpty());
        // With Current left empty, its empty-state view is shown.
        assertEquals(View.VISIBLE, tab(screen, 0).getView().findViewById(R.id.superStateView).getVisibility());
        // DATA_UPDATE stays -1 after the opt-out, whereas the opted-in edit in the last test
        // leaves it at 0.
        assertEquals(-1, AcademiaApp.DATA_UPDATE);
    }

    @Test
    public void submittingBeforeTheFeeListsCameDoesNotCrashAndAddAsksForTheFeePlan() throws Exception {
        ActivityController<MyServicesActivity> controller = openMyServices();
        ServiceDetailActivity detail = details(controller.get(), 0).get();
        detail.findViewById(R.id.ivEdit).performClick();
        EditServiceActivity edit = open(detail, EditServiceActivity.class).get();
        // Submitting before the fee lists have loaded must neither crash nor save anything.
        edit.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertFalse(edit.isFinishing());
        // Version 2 is unchanged, so the early submit stored nothing.
        assertEquals(2, storedService(1).getInt("version"));

        // Offline when the service is picked, its fee plans never come.
        AddServiceActivity add = openAdd(controller.get());
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                add.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline step.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        settle();
        // With no active network, choosing the service cannot fetch its fee plans.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        choose(add, R.id.spnServiceName, "School Bus");
        // The network returns before the dates are picked, but the plan list was never loaded.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        pickDate(add.findViewById(R.id.tvStartDate), 2026, 9, 1);
        pickDate(add.findViewById(R.id.tvEndDate), 2027, 8, 31);
        // With no plan list, submit stops at the fee plan check rather than failing further on.
        assertEquals("Please select Fee Plan", submitSays(add));
    }

    @Test
    public void hostelDetailsShowTheAllotmentAndItsDocumentDownloads() throws Exception {
        ServicesMainActivity chooser = openChooser("student", "student123");
        chooser.findViewById(R.id.llHostelDetails).performClick();
        HostelDetailsActivity hostel = open(chooser, HostelDetailsActivity.class).get();
        View page = hostel.getWindow().getDecorView();
        assertEquals("HOSTEL DETAILS", ((Toolbar) hostel.findViewById(R.id.includeTB)).getTitle().toString());
        assertEquals("RBH/Riverside Boys Hostel|A/Block A|2|A-204|Double Sharing|B|02 Apr 2026|Sunita Sharma|Checked In"
                        + "|05 Apr 2026|-|Keys handed over", String.join("|", text(page, R.id.tvHostelCode),
                text(page, R.id.tvBuildingCode), text(page, R.id.tvFloorNo), text(page, R.id.tvRoomNo),
                text(page, R.id.tvRoomType), text(page, R.id.tvBedNo), text(page, R.id.tvAllotmentdate),
                text(page, R.id.tvAllotedBy), text(page, R.id.tvStatus), text(page, R.id.tvCheckinDate),
                text(page, R.id.tvCheckOutDate), text(page, R.id.tvRemark)));
        // The label above the hostel field reads "Hostel Code / Name", matching the code/name
        // value shown under it.
        assertEquals("Hostel Code / Name", text(page, R.id.tvHostelCode1));

        View attachment = hostel.findViewById(R.id.llAttachment);
        // The attachment row is shown only once the document list has come.
        idleUntil(() -> attachment.getVisibility() == View.VISIBLE);
        assertEquals("Hostel Allotment Letter", text(page, R.id.tvAttachment));
        hostel.findViewById(R.id.rlAttachment).performClick();
        // Tapping the attachment downloads it into the app's Hostel Details folder and reports the
        // file name in an alert.
        assertEquals("hostel_allotment_7001.pdf is saved in Hostel Details", alertMessage());
        File saved = new File(ScopedStorageHelper.getAppSpecificAlbumStorageDir(hostel, "Hostel Details"),
                "hostel_allotment_7001.pdf");
        // The saved bytes must begin with the PDF header, so an error page written to the file
        // would fail here.
        assertTrue(new String(Files.readAllBytes(saved.toPath())).startsWith("%PDF"));

        // A document the server no longer holds: the toast gives the server's message.
        JSONArray documents = server.data().getJSONArray("documents");
        // Points the matching document at a path the server does not hold.
        for (int i = 0; i < documents.length(); i++) {
            if (documents.getJSONObject(i).getString("id").equals("aG9zdGVsLTcwMDE")) {
                documents.getJSONObject(i).put("path", "services/gone.pdf");
            }
        }
        // The earlier saved-file alert is dismissed so the next tap is not blocked by it.
        ShadowDialog.getLatestDialog().dismiss();
        hostel.findViewById(R.id.rlAttachment).performClick();
        // The toast must carry the server's own message for the missing document.
        idleUntil(() -> "The document is not on the server".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aStudentWithoutAHostelAllotmentIsToldSo() throws Exception {
        ServicesMainActivity chooser = openChooser("kavya", "kavya123");
        chooser.findViewById(R.id.llHostelDetails).performClick();
        // A student with no allotment gets an alert, and the hostel screen is never started.
        assertEquals("No hostel is allotted to you.", alertMessage());
        assertEquals(null, shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void anEditOfAChangedServiceIsRefusedAndOneKeptOptedInStaysCurrent() throws Exception {
        ActivityController<MyServicesActivity> controller = openMyServices();
        MyServicesActivity screen = controller.get();
        ServiceDetailActivity detail = details(screen, 0).get();
        detail.findViewById(R.id.ivEdit).performClick();
        EditServiceActivity edit = open(detail, EditServiceActivity.class).get();
        TextView amount = edit.findViewById(R.id.etAmountToBePaid);
        // Same wait as the opt-out test: the form must be filled from the saved service before it
        // is changed.
        idleUntil(() -> { frames(); return amount.getText().toString().equals("13500.0"); });
        settle();
        ((TextView) edit.findViewById(R.id.etRemark)).setText("Drop at the main gate");

        // Changed on the server meanwhile (another version): the update is refused.
        storedService(1).put("version", 5);
        edit.findViewById(R.id.btnSubmit).performClick();
        assertEquals(new com.oblaro.academiarru.Manager.TranslationManager(edit).SERVER_ERROR_MESSAGE_KEY, alertMessage());
        assertFalse(edit.isFinishing());

        // Restoring version 2 lets the same submit succeed, and the version then becomes 3.
        storedService(1).put("version", 2);
        edit.findViewById(R.id.btnSubmit).performClick();
        idleUntil(edit::isFinishing);
        assertEquals("Drop at the main gate|true|3", storedService(1).getString("remarks") + "|"
                + storedService(1).get("isOpted") + "|" + storedService(1).get("version"));
        // A change that keeps the service opted in sets DATA_UPDATE to 0.
        assertEquals(0, AcademiaApp.DATA_UPDATE);
        controller.pause().resume();
        // With DATA_UPDATE at 0 the list stays on the Current tab, and the service is still listed
        // there.
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("School Bus | 01/04/2026 - 31/03/2027\n", listed(tab(screen, 0)));
    }
}
