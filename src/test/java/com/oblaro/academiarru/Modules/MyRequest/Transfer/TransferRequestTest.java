/*
 * Shared static helpers, used by both test classes, plus Robolectric tests for the Course Transfer
 * and Scholarship Request forms against the test server. openType opens a form: it taps Raise
 * request, opens the category's type list, finds the type by its row text and builds the requested
 * activity from the started intent. items and select read and choose spinner entries through their
 * adapter views. upload runs a document dialog activity through start-for-result and hands its
 * result back to the form. submitExpecting checks the toast a validation raises at once. noAnswer
 * stops and restarts the server around a submission, and backAsks exercises the exit confirmation.
 * The controller and main fields are kept so that a test can resume My requests and check its
 * list.
 */
package com.oblaro.academiarru.Modules.MyRequest.Transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oblaro.academiarru.Helpers.AcademiaApp;
import com.oblaro.academiarru.Manager.TranslationManager;
import com.oblaro.academiarru.Modules.MyRequest.Dialogs.MandatoryDocumentDialog;
import com.oblaro.academiarru.Modules.MyRequest.Dialogs.VoluntaryDocumentDialog;
import com.oblaro.academiarru.Modules.MyRequest.Main.MyRequestMainActivity;
import com.oblaro.academiarru.Modules.MyRequest.MyRequestTest;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.CourseTransfer.AddCourseTransferActivity;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.ScholarshipRequest.AddScholarshipRequestActivity;
import com.oblaro.academiarru.Modules.MyRequest.Transfer.StudentTransfer.AddStudentTransferActivity;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;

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
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.AcademiaServer;

public class TransferRequestTest extends ServerTest {
    /**
     * Kept so that a test can pause and resume My requests and make it reload its list.
     */
    private ActivityController<MyRequestMainActivity> controller;
    private MyRequestMainActivity main;

    /** Logs in as the student, opens My requests, Raise request, Transfer and the type; gives the started form. */
    private <T extends Activity> T open(String type, Class<T> form) {
        controller = MyRequestTest.openMyRequests("student", "student123");
        main = controller.get();
        return openType(main, type, form);
    }

    /** Taps Raise request, Transfer and the type on My requests; gives the started form. */
    static <T extends Activity> T openType(MyRequestMainActivity main, String type, Class<T> form) {
        main.findViewById(R.id.tvRaiseRequest).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Taps row 1 of the category list; the type list it opens fills asynchronously.
        shadowOf((ListView) dialog.findViewById(R.id.lvRequestCategory)).performItemClick(1);
        ListView types = dialog.findViewById(R.id.lvRequestType);
        // The adapter is set only after loading, so the wait checks for both the adapter and its
        // rows.
        idleUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            // Each row is built fresh and matched by its first text, so a type whose name is not
            // the row's first TextView would not be found.
            if (firstText(types.getAdapter().getView(i, null, types)).equals(type)) {
                shadowOf(types).performItemClick(i);
                // Robolectric records a started activity but does not launch it, so the form is
                // checked against the intent's target and then built from that intent.
                Intent intent = nextStarted(main);
                assertEquals(form.getName(), intent.getComponent().getClassName());
                return Robolectric.buildActivity(form, intent).setup().visible().get();
            }
        }
        // Reached only when no row's first text equals the type.
        throw new AssertionError("no " + type);
    }

    /**
     * Depth-first search for the first TextView; for a row holding an icon and then a label, it
     * gives the label's text, and it gives null if there is no TextView.
     */
    static String firstText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    /** The texts the spinner offers. */
    static List<String> items(Spinner spinner) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Rows are built with no view to reuse, so index 0 gives the "Select" placeholder like
            // any other entry.
            list.add(firstText(spinner.getAdapter().getView(i, null, spinner)));
        }
        return list;
    }

    static void idle() {
        // Runs only the tasks queued on the main looper; background work is awaited with idleUntil
        // instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the spinner's entry with that text. */
    static void select(Spinner spinner, String value) {
        int i = items(spinner).indexOf(value);
        assertTrue("no " + value, i >= 0);
        // Sets the selection without animation, then idles so that the selection's queued
        // callbacks, and any loads they start, run.
        spinner.setSelection(i, false);
        idle();
    }

    static void submitExpecting(Activity form, String message) {
        form.findViewById(R.id.btnSubmit).performClick();
        // Reads the toast right after the click with no idling, so this suits only checks that
        // show their toast at once.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** Opens the form's document dialog, uploads a file (named, for a voluntary one) and returns to the form. */
    static void upload(Activity form, Runnable open, Class<? extends VoluntaryDocumentDialog> type, String name,
                               String fileName) throws Exception {
        open.run();
        // The type bound means a MandatoryDocumentDialog is handled as a VoluntaryDocumentDialog,
        // sharing its binding fields.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The same start also sits in the plain started-activities list; consuming it here keeps a
        // later look-up from returning it.
        shadowOf(form).getNextStartedActivity();
        VoluntaryDocumentDialog dialog = Robolectric.buildActivity(type, started.intent).setup().visible().get();
        // Only voluntary documents get a typed name; callers pass null for mandatory ones.
        if (name != null) dialog.getBinding().etDocName.setText(name);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), fileName);
        // The file holds its own name as UTF-8 bytes, so it is never empty.
        Files.write(file.toPath(), fileName.getBytes(StandardCharsets.UTF_8));
        // Grants the read permission before Browse is tapped, after which the dialog is expected
        // to start the picker that the next line reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog.getBinding().btnBrowse.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(dialog).getNextStartedActivityForResult();
        // Answers the picker with a file Uri for the cached file.
        shadowOf(dialog).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        dialog.getBinding().btnOk.performClick();
        // OK completes asynchronously, so this waits for the dialog to finish before reading its
        // result.
        idleUntil(dialog::isFinishing);
        // Passes the dialog's result code and intent to the form as the answer to its original
        // request, since results are not routed between the activities here.
        shadowOf(form).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
    }

    /** The mandatory row: uploaded, removed (its row back to not uploaded, the check failing), uploaded again; and a voluntary one. */
    static void documents(Activity form, ListView mandatory, String check) throws Exception {
        upload(form, () -> shadowOf(mandatory).performItemClick(0), MandatoryDocumentDialog.class, null, "consent.pdf");
        // The row is rebuilt after the upload so that it shows the stored name.
        View row = mandatory.getAdapter().getView(0, null, mandatory);
        assertEquals("consent.zip", ((TextView) row.findViewById(R.id.tvUploadedName)).getText().toString());
        row.findViewById(R.id.ivRemove).performClick();
        // A freshly built row shows whether removal reset the row's state, here by hiding the
        // uploaded part.
        assertEquals(View.GONE, mandatory.getAdapter().getView(0, null, null).findViewById(R.id.llUploaded).getVisibility());
        // With the document removed, submitting fails the check again.
        submitExpecting(form, check);
        upload(form, () -> shadowOf(mandatory).performItemClick(0), MandatoryDocumentDialog.class, null, "consent.pdf");
        // The voluntary document is added through the add icon and is given the name "Marks card".
        upload(form, () -> form.findViewById(R.id.ivAdd).performClick(), VoluntaryDocumentDialog.class, "Marks card",
                "marks.txt");
    }

    /** Submits, waits for the form to close with the toast, and gives the stored request. */
    private JSONObject submitted(Activity form, int toast) throws Exception {
        form.findViewById(R.id.btnSubmit).performClick();
        idleUntil(form::isFinishing);
        assertEquals(form.getString(toast), ShadowToast.getTextOfLatestToast());
        assertTrue(AcademiaApp.IS_UPDATE);
        JSONArray stored = server.data().getJSONArray("serviceRequests");
        JSONObject raised = stored.getJSONObject(stored.length() - 1);
        // Only the status is checked here; each caller checks the request type.
        assertEquals("Pending", raised.getString("status"));
        assertTrue(raised.getJSONArray("documents").getJSONObject(0).getString("path").endsWith("/consent.zip"));
        assertEquals("Marks card", raised.getJSONArray("voluntaryDocuments").getJSONObject(0).getString("name"));
        return raised;
    }

    /** Back asks for confirmation: No keeps the form, Yes closes it. */
    static void backAsks(Activity form) {
        form.onBackPressed();
        assertEquals(form.getString(R.string.confirmation_message), alertMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(form.isFinishing());
        form.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(form.isFinishing());
    }

    private AddCourseTransferActivity courseTransfer() {
        AddCourseTransferActivity form = open("Course Transfer", AddCourseTransferActivity.class);
        idleUntil(() -> form.getBinding().spnFromProgram.getCount() > 0);
        return form;
    }

    @Test
    public void courseTransferCascadesChecksInOrderAndTheListShowsItOnceSubmitted() throws Exception {
        AddCourseTransferActivity form = courseTransfer();
        assertEquals("COURSE TRANSFER", form.getBinding().includeTB.groupToolbar.getTitle().toString());
        assertEquals("Aarav Rohan Mehta", form.getBinding().tvRequesterName.getText().toString());
        assertEquals("Sunita Sharma", form.getBinding().tvRequestAssignedTo.getText().toString());
        assertEquals(List.of("Select", "Grade 8", "Keyboard Grade 2"), items(form.getBinding().spnFromProgram));

        submitExpecting(form, "Please enter Request Reason Remark");
        form.getBinding().etRemark.setText("Sanskrit suits me better");
        submitExpecting(form, "Please select From Program");
        select(form.getBinding().spnFromProgram, "Grade 8");
        idleUntil(() -> form.getBinding().spnFromCourse.getCount() > 0);
        assertEquals(List.of("Select", "Hindi", "French", "Sanskrit"), items(form.getBinding().spnFromCourse));
        submitExpecting(form, "Please select From Course");
        select(form.getBinding().spnFromCourse, "Hindi");
        idleUntil(() -> form.getBinding().spnToCourse.getCount() > 0);
        assertEquals(List.of("Select", "French", "Sanskrit"), items(form.getBinding().spnToCourse));
        submitExpecting(form, "Please select To Course");
        select(form.getBinding().spnToCourse, "Sanskrit");
        submitExpecting(form, "Please upload all mandatory documents");
        documents(form, form.getBinding().lvMandatory, "Please upload all mandatory documents");

        JSONObject raised = submitted(form, R.string.course_transfer_request_submitted_successfully);
        assertEquals("Course Transfer", raised.getString("requestType"));
        JSONObject detail = raised.getJSONObject("detail");
        assertEquals("21 901 903 1", detail.getInt("programId") + " " + detail.getInt("fromCourseId") + " "
                + detail.getInt("toCourseId") + " " + detail.getJSONObject("assignee").getInt("id"));
        controller.pause().resume();
        // Resuming makes the list reload; the fixture holds three requests (see the refused test),
        // so four rows means the new request is listed.
        idleUntil(() -> ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 4);
    }

    @Test
    public void courseTransferRefusedShowsTheServersMessageAndBackAsksFirst() throws Exception {
        AddCourseTransferActivity form = courseTransfer();
        form.getBinding().etRemark.setText("Sanskrit suits me better");
        select(form.getBinding().spnFromProgram, "Grade 8");
        idleUntil(() -> form.getBinding().spnFromCourse.getCount() > 0);
        select(form.getBinding().spnFromCourse, "Hindi");
        idleUntil(() -> form.getBinding().spnToCourse.getCount() > 0);
        select(form.getBinding().spnToCourse, "Sanskrit");
        upload(form, () -> shadowOf(form.getBinding().lvMandatory).performItemClick(0), MandatoryDocumentDialog.class, null,
                "consent.pdf");
        // Sanskrit is no longer offered in Grade 8.
        server.data().getJSONArray("transferCourses").remove(2);
        form.getBinding().btnSubmit.performClick();
        idleUntil(() -> "Please choose two different courses of the program".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        // The fixture's three requests are unchanged, so the refusal stored nothing.
        assertEquals(3, server.data().getJSONArray("serviceRequests").length());
        backAsks(form);
    }

    @Test
    public void scholarshipShowsTheAmountOfThePickChecksAndARefusalKeepsTheForm() throws Exception {
        AddScholarshipRequestActivity form = open("Scholarship Request", AddScholarshipRequestActivity.class);
        Spinner scholarships = form.getBinding().spnScholarshipName;
        idleUntil(() -> scholarships.getCount() > 0);
        assertEquals("SCHOLARSHIP REQUEST", form.getBinding().includeTB.groupToolbar.getTitle().toString());
        assertEquals("-", form.getBinding().tvRequestAssignedTo.getText().toString());
        assertEquals(List.of("Select", "Merit Scholarship", "Sports Scholarship"), items(scholarships));
        select(scholarships, "Sports Scholarship");
        assertEquals("25", form.getBinding().tvAmount.getText().toString());
        // Choosing "Select" again clears the amount to an empty string.
        select(scholarships, "Select");
        assertEquals("", form.getBinding().tvAmount.getText().toString());

        submitExpecting(form, "Please enter Request Reason Remark");
        form.getBinding().etRemark.setText("First in the class");
        submitExpecting(form, "Please select Scholarship Name");
        select(scholarships, "Merit Scholarship");
        assertEquals("15000", form.getBinding().tvAmount.getText().toString());
        submitExpecting(form, "Please upload all mandatory documents");
        documents(form, form.getBinding().lvMandatory, "Please upload all mandatory documents");

        // The academy has since closed the scholarship: its message shows and the form stays.
        server.data().getJSONArray("scholarships").getJSONObject(0).put("open", false);
        form.getBinding().btnSubmit.performClick();
        idleUntil(() -> "This scholarship is not open for requests".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        server.data().getJSONArray("scholarships").getJSONObject(0).put("open", true);
        JSONObject detail = submitted(form, R.string.scholarship_request_submitted_successfully).getJSONObject("detail");
        assertEquals("1 15000", detail.getInt("scholarshipId") + " " + detail.getString("scholarshipAmount"));
        // Index 3 is the first request after the fixture's three.
        assertEquals("Scholarship Request", server.data().getJSONArray("serviceRequests").getJSONObject(3).getString("requestType"));
    }

    /**
     * The server is gone when the submission is sent (a student transfer's father look-up still
     * answers): the server error shows and the form stays. Then the server is back.
     */
    static void noAnswer(Activity form, AcademiaServer server) throws Exception {
        // The port is kept so that the server restarts where the app still sends its calls.
        int port = URI.create(server.url()).getPort();
        // A student transfer form makes a father look-up on submit, so its server stops only after
        // that look-up has run.
        boolean looksUpFather = form instanceof AddStudentTransferActivity;
        if (!looksUpFather) server.stop();
        form.findViewById(R.id.btnSubmit).performClick();
        if (looksUpFather) {
            CountDownLatch lookedUp = new CountDownLatch(1);
            // The latch task runs on the serial executor after tasks already queued there, so its
            // countdown means the look-up task has finished; the wait gives up after 20 seconds.
            AsyncTask.SERIAL_EXECUTOR.execute(lookedUp::countDown);
            assertTrue(lookedUp.await(20, TimeUnit.SECONDS));
            server.stop();
        }
        // The expected toast is the error text the TranslationManager supplies.
        String error = new TranslationManager(form).SERVER_ERROR_MESSAGE_KEY;
        idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        server.start(port);
    }

    /** Waits for the server error alert, shown once the progress dialog has gone. */
    static void serverErrorShown(Activity form) {
        // The latest dialog can still be the progress dialog, so the wait repeats until a showing
        // dialog carries the error message.
        String error = new TranslationManager(form).SERVER_ERROR_MESSAGE_KEY;
        idleUntil(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return ShadowDialog.getLatestDialog().isShowing() && error.equals(message.getText().toString());
        });
    }

    @Test
    public void formsWhoseSettingDidNotLoadAskForTheFirstChoiceOnSubmit() throws Exception {
        // The academy has no setting for course transfer (4) or scholarship (8): the forms load no further.
        JSONArray settings = server.data().getJSONArray("requestSettings");
        // Entries are renumbered in place rather than removed, so the array keeps its length.
        for (int i = 0; i < settings.length(); i++) {
            int type = settings.getJSONObject(i).getInt("requestTypeId");
            if (type == 4 || type == 8) settings.getJSONObject(i).put("requestTypeId", 0);
        }
        AddCourseTransferActivity course = open("Course Transfer", AddCourseTransferActivity.class);
        serverErrorShown(course);
        course.getBinding().etRemark.setText("Sanskrit suits me better");
        // The remark is filled and the program spinner never loaded, so the first failing check is
        // From Program.
        submitExpecting(course, "Please select From Program");
        assertFalse(course.isFinishing());

        AddScholarshipRequestActivity scholarship = open("Scholarship Request", AddScholarshipRequestActivity.class);
        serverErrorShown(scholarship);
        scholarship.getBinding().etRemark.setText("First in the class");
        // With the remark filled and nothing loaded, the first failing check is Scholarship Name.
        submitExpecting(scholarship, "Please select Scholarship Name");
        assertFalse(scholarship.isFinishing());
    }

    @Test
    public void scholarshipSubmittedWithNoAnswerShowsTheServerErrorAndTheFormStays() throws Exception {
        AddScholarshipRequestActivity form = open("Scholarship Request", AddScholarshipRequestActivity.class);
        Spinner scholarships = form.getBinding().spnScholarshipName;
        idleUntil(() -> scholarships.getCount() > 0);
        form.getBinding().etRemark.setText("First in the class");
        select(scholarships, "Merit Scholarship");
        upload(form, () -> shadowOf(form.getBinding().lvMandatory).performItemClick(0), MandatoryDocumentDialog.class, null,
                "consent.pdf");
        // The form stays open after the server error, and the server is running again once
        // noAnswer returns.
        noAnswer(form, server);
    }
}
