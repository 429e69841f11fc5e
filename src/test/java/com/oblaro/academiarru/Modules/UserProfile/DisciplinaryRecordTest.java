/*
 * Checks the disciplinary record reached from My profile. It covers the misconduct list and its
 * details, the empty state for a student without records, and the incidents page with its positive
 * and negative lists. openRecord reuses UserProfileTest.openProfile, and each further screen is
 * built by open from the intent the previous one started, after the target class is checked. list
 * waits until rows are laid out or the empty state shows; rowText and openRow then reach rows
 * through their view holders. Each document tap is checked twice: by the alert's message and by
 * the file left in the app's external documents directory.
 */
package com.oblaro.academiarru.Modules.UserProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cipolat.superstateview.SuperStateView;
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.DisciplinaryActionActivity;
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.IncidentNegativeActivity;
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.IncidentPositiveActivity;
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.MisconductDetailsActivity;
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.NegativeIncidentDetailsActivity;
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.PositiveIncidentDetailsActivity;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class DisciplinaryRecordTest extends ServerTest {

    /** Logs in, opens My profile and its disciplinary record row. */
    private DisciplinaryActionActivity openRecord(String user, String password) {
        UserInfoActivity profile = UserProfileTest.openProfile(user, password);
        // The record row belongs to the profile's information tab, which fills in after the server
        // answers, so the wait covers both its creation and its being shown.
        idleUntil(() -> profile.findViewById(R.id.tvDisciplinaryRecord) != null
                && profile.findViewById(R.id.tvDisciplinaryRecord).isShown());
        profile.findViewById(R.id.tvDisciplinaryRecord).performClick();
        // The row's click must have started the record screen; open consumes that intent.
        return open(profile, DisciplinaryActionActivity.class);
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Consumes one started intent per call and fails on a class mismatch before building the
        // screen.
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list of a screen once its server call has answered. */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for laid-out children rather than a set adapter: view holders exist only for rows
        // that were laid out, and rowText needs them.
        idleUntil(() -> list.getChildCount() > 0 || ((View) activity.findViewById(R.id.superStateView)).isShown());
        return list;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position not laid out, so only
        // on-screen positions work; others throw NullPointerException here.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T openRow(Activity from, RecyclerView list, int position, Class<T> screen) {
        // The row's click starts the details screen; open then consumes that intent from the
        // activity that owns the list.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return open(from, screen);
    }

    /** Taps the first document of a details screen and gives the alert's message. */
    private static String downloadFirstDocument(Activity details) {
        // Fails first if the document section is hidden, so a missing section is not mistaken for
        // an empty list.
        assertEquals(View.VISIBLE, details.findViewById(R.id.llDocuments).getVisibility());
        ListView documents = details.findViewById(R.id.lvDocument);
        // Builds the row view for position 0 and passes it with position 0 and id 0, as a tap on
        // the first row would.
        documents.performItemClick(documents.getAdapter().getView(0, null, documents), 0, 0);
        return alertMessage();
    }

    private static void assertSaved(Activity activity, String name) {
        // The file sits under the app's external documents directory, in the folder the alert's
        // message names.
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Discipinary Action/" + name);
        assertTrue(saved.isFile());
    }

    @Test
    public void misconductTabListsTheStudentsActions() {
        DisciplinaryActionActivity record = openRecord("student", "student123");
        assertEquals("DISCIPLINARY RECORD", ((Toolbar) record.findViewById(R.id.includeTB)).getTitle().toString());
        RecyclerView list = list(record);
        // Two misconduct records for this student, in served order.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Fighting", rowText(list, 0, R.id.tvIncidentType));
        // Dates show as dd/MM/yyyy.
        assertEquals("15/07/2025", rowText(list, 0, R.id.tvIncidentDate));
        assertEquals("Detention for two days", rowText(list, 0, R.id.tvActionTaken));
        assertEquals("Late coming", rowText(list, 1, R.id.tvIncidentType));
    }

    @Test
    public void aStudentWithNoneSeesNoDetailsFound() {
        DisciplinaryActionActivity record = openRecord("kavya", "kavya123");
        RecyclerView list = list(record);
        SuperStateView empty = record.findViewById(R.id.superStateView);
        assertTrue(empty.isShown());
        // Child 2 of the SuperStateView holds this text, whereas the timetable screens read their
        // message from child 1.
        assertEquals("No details found", ((TextView) empty.getChildAt(2)).getText().toString());
        // The list is INVISIBLE, not GONE, while the empty state shows.
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void misconductDetailsShowTheRecordAndDownloadItsDocument() {
        DisciplinaryActionActivity record = openRecord("student", "student123");
        RecyclerView list = list(record);
        MisconductDetailsActivity details = openRow(record, list, 0, MisconductDetailsActivity.class);
        assertEquals("INCIDENT DETAILS", ((Toolbar) details.findViewById(R.id.includeTB)).getTitle().toString());
        assertEquals("Fighting", text(details, R.id.tvTypeIncident));
        assertEquals("15/07/2025", text(details, R.id.tvDOI));
        assertEquals("17/07/2025", text(details, R.id.tvDOA));
        assertEquals("Detention for two days", text(details, R.id.tvActionTaken));
        assertEquals("Scuffle in the canteen queue", text(details, R.id.tvIncidentDetail));
        assertEquals("Parents informed", text(details, R.id.tvRemark));
        assertEquals("2", text(details, R.id.tvStudentInvolve));
        // A reporter of type User shows a code and a name joined by '/'.
        assertEquals("User", text(details, R.id.tvReportedBy));
        assertEquals("FAC3001/Sunita Sharma", text(details, R.id.tvReporterName));
        assertEquals("canteen_incident_report.pdf is saved in Discipinary Action", downloadFirstDocument(details));
        assertSaved(details, "canteen_incident_report.pdf");

        // The record screen is still live after the details screen was built, so its list can be
        // tapped again.
        MisconductDetailsActivity others = openRow(record, list, 1, MisconductDetailsActivity.class);
        // A reporter of type Others shows free text instead, and fields left empty show '-'.
        assertEquals("Others", text(others, R.id.tvReportedBy));
        assertEquals("Gate security", text(others, R.id.tvReporterName));
        assertEquals("-", text(others, R.id.tvActionTaken));
        assertEquals("-", text(others, R.id.tvRemark));
        assertEquals("1", text(others, R.id.tvStudentInvolve));
        // With no documents the section is GONE.
        assertEquals(View.GONE, others.findViewById(R.id.llDocuments).getVisibility());
    }

    @Test
    public void incidentsOpenThePositiveAndNegativeListsAndTheirDetails() {
        DisciplinaryActionActivity record = openRecord("student", "student123");
        ((ViewPager) record.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The incident cards show only once the pager has moved to page 1, so the test waits for
        // the positive card.
        idleUntil(() -> record.findViewById(R.id.cardPositive).isShown());
        assertEquals("Positive Incident", text(record, R.id.tvPositive));
        assertEquals("Negative Incident", text(record, R.id.tvNegative));

        // Each card starts its own list screen; both are opened from the record screen.
        record.findViewById(R.id.cardPositive).performClick();
        IncidentPositiveActivity positives = open(record, IncidentPositiveActivity.class);
        RecyclerView list = list(positives);
        assertEquals(1, list.getAdapter().getItemCount());
        // The positive list row shows the incident's category in the tvActionTaken view.
        assertEquals("Citizenship", rowText(list, 0, R.id.tvActionTaken));
        PositiveIncidentDetailsActivity positive = openRow(positives, list, 0, PositiveIncidentDetailsActivity.class);
        assertEquals("Helping a classmate", text(positive, R.id.tvTypeIncident));
        assertEquals("Citizenship", text(positive, R.id.tvCategoryIncident));
        assertEquals("10/09/2025", text(positive, R.id.tvDOI));
        assertEquals("5", text(positive, R.id.tvRating));
        assertEquals("Star of the Week", text(positive, R.id.tvHonour));
        // An empty remark shows '-', while the rating shows as plain digits.
        assertEquals("-", text(positive, R.id.tvRemark));
        assertEquals("User", text(positive, R.id.tvReportedBy));
        // A User reporter here shows only a name, unlike the code-and-name form on misconduct
        // details.
        assertEquals("Sunita Sharma", text(positive, R.id.tvReporterName));
        assertEquals("star_of_the_week.pdf is saved in Discipinary Action", downloadFirstDocument(positive));
        assertSaved(positive, "star_of_the_week.pdf");

        // The record screen still owns the cards, so the negative list is opened from it, not from
        // the positive screens.
        record.findViewById(R.id.cardNegative).performClick();
        IncidentNegativeActivity negatives = open(record, IncidentNegativeActivity.class);
        list = list(negatives);
        assertEquals(1, list.getAdapter().getItemCount());
        NegativeIncidentDetailsActivity negative = openRow(negatives, list, 0, NegativeIncidentDetailsActivity.class);
        assertEquals("Mobile phone in class", text(negative, R.id.tvTypeIncident));
        assertEquals("Phone kept with the class teacher", text(negative, R.id.tvActionTaken));
        assertEquals("06/10/2025", text(negative, R.id.tvDOI));
        // Negative details use their own date-of-action view, tvDateofAction.
        assertEquals("07/10/2025", text(negative, R.id.tvDateofAction));
        assertEquals("2", text(negative, R.id.tvRating));
        assertEquals("2", text(negative, R.id.tvStudentInvolve));
        assertEquals("Others", text(negative, R.id.tvReportedBy));
        assertEquals("Hostel warden", text(negative, R.id.tvReporterName));
        // All three detail screens save into the same folder, as the messages and assertSaved
        // show.
        assertEquals("phone_confiscation_note.pdf is saved in Discipinary Action", downloadFirstDocument(negative));
        assertSaved(negative, "phone_confiscation_note.pdf");
    }
}
