/*
 * Drives the section transfer, withdraw-from-course, withdraw-from-program and student transfer
 * forms end to end against the data that ServerTest serves. openForm logs in, opens Raise request,
 * picks the category and the type row, and builds the form from the intent the main screen
 * started. Each test then presses submit at every stage, checks the toast naming the first
 * unfilled field while the form stays open, and fills that field. Several tests then change
 * server.data() so the server refuses the request. Others check the stored request through
 * raised() and the reloaded list through listShows(), which reuses the controller and main
 * activity that openForm set, so it must run after openForm in the same test.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.oblaro.academiarru.Modules.MyRequest.Transfer.TransferRequestTest.backAsks;
import static com.oblaro.academiarru.Modules.MyRequest.Transfer.TransferRequestTest.idle;
import static com.oblaro.academiarru.Modules.MyRequest.Transfer.TransferRequestTest.noAnswer;
import static com.oblaro.academiarru.Modules.MyRequest.Transfer.TransferRequestTest.serverErrorShown;
import static com.oblaro.academiarru.Modules.MyRequest.Transfer.TransferRequestTest.upload;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.oblaro.academiarru.Modules.MyRequest.Dialogs.MandatoryDocumentDialog;
import com.oblaro.academiarru.Modules.MyRequest.Dialogs.VoluntaryDocumentDialog;
import com.oblaro.academiarru.Modules.MyRequest.Main.MyRequestMainActivity;
import com.oblaro.academiarru.Modules.MyRequest.MyRequestTest;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.SectionTransfer.AddSectionTransferActivity;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.StudentTransfer.AddStudentTransferActivity;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawCourse.AddWithdrawCourseActivity;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.WithdrawProgram.AddWithdrawProgramActivity;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Section transfer, withdraw from course, withdraw from program and student transfer requests. */
public class TransferWithdrawalTest extends ServerTest {
    /**
     * Set by openForm and null until then; listShows pauses and resumes it so the main activity
     * reloads its request list.
     */
    private ActivityController<MyRequestMainActivity> controller;
    private MyRequestMainActivity main;

    /** Logs in as the student, opens My requests, then Raise request, Transfer and the type at that row. */
    private <T extends Activity> T openForm(Class<T> type, int row) {
        // openMyRequests returns the controller of the main activity, already logged in as the
        // given user.
        controller = MyRequestTest.openMyRequests("student", "student123");
        main = controller.get();
        main.findViewById(R.id.tvRaiseRequest).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf((ListView) dialog.findViewById(R.id.lvRequestCategory)).performItemClick(1);
        ListView types = dialog.findViewById(R.id.lvRequestType);
        // The type list fills asynchronously after the category click, so the test waits for all
        // eight rows; clicking earlier would hit an empty or null adapter.
        idleUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 8);
        shadowOf(types).performItemClick(row);
        // nextStarted takes the intent the main activity started; checking its class first makes a
        // wrong row index fail here with a clear message rather than later with a cast error.
        Intent intent = nextStarted(main);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from that same intent carries its extras into the form, and setup runs create,
        // start and resume before visible attaches it to a window.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** The texts a spinner or list shows, each row's TextView with the given id. */
    private static List<String> items(Adapter adapter, int id) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with no convertView inflates a fresh row each time, so the texts reflect the
            // adapter's current data rather than rows on screen. For the program spinner this
            // gives "Select", "Grade 8", "Keyboard Grade 2".
            list.add(text(adapter.getView(i, null, null), id));
        }
        return list;
    }

    private static void select(Spinner spinner, int position) {
        // Passing false skips the animation; idling afterwards lets the selection listener run and
        // finish any loading it starts before the next assertion reads the dependent fields.
        spinner.setSelection(position, false);
        idle();
    }

    private static void submitExpecting(Activity form, Button submit, String message) {
        // The toast is read straight after the click without idling, so this only covers checks
        // the form makes before any server call; isFinishing false confirms the form stayed open.
        submit.performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /**
     * The mandatory document (the only rule) uploaded, removed and uploaded again, and a voluntary
     * one added, on a form with those two lists.
     */
    private static void documents(Activity form, ListView mandatory, View add, ListView voluntary) throws Exception {
        // The mandatory list has exactly one row; upload from TransferRequestTest takes the
        // trigger, the dialog class, a name (null for a mandatory document) and the file to pick.
        assertEquals(List.of("Parent Consent Letter"), items(mandatory.getAdapter(), R.id.tvDocName));
        Runnable row = () -> shadowOf(mandatory).performItemClick(0);
        upload(form, row, MandatoryDocumentDialog.class, null, "consent.pdf");
        View uploaded = mandatory.getAdapter().getView(0, null, mandatory);
        assertEquals("consent.zip", text(uploaded, R.id.tvUploadedName));
        // Removing hides the uploaded block; a freshly inflated row is checked, so the assertion
        // reads the adapter's state rather than the old view.
        uploaded.findViewById(R.id.ivRemove).performClick();
        assertEquals(View.GONE, mandatory.getAdapter().getView(0, null, null).findViewById(R.id.llUploaded).getVisibility());
        // Uploading again leaves the mandatory document in place, so the later submit gets past
        // the mandatory-document check.
        upload(form, row, MandatoryDocumentDialog.class, null, "consent.pdf");
        // A voluntary document needs a name, and that name becomes its row in the voluntary list.
        upload(form, add::performClick, VoluntaryDocumentDialog.class, "Address proof", "address.txt");
        assertEquals(List.of("Address proof"), items(voluntary.getAdapter(), R.id.tvDocName));
    }

    /** The last stored request. */
    private JSONObject raised() throws Exception {
        // Assumes a successful submission appends to serviceRequests; the data starts with three
        // requests, so the new one is read from index 3.
        JSONArray stored = server.data().getJSONArray("serviceRequests");
        return stored.getJSONObject(stored.length() - 1);
    }

    /** The stand-in server's setting of the request type with that id. */
    private JSONObject setting(int requestTypeId) throws Exception {
        JSONArray settings = server.data().getJSONArray("requestSettings");
        // Linear scan by requestTypeId; it throws an AssertionError instead of returning null, so
        // a wrong id fails with a clear message.
        for (int i = 0; i < settings.length(); i++) {
            if (settings.getJSONObject(i).getInt("requestTypeId") == requestTypeId) return settings.getJSONObject(i);
        }
        throw new AssertionError("no setting for request type " + requestTypeId);
    }

    /** After a submission the request list, reloaded, starts with the new request. */
    private void listShows(String type, String assignee) {
        // Pausing and resuming the main activity makes it reload the request list, which is how
        // the new request shows up.
        controller.pause().resume();
        // The list shows the submission date, so the expected date is today's in the same
        // dd/MM/yyyy form.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date());
        // The data holds three requests before the test, so the new one is number 4; the wait
        // below for four items matches this.
        String expected = "SR-0004 | " + type + " | " + assignee + " | Pending | " + today;
        RecyclerView list = main.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // A RecyclerView creates no view holders until measured and laid out, and
        // findViewHolderForAdapterPosition would return null; 1080 by 8000 pixels fits every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(expected, String.join(" | ", text(row, R.id.tvRequestId), text(row, R.id.tvRequestType),
                text(row, R.id.tvAssignedTo), text(row, R.id.tvStatus), text(row, R.id.tvRequestDate)));
    }

    private static List<String> spinner(Spinner spinner) {
        // android.R.id.text1 is the TextView id in the platform's simple spinner item layouts.
        return items(spinner.getAdapter(), android.R.id.text1);
    }

    @Test
    public void sectionTransferByCourseChecksInOrderTakesItsDocumentsAndIsListed() throws Exception {
        AddSectionTransferActivity form = openForm(AddSectionTransferActivity.class, 2);
        var b = form.binding;
        // A count of 3 is "Select" plus two programs, which means the form's data has loaded.
        idleUntil(() -> b.spnCSProgram.getCount() == 3);
        assertEquals("SECTION TRANSFER", b.includeTB.groupToolbar.getTitle().toString());
        assertEquals("Aarav Rohan Mehta", text(b.tvRequesterName));
        assertEquals("Sunita Sharma", text(b.tvRequestAssignedTo));
        // Course-section mode (llCS) is the default; the program-batch block (llPBS) stays hidden
        // until its radio button is pressed.
        assertEquals(View.VISIBLE, b.llCS.getVisibility());
        assertEquals(View.GONE, b.llPBS.getVisibility());
        assertEquals(List.of("Select", "Grade 8", "Keyboard Grade 2"), spinner(b.spnCSProgram));
        // The checks run in this order: remark, program, course, to section, mandatory documents,
        // and each press reports only the first one that fails.
        submitExpecting(form, b.btnSubmit, "Please enter Request Reason Remark");
        b.etRemark.setText("Want to study with my project group");
        submitExpecting(form, b.btnSubmit, "Please select Program");
        select(b.spnCSProgram, 1);
        // Choosing a program fills the batch at once, while its courses load afterwards, hence the
        // wait.
        assertEquals("Grade 8 A", text(b.tvCSBatch));
        idleUntil(() -> b.spnCSCourse.getCount() == 4);
        assertEquals(List.of("Select", "MATH8", "SCI8", "ENG8"), spinner(b.spnCSCourse));
        submitExpecting(form, b.btnSubmit, "Please select Courses");
        select(b.spnCSCourse, 2);
        // Choosing a course fills the from section and then loads the to-section choices.
        assertEquals("A", text(b.tvCSFromSection));
        idleUntil(() -> b.spnCSToSection.getCount() == 3);
        assertEquals(List.of("Select", "B", "C"), spinner(b.spnCSToSection));
        submitExpecting(form, b.btnSubmit, "Please select to To Section");
        select(b.spnCSToSection, 2);
        submitExpecting(form, b.btnSubmit, "Please upload all mandatory documents");
        documents(form, b.lvMandatory, b.ivAdd, b.lvVoluntary);

        // The last submit goes to the server, so the test waits for the form to finish rather than
        // reading the toast at once.
        b.btnSubmit.performClick();
        idleUntil(form::isFinishing);
        assertEquals(form.getString(R.string.section_transfer_request_submitted_successfully),
                ShadowToast.getTextOfLatestToast());
        JSONObject detail = raised().getJSONObject("detail");
        // false records course-section mode; the three ids are those of SCI8 (course index 2, also
        // 802 in the withdraw test), from section A and the chosen section C.
        assertFalse(detail.getBoolean("isTransferRelatedProgram"));
        assertEquals("802 61 69", detail.getInt("courseVariantId") + " " + detail.getInt("fromSectionId") + " "
                + detail.getInt("toSectionId"));
        listShows("Section Transfer", "Sunita Sharma");
    }

    @Test
    public void sectionTransferByProgramBatchChecksItsOwnChoicesAndShowsTheServersRefusal() throws Exception {
        AddSectionTransferActivity form = openForm(AddSectionTransferActivity.class, 2);
        var b = form.binding;
        idleUntil(() -> b.spnCSProgram.getCount() == 3);
        b.etRemark.setText("Timetable clash");
        // Switching to program-batch mode swaps the visible block; the remark entered before is
        // kept.
        b.radioProgramBatch.performClick();
        assertEquals(View.VISIBLE, b.llPBS.getVisibility());
        assertEquals(View.GONE, b.llCS.getVisibility());
        idleUntil(() -> b.spnPBSProgram.getCount() == 3);
        submitExpecting(form, b.btnSubmit, "Please select Program");
        select(b.spnPBSProgram, 1);
        // In this mode there is no course choice: choosing a program fills the batch and from
        // section, then the to sections load.
        assertEquals("Grade 8 A | A", text(b.tvPBSBatch) + " | " + text(b.tvPBSFromSection));
        idleUntil(() -> b.spnPBSToSection.getCount() == 3);
        submitExpecting(form, b.btnSubmit, "Please select To Section");
        select(b.spnPBSToSection, 1);
        // Only the mandatory document is uploaded; no voluntary one is needed to pass the form's
        // own checks.
        upload(form, () -> shadowOf(b.lvMandatory).performItemClick(0), MandatoryDocumentDialog.class, null,
                "consent.pdf");
        // The academy has since closed section B.
        server.data().getJSONArray("transferSections").remove(0);
        b.btnSubmit.performClick();
        // The refusal arrives asynchronously, so the test waits for its toast; the form stays open
        // and serviceRequests still holds three entries, so nothing was stored.
        idleUntil(() -> "The section to transfer to is not available".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals(3, server.data().getJSONArray("serviceRequests").length());
        noAnswer(form, server);
        backAsks(form);
    }

    /** Taps the course field, ticks the courses at those rows in the multi-select dialog and presses OK. */
    private static void chooseCourses(AddWithdrawCourseActivity form, List<String> offered, int... rows) {
        // Tapping the course field opens an AlertDialog whose list rows carry a checkbox with the
        // course name as its text; the offered names are read from those checkboxes.
        form.binding.tvCourse.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lvDisabilities);
        assertEquals(offered, items(list.getAdapter(), R.id.cbItem));
        for (int row : rows) {
            // Each click toggles that row's tick, so a row already ticked is unticked; the second
            // and third calls in the withdraw test rely on this.
            list.getAdapter().getView(row, null, list).findViewById(R.id.cbItem).performClick();
        }
        // Only the positive button applies the choice to the field; idling lets the field's text
        // update.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void withdrawFromCourseTakesSeveralCoursesChecksAndIsListed() throws Exception {
        // Row 7 of the Transfer types is withdraw from course.
        AddWithdrawCourseActivity form = openForm(AddWithdrawCourseActivity.class, 7);
        var b = form.binding;
        idleUntil(() -> b.spnProgram.getCount() == 3);
        assertEquals("WITHDRAW FROM COURSE ", b.includeTB.groupToolbar.getTitle().toString());
        // This request type has no assignee, shown as "-" here and later in the list.
        assertEquals("-", text(b.tvRequestAssignedTo));
        submitExpecting(form, b.btnSubmit, "Please enter Request Reason Remark");
        b.etRemark.setText("Too many courses this term");
        submitExpecting(form, b.btnSubmit, "Please select Program");
        assertEquals(List.of("Select", "Grade 8", "Keyboard Grade 2"), spinner(b.spnProgram));
        select(b.spnProgram, 1);
        // The courses do not go to a spinner but to the form's course list, so the test waits on
        // getCourseList until all three have loaded.
        idleUntil(() -> form.getCourseList() != null && form.getCourseList().size() == 3);
        submitExpecting(form, b.btnSubmit, "Please select Course");
        // Rows 0 and 2 give "MATH8,ENG8", the names joined with commas.
        chooseCourses(form, List.of("MATH8", "SCI8", "ENG8"), 0, 2);
        assertEquals("MATH8,ENG8", text(b.tvCourse));
        // The dialog opens again with the chosen ones ticked; unticking one leaves the other.
        chooseCourses(form, List.of("MATH8", "SCI8", "ENG8"), 0);
        assertEquals("ENG8", text(b.tvCourse));
        // Ticking SCI8 after ENG8 gives "SCI8,ENG8", in the dialog's row order rather than the
        // order of ticking.
        chooseCourses(form, List.of("MATH8", "SCI8", "ENG8"), 1);
        assertEquals("SCI8,ENG8", text(b.tvCourse));
        submitExpecting(form, b.btnSubmit, "Please upload all mandatory documents");
        documents(form, b.lvMandatory, b.ivAdd, b.lvVoluntary);

        b.btnSubmit.performClick();
        idleUntil(form::isFinishing);
        assertEquals(form.getString(R.string.withdraw_from_course_request_submitted_successfully),
                ShadowToast.getTextOfLatestToast());
        JSONObject detail = raised().getJSONObject("detail");
        // Program 21 is Grade 8, spinner index 1; SCI8 and ENG8 are 802 and 803, and JSONArray
        // prints them compactly as "[802,803]".
        assertEquals("21 [802,803]", detail.getInt("programId") + " " + detail.getJSONArray("coursesId"));
        listShows("Withdraw from Course", "-");
    }

    @Test
    public void withdrawFromCourseAfterAnotherProgramIsRefusedWithTheServersMessage() throws Exception {
        AddWithdrawCourseActivity form = openForm(AddWithdrawCourseActivity.class, 7);
        var b = form.binding;
        idleUntil(() -> b.spnProgram.getCount() == 3);
        b.etRemark.setText("Clash with music class");
        select(b.spnProgram, 1);
        idleUntil(() -> form.getCourseList() != null && form.getCourseList().size() == 3);
        chooseCourses(form, List.of("MATH8", "SCI8", "ENG8"), 0);
        upload(form, () -> shadowOf(b.lvMandatory).performItemClick(0), MandatoryDocumentDialog.class, null,
                "consent.pdf");
        // Another program's courses come and the chosen ones are dropped from the field too.
        select(b.spnProgram, 2);
        // Keyboard Grade 2 at index 2 offers one course, and the field is cleared, so the course
        // check fails again.
        idleUntil(() -> form.getCourseList().size() == 1);
        assertEquals("", text(b.tvCourse));
        submitExpecting(form, b.btnSubmit, "Please select Course");
        chooseCourses(form, List.of("KB2"), 0);
        // The academy has since stopped teaching KB2 in the student's section.
        server.data().getJSONArray("sectionCourses").getJSONObject(3).put("sectionIds", new JSONArray());
        b.btnSubmit.performClick();
        // The server refuses with its own message and the form stays open for another choice.
        idleUntil(() -> "Please choose your courses to withdraw from".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        backAsks(form);
    }

    @Test
    public void withdrawFromProgramChecksTakesItsDocumentsAndIsListed() throws Exception {
        // Row 6 of the Transfer types is withdraw from program.
        AddWithdrawProgramActivity form = openForm(AddWithdrawProgramActivity.class, 6);
        var b = form.getBinding();
        idleUntil(() -> b.spnProgramEnrolledFor.getCount() == 3);
        assertEquals("WITHDRAW FROM PROGRAM ", b.includeTB.groupToolbar.getTitle().toString());
        assertEquals("Anil Kulkarni", text(b.tvRequestAssignedTo));
        assertEquals(List.of("Select", "Grade 8", "Keyboard Grade 2"), spinner(b.spnProgramEnrolledFor));
        submitExpecting(form, b.btnSubmit, "Please enter Request Reason Remark");
        b.etRemark.setText("Moving to another city");
        submitExpecting(form, b.btnSubmit, "Please select Program Enrolled for");
        // Index 2 is Keyboard Grade 2, which the stored detail shows as program 31.
        select(b.spnProgramEnrolledFor, 2);
        submitExpecting(form, b.btnSubmit, "Please upload all mandatory documents");
        documents(form, b.lvMandatory, b.ivAdd, b.lvVoluntary);
        // The academy has since made an identity proof mandatory too.
        setting(9).getJSONArray("documentRules").put(1);
        // The form's own check passed with only the consent letter; the refusal naming the
        // Identity Proof comes from the server, hence the wait.
        b.btnSubmit.performClick();
        idleUntil(() -> "Please upload the Identity Proof".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        // Removing the rule added at index 1 restores the single mandatory document, so the next
        // submit is accepted.
        setting(9).getJSONArray("documentRules").remove(1);
        noAnswer(form, server);

        b.btnSubmit.performClick();
        idleUntil(form::isFinishing);
        assertEquals(form.getString(R.string.withdraw_from_program_request_submitted_successfully),
                ShadowToast.getTextOfLatestToast());
        JSONObject raised = raised();
        // This type stores the program as a nested object rather than a bare id.
        assertEquals(31, raised.getJSONObject("detail").getJSONObject("program").getInt("id"));
        // The voluntary document added by documents() is sent with the request under
        // voluntaryDocuments.
        assertEquals("Address proof", raised.getJSONArray("voluntaryDocuments").getJSONObject(0).getString("name"));
        listShows("Withdraw from Program", "Anil Kulkarni");
    }

    @Test
    public void withdrawFromProgramWhoseSettingDidNotLoadAsksForTheProgramOnSubmit() throws Exception {
        // The academy has no setting for withdrawing from a program: the form loads no further.
        setting(9).put("requestTypeId", 0);
        // With no setting for the type, the form loads no further; serverErrorShown checks that it
        // reports a server error.
        AddWithdrawProgramActivity form = openForm(AddWithdrawProgramActivity.class, 6);
        serverErrorShown(form);
        form.getBinding().etRemark.setText("Moving to another city");
        // The program spinner was never filled, so after the remark the check stops at the
        // program.
        submitExpecting(form, form.getBinding().btnSubmit, "Please select Program Enrolled for");
    }

    @Test
    public void studentTransferCascadesFromTheLocationChecksInOrderAndIsListed() throws Exception {
        // Row 3 of the Transfer types is student transfer.
        AddStudentTransferActivity form = openForm(AddStudentTransferActivity.class, 3);
        var b = form.getBinding();
        // A count of 3 is "Select" plus two locations, meaning the location list has loaded.
        idleUntil(() -> b.spnToAcademyLocation.getCount() == 3);
        assertEquals("STUDENT TRANSFER", b.includeTB.groupToolbar.getTitle().toString());
        assertEquals("Anil Kulkarni", text(b.tvRequestAssignedTo));
        assertEquals(List.of("Select", "Family relocation", "Admission elsewhere", "Financial reasons"),
                spinner(b.spnReasonLeaving));
        assertEquals(List.of("Select", "Grade 8", "Keyboard Grade 2"), spinner(b.spnFromProgram));
        assertEquals(List.of("Select", "Riverside Academy North Campus", "Riverside Music School City Centre"),
                spinner(b.spnToAcademyLocation));
        // The to-program, to-batch and to-seat-type spinners stay disabled until the choice before
        // them is made: location, then program, then batch, then seat type.
        assertFalse(b.spnToProgram.isEnabled() || b.spnToBatch.isEnabled() || b.spnToSeatType.isEnabled());
        submitExpecting(form, b.btnSubmit, "Please enter Request Reason Remark");
        b.etRemark.setText("The family moves across town");
        submitExpecting(form, b.btnSubmit, "Please select From Program");
        // The reason is chosen before its check would be reached, so no message for it is
        // asserted.
        select(b.spnReasonLeaving, 1);
        select(b.spnFromProgram, 1);
        submitExpecting(form, b.btnSubmit, "Please select To Campus");
        select(b.spnToAcademyLocation, 1);
        // Choosing a location loads its programs asynchronously and enables the next spinner, so
        // the test waits on isEnabled rather than on a count.
        idleUntil(() -> b.spnToProgram.isEnabled());
        assertEquals(List.of("Select", "Grade 8", "Grade 11 Commerce", "Grade 11 Science"), spinner(b.spnToProgram));
        submitExpecting(form, b.btnSubmit, "Please select To Program");
        // Index 2 is Grade 11 Commerce, whose batches then load.
        select(b.spnToProgram, 2);
        idleUntil(() -> b.spnToBatch.isEnabled());
        assertEquals(List.of("Select", "Grade 11 Commerce", "Grade 11 Commerce B"), spinner(b.spnToBatch));
        submitExpecting(form, b.btnSubmit, "Please select To Batch");
        select(b.spnToBatch, 1);
        idleUntil(() -> b.spnToSeatType.isEnabled());
        assertEquals(List.of("Select", "Regular", "Scholarship"), spinner(b.spnToSeatType));
        submitExpecting(form, b.btnSubmit, "Please select To Seat Type");
        select(b.spnToSeatType, 2);
        submitExpecting(form, b.btnSubmit, "Please upload all mandatory documents");
        documents(form, b.lvMandatory, b.ivAdd, b.lvVoluntary);
        // The batch has since stopped taking scholarship seats.
        JSONArray seats = server.data().getJSONArray("batchSeatTypes").getJSONObject(0).getJSONArray("seatTypeIds");
        // This drops the scholarship seat type from the first batch; put(2) below appends it back,
        // so scholarship is seat type 2, as the stored detail shows.
        seats.remove(1);
        b.btnSubmit.performClick();
        idleUntil(() -> "This seat type is not offered in the batch".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        seats.put(2);
        noAnswer(form, server);

        b.btnSubmit.performClick();
        idleUntil(form::isFinishing);
        assertEquals(form.getString(R.string.student_transfer_request_submitted_successfully),
                ShadowToast.getTextOfLatestToast());
        JSONObject raised = raised();
        JSONObject detail = raised.getJSONObject("detail");
        // The ids, in order: from program Grade 8, the first location, Grade 11 Commerce, the
        // first batch, the scholarship seat type and the first leaving reason. They sit in one
        // string so a mismatch shows all six.
        assertEquals("21 4 26 46 2 1", detail.getInt("fromProgramId") + " " + detail.getInt("toALId") + " "
                + detail.getInt("toProgramId") + " " + detail.getInt("toBatchId") + " " + detail.getInt("toSeatType")
                + " " + detail.getJSONObject("reasonForLeaving").getInt("id"));
        listShows("Student Transfer", "Anil Kulkarni");
    }
}
