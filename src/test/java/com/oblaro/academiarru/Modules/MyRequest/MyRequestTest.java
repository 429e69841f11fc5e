/*
 * Robolectric tests that drive the My requests screens end to end against an in-process academy
 * server whose JSON records (server.data()) the tests read and change. Each test starts with
 * openMyRequests: it logs in, opens the list from the dashboard drawer and keeps the controller in
 * a field. The static helpers then chain: raise opens the New Request dialog, leaveTypes and
 * openGeneral walk into it, startedForResult and deliver carry a result screen's outcome back to
 * its opener, and upload joins them with pick. Assertions read the screen through rows, items and
 * text. Server records are changed between the screen load and the action that should see the
 * change.
 */
package com.oblaro.academiarru.Modules.MyRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.oblaro.academiarru.CommonClass.Parent_Dto;
import com.oblaro.academiarru.Helpers.AcademiaApp;
import com.oblaro.academiarru.Manager.SharedPrefrenceManager;
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity;
import com.oblaro.academiarru.Modules.MyRequest.Dialogs.MandatoryDocumentDialog;
import com.oblaro.academiarru.Modules.MyRequest.Dialogs.VoluntaryDocumentDialog;
import com.oblaro.academiarru.Modules.MyRequest.Filter.MyRequestFilterDialog;
import com.oblaro.academiarru.Modules.MyRequest.General.AddGeneralRequestActivity;
import com.oblaro.academiarru.Modules.MyRequest.Main.MyRequestMainActivity;
import com.oblaro.academiarru.Modules.MyRequest.Others.HostelLeaveRequest.AddHostelLeaveRequestActivity;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;
import com.oblaro.academiarru.Widgets.CustomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AcademiaServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyRequestTest extends ServerTest {
    /**
     * Expected rows() output for the student's three requests, ordered by date, newest first:
     * 02/11, then 05/10, then 14/09. The ids are therefore not in order: SR-0002, SR-0003,
     * SR-0001.
     */
    private static final String ALL = "SR-0002 | Bonafide Certificate | Sunita Sharma | Pending | 02/11/2026\n"
            + "SR-0003 | Bus Route Change | Anil Kulkarni | Rejected | 05/10/2026\n"
            + "SR-0001 | Leave Request | Sunita Sharma | Approved | 14/09/2026\n";

    /**
     * Holds the controller of the list screen opened last. Each open call replaces it, and the
     * submit test pauses and resumes through it to trigger a reload.
     */
    private ActivityController<MyRequestMainActivity> controller;

    private MyRequestMainActivity open(String user, String password) {
        controller = openMyRequests(user, password);
        return controller.get();
    }

    /** Logs in, opens My requests from the dashboard's drawer and waits for the list and the categories. */
    public static ActivityController<MyRequestMainActivity> openMyRequests(String user, String password) {
        // Clears stored preferences so each login starts from an empty store. A single test calls
        // open several times with different users.
        new SharedPrefrenceManager(RuntimeEnvironment.getApplication()).deletePreferences();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, logIn(user, password))
                .setup().visible().get();
        // Selects the drawer item directly. The dashboard then starts MyRequestMainActivity, and
        // nextStarted hands that intent to the builder below.
        dashboard.onNavigationItemSelected(((CustomNavigationView) dashboard.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.myRequest));
        ActivityController<MyRequestMainActivity> controller =
                Robolectric.buildActivity(MyRequestMainActivity.class, nextStarted(dashboard)).setup().visible();
        // A visible Raise request button is the sign used here that the list and the categories
        // have loaded.
        idleUntil(() -> controller.get().findViewById(R.id.tvRaiseRequest).getVisibility() == View.VISIBLE);
        return controller;
    }

    /**
     * Joins each row as "id | type | assigned to | status | date" plus a newline, the format ALL
     * uses. The result is "" when the list is not visible, as in the empty state.
     */
    private static String rows(MyRequestMainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        if (list.getVisibility() != View.VISIBLE) return "";
        // The RecyclerView binds view holders only after measure and layout. Without this,
        // findViewHolderForAdapterPosition gives null. At 1080 by 8000 pixels every row these
        // tests expect gets a bound holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            for (int id : new int[]{R.id.tvRequestId, R.id.tvRequestType, R.id.tvAssignedTo, R.id.tvStatus}) {
                all.append(text(row, id)).append(" | ");
            }
            // The date column is appended on its own so that it ends the line with a newline
            // instead of a trailing separator.
            all.append(text(row, R.id.tvRequestDate)).append("\n");
        }
        return all.toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts a list adapter shows, each row's first TextView with the given id. */
    private static List<String> items(Adapter adapter, int id) {
        // getView with no convertView builds a fresh row for each position, so no row is reused
        // between items.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.add(text(adapter.getView(i, null, null), id));
        }
        return list;
    }

    private static void idle() {
        // Runs the tasks now queued on the main looper, once. idleUntil is used instead where the
        // tests must wait for a condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Raise request and gives the category dialog. */
    private static Dialog raise(MyRequestMainActivity main) {
        main.findViewById(R.id.tvRaiseRequest).performClick();
        // The click shows the category dialog, so the latest dialog recorded by Robolectric is
        // that one.
        return ShadowDialog.getLatestDialog();
    }

    /** Raise request, Other, Leave: the dialog once the leave types have come. */
    private static Dialog leaveTypes(MyRequestMainActivity main) {
        Dialog dialog = raise(main);
        // Position 3 is "Other" in the category list (Free Form 0, Transfer 1, Exam Related 2,
        // Other 3, Certificate 4). Sub-category 0 under it is "Leave".
        shadowOf((ListView) dialog.findViewById(R.id.lvRequestCategory)).performItemClick(3);
        shadowOf((ListView) dialog.findViewById(R.id.lvRequestSubCategory)).performItemClick(0);
        idleUntil(() -> shown(dialog, R.id.llRequestType));
        return dialog;
    }

    private static boolean shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The screen the activity started for a result, built and shown; request[0] gets its intent. */
    private static <T extends Activity> T startedForResult(Activity activity, Class<T> type, Intent[] request) {
        // Reads the intent started for a result and asserts it targets the expected class before
        // building that screen from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // Drains the same start from the plain started queue, so a later nextStarted or
        // getNextStartedActivity sees only what came after it.
        shadowOf(activity).getNextStartedActivity();
        request[0] = started.intent;
        return Robolectric.buildActivity(type, started.intent).setup().visible().get();
    }

    private static void deliver(Activity activity, Intent request, Activity dialog) {
        // The result screen must have finished. Otherwise its result code and intent would not be
        // final.
        assertTrue(dialog.isFinishing());
        // Feeds the finished screen's result code and data to the opener's onActivityResult with
        // the original request intent. The idle then runs the work this queues.
        shadowOf(activity).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
    }

    private static File file(String name, String content) throws Exception {
        // Writes the text as UTF-8 into the app's cache directory. Writing again under the same
        // name replaces the earlier content.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Browses in the document dialog and hands it the file as the picker would. */
    private static void pick(VoluntaryDocumentDialog dialog, File file) {
        // Grants storage read permission before Browse, after which the dialog is expected to
        // start an ACTION_GET_CONTENT picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog.getBinding().btnBrowse.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(dialog).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Opens the form's document dialog, uploads the file (named, for a voluntary one) and returns to the form. */
    private static <T extends VoluntaryDocumentDialog> T upload(Activity form, Runnable open, Class<T> type,
                                                                String name, File file) {
        // Pass a null name for a mandatory document, whose dialog hides the name field. The wait
        // on isFinishing covers the work OK starts before the dialog closes. deliver then hands
        // its result to the form.
        open.run();
        Intent[] request = new Intent[1];
        T dialog = startedForResult(form, type, request);
        if (name != null) dialog.getBinding().etDocName.setText(name);
        pick(dialog, file);
        dialog.getBinding().btnOk.performClick();
        idleUntil(dialog::isFinishing);
        deliver(form, request[0], dialog);
        return dialog;
    }

    private static MandatoryDocumentDialog uploadMandatory(AddGeneralRequestActivity form, File file) {
        // Opens the first mandatory row; every mandatory upload in these tests goes to that row.
        return upload(form, () -> shadowOf(form.binding.lvMandatory).performItemClick(0),
                MandatoryDocumentDialog.class, null, file);
    }

    /** Raise request, Free form: the general request form, once its categories have come. */
    private static AddGeneralRequestActivity openGeneral(MyRequestMainActivity main) {
        ListView categories = raise(main).findViewById(R.id.lvRequestCategory);
        // Position 0 is "Free Form", which starts the general request form instead of stepping to
        // sub-categories.
        shadowOf(categories).performItemClick(0);
        Intent intent = nextStarted(main);
        assertEquals(AddGeneralRequestActivity.class.getName(), intent.getComponent().getClassName());
        AddGeneralRequestActivity form = Robolectric.buildActivity(AddGeneralRequestActivity.class, intent)
                .setup().visible().get();
        // The category spinner fills after the form is shown, so tests wait for at least one entry
        // before selecting.
        idleUntil(() -> form.binding.spnRequestCategory.getCount() > 0);
        return form;
    }

    /** Picks the spinner's entry with that text. */
    private static void select(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches on the Parent_Dto value, the text shown. Without a match the loop ends and
            // throws an AssertionError naming the value.
            if (((Parent_Dto) spinner.getItemAtPosition(i)).getValue().equals(value)) {
                // Two arguments: Robolectric's one-argument setSelection also calls the listener at
                // once, before the layout calls it again.
                spinner.setSelection(i, false);
                // Runs the work the selection queues on the main looper, before the caller checks
                // what changed.
                idle();
                return;
            }
        }
        throw new AssertionError("no " + value);
    }

    private static void submitExpecting(AddGeneralRequestActivity form, String message) {
        // Only the latest toast is compared, so the click must show a new toast at once for the
        // message to be the one it caused.
        form.binding.btnSubmit.performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** A form with remark, Academic and Bonafide Certificate chosen: one mandatory document (Identity Proof). */
    private AddGeneralRequestActivity bonafideForm(MyRequestMainActivity main) {
        AddGeneralRequestActivity form = openGeneral(main);
        form.binding.etRemark.setText("Needed for the scholarship form");
        select(form.binding.spnRequestCategory, "Academic");
        idleUntil(() -> form.binding.spnRequestType.getCount() > 0);
        select(form.binding.spnRequestType, "Bonafide Certificate");
        idleUntil(() -> form.binding.llMandatoryDoc.getVisibility() == View.VISIBLE);
        return form;
    }

    @Test
    public void listShowsTheRequestsNewestFirstAndNoneGivesTheEmptyState() {
        MyRequestMainActivity main = open("student", "student123");
        // The student sees all three requests, and the toolbar title is upper case.
        assertEquals("MY REQUESTS", main.getBinding().includeTB.groupToolbar.getTitle().toString());
        assertEquals(ALL, rows(main));

        // A parent sees the requests of the child the session is on, their own among them.
        assertEquals(ALL, rows(open("parent", "parent123")));

        // A user with no requests gets the empty-state view. The list is INVISIBLE rather than
        // GONE, and rows() would give "".
        MyRequestMainActivity kavya = open("kavya", "kavya123");
        assertEquals(View.VISIBLE, kavya.findViewById(R.id.superStateView).getVisibility());
        assertEquals(View.INVISIBLE, kavya.findViewById(R.id.recyclerView).getVisibility());
    }

    /** Taps the filter and gives its dialog, once the choices have come; request[0] gets its intent. */
    private static MyRequestFilterDialog filter(MyRequestMainActivity main, Intent[] request) {
        // The filter is a separate activity started for a result. The caller's request array keeps
        // its intent, so deliver can return the choice to the list.
        main.findViewById(R.id.ivFilter).performClick();
        MyRequestFilterDialog filter = startedForResult(main, MyRequestFilterDialog.class, request);
        // Four status entries mark that the filter's choices have arrived.
        idleUntil(() -> ((Spinner) filter.findViewById(R.id.spnStatus)).getCount() == 4);
        return filter;
    }

    @Test
    public void filterNarrowsTheListAndClearShowsEveryRequestAgain() {
        MyRequestMainActivity main = open("student", "student123");
        Intent[] request = new Intent[1];
        MyRequestFilterDialog filter = filter(main, request);
        Spinner types = filter.findViewById(R.id.spnRequestType);
        // Position 1 of the status spinner is "Approved". Position 3 of the type spinner is "Leave
        // Request".
        assertEquals("Approved", ((Spinner) filter.findViewById(R.id.spnStatus)).getItemAtPosition(1));
        types.setSelection(3);
        assertEquals("Leave Request", types.getSelectedItem());
        filter.findViewById(R.id.btnApply).performClick();
        deliver(main, request[0], filter);
        // Only SR-0001 is a leave request, so the filtered list keeps that single row.
        idleUntil(() -> rows(main).equals("SR-0001 | Leave Request | Sunita Sharma | Approved | 14/09/2026\n"));

        // The filter opens on the chosen type; a status that no leave request has leaves none.
        MyRequestFilterDialog again = filter(main, request);
        assertEquals("Leave Request", ((Spinner) again.findViewById(R.id.spnRequestType)).getSelectedItem());
        ((Spinner) again.findViewById(R.id.spnStatus)).setSelection(2);
        again.findViewById(R.id.btnApply).performClick();
        deliver(main, request[0], again);
        idleUntil(() -> main.findViewById(R.id.superStateView).getVisibility() == View.VISIBLE);

        MyRequestFilterDialog clear = filter(main, request);
        clear.findViewById(R.id.btnClear).performClick();
        deliver(main, request[0], clear);
        // Clear drops both choices, and the list comes back to the same three rows as ALL.
        idleUntil(() -> rows(main).equals(ALL));
    }

    @Test
    public void raiseRequestStepsThroughCategoriesAndTypesAndEachCodeOpensItsScreen() {
        MyRequestMainActivity main = open("student", "student123");
        Dialog dialog = raise(main);
        // The dialog's title sits in the window's decor view, so it is looked up there rather than
        // through the dialog's content.
        assertEquals("New Request", text(dialog.getWindow().getDecorView(), R.id.titleTextView));
        ListView categories = dialog.findViewById(R.id.lvRequestCategory);
        assertEquals(List.of("Free Form", "Transfer", "Exam Related", "Other", "Certificate"),
                items(categories.getAdapter(), R.id.tvName));

        shadowOf(categories).performItemClick(3);
        assertTrue(shown(dialog, R.id.llRequestSubCategory));
        ListView subCategories = dialog.findViewById(R.id.lvRequestSubCategory);
        shadowOf(subCategories).performItemClick(0);
        idleUntil(() -> shown(dialog, R.id.llRequestType));
        assertEquals("Leave", text(dialog.getWindow().getDecorView(), R.id.tvSubCategory));
        ListView types = dialog.findViewById(R.id.lvRequestType);
        assertEquals(List.of("Leave Request", "Hostel Leave Request"), items(types.getAdapter(), R.id.tvName));
        // Each back arrow steps one level: from types to sub-categories, then from sub-categories
        // to categories.
        dialog.findViewById(R.id.ivBackSubCategory).performClick();
        assertTrue(shown(dialog, R.id.llRequestSubCategory));
        dialog.findViewById(R.id.ivBackCategory).performClick();
        assertTrue(shown(dialog, R.id.llRequestCategory));

        // Exam related: a type no screen raises leaves the dialog open.
        shadowOf(categories).performItemClick(2);
        // Exam Related (position 2) goes straight to a type list with one entry. The count check
        // makes sure the Leave types shown earlier have been replaced.
        idleUntil(() -> shown(dialog, R.id.llRequestType) && types.getAdapter().getCount() == 1);
        shadowOf(types).performItemClick(0);
        // This type has no screen, so nothing starts and the dialog stays open.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ivBackSubCategory).performClick();
        assertTrue(shown(dialog, R.id.llRequestCategory));

        shadowOf(categories).performItemClick(1);
        // Transfer (position 1) has eight types, each mapped to its own screen in the array below.
        idleUntil(() -> shown(dialog, R.id.llRequestType) && types.getAdapter().getCount() == 8);
        String[] screens = {"ProgramTransfer.AddProgramTransferActivity", "CourseTransfer.AddCourseTransferActivity",
                "SectionTransfer.AddSectionTransferActivity", "StudentTransfer.AddStudentTransferActivity",
                "SchoolLeaving.AddSchoolLeavingActivity", "ScholarshipRequest.AddScholarshipRequestActivity",
                "WithdrawProgram.AddWithdrawProgramActivity", "WithdrawCourse.AddWithdrawCourseActivity"};
        // Each type passes requestId i + 3: position 0 gives "3" and position 7 gives "10". Ids
        // "1" and "2" belong to Leave and Hostel Leave.
        for (int i = 0; i < screens.length; i++) {
            shadowOf(types).performItemClick(i);
            Intent started = nextStarted(main);
            assertEquals("com.oblaro.academiarru.Modules.MyRequest.Transfer." + screens[i],
                    started.getComponent().getClassName());
            assertEquals(String.valueOf(i + 3), started.getStringExtra("requestId"));
        }
        // Starting a screen closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void hostelLeaveOpensOnlyForAStudentCheckedInToTheHostel() throws Exception {
        MyRequestMainActivity main = open("student", "student123");
        // Leave type 0 is Leave Request, which opens its screen with requestId "1" and needs no
        // hostel check.
        shadowOf((ListView) leaveTypes(main).findViewById(R.id.lvRequestType)).performItemClick(0);
        Intent leave = nextStarted(main);
        assertEquals("com.oblaro.academiarru.Modules.MyRequest.Others.LeaveRequest.AddLeaveRequestActivity",
                leave.getComponent().getClassName());
        assertEquals("1", leave.getStringExtra("requestId"));

        // Marks the first hostel allotment as not checked in before the leave types load again.
        server.data().getJSONArray("hostelAllotments").getJSONObject(0).put("checkedIn", false);
        Dialog dialog = leaveTypes(main);
        ListView types = dialog.findViewById(R.id.lvRequestType);
        // Hostel Leave Request (position 1) is refused with a toast, and the dialog stays open.
        shadowOf(types).performItemClick(1);
        idleUntil(() -> "Student is not checked in Hostel".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        // Puts the check-in back and taps again in the same dialog, without reopening it. The
        // hostel screen now opens with requestId "2" and the dialog closes.
        server.data().getJSONArray("hostelAllotments").getJSONObject(0).put("checkedIn", true);
        shadowOf(types).performItemClick(1);
        Intent hostel = nextStarted(main);
        assertEquals(AddHostelLeaveRequestActivity.class.getName(), hostel.getComponent().getClassName());
        assertEquals("2", hostel.getStringExtra("requestId"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void generalRequestChecksInOrderTakesItsDocumentsAndTheListShowsItOnceSubmitted() throws Exception {
        MyRequestMainActivity main = open("student", "student123");
        AddGeneralRequestActivity form = openGeneral(main);
        assertEquals("Aarav Rohan Mehta", form.binding.tvRequesterName.getText().toString());
        // The requester row opens a details dialog. Its five fields are joined here to compare
        // them all at once.
        form.binding.rlRequesterDetails.performClick();
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("REQUESTER DETAILS", text(details, R.id.titleTextView));
        assertEquals("Aarav Rohan Mehta(ADM/2023/0142) | Grade 8 A | Grade 8 | aarav.mehta@example.com | 9876501001",
                String.join(" | ", text(details, R.id.tvRequesterName), text(details, R.id.tvBatch),
                        text(details, R.id.tvProgram), text(details, R.id.tvEmailId), text(details, R.id.tvMobileNumber)));
        details.findViewById(R.id.ivClose).performClick();

        // The checks come in a fixed order: remark, then category, then type, then mandatory
        // documents. Each submit below fixes one and expects the next message.
        submitExpecting(form, "Please enter Request Reason Remark");
        form.binding.etRemark.setText("Needed for the scholarship form");
        submitExpecting(form, "Please select Request Category");
        select(form.binding.spnRequestCategory, "Academic");
        idleUntil(() -> form.binding.spnRequestType.getCount() > 0);
        submitExpecting(form, "Please select Request Type");
        select(form.binding.spnRequestType, "Duplicate ID Card");
        idleUntil(() -> form.binding.llMandatoryDoc.getVisibility() == View.VISIBLE);
        // Duplicate ID Card shows "-" as assignee and needs two documents. Bonafide Certificate
        // needs one and is assigned to Sunita Sharma.
        assertEquals("-", form.binding.tvRequestAssignedTo.getText().toString());
        assertEquals(List.of("Identity Proof", "Fee Receipt"), items(form.binding.lvMandatory.getAdapter(), R.id.tvDocName));
        select(form.binding.spnRequestType, "Bonafide Certificate");
        idleUntil(() -> form.binding.lvMandatory.getAdapter().getCount() == 1);
        assertEquals("Sunita Sharma", form.binding.tvRequestAssignedTo.getText().toString());
        submitExpecting(form, "Please upload all mandatory documents");

        // The mandatory document: uploaded through its dialog, removed, uploaded again.
        File idProof = file("id-proof.pdf", "Aadhaar card of Aarav Mehta");
        MandatoryDocumentDialog mandatory = uploadMandatory(form, idProof);
        assertEquals("Identity Proof", mandatory.getBinding().tvTitle.getText().toString());
        assertEquals(View.GONE, mandatory.getBinding().etDocName.getVisibility());
        View row = form.binding.lvMandatory.getAdapter().getView(0, null, form.binding.lvMandatory);
        // The uploaded id-proof.pdf is listed as id-proof.zip: the base name is kept and the
        // extension becomes .zip.
        assertEquals("id-proof.zip", text(row, R.id.tvUploadedName));
        // Removing the upload hides the row's uploaded part, and submit refuses again until the
        // document is uploaded once more.
        row.findViewById(R.id.ivRemove).performClick();
        assertEquals(View.GONE, form.binding.lvMandatory.getAdapter().getView(0, null, null)
                .findViewById(R.id.llUploaded).getVisibility());
        submitExpecting(form, "Please upload all mandatory documents");
        uploadMandatory(form, idProof);

        // Voluntary documents: the add button stops at five and comes back when one is removed.
        upload(form, form.binding.ivAdd::performClick, VoluntaryDocumentDialog.class, "Scholarship letter",
                file("letter.txt", "Letter"));
        // Documents 2 to 5 skip the dialog and answer the form directly with the "path" and
        // "docName" extras, so five voluntary documents are added in total.
        for (int i = 2; i <= 5; i++) {
            form.binding.ivAdd.performClick();
            // Drains the plain started entry, as startedForResult does, before the for-result
            // intent is answered.
            shadowOf(form).getNextStartedActivity();
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("path", "temp/x/doc" + i + ".zip").putExtra("docName", "Document " + i));
        }
        assertFalse(form.binding.ivAdd.isEnabled());
        // Removing position 4 (Document 5) brings the list down to four and enables the add button
        // again.
        form.binding.lvVoluntary.getAdapter().getView(4, null, null).findViewById(R.id.ivRemove).performClick();
        assertTrue(form.binding.ivAdd.isEnabled());
        assertEquals(List.of("Scholarship letter", "Document 2", "Document 3", "Document 4"),
                items(form.binding.lvVoluntary.getAdapter(), R.id.tvDocName));

        // The submission goes to the server, and the form finishes once it has been accepted.
        form.binding.btnSubmit.performClick();
        idleUntil(form::isFinishing);
        assertEquals(form.getString(R.string.general_request_submitted_successfully), ShadowToast.getTextOfLatestToast());
        JSONArray stored = server.data().getJSONArray("serviceRequests");
        // The new request is the last entry of serviceRequests. Its first document path ends with
        // the .zip name shown in the form, and it has four voluntary documents.
        JSONObject raised = stored.getJSONObject(stored.length() - 1);
        assertEquals("STUDENT", raised.getString("requesterType"));
        assertEquals("Needed for the scholarship form", raised.getString("remarks"));
        assertTrue(raised.getJSONArray("documents").getJSONObject(0).getString("path").endsWith("/id-proof.zip"));
        assertEquals(4, raised.getJSONArray("voluntaryDocuments").length());

        // Submission sets IS_UPDATE. Resuming the list reloads it, and the flag is cleared
        // afterwards.
        assertTrue(AcademiaApp.IS_UPDATE);
        controller.pause().resume();
        // The new request is dated today in dd/MM/yyyy, so the expected row is built from the
        // current date.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date());
        // SR-0004 heads the list because its date, today, is the newest.
        idleUntil(() -> rows(main).startsWith("SR-0004 | Bonafide Certificate | Sunita Sharma | Pending | " + today + "\n"));
        assertFalse(AcademiaApp.IS_UPDATE);
    }

    @Test
    public void aTypeChangeDropsTheUploadsCountedForTheLastTypeAndItsOwnDocumentIsSubmitted() throws Exception {
        MyRequestMainActivity main = open("student", "student123");
        AddGeneralRequestActivity form = openGeneral(main);
        form.binding.etRemark.setText("Lost my card");
        select(form.binding.spnRequestCategory, "Academic");
        idleUntil(() -> form.binding.spnRequestType.getCount() > 0);
        select(form.binding.spnRequestType, "Duplicate ID Card");
        idleUntil(() -> form.binding.llMandatoryDoc.getVisibility() == View.VISIBLE);
        // This upload counts for Duplicate ID Card only. After the switch to Bonafide Certificate,
        // submit asks for the mandatory document again.
        uploadMandatory(form, file("old-id.pdf", "Old card"));
        select(form.binding.spnRequestType, "Bonafide Certificate");
        idleUntil(() -> form.binding.lvMandatory.getAdapter().getCount() == 1);
        submitExpecting(form, "Please upload all mandatory documents");
        uploadMandatory(form, file("new-id.pdf", "Aadhaar"));
        form.binding.btnSubmit.performClick();
        idleUntil(form::isFinishing);
        JSONArray stored = server.data().getJSONArray("serviceRequests");
        JSONObject raised = stored.getJSONObject(stored.length() - 1);
        assertEquals("Bonafide Certificate", raised.getString("requestType"));
        // Only the document uploaded after the type change is sent, as new-id.zip.
        assertTrue(raised.getJSONArray("documents").getJSONObject(0).getString("path").endsWith("/new-id.zip"));
    }

    /** The student's admissions are off the records, so the requester details come without admission codes. */
    static void withoutAdmissions(AcademiaServer server) {
        // Removes admissionIds from the first student and id from the first admission, in place in
        // the server's records.
        server.data().optJSONArray("students").optJSONObject(0).remove("admissionIds");
        server.data().optJSONArray("admissions").optJSONObject(0).remove("id");
    }

    @Test
    public void aRequesterWithoutAdmissionCodesStillGetsTheCategories() {
        MyRequestMainActivity main = open("student", "student123");
        // Trimmed after the list loads but before the form opens, so the form's requester lookup
        // sees the records without admission codes.
        withoutAdmissions(server);
        AddGeneralRequestActivity form = openGeneral(main);
        form.binding.rlRequesterDetails.performClick();
        assertEquals("Aarav Rohan Mehta", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvRequesterName));
    }

    @Test
    public void offlineTheFormAsksForTheCategoryInsteadOfSubmitting() {
        MyRequestMainActivity main = open("student", "student123");
        shadowOf((ListView) raise(main).findViewById(R.id.lvRequestCategory)).performItemClick(0);
        Intent intent = nextStarted(main);
        // No active network from here on. The form built next cannot fetch its categories.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AddGeneralRequestActivity form = Robolectric.buildActivity(AddGeneralRequestActivity.class, intent)
                .setup().visible().get();
        // The form reports the lost connection at start. Submitting with a remark then stops at
        // the category check, since no categories came.
        assertEquals("Please Check Your Internet Connection!", ShadowToast.getTextOfLatestToast());
        form.binding.etRemark.setText("Needed for the scholarship form");
        submitExpecting(form, "Please select Request Category");
    }

    @Test
    public void aRefusedSubmissionShowsTheServersMessageAndTheFormStays() throws Exception {
        MyRequestMainActivity main = open("parent", "parent123");
        AddGeneralRequestActivity form = bonafideForm(main);
        // The form's own check passes with its one mandatory document uploaded.
        uploadMandatory(form, file("aadhaar.pdf", "Aadhaar"));

        // The academy has since made a medical certificate mandatory too.
        server.data().getJSONArray("freeFormRequestTypes").getJSONObject(0).getJSONArray("documentRules").put(2);
        form.binding.btnSubmit.performClick();
        idleUntil(() -> "Please upload the Medical Certificate".equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses and its message is shown as a toast. The form stays open, and
        // serviceRequests keeps its length of 3, so nothing was stored.
        assertFalse(form.isFinishing());
        assertEquals(3, server.data().getJSONArray("serviceRequests").length());
    }

    @Test
    public void documentDialogAsksForANameAndAFileAndClosingLeavesTheFormAsItWas() throws Exception {
        MyRequestMainActivity main = open("student", "student123");
        AddGeneralRequestActivity form = openGeneral(main);
        form.binding.ivAdd.performClick();
        Intent[] request = new Intent[1];
        VoluntaryDocumentDialog dialog = startedForResult(form, VoluntaryDocumentDialog.class, request);
        assertEquals("Voluntary Document", dialog.getBinding().tvTitle.getText().toString());
        // OK checks the name before the file: with neither set it asks for a name, and with a name
        // it asks for a file.
        dialog.getBinding().btnOk.performClick();
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        dialog.getBinding().etDocName.setText("Passport");
        dialog.getBinding().btnOk.performClick();
        assertEquals("Please choose file", ShadowToast.getTextOfLatestToast());

        // A sparse file of 25000 KiB (25,600,000 bytes) has the size of a large document without
        // writing its bytes.
        File large = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.pdf");
        try (RandomAccessFile sparse = new RandomAccessFile(large, "rw")) {
            sparse.setLength(25000L * 1024);
        }
        pick(dialog, large);
        // The oversize file is refused with a toast and no attachment is shown. A small file then
        // shows one, and ivCancel hides it again.
        assertEquals(form.getString(R.string.can_not_upload_document), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dialog.getBinding().llAttachment.getVisibility());
        pick(dialog, file("passport.pdf", "Passport"));
        assertEquals(View.VISIBLE, dialog.getBinding().llAttachment.getVisibility());
        dialog.getBinding().ivCancel.performClick();
        assertEquals(View.GONE, dialog.getBinding().llAttachment.getVisibility());

        // Close finishes the dialog with RESULT_CANCELED. The form creates no voluntary list and
        // keeps the add button enabled.
        dialog.getBinding().ivClose.performClick();
        deliver(form, request[0], dialog);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertNull(form.binding.lvVoluntary.getAdapter());
        assertTrue(form.binding.ivAdd.isEnabled());
    }

    @Test
    public void backFromTheFormAsksFirstAndTheMenusGoToTheDashboardOrRefresh() throws Exception {
        MyRequestMainActivity main = open("student", "student123");
        AddGeneralRequestActivity form = openGeneral(main);
        // Back asks for confirmation first. The negative button keeps the form open, and the
        // positive one finishes it.
        form.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.confirmation_message), alertMessage());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertFalse(form.isFinishing());
        form.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(form.isFinishing());

        // The dashboard menu starts DashboardActivity with FLAG_ACTIVITY_CLEAR_TASK set.
        shadowOf(main).clickMenuItem(R.id.dashboardMenu);
        Intent dashboard = nextStarted(main);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Entry 1 of serviceRequests is SR-0002. Changing its status and then tapping Refresh must
        // show "Approved" on that row.
        server.data().getJSONArray("serviceRequests").getJSONObject(1).put("status", "Approved");
        shadowOf(main).clickMenuItem(R.id.refresh);
        idleUntil(() -> rows(main).startsWith("SR-0002 | Bonafide Certificate | Sunita Sharma | Approved"));
    }
}
