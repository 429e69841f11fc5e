/*
 * Tests the Groups area: the dashboard tile opens a chooser, which leads to My Community, a
 * two-tab pager of current and past memberships with details, add and edit forms, and to My
 * Committees with its detail dialogs. Each step builds the next activity from the intent the
 * previous one started (open), reads RecyclerView rows after laying them out (row), and checks
 * saved results directly in server.data(). The communities controller is set only by
 * openCommunities, and tests that recreate or pause and resume the list need it. The static
 * AcademiaApp.DATA_UPDATE carries the outcome of an edit back to the details and list screens when
 * they resume.
 */
package com.oblaro.academiarru.Modules.ServiceAndCommunities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.oblaro.academiarru.Helpers.AcademiaApp;
import com.oblaro.academiarru.Helpers.ViewPagerAdapter;
import com.oblaro.academiarru.Manager.TranslationManager;
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity;
import com.oblaro.academiarru.Modules.Dashboard.GroupsMainActivity;
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommittees.MyCommitteeDetailActivity;
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommittees.MyCommitteesActivity;
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.AddCommunityActivity;
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.CommunityDetailsActivity;
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.EditCommunityActivity;
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.Models.CommunityName_Dto;
import com.oblaro.academiarru.Modules.ServiceAndCommunities.Groups.MyCommunities.MyCommunitiesActivity;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupsTest extends ServerTest {
    /**
     * Null until openCommunities runs; kept so tests can recreate the list or pause and resume it
     * to trigger a reload.
     */
    private ActivityController<MyCommunitiesActivity> communities;

    /** Logs in as the student with only the groups tile granted and opens the chooser from it. */
    private GroupsMainActivity openChooser() throws Exception {
        // With the second portal granted only this one privilege, the dashboard shows a single
        // module, which is why row 0 is clicked below.
        server.data().getJSONArray("portals").getJSONObject(1).put("featurePrivileges", new JSONArray().put(10249));
        // logIn returns the intent that starts the dashboard for that user.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                logIn("student", "student123")).setup().visible().get();
        RecyclerView modules = dashboard.findViewById(R.id.rvModules);
        // The module list fills asynchronously; row() needs an adapter before it can lay out rows.
        idleUntil(() -> modules.getAdapter() != null);
        row(modules, 0).performClick();
        return open(dashboard, GroupsMainActivity.class);
    }

    private MyCommunitiesActivity openCommunities() throws Exception {
        GroupsMainActivity chooser = openChooser();
        chooser.findViewById(R.id.llMyCommunities).performClick();
        Intent intent = nextStarted(chooser);
        assertEquals(MyCommunitiesActivity.class.getName(), intent.getComponent().getClassName());
        communities = Robolectric.buildActivity(MyCommunitiesActivity.class, intent).setup().visible();
        return communities.get();
    }

    /** Builds the screen the activity started, checking that it is of the class given. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /** The list of a tab (0 current, 1 past) once it has loaded. */
    private static RecyclerView tab(MyCommunitiesActivity activity, int position) {
        // Each tab is a fragment from the pager's adapter; its view and then its list adapter
        // appear asynchronously, so both are waited for in turn.
        ViewPagerAdapter pages = (ViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter();
        idleUntil(() -> pages.getItem(position).getView() != null);
        RecyclerView list = pages.getItem(position).getView().findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates no view holders until measured and laid out; 1080 by 8000 pixels
        // fits every row, so findViewHolderForAdapterPosition finds any position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows as "name | dates". */
    private static List<String> communityRows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The current tab shows only the joining date, while the past tab shows "joining -
            // exit", as in "01/07/2024 - 31/03/2025".
            rows.add(text(row(list, i), R.id.tvCommunityName) + " | " + text(row(list, i), R.id.tvDates));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.includeTB)).getTitle().toString();
    }

    /**
     * Callers give a 1-based month while DatePickerDialog takes a 0-based one, hence month - 1:
     * (2026, 1, 10) sets January and the field shows "10/01/2026".
     */
    static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date listener update the field before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no row has that id, so callers that chain calls on the result need the row
     * to exist.
     */
    private JSONObject member(long id) throws Exception {
        JSONArray rows = server.data().getJSONArray("communityMembers");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getLong("id") == id) return rows.getJSONObject(i);
        }
        return null;
    }

    /** Opens the details of a tab's row and the edit form from its edit icon. */
    private EditCommunityActivity openEdit(MyCommunitiesActivity list, int row) {
        // Only the current tab is used, since the edit icon is visible only for a current
        // community.
        row(tab(list, 0), row).performClick();
        CommunityDetailsActivity details = open(list, CommunityDetailsActivity.class);
        details.findViewById(R.id.ivEdit).performClick();
        return open(details, EditCommunityActivity.class);
    }

    @Test
    public void theGroupsTileOpensTheChooserAndMyCommunitiesListsTheCurrentAndPastTabs() throws Exception {
        GroupsMainActivity chooser = openChooser();
        assertEquals("GROUPS", title(chooser));
        assertEquals("My Community", text(chooser.findViewById(android.R.id.content), R.id.tvMyCommunities));
        assertEquals("My Committees", text(chooser.findViewById(android.R.id.content), R.id.tvMyCommittees));

        MyCommunitiesActivity activity = openCommunities();
        assertEquals("MY COMMUNITY", title(activity));
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("Current", tabs.getTabAt(0).getText().toString());
        assertEquals("Past", tabs.getTabAt(1).getText().toString());
        // Each tab's rows are read as "name | dates" once its list has loaded.
        assertEquals(Arrays.asList("Robotics Club | 01/07/2025", "Eco Club | 15/06/2025"), communityRows(tab(activity, 0)));
        assertEquals(Arrays.asList("Music Society | 01/07/2024 - 31/03/2025"), communityRows(tab(activity, 1)));

        // Recreated (a rotation), refresh reloads the list that the pager shows.
        communities.recreate();
        MyCommunitiesActivity recreated = communities.get();
        RecyclerView current = tab(recreated, 0);
        // Member 1 is the Eco Club row; its joining date is changed in the data only after
        // recreation, so the new date appears only if the recreated activity's refresh reloads the
        // list the pager shows.
        member(1).put("joiningDate", "2025-06-20");
        shadowOf(recreated).clickMenuItem(R.id.refresh);
        idleUntil(() -> communityRows(current).contains("Eco Club | 20/06/2025"));
    }

    @Test
    public void aCommunitysDetailsShowItsDatesAndRemarkWithTheEditIconOnlyForACurrentOne() throws Exception {
        MyCommunitiesActivity list = openCommunities();
        row(tab(list, 0), 1).performClick();
        // Peeking leaves the intent queued, so open() can still take it below.
        Intent intent = shadowOf(list).peekNextStartedActivity();
        // The list passes isOptout true for a current community, along with the community_list
        // extra, which the details screen later hands on to the edit form.
        assertTrue(intent.getBooleanExtra("isOptout", false));
        assertEquals(Arrays.asList(2, 1), intent.getSerializableExtra("community_list"));
        CommunityDetailsActivity current = open(list, CommunityDetailsActivity.class);
        View content = current.findViewById(android.R.id.content);
        assertEquals("ECO CLUB", title(current));
        assertEquals("Eco Club", text(content, R.id.tvCommunityName));
        assertEquals("15/06/2025", text(content, R.id.tvDOJ));
        // A current community has no exit date, shown as "-".
        assertEquals("-", text(content, R.id.tvDOE));
        assertEquals("Leads the campus tree plantation drive", text(content, R.id.tvRemark));
        assertEquals("Date of Joining", text(content, R.id.tvDOJ1));
        assertEquals(View.VISIBLE, current.findViewById(R.id.ivEdit).getVisibility());

        row(tab(list, 1), 0).performClick();
        CommunityDetailsActivity past = open(list, CommunityDetailsActivity.class);
        assertEquals("31/03/2025", text(past.findViewById(android.R.id.content), R.id.tvDOE));
        // For a past community the edit icon is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, past.findViewById(R.id.ivEdit).getVisibility());
    }

    @Test
    public void addingACommunityRefusesOneTheStudentHasChecksTheFormAndStoresIt() throws Exception {
        MyCommunitiesActivity list = openCommunities();
        // Called only to wait until the current tab has loaded before the add button is pressed.
        tab(list, 0);
        list.findViewById(R.id.fabAdd).performClick();
        AddCommunityActivity add = open(list, AddCommunityActivity.class);
        Spinner names = add.findViewById(R.id.spnCommunityName);
        // Six entries: the "Select" placeholder plus five communities.
        idleUntil(() -> names.getCount() == 6);
        assertEquals("Select", ((CommunityName_Dto) names.getSelectedItem()).getValue());

        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select Community Name", ShadowToast.getTextOfLatestToast());
        names.setSelection(1);  // Eco Club: the student is in it
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a community the student already has is undone asynchronously, putting the
        // selection back to the placeholder at position 0.
        idleUntil(() -> names.getSelectedItemPosition() == 0);
        names.setSelection(5);  // Chess Club
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, names.getSelectedItemPosition());
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select Date of Joining", ShadowToast.getTextOfLatestToast());

        pickDate(add.findViewById(R.id.tvDOJ), 2026, 1, 10);
        assertEquals("10/01/2026", ((TextView) add.findViewById(R.id.tvDOJ)).getText().toString());
        ((EditText) add.findViewById(R.id.etRemark)).setText("Plays on Fridays");
        add.findViewById(R.id.btnSubmit).performClick();
        idleUntil(add::isFinishing);
        assertEquals("Community added successfully!", ShadowToast.getTextOfLatestToast());
        // The new row is stored as member 5 for Chess Club (spinner position 5) and the student's
        // person 1001; the date is stored as yyyy-MM-dd though shown as dd/MM/yyyy.
        JSONObject stored = member(5);
        assertEquals(5, stored.getLong("communityId"));
        assertEquals(1001, stored.getLong("personId"));
        assertEquals("2026-01-10", stored.getString("joiningDate"));
        assertEquals("Plays on Fridays", stored.getString("remark"));

        // Pausing and resuming the list reloads it; Chess Club then heads the current tab.
        communities.pause().resume();
        RecyclerView current = tab(list, 0);
        idleUntil(() -> current.getAdapter().getItemCount() == 3);
        assertEquals("Chess Club | 10/01/2026", communityRows(current).get(0));
    }

    @Test
    public void optingOutWithAnExitDateStoresItClosesTheDetailsAndMovesItToThePastTab() throws Exception {
        MyCommunitiesActivity list = openCommunities();
        row(tab(list, 0), 1).performClick();
        // The details controller is kept so the screen can be paused and resumed after the edit
        // finishes.
        ActivityController<CommunityDetailsActivity> details =
                Robolectric.buildActivity(CommunityDetailsActivity.class, nextStarted(list)).setup().visible();
        details.get().findViewById(R.id.ivEdit).performClick();
        Intent intent = shadowOf(details.get()).peekNextStartedActivity();
        assertEquals(Arrays.asList(2, 1), intent.getSerializableExtra("community_list"));
        EditCommunityActivity edit = open(details.get(), EditCommunityActivity.class);
        assertEquals("Eco Club", ((TextView) edit.findViewById(R.id.tvCommunityName)).getText().toString());
        ((CheckBox) edit.findViewById(R.id.cbOptOut)).setChecked(true);
        edit.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select Date of Exit", ShadowToast.getTextOfLatestToast());

        pickDate(edit.findViewById(R.id.tvDOE), 2026, 3, 31);
        edit.findViewById(R.id.btnSubmit).performClick();
        idleUntil(edit::isFinishing);
        assertEquals("Community updated successfully!", ShadowToast.getTextOfLatestToast());
        // After an opt-out save the flag is 1; resuming the details screen finishes it, and
        // resuming the list switches the pager to the past tab and sets the flag back to -1.
        assertEquals(1, AcademiaApp.DATA_UPDATE);
        JSONObject stored = member(1);
        // Opting out clears isOpted, stores the exit date and raises version from 0 to 1.
        assertFalse(stored.getBoolean("isOpted"));
        assertEquals("2026-03-31", stored.getString("exitDate"));
        assertEquals(1, stored.getInt("version"));

        details.pause().resume();
        assertTrue(details.get().isFinishing());
        communities.pause().resume();
        assertEquals(1, ((ViewPager) list.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(-1, AcademiaApp.DATA_UPDATE);
        RecyclerView past = tab(list, 1);
        idleUntil(() -> past.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Eco Club | 15/06/2025 - 31/03/2026", "Music Society | 01/07/2024 - 31/03/2025"),
                communityRows(past));
        assertEquals(Arrays.asList("Robotics Club | 01/07/2025"), communityRows(tab(list, 0)));
    }

    @Test
    public void aChangedMeanwhileCommunityIsRefusedAndAKeptOneStaysCurrent() throws Exception {
        EditCommunityActivity edit = openEdit(openCommunities(), 1);
        // Raising the stored version makes the server refuse the save; the form shows the
        // translated server error, stays open and leaves the flag at -1.
        member(1).put("version", 3);
        ((EditText) edit.findViewById(R.id.etRemark)).setText("Runs the compost pit");
        edit.findViewById(R.id.btnSubmit).performClick();
        assertEquals(new TranslationManager(edit).SERVER_ERROR_MESSAGE_KEY, alertMessage());
        assertFalse(edit.isFinishing());
        assertEquals(-1, AcademiaApp.DATA_UPDATE);

        // With version 0 again the same form saves; the flag becomes 0 for an ordinary edit, and
        // the community stays opted in with the new remark.
        member(1).put("version", 0);
        edit.findViewById(R.id.btnSubmit).performClick();
        idleUntil(edit::isFinishing);
        assertEquals(0, AcademiaApp.DATA_UPDATE);
        assertTrue(member(1).getBoolean("isOpted"));
        assertEquals("Runs the compost pit", member(1).getString("remark"));
    }

    private MyCommitteeDetailActivity openCommittee(int position) throws Exception {
        GroupsMainActivity chooser = openChooser();
        chooser.findViewById(R.id.llMyCommittees).performClick();
        MyCommitteesActivity committees = open(chooser, MyCommitteesActivity.class);
        RecyclerView list = committees.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals("MY COMMITTEES", title(committees));
        // Two committees are listed; row 1 is Cultural Committee, so position 0 is Student
        // Council.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Cultural Committee", text(row(list, 1), R.id.tvCommitteeName));
        row(list, position).performClick();
        return open(committees, MyCommitteeDetailActivity.class);
    }

    private static String dialogText(int id) {
        // Reads from whichever dialog was shown last, so an open dialog must be the one meant.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void aCommitteeShowsItsCampusesParticipantsAndBothDialogs() throws Exception {
        MyCommitteeDetailActivity detail = openCommittee(0);
        assertEquals("Student Council", text(detail.findViewById(android.R.id.content), R.id.tvCommitteeName));
        ListView locations = detail.findViewById(R.id.lvAcademyLocation);
        // The location list's items are the campus names themselves.
        assertEquals("Riverside Academy North Campus", locations.getAdapter().getItem(0));
        ListView participants = detail.findViewById(R.id.lvParticipants);
        // Participants load asynchronously after the screen opens.
        idleUntil(() -> participants.getAdapter() != null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cardParticipants).getVisibility());
        assertEquals(2, participants.getAdapter().getCount());
        View second = participants.getAdapter().getView(1, null, participants);
        assertEquals("Aarav Mehta", text(second, R.id.tvParticipant));
        assertEquals("Class Representative", text(second, R.id.tvDesignation));

        // Clicking a participant row opens a dialog with that participant's details; a missing
        // till date shows "-".
        participants.performItemClick(second, 1, 1);
        assertEquals("Aarav Mehta", dialogText(R.id.titleTextView));
        assertEquals("Student", dialogText(R.id.tvUserType));
        assertEquals("Brings grade 8's suggestions", dialogText(R.id.tvResponsibilities));
        assertEquals("10/06/2025", dialogText(R.id.tvFromDate));
        assertEquals("-", dialogText(R.id.tvTillDate));
        // Closing the participant dialog first means the next getLatestDialog returns the
        // committee dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ivClose).performClick();

        detail.findViewById(R.id.rlCommitteeDetails).performClick();
        Dialog committee = ShadowDialog.getLatestDialog();
        assertTrue(committee.isShowing());
        assertEquals("COMMITTEE DETAILS", dialogText(R.id.titleTextView));
        assertEquals("SC-2025", dialogText(R.id.tvCommitteeCode));
        assertEquals("Sunita Sharma", dialogText(R.id.tvCommitteeCoordinator));
        assertEquals("01/06/2025", dialogText(R.id.tvStartDate));
        assertEquals("31/05/2026", dialogText(R.id.tvToDate));
        assertEquals("Represents the students to the academy's management.", dialogText(R.id.tvDescription));
    }

    @Test
    public void aGuestParticipantWithoutAPersonShowsNoNameNotThePreviousRowsName() throws Exception {
        // A participant is appended whose person id matches no person, so its row is built without
        // a name.
        server.data().getJSONArray("committees").getJSONObject(0).getJSONArray("participants").put(new JSONObject()
                .put("personId", 9999).put("designation", "Guest Speaker").put("fromDate", "2025-06-01").put("toDate", ""));
        MyCommitteeDetailActivity detail = openCommittee(0);
        ListView participants = detail.findViewById(R.id.lvParticipants);
        idleUntil(() -> participants.getAdapter() != null);
        // The new participant is row 2, after the two fixed ones; its name must be empty while its
        // designation still shows.
        View guest = participants.getAdapter().getView(2, null, participants);
        assertEquals("Guest Speaker", text(guest, R.id.tvDesignation));
        assertEquals("", text(guest, R.id.tvParticipant));
    }

    @Test
    public void aCommitteeWithoutParticipantsHidesTheCardAndItsMissingDetailsShowDashes() throws Exception {
        // Removing one participant of the second committee leaves a single "Member" row; that
        // committee lists two campuses.
        server.data().getJSONArray("committees").getJSONObject(1).getJSONArray("participants").remove(1);
        MyCommitteeDetailActivity detail = openCommittee(1);
        assertEquals(2, ((ListView) detail.findViewById(R.id.lvAcademyLocation)).getAdapter().getCount());
        ListView participants = detail.findViewById(R.id.lvParticipants);
        idleUntil(() -> participants.getAdapter() != null);
        assertEquals("Member", text(participants.getAdapter().getView(0, null, participants), R.id.tvDesignation));

        // Emptying the participants and refreshing hides the participants card.
        server.data().getJSONArray("committees").getJSONObject(1).put("participants", new JSONArray());
        shadowOf(detail).clickMenuItem(R.id.refresh);
        idleUntil(() -> detail.findViewById(R.id.cardParticipants).getVisibility() == View.GONE);

        detail.findViewById(R.id.rlCommitteeDetails).performClick();
        // The second committee has no end date or description, and both show "-".
        assertEquals("-", dialogText(R.id.tvToDate));
        assertEquals("-", dialogText(R.id.tvDescription));
    }
}
