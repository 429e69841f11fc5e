/*
 * Exercises the student's leave and hostel leave forms end to end under Robolectric: each test
 * logs in, opens My requests, walks the raise-request dialog to the chosen form, fills it and
 * submits, then checks the toasts and what the server's data holds. openForm keeps the controller
 * and the main activity in fields so that a test can pause and resume the list and read its first
 * row once the request is saved. Document uploads go through real dialogs started for a result:
 * startedForResult builds the dialog from the form's request, and deliver passes its result code
 * and intent back to the form. The form's checks run in a fixed order, so each submitExpecting
 * step fixes one field before the next.
 */
package com.oblaro.academiarru.Modules.MyRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblaro.academiarru.CommonClass.Parent_Dto;
import com.oblaro.academiarru.Modules.MyRequest.Dialogs.MandatoryDocumentDialog;
import com.oblaro.academiarru.Modules.MyRequest.Dialogs.VoluntaryDocumentDialog;
import com.oblaro.academiarru.Modules.MyRequest.Main.MyRequestMainActivity;
import com.oblaro.academiarru.Modules.MyRequest.Others.HostelLeaveRequest.AddHostelLeaveRequestActivity;
import com.oblaro.academiarru.Modules.MyRequest.Others.LeaveRequest.AddLeaveRequestActivity;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;
import com.oblaro.academiarru.Utils.ProjectUtils;
import com.oblaro.academiarru.databinding.LeaveRequestActivityBinding;
import com.oblaro.academiarru.databinding.LeaveRequestHostelActivityBinding;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LeaveRequestTest extends ServerTest {
    /**
     * Set by openForm and used by firstRow and the tests' pause and resume; a test that opens two
     * forms keeps only the second.
     */
    private ActivityController<MyRequestMainActivity> controller;
    private MyRequestMainActivity main;

    /**
     * Opens the form with no change to the data or the connection.
     */
    private <T extends Activity> T openForm(int type, Class<T> form) {
        return openForm(type, form, () -> { });
    }

    /**
     * Logs in as the student, opens My requests, Raise request, Other, Leave and taps the type at the position;
     * the change (to the server's data or the connection) is made just before the form opens.
     */
    private <T extends Activity> T openForm(int type, Class<T> form, Runnable change) {
        // Logs in as the student and gives the controller of the My requests screen.
        controller = MyRequestTest.openMyRequests("student", "student123");
        main = controller.get();
        main.findViewById(R.id.tvRaiseRequest).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The category and subcategory positions are fixed; if the lists come back in another
        // order these taps reach another form, which the class name check below catches.
        shadowOf((ListView) dialog.findViewById(R.id.lvRequestCategory)).performItemClick(3);
        shadowOf((ListView) dialog.findViewById(R.id.lvRequestSubCategory)).performItemClick(0);
        // The type list is shown only after its items have loaded, so the tap waits for it.
        idleUntil(() -> dialog.findViewById(R.id.llRequestType).getVisibility() == View.VISIBLE);
        shadowOf((ListView) dialog.findViewById(R.id.lvRequestType)).performItemClick(type);
        // The form's intent is taken from main, and the form is built from it below.
        Intent intent = nextStarted(main);
        assertEquals(form.getName(), intent.getComponent().getClassName());
        // The change runs after the intent is taken and before the form is created, so the login
        // and dialog see the data unchanged and only the form's own start-up calls see it changed.
        change.run();
        // visible() attaches the window so that clicks and list rows in the form work as they do
        // on screen.
        return Robolectric.buildActivity(form, intent).setup().visible().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Runs everything queued on the main looper; used after spinner and picker actions whose
     * listeners post work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Selects the first item whose Parent_Dto value equals the text, without animation, and fails
     * naming the value if none matches; idle() then lets the selection listener run.
     */
    private static void select(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((Parent_Dto) spinner.getItemAtPosition(i)).getValue().equals(value)) {
                spinner.setSelection(i, false);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + value);
    }

    /** Taps the field, sets the picker it opens and confirms; gives the picker. */
    private static DatePickerDialog pickDate(View field, Calendar day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A null day only opens the picker, so a test can read its limits without changing the
        // date; the dialog then stays open.
        if (day != null) {
            // Calendar's month is zero-based, as updateDate expects, so it passes through
            // unchanged.
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        return picker;
    }

    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Confirming with the positive button is what lets the form's listener write the time into
        // the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Taps submit and waits until the latest toast is exactly the message; a different toast keeps
     * it waiting rather than failing at once.
     */
    private static void submitExpecting(View submit, String message) {
        submit.performClick();
        idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The document dialog the form started for a result, built and shown; request[0] gets its intent. */
    private static <T extends Activity> T startedForResult(Activity form, Class<T> type, Intent[] request) {
        // The form starts the dialog for a result and must have started the given class.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The same launch also sits in the plain started list, so it is taken off here; a later
        // getNextStartedActivity would otherwise return it.
        shadowOf(form).getNextStartedActivity();
        // The request intent is needed later to deliver the dialog's result to the form; the array
        // carries it out because the method returns the dialog.
        request[0] = started.intent;
        return Robolectric.buildActivity(type, started.intent).setup().visible().get();
    }

    /**
     * Hands the finished dialog's result code and intent back to the form, as the system does on
     * return; checking that it finished first catches a dialog that is still open.
     */
    private static void deliver(Activity form, Intent request, Activity dialog) {
        assertTrue(dialog.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
    }

    /** Taps the mandatory row, uploads a file through its dialog and returns to the form. */
    private static void uploadMandatory(Activity form, ListView mandatory, String name) throws Exception {
        // Taps the first mandatory row, the only one in these forms.
        shadowOf(mandatory).performItemClick(0);
        Intent[] request = new Intent[1];
        MandatoryDocumentDialog dialog = startedForResult(form, MandatoryDocumentDialog.class, request);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Writes a small file under the given name into the cache, so the Uri handed back points
        // at real bytes.
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        // Reading storage is granted before browsing so the dialog goes on to the file chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog.getBinding().btnBrowse.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(dialog).getNextStartedActivityForResult();
        shadowOf(dialog).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        dialog.getBinding().btnOk.performClick();
        // The dialog finishes only after it handles the file, so the result is delivered once it
        // has.
        idleUntil(dialog::isFinishing);
        deliver(form, request[0], dialog);
    }

    /** The request list's first row: id, type, assignee, status and date. */
    private String firstRow() {
        // The list has no size in a test window, so it is measured and laid out at 1080 by 8000
        // pixels to bind the first row; findViewHolderForAdapterPosition would otherwise give
        // null.
        RecyclerView list = main.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        // An empty string stands for a hidden or empty list, so that idleUntil keeps waiting for
        // the row.
        if (list.getVisibility() != View.VISIBLE || list.getAdapter().getItemCount() == 0) return "";
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        StringBuilder all = new StringBuilder();
        for (int id : new int[]{R.id.tvRequestId, R.id.tvRequestType, R.id.tvAssignedTo, R.id.tvStatus}) {
            all.append(text(row.findViewById(id))).append(" | ");
        }
        return all.append(text(row.findViewById(R.id.tvRequestDate))).toString();
    }

    /**
     * The server appends each new request, so the last element is the one just raised.
     */
    private JSONObject lastRequest() throws Exception {
        JSONArray stored = server.data().getJSONArray("serviceRequests");
        return stored.getJSONObject(stored.length() - 1);
    }

    /** The start of the calendar's day, as the date pickers' limits hold it. */
    private static long start(Calendar day) {
        // The month is passed zero-based, as Calendar holds it.
        return ProjectUtils.getLongDateFormat(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    private static String day(Calendar calendar) {
        // Formats in English so that the expected text does not depend on the machine's locale;
        // the detail's from and to times begin with this day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime());
    }

    @Test
    public void leaveRequestTakesDatesTimesTypeAndDocumentsAndTheListShowsItOnceSubmitted() throws Exception {
        AddLeaveRequestActivity form = openForm(0, AddLeaveRequestActivity.class);
        LeaveRequestActivityBinding b = form.getBinding();
        // The leave types come from a server call, so the test waits for the spinner to fill
        // before reading the form.
        idleUntil(() -> b.spnLeaveType.getCount() > 0);
        assertEquals("LEAVE REQUEST", form.getSupportActionBar().getTitle().toString());
        assertEquals("Aarav Rohan Mehta", text(b.tvRequesterName));
        assertEquals("Sunita Sharma", text(b.tvRequestAssignedTo));
        assertEquals(View.VISIBLE, b.llMandatoryDoc.getVisibility());
        assertEquals(1, b.lvMandatory.getAdapter().getCount());
        // Position 0 is a Select placeholder ahead of the three types from the server's data.
        assertEquals("Select|Sick Leave|Family Function|Home Visit", String.join("|",
                ((Parent_Dto) b.spnLeaveType.getItemAtPosition(0)).getValue(),
                ((Parent_Dto) b.spnLeaveType.getItemAtPosition(1)).getValue(),
                ((Parent_Dto) b.spnLeaveType.getItemAtPosition(2)).getValue(),
                ((Parent_Dto) b.spnLeaveType.getItemAtPosition(3)).getValue()));
        // Both dates start on the same day, read from the field rather than formatted by the test.
        String shownToday = text(b.tvFromDate);
        assertEquals(shownToday, text(b.tvToDate));

        // The pickers' limits: from today up to the to date; the to date from the from date on.
        Calendar today = Calendar.getInstance();
        Calendar from = (Calendar) today.clone();
        from.add(Calendar.DAY_OF_MONTH, 1);
        Calendar to = (Calendar) today.clone();
        to.add(Calendar.DAY_OF_MONTH, 3);
        // The to date is set first: the from picker's upper limit is the to date, which still
        // equals today and would stop the from date at today.
        pickDate(b.tvToDate, to);
        DatePickerDialog fromPicker = pickDate(b.tvFromDate, from);
        assertEquals(start(today), fromPicker.getDatePicker().getMinDate());
        assertEquals(start(to), fromPicker.getDatePicker().getMaxDate());
        // Null only opens the to picker to read its minimum, which has followed the new from date.
        assertEquals(start(from), pickDate(b.tvToDate, null).getDatePicker().getMinDate());
        // 15:30 shows as 03:30 PM and 00:05 as 12:05 AM, so the fields use a 12-hour clock with a
        // two-digit hour.
        pickTime(b.tvFromTime, 15, 30);
        assertEquals("03:30 PM", text(b.tvFromTime));
        pickTime(b.tvToTime, 0, 5);
        assertEquals("12:05 AM", text(b.tvToTime));

        // The checks, in order.
        b.etRemark.setText("   ");
        // A remark of only spaces counts as empty.
        submitExpecting(b.btnSubmit, "Please enter remark");
        b.etRemark.setText("Fever, the doctor advised rest");
        // With a remark set, the next check is the mandatory document.
        submitExpecting(b.btnSubmit, "Please upload all mandatory documents");
        uploadMandatory(form, b.lvMandatory, "medical.pdf");
        // The voluntary dialog is not built here; its result is sent straight back with a path and
        // a name, after the plain started entry is removed so that only the for-result one is
        // read.
        form.getBinding().ivAdd.performClick();
        shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("path", "temp/x/prescription.zip").putExtra("docName", "Prescription"));
        assertEquals(1, b.lvVoluntary.getAdapter().getCount());

        // The server refuses a leave without a type, and the form stays.
        submitExpecting(b.btnSubmit, "Please select the leave type");
        assertFalse(form.isFinishing());
        // No request was stored; the data still holds its three earlier ones.
        assertEquals(3, server.data().getJSONArray("serviceRequests").length());

        // Sick Leave is type id 1, which the detail below checks.
        select(b.spnLeaveType, "Sick Leave");
        b.btnSubmit.performClick();
        idleUntil(form::isFinishing);
        assertEquals(form.getString(R.string.leave_request_submitted_successfully), ShadowToast.getTextOfLatestToast());
        JSONObject raised = lastRequest();
        JSONObject detail = raised.getJSONObject("detail");
        assertEquals("Leave Request", raised.getString("requestType"));
        // fromTime and toTime join the yyyy-MM-dd day with the 12-hour time shown in the field.
        assertEquals(day(from) + " 03:30 PM|" + day(to) + " 12:05 AM|1", detail.getString("fromTime") + "|"
                + detail.getString("toTime") + "|" + detail.getJSONObject("studentLeaveType").getInt("id"));
        // The stored path keeps the base name of the uploaded medical.pdf but ends in .zip.
        assertTrue(raised.getJSONArray("documents").getJSONObject(0).getString("path").endsWith("/medical.zip"));
        assertEquals("Prescription", raised.getJSONArray("voluntaryDocuments").getJSONObject(0).getString("name"));

        // Pausing and resuming main makes the list load again, now with the new request in its
        // first row.
        controller.pause().resume();
        // The list shows dates as dd/MM/yyyy, and the new request carries today's date.
        String listed = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date());
        idleUntil(() -> firstRow().equals("SR-0004 | Leave Request | Sunita Sharma | Pending | " + listed));
    }

    /** The leave form filled as far as submit: a remark, Sick Leave and the medical certificate. */
    private AddLeaveRequestActivity sickLeaveWithCertificate() throws Exception {
        AddLeaveRequestActivity form = openForm(0, AddLeaveRequestActivity.class);
        LeaveRequestActivityBinding b = form.getBinding();
        idleUntil(() -> b.spnLeaveType.getCount() > 0);
        b.etRemark.setText("Fever");
        select(b.spnLeaveType, "Sick Leave");
        uploadMandatory(form, b.lvMandatory, "medical.pdf");
        return form;
    }

    @Test
    public void aMandatoryDocumentReplacedThroughItsRowIsSubmittedWithTheReplacingFile() throws Exception {
        AddLeaveRequestActivity form = sickLeaveWithCertificate();
        LeaveRequestActivityBinding b = form.getBinding();
        // Uploading again through the same row replaces the document rather than adding one, so a
        // single document with the new name is sent.
        uploadMandatory(form, b.lvMandatory, "certificate.pdf");
        b.btnSubmit.performClick();
        idleUntil(form::isFinishing);
        JSONArray documents = lastRequest().getJSONArray("documents");
        assertEquals(1, documents.length());
        assertTrue(documents.getJSONObject(0).getString("path").endsWith("/certificate.zip"));
    }

    @Test
    public void aLeaveRefusedWithoutAMessageListShowsTheServerErrorAndTheFormStays() throws Exception {
        AddLeaveRequestActivity form = sickLeaveWithCertificate();
        LeaveRequestActivityBinding b = form.getBinding();
        // The session has ended: the server refuses with {"error": "invalid_token"}, not a list of messages.
        JSONArray sessions = server.data().getJSONArray("sessions");
        sessions.remove(sessions.length() - 1);
        // With no list of messages in the refusal, the toast falls back to the translated server
        // error text.
        submitExpecting(b.btnSubmit, form.getTranslationManager().SERVER_ERROR_MESSAGE_KEY);
        assertFalse(form.isFinishing());
    }

    @Test
    public void hostelLeaveShowsTheStudentsRoomAndIsRefusedOnceTheStudentIsNoLongerCheckedIn() throws Exception {
        AddHostelLeaveRequestActivity form = openForm(1, AddHostelLeaveRequestActivity.class);
        LeaveRequestHostelActivityBinding b = form.getBinding();
        idleUntil(() -> b.spnLeaveType.getCount() > 0);
        assertEquals("HOSTEL LEAVE REQUEST", form.getSupportActionBar().getTitle().toString());
        // The building, hostel and room come from the student's hostel allotment in the data.
        assertEquals("Block A|Riverside Boys Hostel|A-204",
                text(b.tvBuildingName) + "|" + text(b.tvHostelName) + "|" + text(b.tvRoomNumber));
        String assignee = text(b.tvRequestAssignedTo);
        // "-" would mean no assignee was found; the shown name is kept to match it in the list
        // row.
        assertFalse(assignee.equals("-"));
        pickTime(b.tvFromTime, 14, 15);
        assertEquals("02:15 PM", text(b.tvFromTime));
        // Noon shows as 12:00 PM.
        pickTime(b.tvToTime, 12, 0);
        assertEquals("12:00 PM", text(b.tvToTime));

        // The hostel form's remark message is worded differently from the leave form's.
        submitExpecting(b.btnSubmit, "Please enter Request Reason Remark");
        b.etRemark.setText("Going home for the weekend");
        submitExpecting(b.btnSubmit, "Please upload all mandatory documents");
        uploadMandatory(form, b.lvMandatory, "consent.pdf");
        select(b.spnLeaveType, "Home Visit");

        // checkedIn is changed after the form has loaded, so the refusal comes from the check made
        // at submit.
        server.data().getJSONArray("hostelAllotments").getJSONObject(0).put("checkedIn", false);
        submitExpecting(b.btnSubmit, "Student is not checked in Hostel");
        assertFalse(form.isFinishing());

        server.data().getJSONArray("hostelAllotments").getJSONObject(0).put("checkedIn", true);
        b.btnSubmit.performClick();
        idleUntil(form::isFinishing);
        assertEquals(form.getString(R.string.hostel_leave_request_submitted_successfully),
                ShadowToast.getTextOfLatestToast());
        JSONObject raised = lastRequest();
        assertEquals("Hostel Leave Request", raised.getString("requestType"));
        // The allotment id is sent as a string.
        assertEquals("204", raised.getJSONObject("detail").getString("hostelRoomAllotmentId"));
        assertTrue(raised.getJSONObject("detail").getString("fromTime").endsWith(" 02:15 PM"));
        assertTrue(raised.getJSONObject("detail").getString("toTime").endsWith(" 12:00 PM"));
        // Home Visit is type id 3.
        assertEquals(3, raised.getJSONObject("detail").getJSONObject("studentLeaveType").getInt("id"));
        controller.pause().resume();
        // Only the start is matched, since the date follows the status.
        idleUntil(() -> firstRow().startsWith("SR-0004 | Hostel Leave Request | " + assignee + " | Pending"));
    }

    @Test
    public void aStudentWithoutAdmissionCodesCanStillChooseTheLeaveType() {
        // withoutAdmissions changes the server's data after the intent is taken and before the
        // leave form loads.
        AddLeaveRequestActivity leave = openForm(0, AddLeaveRequestActivity.class,
                () -> MyRequestTest.withoutAdmissions(server));
        idleUntil(() -> leave.getBinding().spnLeaveType.getCount() > 0);
        // The hostel form opens through a second login and a fresh My requests screen, with no
        // further change.
        AddHostelLeaveRequestActivity hostel = openForm(1, AddHostelLeaveRequestActivity.class, () -> { });
        idleUntil(() -> hostel.getBinding().spnLeaveType.getCount() > 0);
    }

    @Test
    public void offlineBothFormsAskForTheMandatoryDocumentsInsteadOfSubmitting() {
        ConnectivityManager connection = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored before the second form opens,
        // since openForm needs the server.
        NetworkInfo online = connection.getActiveNetworkInfo();
        // The connection is dropped only after the intent is taken, so the login and the dialog
        // still run online.
        AddLeaveRequestActivity leave = openForm(0, AddLeaveRequestActivity.class,
                () -> shadowOf(connection).setActiveNetworkInfo(null));
        leave.getBinding().etRemark.setText("Fever");
        // Offline, with a remark but no upload, the form stops at the mandatory document check.
        submitExpecting(leave.getBinding().btnSubmit, "Please upload all mandatory documents");

        shadowOf(connection).setActiveNetworkInfo(online);
        AddHostelLeaveRequestActivity hostel = openForm(1, AddHostelLeaveRequestActivity.class,
                () -> shadowOf(connection).setActiveNetworkInfo(null));
        hostel.getBinding().etRemark.setText("Going home");
        submitExpecting(hostel.getBinding().btnSubmit, "Please upload all mandatory documents");
    }

    @Test
    public void closingADocumentDialogWithoutChoosingLeavesTheFormAsItWas() throws Exception {
        AddLeaveRequestActivity form = openForm(0, AddLeaveRequestActivity.class);
        LeaveRequestActivityBinding b = form.getBinding();
        idleUntil(() -> b.spnLeaveType.getCount() > 0);
        Intent[] request = new Intent[1];
        b.ivAdd.performClick();
        VoluntaryDocumentDialog voluntary = startedForResult(form, VoluntaryDocumentDialog.class, request);
        // Closing with the close icon finishes the dialog without a chosen document.
        voluntary.getBinding().ivClose.performClick();
        deliver(form, request[0], voluntary);
        // The voluntary list still has no adapter, so it was never filled, and the add button
        // stays enabled.
        assertNull(b.lvVoluntary.getAdapter());
        assertTrue(b.ivAdd.isEnabled());

        shadowOf(b.lvMandatory).performItemClick(0);
        MandatoryDocumentDialog mandatory = startedForResult(form, MandatoryDocumentDialog.class, request);
        mandatory.getBinding().ivClose.performClick();
        deliver(form, request[0], mandatory);
        b.etRemark.setText("Fever");
        // The mandatory document is still missing after the close, so submit stops there and the
        // form stays.
        submitExpecting(b.btnSubmit, "Please upload all mandatory documents");
        assertFalse(form.isFinishing());
    }
}
