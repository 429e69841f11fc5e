/*
 * Robolectric tests of the exam module against ServerTest's server. They cover the dashboard's
 * exam tile, the chooser between gradebook and exam documents, the gradebook list, report download
 * and the PDF viewer. Which screen the tile opens depends on the login: the student, with both
 * sub-modules, gets the chooser; tara gets the gradebook directly; dev gets exam documents; and
 * zoya gets the permission alert. Helpers chain these steps: tapExamTile starts from the
 * dashboard, open builds whatever screen was started, and listed waits for the gradebook's list or
 * its empty state.
 */
package com.oblaro.academiarru.Modules.Exam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cipolat.superstateview.SuperStateView;
import com.oblaro.academiarru.Helpers.ScopedStorageHelper;
import com.oblaro.academiarru.Manager.TranslationManager;
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;
import com.oblaro.academiarru.Utils.Flags;
import com.oblaro.academiarru.Utils.PDFActivity2;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ExamTest extends ServerTest {

    /** Logs in, opens the dashboard and taps its exam tile. */
    private static DashboardActivity tapExamTile(String user, String password) {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                logIn(user, password)).setup().visible().get();
        RecyclerView modules = dashboard.findViewById(R.id.rvModules);
        idleUntil(() -> modules.getAdapter() != null);
        tapExamTile(dashboard);
        return dashboard;
    }

    private static void tapExamTile(DashboardActivity dashboard) {
        // Finds the exam tile by its translated title rather than by position, so other tiles do
        // not affect it. If there is no such tile, it throws an AssertionError.
        String exam = new TranslationManager(dashboard).EXAMRESULT_KEY;
        for (View tile : listRows(dashboard.findViewById(R.id.rvModules))) {
            if (text(tile, R.id.tvModuleTitle).equals(exam)) {
                tile.performClick();
                return;
            }
        }
        throw new AssertionError("no exam tile");
    }

    /** Builds the screen the activity started, checking that it is of the class given. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Builds the next started intent into the given screen, after checking that the intent
        // targets that class.
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /** The student's gradebook, through the chooser, once its list has come. */
    private static GradebookActivity gradebook() {
        ExamMainActivity chooser = open(tapExamTile("student", "student123"), ExamMainActivity.class);
        chooser.findViewById(R.id.llResultReport).performClick();
        return listed(open(chooser, GradebookActivity.class));
    }

    private static GradebookActivity listed(GradebookActivity gradebook) {
        RecyclerView list = gradebook.findViewById(R.id.recyclerView);
        SuperStateView empty = gradebook.findViewById(R.id.superStateView);
        // Returns once the gradebook has either an adapter or a visible empty state.
        idleUntil(() -> list.getAdapter() != null || empty.getVisibility() == View.VISIBLE);
        return gradebook;
    }

    /** A row's texts: document, program, batch, period. */
    private static String row(View row) {
        // Joins a row's four texts with "|", for example "Term 1 Report Card|Grade
        // 8|8-A|2024-2025".
        return text(row, R.id.tvDocumentName) + "|" + text(row, R.id.tvProgramName) + "|"
                + text(row, R.id.tvBatchName) + "|" + text(row, R.id.tvPeriodName);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String title(Activity activity) {
        // The toolbar's view id is includeTB, and the view is cast to Toolbar to read its title.
        return ((Toolbar) activity.findViewById(R.id.includeTB)).getTitle().toString();
    }

    private static void assertEmptyState(GradebookActivity gradebook) {
        SuperStateView empty = gradebook.findViewById(R.id.superStateView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The list is made INVISIBLE rather than GONE when the empty state shows.
        assertEquals(View.INVISIBLE, gradebook.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(new TranslationManager(gradebook).GRADEBOOK_NOT_FOUND_KEY, ((TextView) empty.getChildAt(1)).getText().toString());
    }

    @Test
    public void bothSubModulesOpenTheChooserWhoseRowsOpenThem() {
        ExamMainActivity chooser = open(tapExamTile("student", "student123"), ExamMainActivity.class);
        // The chooser's title is the upper-case "RESULTS", and its two rows label the sub-modules.
        assertEquals("RESULTS", title(chooser));
        assertEquals("Gradebook", text(chooser.getWindow().getDecorView(), R.id.tvResultReport));
        assertEquals("Exam Documents", text(chooser.getWindow().getDecorView(), R.id.tvExamDocs));
        chooser.findViewById(R.id.llExamDocs).performClick();
        ExamDocActivity docs = open(chooser, ExamDocActivity.class);
        assertEquals("Exam Documents", text(docs.getWindow().getDecorView(), R.id.tvTitle));
        chooser.findViewById(R.id.llResultReport).performClick();
        // Only the gradebook's target class is checked here; that screen is not built.
        assertEquals(GradebookActivity.class.getName(), nextStarted(chooser).getComponent().getClassName());
    }

    @Test
    public void onlyTheResultReportOpensTheGradebookEmptyWithoutDocuments() {
        GradebookActivity gradebook = listed(open(tapExamTile("tara", "tara123"), GradebookActivity.class));
        assertEquals("GRADEBOOK", title(gradebook));
        assertEmptyState(gradebook);
    }

    @Test
    public void onlyTheExamDocumentsOpenTheirScreen() {
        assertEquals(ExamDocActivity.class.getName(),
                nextStarted(tapExamTile("dev", "dev123")).getComponent().getClassName());
    }

    @Test
    public void noSubModuleGivesTheAlertAndTheVelocityBuildOpensTheMarksheet() {
        DashboardActivity dashboard = tapExamTile("zoya", "zoya123");
        // zoya's exam tile shows the permission alert and starts nothing.
        assertEquals(dashboard.getString(R.string.permission_for_submodule_not_set), alertMessage());
        assertEquals(null, shadowOf(dashboard).getNextStartedActivity());

        // That build opens the marksheet whatever the sub-module codes.
        Flags.IS_CLIENT_VELOCITY = true;
        try {
            tapExamTile(dashboard);
            MarksheetActivity marksheet = open(dashboard, MarksheetActivity.class);
            assertEquals("Marksheet", text(marksheet.getWindow().getDecorView(), R.id.tvTitle));
        } finally {
            Flags.IS_CLIENT_VELOCITY = false;
        }
    }

    @Test
    public void gradebookListsTheMonthsReportsLeavingOutMarksheets() {
        GradebookActivity gradebook = gradebook();
        List<String> shown = new ArrayList<>();
        for (View row : listRows(gradebook.findViewById(R.id.recyclerView))) shown.add(row(row));
        // Only the two report rows appear, in this order. The student's marksheets are left out,
        // and the empty state stays hidden.
        assertEquals(List.of("Term 1 Report Card|Grade 8|8-A|2024-2025",
                "Keyboard Grade 2 Progress Report|Keyboard Grade 2|KB2-SAT|2024-2025"), shown);
        assertEquals(View.INVISIBLE, gradebook.findViewById(R.id.superStateView).getVisibility());
    }

    @Test
    public void onlyMarksheetsGiveTheEmptyState() {
        // Kavya's one document of the month is a MARKSHEET.
        ExamMainActivity chooser = open(tapExamTile("kavya", "kavya123"), ExamMainActivity.class);
        chooser.findViewById(R.id.llResultReport).performClick();
        assertEmptyState(listed(open(chooser, GradebookActivity.class)));
    }

    @Test
    public void tappingAReportSavesItAndTheViewerShowsItsPages() throws Exception {
        GradebookActivity gradebook = gradebook();
        listRows(gradebook.findViewById(R.id.recyclerView)).get(0).performClick();
        // The tapped report is saved as a file named after its server file in the app-specific
        // "Result" album directory. The alert names the file and folder, and the saved bytes must
        // equal the server's file.
        File saved = new File(ScopedStorageHelper.getAppSpecificAlbumStorageDir(gradebook, "Result"), "term1-report-card-8A.pdf");
        assertEquals("term1-report-card-8A.pdf is saved in Result", alertMessage());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/exam/term1-report-card-8A.pdf").toPath()),
                Files.readAllBytes(saved.toPath()));

        // Below Android 10 the gradebook opens the viewer with these extras.
        Intent intent = new Intent(gradebook, PDFActivity2.class).putExtra("filePath", saved.getPath())
                .putExtra("folderName", "Result").putExtra("screenName", "Gradebook")
                .putExtra("idForDocument", "1").putExtra("headerColor", R.color.colorExamMark);
        PDFActivity2 viewer = Robolectric.buildActivity(PDFActivity2.class, intent).setup().visible().get();
        Toolbar toolbar = viewer.findViewById(R.id.includeTB);
        assertEquals("Gradebook", toolbar.getTitle().toString());
        assertEquals(viewer.getColor(R.color.colorExamMark), ((ColorDrawable) toolbar.getBackground()).getColor());
        ViewGroup pages = viewer.findViewById(R.id.llPages);
        // The test PDF yields two page views.
        assertEquals(2, pages.getChildCount());
        Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(1)).getDrawable()).getBitmap();
        int width = viewer.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, page.getWidth());
        // Each page is scaled to the screen width, and its height follows at 200/300 of the width
        // in integer arithmetic. For a width of 320, for example, the height is 320*200/300 = 213.
        assertEquals(width * 200 / 300, page.getHeight());
    }

    @Test
    public void aFileThatIsNotAPdfClosesTheViewer() throws Exception {
        File file = File.createTempFile("report", ".pdf");
        Files.writeString(file.toPath(), "not a pdf");
        Intent intent = new Intent().putExtra("filePath", file.getPath()).putExtra("screenName", "Gradebook");
        // A file that does not parse as a PDF makes the viewer show the something_went_wrong toast
        // and finish.
        PDFActivity2 viewer = Robolectric.buildActivity(PDFActivity2.class, intent).setup().get();
        assertEquals(viewer.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aReportTheServerLacksGivesTheNotFoundToast() throws Exception {
        // The first marksheet's path is pointed at a file the server lacks. Tapping the row then
        // gives the not-found toast and leaves no file in the Result directory.
        server.data().getJSONArray("marksheets").getJSONObject(0).put("documentPath", "exam/missing.pdf");
        GradebookActivity gradebook = gradebook();
        listRows(gradebook.findViewById(R.id.recyclerView)).get(0).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Gradebook not found on the server.", ShadowToast.getTextOfLatestToast());
        assertTrue(!new File(ScopedStorageHelper.getAppSpecificAlbumStorageDir(gradebook, "Result"), "missing.pdf").exists());
    }

    @Test
    public void refreshReloadsHomeGoesBackAndTheDashboardItemOpensTheDashboard() throws Exception {
        GradebookActivity gradebook = gradebook();
        RecyclerView list = gradebook.findViewById(R.id.recyclerView);
        // A report card added with daysAgo 0 shows up after refresh as the first of three rows.
        server.data().getJSONArray("marksheets").put(new JSONObject().put("id", 9).put("admissionId", 1)
                .put("batchId", 41).put("reportType", "REPORT_CARD").put("documentName", "Term 2 Report Card")
                .put("documentPath", "exam/term2.pdf").put("daysAgo", 0));
        shadowOf(gradebook).clickMenuItem(R.id.refresh);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Term 2 Report Card|Grade 8|8-A|2024-2025", row(listRows(list).get(0)));

        // The dashboard menu item starts the dashboard with FLAG_ACTIVITY_CLEAR_TASK and finishes
        // the gradebook.
        shadowOf(gradebook).clickMenuItem(R.id.dashboardMenu);
        Intent dashboard = nextStarted(gradebook);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(gradebook.isFinishing());

        // A gradebook built without an intent still finishes on the home (up) item.
        GradebookActivity other = Robolectric.buildActivity(GradebookActivity.class).setup().visible().get();
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
    }
}
