/*
 * Tests the assignment module end to end. Each test grants sub-module codes in the server's portal
 * data, logs in as the student, taps the dashboard tile and follows every recorded intent into a
 * real activity. Robolectric records intents but does not start them. The tests cover the chooser,
 * the homework list and its empty state, the details screen's status and submit rules, attachment
 * download, and picking, uploading, saving and submitting a file. After each step they check the
 * server's stored group assignment. Helpers share the dashboard field, so openDashboard must run
 * before tapTile.
 */
package com.oblaro.academiarru.Modules.Assignments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cipolat.superstateview.SuperStateView;
import com.oblaro.academiarru.Helpers.FileCompressHelper;
import com.oblaro.academiarru.Helpers.ScopedStorageHelper;
import com.oblaro.academiarru.Manager.SharedPrefrenceManager;
import com.oblaro.academiarru.Modules.Assignments.Assignment.AssignmentCourseActivity;
import com.oblaro.academiarru.Modules.Assignments.Assignment.AssignmentDetailActivity;
import com.oblaro.academiarru.Modules.Assignments.Assignment.AssignmentUploadActivity;
import com.oblaro.academiarru.Modules.Assignments.Assignment.Models.Assignment_Dto;
import com.oblaro.academiarru.Modules.Assignments.SessionDiary.SessionDiaryCourseActivity;
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;
import com.oblaro.academiarru.Utils.ProjectUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class AssignmentTest extends ServerTest {
    /** The list of the student (section 61), the latest published first: course, assignment. */
    private static final String[][] LIST = {
            {"Mathematics", "Algebra worksheet 3"},
            {"Science", "Lab report: states of matter"},
            {"English", "Essay: a book I enjoyed"},
            {"Science", "Plant cell diagram"},
            {"Mathematics", "Mental maths quiz"}};

    /**
     * Set by openDashboard and read by tapTile and the refresh steps. JUnit makes a new instance
     * for each test, so it never carries over between tests.
     */
    private DashboardActivity dashboard;

    /** Grants the student portal the assignment tile and the given sub-modules, and opens the dashboard. */
    private void openDashboard(Integer... subModules) throws Exception {
        // Granted before logging in so the dashboard's first load already carries the codes. Later
        // changes need the dashboard's refresh, as the chooser test shows.
        grant(subModules);
        dashboard = Robolectric.buildActivity(DashboardActivity.class, logIn("student", "student123"))
                .setup().visible().get();
        RecyclerView modules = dashboard.findViewById(R.id.rvModules);
        idleUntil(() -> modules.getAdapter() != null);
    }

    private void grant(Integer... subModules) throws Exception {
        // Always starts with the tile's code, then adds the sub-module codes. The whole privilege
        // array is replaced, so each grant drops codes an earlier grant gave; the chooser test
        // relies on that to narrow access.
        JSONArray codes = new JSONArray().put(9029);
        for (int code : subModules) codes.put(code);
        server.data().getJSONArray("portals").getJSONObject(1).put("featurePrivileges", codes);
    }

    /** Taps the assignment tile (the only one granted) and builds the screen it starts. */
    private <T extends Activity> T tapTile(Class<T> screen) {
        listRows(dashboard.findViewById(R.id.rvModules)).get(0).performClick();
        // open() asserts which screen the intent targets, so a tap that leads to the wrong screen
        // fails here rather than in a later assertion.
        return open(dashboard, screen).get();
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Returns the controller, not the activity, so callers can pause and resume the screen
        // later, as the draft test does.
        return Robolectric.buildActivity(screen, intent).setup().visible();
    }

    private AssignmentCourseActivity openList() throws Exception {
        openDashboard(9030);
        AssignmentCourseActivity list = tapTile(AssignmentCourseActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        SuperStateView empty = list.findViewById(R.id.superStateView);
        // Either outcome ends the wait: an adapter for a list with rows, or the visible state view
        // when there are none. The empty-list test can use this helper too.
        idleUntil(() -> rows.getAdapter() != null || empty.getVisibility() == View.VISIBLE);
        return list;
    }

    /** Opens the details of the list's row, once its status and description have come. */
    private static ActivityController<AssignmentDetailActivity> details(AssignmentCourseActivity list, int row) {
        listRows(list.findViewById(R.id.recyclerView)).get(row).performClick();
        ActivityController<AssignmentDetailActivity> details = open(list, AssignmentDetailActivity.class);
        // Reads through details.get() on every check so the condition always looks at the live
        // activity.
        idleUntil(() -> text(details.get(), R.id.tvCourseStatus).length() > 0
                && text(details.get(), R.id.tvDescription).length() > 0);
        return details;
    }

    /** Taps submit on the details and opens the upload screen, once it has loaded the saved document. */
    private static AssignmentUploadActivity upload(ActivityController<AssignmentDetailActivity> details) {
        details.get().findViewById(R.id.btnSubmit).performClick();
        // The details screen is paused the way a real hand-off would pause it, so a later resume()
        // can refresh its status, which the draft test checks.
        details.pause();
        AssignmentUploadActivity upload = open(details.get(), AssignmentUploadActivity.class).get();
        // Waits for the most recent dialog Robolectric saw to close before the upload screen is
        // used.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return upload;
    }

    /** Browses, and delivers a new file of the given name as the picker's result. */
    private static File pick(AssignmentUploadActivity upload, String name) throws Exception {
        // With the storage permission already granted, Browse goes straight to the picker instead
        // of asking first.
        shadowOf(upload.getApplication()).grantPermissions(ScopedStorageHelper.permission);
        upload.findViewById(R.id.btnBrowse).performClick();
        // The picker intent is only recorded, so the test answers it with receiveResult, as the
        // system picker would.
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File file = new File(upload.getCacheDir(), "picked/" + name);
        file.getParentFile().mkdirs();
        // The contents end with the file name, so files picked under different names have
        // different bytes.
        Files.write(file.toPath(), ("My answers: x = 5; (x - 3)(x + 3); a + 6. " + name).getBytes());
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /** The bytes the server holds at that path, fetched as a download with the student's token. */
    private byte[] onServer(Activity activity, String path) throws Exception {
        // Fetches from the server's download endpoint with the path URL-encoded, so "/a b/x.zip"
        // is sent as "%2Fa+b%2Fx.zip".
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url()
                + "/rest/mobile/studentMarksheetsDownload?path=" + URLEncoder.encode(path, "UTF-8")).openConnection();
        // Uses the token saved at login, so it only works after the activity has logged in.
        connection.setRequestProperty("Authorization", "bearer " + new SharedPrefrenceManager(activity).getAccessTokenFromKey());
        // A reply status of 400 or above makes getInputStream throw, which fails the test rather
        // than returning bytes.
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private JSONObject groupAssignment(long assignmentId) throws Exception {
        JSONArray rows = server.data().getJSONArray("groupAssignments");
        // Scans the server's live data, so it sees changes made by the app. It returns null when
        // no row has that assignment id.
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getLong("assignmentId") == assignmentId) return rows.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void theTileOpensTheChooserTheListOrTheSessionDiaryBySubModule() throws Exception {
        // Both sub-modules are granted, so the tile opens the chooser, whose two rows start the
        // homework list and the session diary.
        openDashboard(9030, 9032);
        AssignmentMainActivity chooser = tapTile(AssignmentMainActivity.class);
        assertEquals("ASSIGNMENTS", ((Toolbar) chooser.findViewById(R.id.includeTB)).getTitle().toString());
        assertEquals("Homework", text(chooser, R.id.tvHomework));
        assertEquals("Session Diary", text(chooser, R.id.tvSessionDiary));
        chooser.findViewById(R.id.llHomework).performClick();
        assertEquals(AssignmentCourseActivity.class.getName(), nextStarted(chooser).getComponent().getClassName());
        chooser.findViewById(R.id.llSessionDiary).performClick();
        assertEquals(SessionDiaryCourseActivity.class.getName(), nextStarted(chooser).getComponent().getClassName());

        SharedPrefrenceManager stored = new SharedPrefrenceManager(dashboard);
        // Narrowing the grant on the server changes nothing until the refresh. The wait polls the
        // stored permission list until 9030 is gone, and then the tile goes straight to the diary.
        grant(9032);
        shadowOf(dashboard).clickMenuItem(R.id.refresh);
        idleUntil(() -> !stored.getModulePermissionList("module_permission").contains(9030));
        SessionDiaryCourseActivity diary = tapTile(SessionDiaryCourseActivity.class);
        assertEquals("Session Diary", text(diary, R.id.tvTitle));

        // The reverse case: with only 9030 left, the tile skips the chooser and opens the homework
        // list.
        grant(9030);
        shadowOf(dashboard).clickMenuItem(R.id.refresh);
        idleUntil(() -> !stored.getModulePermissionList("module_permission").contains(9032));
        tapTile(AssignmentCourseActivity.class);
    }

    @Test
    public void theListShowsTheStudentsPublishedAssignmentsAndATapOpensTheDetails() throws Exception {
        AssignmentCourseActivity list = openList();
        assertEquals("HOMEWORK", ((Toolbar) list.findViewById(R.id.includeTB)).getTitle().toString());
        List<View> rows = listRows(list.findViewById(R.id.recyclerView));
        // The rows follow LIST in order, latest publication first, so index i in both arrays is
        // the same assignment.
        assertEquals(LIST.length, rows.size());
        for (int i = 0; i < LIST.length; i++) {
            assertEquals(LIST[i][0], text(rows.get(i), R.id.tvCourseName));
            assertEquals(LIST[i][1], text(rows.get(i), R.id.tvAssignmentName));
        }
        rows.get(0).performClick();
        // peekNextStartedActivity leaves the intent in place, so open() below can still take it.
        Assignment_Dto dto = (Assignment_Dto) shadowOf(list).peekNextStartedActivity().getSerializableExtra("assignment_list");
        assertEquals(901, dto.getId());
        assertEquals("Sunita Sharma", dto.getFacultyName());
        // Only the order against the current time is asserted: published before now, due after
        // now.
        assertTrue(dto.getPublish_date_long() < System.currentTimeMillis());
        assertTrue(dto.getSubmission_last_date_long() > System.currentTimeMillis());
        open(list, AssignmentDetailActivity.class);
    }

    @Test
    public void noAssignmentsShowTheEmptyState() throws Exception {
        // The server's homework list is emptied before the screen opens, so the very first load
        // finds nothing.
        server.data().put("homeworkAssignments", new JSONArray());
        AssignmentCourseActivity list = openList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.superStateView).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.recyclerView).getVisibility());
        // The message is read from the TextView at child index 1 of the state view.
        assertEquals(list.getString(R.string.assignments_not_available),
                ((TextView) ((SuperStateView) list.findViewById(R.id.superStateView)).getChildAt(1)).getText().toString());
    }

    @Test
    public void theDetailsShowTheAssignmentItsAttachmentAndItsStatus() throws Exception {
        AssignmentDetailActivity details = details(openList(), 0).get();
        Assignment_Dto dto = (Assignment_Dto) details.getIntent().getSerializableExtra("assignment_list");
        assertEquals("HOMEWORK", ((Toolbar) details.findViewById(R.id.includeTB)).getTitle().toString());
        assertEquals("Mathematics", text(details, R.id.tvCourseName));
        assertEquals("Algebra worksheet 3", text(details, R.id.tvAssignmentName));
        assertEquals("Course Variant", text(details, R.id.tvCourseVariant1));
        assertEquals("Theory", text(details, R.id.tvCourseVariant));
        assertEquals("Sunita Sharma", text(details, R.id.tvFacultyName));
        // The expected text is built with the app's own formatters, so it follows the device's
        // locale and time zone instead of a fixed string.
        assertEquals(ProjectUtils.getAcademiaFormatLongDate(dto.getPublish_date_long(), details) + " "
                + ProjectUtils.getAcademiaFormatLongTime(dto.getPublish_date_long(), details), text(details, R.id.tvPublishedDate));
        assertEquals(ProjectUtils.getAcademiaFormatLongDate(dto.getSubmission_last_date_long(), details) + " "
                + ProjectUtils.getAcademiaFormatLongTime(dto.getSubmission_last_date_long(), details), text(details, R.id.tvDueOn));
        assertEquals("Solve the three questions of the attached worksheet and upload your answers as one file.",
                text(details, R.id.tvDescription));
        assertEquals(View.VISIBLE, details.findViewById(R.id.llAttachment).getVisibility());
        ListView attachments = details.findViewById(R.id.attachmentsListView);
        // getView(0, null, list) builds the first attachment row fresh, whether or not the
        // ListView has laid it out.
        assertEquals("algebra_worksheet_3.pdf", text(attachments.getAdapter().getView(0, null, attachments), R.id.tvDocumentName));
        // The first assignment is unsubmitted and still in date: Pending in its colour, submit
        // enabled and no message.
        assertEquals("Pending", text(details, R.id.tvCourseStatus));
        assertEquals(details.getColor(R.color.colorPending), color(details, R.id.tvCourseStatus));
        assertTrue(details.findViewById(R.id.btnSubmit).isEnabled());
        assertEquals(View.GONE, details.findViewById(R.id.tvSubmitMsg).getVisibility());
    }

    @Test
    public void theSubmitButtonFollowsTheDueDatesAndTheStatus() throws Exception {
        AssignmentCourseActivity list = openList();
        // Row 3, Plant cell diagram, can no longer be submitted: the button is disabled and the
        // message says why.
        AssignmentDetailActivity late = details(list, 3).get();
        assertFalse(late.findViewById(R.id.btnSubmit).isEnabled());
        assertEquals(late.getString(R.string.you_cannot_submit_this_assignment), text(late, R.id.tvSubmitMsg));

        // Row 2 was already submitted, so the button is disabled and the message shows in the
        // completed colour.
        AssignmentDetailActivity submitted = details(list, 2).get();
        assertEquals("Submitted", text(submitted, R.id.tvCourseStatus));
        assertEquals(submitted.getColor(R.color.colorSubmitted), color(submitted, R.id.tvCourseStatus));
        assertFalse(submitted.findViewById(R.id.btnSubmit).isEnabled());
        assertEquals(submitted.getString(R.string.you_have_already_submitted_this_assignment), text(submitted, R.id.tvSubmitMsg));
        assertEquals(submitted.getColor(R.color.colorCompleted), color(submitted, R.id.tvSubmitMsg));

        AssignmentDetailActivity offline = details(list, 4).get();
        assertEquals("Completed", text(offline, R.id.tvCourseStatus));
        // For a Completed assignment the button is removed from the layout, not just disabled.
        assertEquals(View.GONE, offline.findViewById(R.id.btnSubmit).getVisibility());

        AssignmentDetailActivity reopened = details(list, 1).get();
        assertTrue(reopened.findViewById(R.id.btnSubmit).isEnabled());
        reopened.findViewById(R.id.btnSubmit).performClick();
        Intent intent = nextStarted(reopened);
        // Row 1 can be submitted again. Its intent carries reSubmitStatus 1, the group
        // assignment's int id taken from the server data, and the assignment id as the String
        // "905".
        assertEquals(1, intent.getIntExtra("reSubmitStatus", 0));
        assertEquals(groupAssignment(905).getInt("id"), intent.getIntExtra("groupAssignmentId", 0));
        assertEquals("905", intent.getStringExtra("assignmentId"));
    }

    @Test
    public void tappingTheAttachmentDownloadsIt() throws Exception {
        AssignmentDetailActivity details = details(openList(), 0).get();
        ListView attachments = details.findViewById(R.id.attachmentsListView);
        // performItemClick on a row built by getView fires the list's item click listener as a tap
        // would.
        attachments.performItemClick(attachments.getAdapter().getView(0, null, attachments), 0, 0);
        // The alert names both the file and the folder, "Assignment", where it was saved.
        assertEquals(details.getString(R.string.document_downloaded, "algebra_worksheet_3.pdf", "Assignment"), alertMessage());
        File saved = new File(ScopedStorageHelper.getAppSpecificAlbumStorageDir(details, "Assignment"), "algebra_worksheet_3.pdf");
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/files/assignment/algebra_worksheet_3.pdf").toPath()),
                Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void aPickedFileIsShownAndUploadedAndTheCancelIconRemovesIt() throws Exception {
        AssignmentUploadActivity upload = upload(details(openList(), 0));
        // The attachment box stays hidden until a file is picked, and Save with nothing picked
        // only shows a toast.
        assertEquals(View.GONE, upload.findViewById(R.id.llAttachment).getVisibility());
        upload.findViewById(R.id.btnSaved).performClick();
        assertEquals(upload.getString(R.string.please_upload_a_file_first), ShadowToast.getTextOfLatestToast());

        pick(upload, "answers.docx");
        assertEquals(View.VISIBLE, upload.findViewById(R.id.llAttachment).getVisibility());
        // The picked answers.docx is zipped before upload: the base name is kept, the extension
        // becomes .zip, and the zip is stored under Academia/Zip.
        assertEquals("answers.zip", text(upload, R.id.tvAttachment));
        File zip = new File(ScopedStorageHelper.getAppSpecificAlbumStorageDir(upload, "Academia/Zip"), "answers.zip");
        // The size label is the zip's length passed through getReadableFileSize, in parentheses.
        assertEquals("(" + FileCompressHelper.getReadableFileSize(zip.length()) + ")", text(upload, R.id.tvSize));
        assertEquals(ProjectUtils.showDocIcon("answers.zip"),
                shadowOf(((ImageView) upload.findViewById(R.id.ivAttachment)).getDrawable()).getCreatedFromResId());
        // getPath() becomes non-empty once the upload has a server path. Fetching that path must
        // return the zip's exact bytes.
        idleUntil(() -> !upload.getPath().isEmpty());
        assertTrue(Arrays.equals(Files.readAllBytes(zip.toPath()), onServer(upload, upload.getPath())));

        // Cancel clears both the box and the file name, so Submit afterwards shows the same toast
        // as when nothing was picked.
        upload.findViewById(R.id.ivCancel).performClick();
        assertEquals(View.GONE, upload.findViewById(R.id.llAttachment).getVisibility());
        assertEquals("", text(upload, R.id.tvAttachment));
        upload.findViewById(R.id.btnSubmit).performClick();
        assertEquals(upload.getString(R.string.please_upload_a_file_first), ShadowToast.getTextOfLatestToast());

        // A picked path with no file behind it is an error, not an empty upload.
        File missing = pickMissing(upload, "picked/missing.docx");
        assertEquals(upload.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(missing.exists());
        assertEquals(View.GONE, upload.findViewById(R.id.llAttachment).getVisibility());
    }

    @Test
    public void aSavedDraftShowsAsSavedAndASubmissionAsSubmitted() throws Exception {
        ActivityController<AssignmentDetailActivity> details = details(openList(), 0);
        AssignmentUploadActivity upload = upload(details);
        // A jpg this time. The server stores it as answers.jpg, not renamed to .zip as the docx
        // was.
        pick(upload, "answers.jpg");
        idleUntil(() -> !upload.getPath().isEmpty());
        upload.findViewById(R.id.btnSaved).performClick();
        // Save answers asynchronously, so the test waits for the success toast before reading the
        // server data.
        idleUntil(() -> "Document Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Saved", groupAssignment(901).getString("submissionStatus"));
        assertEquals("answers.jpg", groupAssignment(901).getJSONArray("documents").getJSONObject(0).getString("name"));

        // Finishing the upload and resuming the same details activity makes it show the new
        // status: Saved, in its colour, with submit still enabled.
        upload.finish();
        details.resume();
        AssignmentDetailActivity screen = details.get();
        idleUntil(() -> text(screen, R.id.tvCourseStatus).equals("Saved"));
        assertEquals(screen.getColor(R.color.colorSaved), color(screen, R.id.tvCourseStatus));
        assertTrue(screen.findViewById(R.id.btnSubmit).isEnabled());

        // A second upload screen loads the saved draft, so the attachment shows without picking
        // again.
        AssignmentUploadActivity again = upload(details);
        assertEquals(View.VISIBLE, again.findViewById(R.id.llAttachment).getVisibility());
        assertEquals("answers.jpg", text(again, R.id.tvAttachment));
        again.findViewById(R.id.btnSubmit).performClick();
        // The upload screen finishes itself after a successful submit, and waiting on isFinishing
        // catches that moment.
        idleUntil(again::isFinishing);
        assertEquals("Document Submitted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Submitted", groupAssignment(901).getString("submissionStatus"));

        // Resuming again locks the details: status Submitted, the button disabled and the
        // already-submitted message shown.
        details.resume();
        idleUntil(() -> text(screen, R.id.tvCourseStatus).equals("Submitted"));
        assertEquals(screen.getColor(R.color.colorSubmitted), color(screen, R.id.tvCourseStatus));
        assertFalse(screen.findViewById(R.id.btnSubmit).isEnabled());
        assertEquals(screen.getString(R.string.you_have_already_submitted_this_assignment), text(screen, R.id.tvSubmitMsg));
    }
}
