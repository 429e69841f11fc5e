/*
 * Tests the student drive screen end to end against the test server. Each test edits the server's
 * JSON data, logs in, opens the drive from its dashboard tile, then checks the grid layout, icons,
 * downloads, the empty state and error messages. Edits made before openDrive shape the first load.
 * Edits made after it only show through a refresh or a later tap.
 */
package com.oblaro.academiarru.Modules.AcademiaDrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblaro.academiarru.Helpers.ScopedStorageHelper;
import com.oblaro.academiarru.Manager.TranslationManager;
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity;
import com.oblaro.academiarru.Modules.Dashboard.DriveMainActivity;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class DriveTest extends ServerTest {
    /**
     * Relative to the working directory. Downloaded files are compared byte for byte with the
     * copies under this folder.
     */
    private static final String UPLOADS = "stubs/server/files/resources/images/uploads";

    /** Logs in, taps the drive tile (the only one granted) and opens the drive it starts. */
    private DriveMainActivity openDrive(String user, String password) throws Exception {
        // Replaces the portal's privilege list with a single code, which leaves one tile on the
        // dashboard, so row 0 is the drive.
        server.data().getJSONArray("portals").getJSONObject(1).put("featurePrivileges", new JSONArray().put(9037));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                logIn(user, password)).setup().visible().get();
        RecyclerView modules = dashboard.findViewById(R.id.rvModules);
        // The rows exist only once the adapter is set, so clicking before that would hit an empty
        // list.
        idleUntil(() -> modules.getAdapter() != null);
        listRows(modules).get(0).performClick();
        // Robolectric records the tile's intent but does not start the activity, so the test
        // builds the drive from that intent itself.
        Intent intent = nextStarted(dashboard);
        assertEquals(DriveMainActivity.class.getName(), intent.getComponent().getClassName());
        DriveMainActivity drive = Robolectric.buildActivity(DriveMainActivity.class, intent).setup().visible().get();
        // Returns only once the screen's content with the state view is in place, so callers can
        // read visibilities right away.
        idleUntil(() -> drive.findViewById(R.id.superStateView) != null);
        return drive;
    }

    /** A finger's tap on the cell, as the grid gets it. */
    private static void tap(RecyclerView list, View cell) {
        // Sends DOWN and then UP 50 ms later at the cell's centre through the RecyclerView's own
        // dispatch, as a finger would, instead of calling performClick on the cell. getLeft and
        // getTop are relative to the list, the frame that dispatchTouchEvent expects.
        long now = SystemClock.uptimeMillis();
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String name(View cell) {
        return ((TextView) cell.findViewById(R.id.tvDocumentName)).getText().toString();
    }

    private static int icon(View cell) {
        // Robolectric remembers which drawable resource made the image, so icons are compared as
        // resource ids, not pixels.
        return shadowOf(((ImageView) cell.findViewById(R.id.ivDocumentIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theDriveTileShowsTheStudentsDocumentsThreeToARow() throws Exception {
        DriveMainActivity drive = openDrive("student", "student123");
        Toolbar toolbar = drive.findViewById(R.id.includeTB);
        assertEquals("RIVERSIDE DRIVE", toolbar.getTitle().toString());
        assertEquals(ContextCompat.getColor(drive, R.color.colorDrive), ((ColorDrawable) toolbar.getBackground()).getColor());

        RecyclerView grid = drive.findViewById(R.id.recyclerView);
        // The span count is what makes three cells per row.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        List<View> cells = listRows(grid);
        assertEquals(4, cells.size());
        assertEquals("Term 1 Timetable", name(cells.get(0)));
        assertEquals("Annual Day Photo", name(cells.get(1)));
        assertEquals("Library Rules", name(cells.get(2)));
        assertEquals("Science Fair Entries", name(cells.get(3)));
        // Each of the four cells checks a different icon: pdf, image, word and ic_doc_other.
        assertEquals(R.drawable.ic_doc_pdf, icon(cells.get(0)));
        assertEquals(R.drawable.ic_doc_image, icon(cells.get(1)));
        assertEquals(R.drawable.ic_doc_word, icon(cells.get(2)));
        assertEquals(R.drawable.ic_doc_other, icon(cells.get(3)));
        // Four documents on three columns: cells 0 to 2 share the first row from left to right,
        // and cell 3 wraps to the second row under cell 0.
        assertEquals(cells.get(0).getTop(), cells.get(2).getTop());
        assertTrue(cells.get(2).getLeft() > cells.get(1).getLeft());
        assertTrue(cells.get(3).getTop() > cells.get(0).getTop());
        assertEquals(cells.get(0).getLeft(), cells.get(3).getLeft());
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The grid and the state view swap between VISIBLE and INVISIBLE, never GONE, so each
        // assertion names the exact state.
        assertEquals(View.INVISIBLE, drive.findViewById(R.id.superStateView).getVisibility());
    }

    @Test
    public void aStudentWithNoDocumentsSeesTheEmptyState() throws Exception {
        // A login whose student has no documents, so the first load leaves the grid hidden and
        // shows the state view.
        DriveMainActivity drive = openDrive("kavya", "kavya123");
        assertEquals(View.VISIBLE, drive.findViewById(R.id.superStateView).getVisibility());
        assertEquals(View.INVISIBLE, drive.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void tappingADocumentDownloadsItAndTheAlertShowsTheMessage() throws Exception {
        DriveMainActivity drive = openDrive("student", "student123");
        RecyclerView grid = drive.findViewById(R.id.recyclerView);
        // The first cell is saved as the document name plus the file's extension, "Term 1
        // Timetable" becoming "Term 1 Timetable.pdf", in the app's "Academia Drive" album folder.
        tap(grid, listRows(grid).get(0));
        assertEquals("Term 1 Timetable.pdf is saved in Academia Drive", alertMessage());
        File saved = new File(ScopedStorageHelper.getAppSpecificAlbumStorageDir(drive, "Academia Drive"),
                "Term 1 Timetable.pdf");
        // Byte equality with the folder's copy shows the whole file was written, not just a file
        // created under that name.
        assertArrayEquals(Files.readAllBytes(new File(UPLOADS, "drive/1/term1_timetable.pdf").toPath()),
                Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aDocumentTheServerLacksGivesItsMessage() throws Exception {
        // Points the third document, Library Rules in cell 2, at a path with no file behind it
        // before the first load. The grid still lists it, but its download fails.
        server.data().getJSONArray("driveDocuments").getJSONObject(2).put("path", "/drive/1/lost_rules.txt");
        DriveMainActivity drive = openDrive("student", "student123");
        RecyclerView grid = drive.findViewById(R.id.recyclerView);
        // The count is taken before the tap so the wait below passes only on a new toast, not on
        // an earlier one.
        int toasts = ShadowToast.shownToastCount();
        tap(grid, listRows(grid).get(2));
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("The document is not on the server", ShadowToast.getTextOfLatestToast());
        // A failed download must leave no file under the name it would have used.
        assertFalse(new File(ScopedStorageHelper.getAppSpecificAlbumStorageDir(drive, "Academia Drive"),
                "Library Rules.txt").exists());
    }

    @Test
    public void refreshReloadsTheDocumentsAndAFailedLoadShowsTheServerError() throws Exception {
        DriveMainActivity drive = openDrive("student", "student123");
        // A fifth document is added after the first load, so only the refresh can bring it in.
        server.data().getJSONArray("driveDocuments").put(new JSONObject().put("id", 5).put("studentId", 1)
                .put("imageName", "Sports Day Schedule").put("fileType", "pdf").put("path", "/drive/1/sports_day.pdf"));
        shadowOf(drive).clickMenuItem(R.id.refresh);
        // Re-reads the grid and its adapter on every check, since a refresh may set a new adapter;
        // 4 existing documents + 1 added = 5.
        idleUntil(() -> {
            RecyclerView grid = drive.findViewById(R.id.recyclerView);
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 5;
        });
        assertEquals("Sports Day Schedule", name(listRows(drive.findViewById(R.id.recyclerView)).get(4)));

        // Clearing the server's sessions before the second refresh makes that load fail. The
        // failure must surface as the translated server error in the alert.
        server.data().put("sessions", new JSONArray());
        shadowOf(drive).clickMenuItem(R.id.refresh);
        assertEquals(new TranslationManager(drive).SERVER_ERROR_MESSAGE_KEY, alertMessage());
    }

    @Test
    public void aDownloadWithNoAnswerShowsTheServerError() throws Exception {
        DriveMainActivity drive = openDrive("student", "student123");
        RecyclerView grid = drive.findViewById(R.id.recyclerView);
        // The cells are read before the server stops. With no server answering, the download must
        // still end in the server error, not in silence.
        List<View> cells = listRows(grid);
        server.stop();
        tap(grid, cells.get(1));
        assertEquals(new TranslationManager(drive).SERVER_ERROR_MESSAGE_KEY, alertMessage());
    }
}
