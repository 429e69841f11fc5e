/*
 * Robolectric tests that drive the Program Transfer and School Leaving request forms against the
 * test server from ServerTest, using the shared helpers from TransferRequestTest. Each test opens
 * a form through My requests and fills it one field at a time. Each Submit must show the next
 * check's toast, and spinners that load only after an earlier choice are awaited before use. A
 * test then either reads the stored request's detail from the server data, or edits the server
 * data after the form loaded so that only the server refuses. Each refused test then checks the
 * no-answer path and ends with the back confirmation, which closes the form.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer;

import static com.oblaro.academiarru.Modules.MyRequest.Transfer.TransferRequestTest.backAsks;
import static com.oblaro.academiarru.Modules.MyRequest.Transfer.TransferRequestTest.documents;
import static com.oblaro.academiarru.Modules.MyRequest.Transfer.TransferRequestTest.idle;
import static com.oblaro.academiarru.Modules.MyRequest.Transfer.TransferRequestTest.items;
import static com.oblaro.academiarru.Modules.MyRequest.Transfer.TransferRequestTest.noAnswer;
import static com.oblaro.academiarru.Modules.MyRequest.Transfer.TransferRequestTest.openType;
import static com.oblaro.academiarru.Modules.MyRequest.Transfer.TransferRequestTest.select;
import static com.oblaro.academiarru.Modules.MyRequest.Transfer.TransferRequestTest.submitExpecting;
import static com.oblaro.academiarru.Modules.MyRequest.Transfer.TransferRequestTest.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.oblaro.academiarru.Helpers.AcademiaApp;
import com.oblaro.academiarru.Modules.MyRequest.Dialogs.MandatoryDocumentDialog;
import com.oblaro.academiarru.Modules.MyRequest.MyRequestTest;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ProgramTransfer.AddProgramTransferActivity;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.SchoolLeaving.AddSchoolLeavingActivity;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;
import com.oblaro.academiarru.Utils.ProjectUtils;
import com.oblaro.academiarru.databinding.ProgramTransferAddActivityBinding;
import com.oblaro.academiarru.databinding.SchoolLeavingAddActivityBinding;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** Program transfer and school leaving, raised from My requests (see TransferRequestTest for the helpers). */
public class ProgramTransferSchoolLeavingTest extends ServerTest {

    /** Logs in as the student, opens My requests, Raise request, Transfer and the type; gives the started form. */
    private <T extends Activity> T open(String type, Class<T> form) {
        // The controller is not kept, so unlike TransferRequestTest these tests cannot pause and
        // resume My requests.
        return openType(MyRequestTest.openMyRequests("student", "student123").get(), type, form);
    }

    /** Submits, waits for the form to close with the toast, and gives the stored request's detail. */
    private JSONObject submitted(Activity form, int toast, String type) throws Exception {
        form.findViewById(R.id.btnSubmit).performClick();
        // The submission completes asynchronously, so this waits until the form finishes itself
        // before reading the toast and the stored data.
        idleUntil(form::isFinishing);
        assertEquals(form.getString(toast), ShadowToast.getTextOfLatestToast());
        assertTrue(AcademiaApp.IS_UPDATE);
        JSONArray stored = server.data().getJSONArray("serviceRequests");
        // The new request is taken as the last entry of serviceRequests, which assumes the server
        // appends each stored request.
        JSONObject raised = stored.getJSONObject(stored.length() - 1);
        // Type and status are joined so that one assertion checks both, for example "Program
        // Transfer Pending".
        assertEquals(type + " Pending", raised.getString("requestType") + " " + raised.getString("status"));
        // The stored mandatory path is expected to end in consent.zip although consent.pdf was
        // picked, matching the name the mandatory row shows after upload.
        assertTrue(raised.getJSONArray("documents").getJSONObject(0).getString("path").endsWith("/consent.zip"));
        assertEquals("Marks card", raised.getJSONArray("voluntaryDocuments").getJSONObject(0).getString("name"));
        return raised.getJSONObject("detail");
    }

    /** Submits and waits for the server's refusal; the form stays and nothing is stored. */
    private void refused(Activity form, String message) throws Exception {
        // The count is taken before the click so that the last assertion proves the refusal stored
        // nothing.
        int before = server.data().getJSONArray("serviceRequests").length();
        form.findViewById(R.id.btnSubmit).performClick();
        // This waits on the toast text, not on finishing, because a refused form stays open.
        idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals(before, server.data().getJSONArray("serviceRequests").length());
    }

    private static void uploadMandatory(Activity form, ListView mandatory) throws Exception {
        // Uploads once, with no typed name, through the first mandatory row; unlike documents() it
        // does not remove the file or add a voluntary one.
        upload(form, () -> shadowOf(mandatory).performItemClick(0), MandatoryDocumentDialog.class, null, "consent.pdf");
    }

    private AddProgramTransferActivity programTransfer() {
        AddProgramTransferActivity form = open("Program Transfer", AddProgramTransferActivity.class);
        // The to-program spinner fills asynchronously, and select() fails on an empty spinner, so
        // this waits for it.
        idleUntil(() -> form.getBinding().spnToProgram.getCount() > 0);
        return form;
    }

    /** Picks the to program, then (its batches loaded) the batch, then (its seat types loaded) the seat type. */
    private static void pickTarget(ProgramTransferAddActivityBinding b, String program, String batch, String seatType) {
        select(b.spnToProgram, program);
        // Batches load only after a program is chosen; with a null batch the method returns once
        // they are loaded, so the caller can check the offered items first.
        idleUntil(() -> b.spnBatch.getCount() > 0);
        if (batch == null) return;
        select(b.spnBatch, batch);
        idleUntil(() -> b.spnSeatType.getCount() > 0);
        // A null seat type leaves the seat types loaded but unchosen.
        if (seatType != null) select(b.spnSeatType, seatType);
    }

    @Test
    public void programTransferCascadesChecksInOrderAndSubmits() throws Exception {
        AddProgramTransferActivity form = programTransfer();
        ProgramTransferAddActivityBinding b = form.getBinding();
        assertEquals("PROGRAM TRANSFER", b.includeTB.groupToolbar.getTitle().toString());
        assertEquals("Sunita Sharma", b.tvRequestAssignedTo.getText().toString());
        assertEquals(List.of("Select", "Grade 8", "Keyboard Grade 2"), items(b.spnFromProgram));
        // The programs the student's campus takes transfers into.
        assertEquals(List.of("Select", "Grade 8", "Grade 11 Commerce", "Grade 11 Science"), items(b.spnToProgram));

        // Each Submit shows only the first failing check, so fixing one field at a time proves the
        // order: remark, from program, to program, batch, seat type, documents.
        submitExpecting(form, "Please enter Request Reason Remark");
        b.etRemark.setText("Commerce suits me better");
        submitExpecting(form, "Please select From Program");
        select(b.spnFromProgram, "Grade 8");
        submitExpecting(form, "Please select To Program");
        pickTarget(b, "Grade 11 Commerce", null, null);
        // The batch of 2023-24 ends before the student's own batch: not offered.
        assertEquals(List.of("Select", "Grade 11 Commerce", "Grade 11 Commerce B"), items(b.spnBatch));
        submitExpecting(form, "Please select Batch");
        select(b.spnBatch, "Grade 11 Commerce");
        // pickTarget stopped at the batch list, so the seat types that this choice loads are
        // awaited here.
        idleUntil(() -> b.spnSeatType.getCount() > 0);
        assertEquals(List.of("Select", "Regular", "Scholarship"), items(b.spnSeatType));
        submitExpecting(form, "Please select Seat Type");
        select(b.spnSeatType, "Scholarship");
        submitExpecting(form, "Please upload all mandatory documents");
        // Leaves one mandatory and one voluntary document uploaded, which submitted() then checks
        // on the stored request.
        documents(form, b.lvMandatory, "Please upload all mandatory documents");

        JSONObject detail = submitted(form, R.string.program_transfer_request_submitted_successfully, "Program Transfer");
        // The ids are joined in the order from program, to program, batch, seat type, assignee;
        // the seat type id is read as a string.
        assertEquals("21 26 46 2 1", detail.getInt("fromProgramId") + " " + detail.getInt("toProgramId") + " "
                + detail.getInt("toBatchId") + " " + detail.getString("toSeatTypeId") + " "
                + detail.getJSONObject("assignee").getInt("id"));
    }

    @Test
    public void programTransferRefusedShowsTheServersMessageAndBackAsksFirst() throws Exception {
        AddProgramTransferActivity form = programTransfer();
        ProgramTransferAddActivityBinding b = form.getBinding();
        b.etRemark.setText("Commerce suits me better");
        select(b.spnFromProgram, "Grade 8");
        pickTarget(b, "Grade 11 Commerce", "Grade 11 Commerce", "Scholarship");
        uploadMandatory(form, b.lvMandatory);
        // The batch has since stopped taking scholarship seats.
        server.data().getJSONArray("batchSeatTypes").getJSONObject(0).put("seatTypeIds", new JSONArray().put(1));
        refused(form, "This seat type is not offered in the batch");
        // noAnswer stops the server, submits, expects the server error toast and restarts it;
        // backAsks closes the form, so it must come last.
        noAnswer(form, server);
        backAsks(form);
    }

    private AddSchoolLeavingActivity schoolLeaving() {
        AddSchoolLeavingActivity form = open("School Leaving", AddSchoolLeavingActivity.class);
        // Waits until the program spinner has loaded before any selection is made on it.
        idleUntil(() -> form.getBinding().spnProgram.getCount() > 0);
        return form;
    }

    /** Taps the date of transfer and sets the picker to the day. */
    private static void pickDateOfTransfer(SchoolLeavingAddActivityBinding b, LocalDate day) {
        b.tvDOT.performClick();
        // Assumes the tap on the date field opened a DatePickerDialog as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based while LocalDate's are 1-based; for 15 March the call
        // passes month 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper work so that the chosen date reaches tvDOT before the caller
        // reads it.
        idle();
    }

    private static String shown(LocalDate day) {
        // For example, 5 March 2025 gives "05/03/2025".
        return day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    @Test
    public void schoolLeavingAsksInOrderShowsTheTermsEndDateAndSubmits() throws Exception {
        AddSchoolLeavingActivity form = schoolLeaving();
        SchoolLeavingAddActivityBinding b = form.getBinding();
        assertEquals("SCHOOL LEAVING", b.includeTB.groupToolbar.getTitle().toString());
        assertEquals("Anil Kulkarni", b.tvRequestAssignedTo.getText().toString());
        assertEquals(List.of("Select", "Family relocation", "Admission elsewhere", "Financial reasons"),
                items(b.spnReasonForLeaving));
        assertEquals(List.of("Select", "Grade 8", "Keyboard Grade 2"), items(b.spnProgram));

        // The checks run in this order: leaving to, reason, remark, program, date of transfer,
        // notice term, documents; the date is checked before the notice term.
        submitExpecting(form, "Please enter School Leaving to");
        b.etSchoolLeavingTo.setText("Lakeview High");
        // Choosing the public school option is what the detail later reports as leavingTo "PUBLIC
        // SCHOOL".
        b.radioPublicSchool.performClick();
        submitExpecting(form, "Please select Reason for Leaving");
        select(b.spnReasonForLeaving, "Admission elsewhere");
        submitExpecting(form, "Please enter Request Reason Remark");
        b.etRemark.setText("The family moves to Nashik");
        submitExpecting(form, "Please select Program");
        select(b.spnProgram, "Grade 8");
        idleUntil(() -> b.spnNoticeTerm.getCount() > 0);
        // Term 1 of 2023-24 has ended: not offered.
        assertEquals(List.of("Select", "Term 1 (AY 2024-25)", "Term 2 (AY 2024-25)"), items(b.spnNoticeTerm));
        submitExpecting(form, "Please select Date of Transfer");
        // Day 15 of next month exists in every month and always lies in the future.
        LocalDate transfer = LocalDate.now().plusMonths(1).withDayOfMonth(15);
        pickDateOfTransfer(b, transfer);
        assertEquals(shown(transfer), b.tvDOT.getText().toString());
        submitExpecting(form, "Please select Notice Term");
        select(b.spnNoticeTerm, "Term 2 (AY 2024-25)");
        // The expected end date is the last day of the month six months ahead; for example, in
        // January 2025 it is 31 July 2025, shown as "31/07/2025".
        LocalDate termEnd = YearMonth.now().plusMonths(6).atEndOfMonth();
        assertEquals(shown(termEnd), b.tvTermEndDate.getText().toString());
        submitExpecting(form, "Please upload all mandatory documents");
        documents(form, b.lvMandatory, "Please upload all mandatory documents");

        JSONObject detail = submitted(form, R.string.school_leaving_request_submitted_successfully, "School Leaving");
        // Values are joined with "|" because the school name contains spaces.
        assertEquals("PUBLIC SCHOOL|Lakeview High|2|21|3|2", detail.getString("leavingTo") + "|"
                + detail.getString("schoolLeavingTo") + "|" + detail.getJSONObject("reasonForLeaving").getInt("id") + "|"
                + detail.getInt("programId") + "|" + detail.getInt("noticeTermId") + "|"
                + detail.getJSONObject("assignee").getInt("id"));
        // The term's end date is sent as shown, and the date of transfer as picked.
        assertEquals(ProjectUtils.convertTimestampToDate2(ProjectUtils.getLongDateFormat(termEnd.getYear(),
                termEnd.getMonthValue() - 1, termEnd.getDayOfMonth())), detail.getString("termEndDate"));
        assertEquals(ProjectUtils.convertTimestampToDate2(ProjectUtils.getLongDateFormat(transfer.getYear(),
                transfer.getMonthValue() - 1, transfer.getDayOfMonth())), detail.getString("dateOfTransfer"));
    }

    @Test
    public void schoolLeavingRefusedShowsTheServersMessageAndBackAsksFirst() throws Exception {
        AddSchoolLeavingActivity form = schoolLeaving();
        SchoolLeavingAddActivityBinding b = form.getBinding();
        b.etSchoolLeavingTo.setText("Lakeview High");
        select(b.spnReasonForLeaving, "Family relocation");
        b.etRemark.setText("The family moves to Nashik");
        select(b.spnProgram, "Grade 8");
        idleUntil(() -> b.spnNoticeTerm.getCount() > 0);
        pickDateOfTransfer(b, LocalDate.now().plusDays(10));
        select(b.spnNoticeTerm, "Term 2 (AY 2024-25)");
        uploadMandatory(form, b.lvMandatory);
        // The academy has since closed the term for notices.
        server.data().getJSONArray("noticeTerms").getJSONObject(2).put("endMonthOffset", -1);
        refused(form, "This notice term is no longer open");
        // No leaving-to option was tapped in this test, and the form reports "UNKNOWN".
        assertEquals("UNKNOWN", form.getLeavingToValue());
        noAnswer(form, server);
        backAsks(form);
    }
}
