/*
 * Exercises My profile against the fixture server: the header and tabs it shows, how privileges
 * hide them, and changing or removing the photo through gallery or camera behind the camera
 * permission. It also covers refresh for a student and for a parent, the personal details form,
 * and the fee payer screens. openProfile, which DisciplinaryRecordTest also uses, reaches the
 * profile through the dashboard drawer once stored privileges have arrived. Tests edit the live
 * rows found by person, details and row, so the app's next request is served the change. Many
 * outcomes arrive as toasts, so ShadowToast is reset before each wait that ends on any toast,
 * keeping an older toast from ending it.
 */
package com.oblaro.academiarru.Modules.UserProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cipolat.superstateview.SuperStateView;
import com.oblaro.academiarru.Manager.SharedPrefrenceManager;
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity;
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.FeePayers.FeePayerDetailActivity;
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails.MyPersonalDetailsActivity;
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails.Models.Profile_Dto;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;
import com.oblaro.academiarru.Widgets.CustomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

public class UserProfileTest extends ServerTest {
    /** An 8 x 8 picture, as a gallery or the camera would give it. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOQi1qBFTEMLQkA/91IATDxKf8AAAAASUVORK5CYII=");

    /** Logs in, waits for the privileges and opens My profile from the drawer. */
    static UserInfoActivity openProfile(String user, String password) {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, logIn(user, password))
                .setup().visible().get();
        // The profile's tabs follow the privileges the dashboard stores once they come.
        idleUntil(() -> !new SharedPrefrenceManager(dashboard).getModulePermissionList("module_permission").isEmpty());
        // Calls the dashboard's drawer handler directly with the My profile item, with no drawer
        // opened; it must run after the wait above.
        dashboard.onNavigationItemSelected(((CustomNavigationView) dashboard.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.myProfile));
        // Builds the profile from the intent the drawer item started, without the class check open
        // makes.
        return Robolectric.buildActivity(UserInfoActivity.class, nextStarted(dashboard)).setup().visible().get();
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = nextStarted(from);
        // Consumes one started intent per call and fails on a class mismatch before building the
        // screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JSONObject person(long id) throws Exception {
        // Returns the live JSONObject inside server.data(), so a put on it changes what the server
        // serves next.
        return row(server.data().getJSONArray("persons"), "id", id);
    }

    private JSONObject details(long personId) throws Exception {
        return row(server.data().getJSONArray("personalDetails"), "personId", personId);
    }

    private static JSONObject row(JSONArray rows, String key, long id) {
        // Linear scan by a numeric key; optLong gives 0 for a missing or non-numeric value, so
        // such rows match only id 0.
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optLong(key) == id) return rows.optJSONObject(i);
        }
        // Null when nothing matches, so a caller's put then throws NullPointerException.
        return null;
    }

    /** Opens the photo sheet (the permission granted) and taps one of its options. */
    private static void photoOption(UserInfoActivity profile, int option) {
        // With CAMERA granted the tap shows the sheet at once; without it the tap requests the
        // permission instead, and the latest dialog would not be the sheet.
        profile.getBinding().ivTakePicture.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Profile Photo", ((TextView) sheet.findViewById(R.id.tvDialogTitle)).getText().toString());
        sheet.findViewById(option).performClick();
    }

    /** Picks the picture from the gallery and waits for the upload's toast. */
    private static void pickFromGallery(UserInfoActivity profile) throws Exception {
        photoOption(profile, R.id.tvGallery);
        // The gallery is opened for a result; its intent is taken here and answered below.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Written to the cache so a file URI can point to real picture bytes.
        File picture = new File(profile.getCacheDir(), "me.png");
        Files.write(picture.toPath(), PNG);
        // Cleared so the wait below ends only on this upload's toast.
        ShadowToast.reset();
        // Answering with RESULT_OK and the picture's file URI starts the upload.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static String clean(String base64) {
        // Strips whitespace, such as line breaks in a wrapped encoding, so the stored string
        // compares equal to the server's.
        return base64.replaceAll("\\s", "");
    }

    private static void grant(String permission) {
        // Granted on the application's shadow, so later permission checks by any activity see it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    @Test
    public void myProfileShowsTheStudentAndTheInformationTab() {
        UserInfoActivity profile = openProfile("student", "student123");
        assertEquals("MY PROFILE", ((Toolbar) profile.findViewById(R.id.includeTB)).getTitle().toString());
        assertEquals("Aarav Rohan Mehta", text(profile, R.id.tvStudentName));
        assertEquals("Student ID : STU1001", text(profile, R.id.tvStudentId));
        assertEquals("aarav.mehta@example.com", text(profile, R.id.tvEmailId));
        // With the default privileges exactly one tab shows.
        assertEquals(1, profile.getBinding().tabLayout.getTabCount());
        assertEquals("Profile Information", profile.getBinding().tabLayout.getTabAt(0).getText().toString());
        // The empty state is GONE, not INVISIBLE, when a tab exists.
        assertEquals(View.GONE, profile.getBinding().superStateView.getVisibility());
        assertEquals(View.VISIBLE, profile.getBinding().ivTakePicture.getVisibility());
    }

    @Test
    public void withoutThePrivilegesTheEmptyStateShowsAndThePhotoCannotChange() throws Exception {
        JSONArray codes = server.data().getJSONArray("portals").getJSONObject(1).getJSONArray("featurePrivileges");
        JSONArray without = new JSONArray();
        // Copies every code except the two, keeping the others in order.
        for (int i = 0; i < codes.length(); i++) {
            if (codes.getInt(i) != 9384 && codes.getInt(i) != 10122) without.put(codes.getInt(i));
        }
        server.data().getJSONArray("portals").getJSONObject(1).put("featurePrivileges", without);
        // A blank email must hide the email line rather than show it empty.
        person(1002).put("emailId", "");

        UserInfoActivity profile = openProfile("kavya", "kavya123");
        assertEquals("Kavya Mehta", text(profile, R.id.tvStudentName));
        assertEquals(View.GONE, profile.getBinding().tvEmailId.getVisibility());
        // Without those two codes no tab is added, the error state shows with error_msg, and the
        // photo button is INVISIBLE.
        assertEquals(0, profile.getBinding().tabLayout.getTabCount());
        SuperStateView empty = profile.getBinding().superStateView;
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(profile.getString(R.string.error_msg), ((TextView) empty.getChildAt(1)).getText().toString());
        assertEquals(View.INVISIBLE, profile.getBinding().ivTakePicture.getVisibility());
    }

    @Test
    public void galleryUploadsThePhotoAndRemoveClearsIt() throws Exception {
        grant(Manifest.permission.CAMERA);
        UserInfoActivity profile = openProfile("student", "student123");
        // Kept by reference: the wait below ends once the image view holds a different drawable,
        // meaning the uploaded picture was set.
        Drawable placeholder = profile.getBinding().ivProfile.getDrawable();
        pickFromGallery(profile);
        assertEquals(profile.getString(R.string.profile_photo_uploaded_successfully), ShadowToast.getTextOfLatestToast());
        SharedPrefrenceManager prefs = new SharedPrefrenceManager(profile);
        JSONObject aarav = person(1001);
        // The server keeps the picked file's name after an underscore, so the URL ends with
        // _me.png.
        assertTrue(aarav.getString("photoURL").endsWith("_me.png"));
        // Preferences hold the same URL as the server, and the same encoded picture once
        // whitespace is stripped.
        assertEquals(aarav.getString("photoURL"), prefs.getUserImageURLFromKey());
        assertEquals(aarav.getString("photo"), clean(prefs.getUserImageLongFromKey()));
        idleUntil(() -> profile.getBinding().ivProfile.getDrawable() != placeholder);

        // Remove clears the server's URL and both stored preference values.
        photoOption(profile, R.id.tvRemove);
        idleUntil(() -> "Profile photo removed successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", aarav.getString("photoURL"));
        assertEquals("", prefs.getUserImageURLFromKey());
        assertEquals("", prefs.getUserImageLongFromKey());

        // A second remove, with nothing stored, gives a different message.
        photoOption(profile, R.id.tvRemove);
        idleUntil(() -> "There is no profile photo to remove!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aParentsUploadBecomesTheChildsPicture() throws Exception {
        grant(Manifest.permission.CAMERA);
        // A parent's profile shows the current child, so the upload must land on the child's
        // person row.
        UserInfoActivity profile = openProfile("parent", "parent123");
        assertEquals("Aarav Rohan Mehta", text(profile, R.id.tvStudentName));
        pickFromGallery(profile);
        assertEquals(profile.getString(R.string.profile_photo_uploaded_successfully), ShadowToast.getTextOfLatestToast());
        JSONObject aarav = person(1001);
        // The path carries the child's person id, and the parent's own row keeps an empty URL.
        assertTrue(aarav.getString("photoURL").startsWith("/persons/1001/"));
        assertEquals("", person(2001).getString("photoURL"));
        // the picture the server linked to the child ("studentProfilePicture") is what the app keeps
        assertEquals(aarav.getString("photo"), new SharedPrefrenceManager(profile).getUserImageLongFromKey());
    }

    @Test
    public void cameraPictureIsUploadedAndACancelledOneIsNot() throws Exception {
        grant(Manifest.permission.CAMERA);
        UserInfoActivity profile = openProfile("student", "student123");
        photoOption(profile, R.id.tvCamera);
        // The camera intent is taken unanswered, so its output URI can be checked first.
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI, and its string is already in preferences under
        // image_uri_camera before the camera returns.
        assertEquals("content", output.getScheme());
        assertEquals(output.toString(), new SharedPrefrenceManager(profile).getStringValue("image_uri_camera"));
        // A cancelled result shows cant_take_image and uploads nothing, so the server URL stays
        // empty.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals(profile.getString(R.string.cant_take_image), ShadowToast.getTextOfLatestToast());
        assertEquals("", person(1001).getString("photoURL"));

        photoOption(profile, R.id.tvCamera);
        capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        // getCameraFile gives the file behind the output URI; the test fills it as a camera would.
        Files.write(profile.getCameraFile().toPath(), PNG);
        ShadowToast.reset();
        // RESULT_OK with no data Intent still uploads, since the picture is read from the output
        // file.
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(profile.getString(R.string.profile_photo_uploaded_successfully), ShadowToast.getTextOfLatestToast());
        // The server name ends with the camera file's own name after an underscore.
        assertTrue(person(1001).getString("photoURL").endsWith("_" + profile.getCameraFile().getName()));

        // A camera that answers an Intent without a data URI wrote to the output file all the same.
        photoOption(profile, R.id.tvCamera);
        capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        Files.write(profile.getCameraFile().toPath(), PNG);
        ShadowToast.reset();
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(profile.getString(R.string.profile_photo_uploaded_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(person(1001).getString("photoURL").endsWith("_" + profile.getCameraFile().getName()));
    }

    @Test
    public void aRefusedPermissionAsksAgainAndAGrantOpensTheSheet() {
        UserInfoActivity profile = openProfile("student", "student123");
        // Without the permission the tap requests CAMERA instead of showing the sheet.
        profile.getBinding().ivTakePicture.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        // Answers as denied: -1 is PackageManager.PERMISSION_DENIED, sent with request code 100.
        profile.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals(profile.getString(R.string.allow_all_permissions), alertMessage());

        // Granted before the alert's positive button is tapped, so the sheet opens after it.
        grant(Manifest.permission.CAMERA);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Closed so the next check can only pass on a newly shown sheet.
        ShadowDialog.getLatestDialog().dismiss();
        // 0 is PackageManager.PERMISSION_GRANTED: a granted result opens the sheet directly.
        profile.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery) != null);
    }

    @Test
    public void refreshLogsTheStudentInAgainAndShowsTheNewDetails() throws Exception {
        UserInfoActivity profile = openProfile("student", "student123");
        // Edited after the profile is up, so only the refresh can bring these values in.
        person(1001).put("firstName", "Aaru").put("emailId", "aaru@example.com");
        shadowOf(profile).clickMenuItem(R.id.refresh);
        // Waits on the name, since the refresh answers later; the email is read only after that.
        idleUntil(() -> text(profile, R.id.tvStudentName).startsWith("Aaru"));
        assertEquals("aaru@example.com", text(profile, R.id.tvEmailId));
    }

    @Test
    public void refreshReloadsAParentsCurrentChildThroughTheSwitchCall() throws Exception {
        UserInfoActivity profile = openProfile("parent", "parent123");
        // For a parent, refresh reloads the selected child; blanking the middle name drops it from
        // the shown name.
        person(1001).put("middleName", "");
        shadowOf(profile).clickMenuItem(R.id.refresh);
        idleUntil(() -> text(profile, R.id.tvStudentName).equals("Aarav Mehta"));
        assertEquals("Student ID : STU1001", text(profile, R.id.tvStudentId));
    }

    /** The profile information tab, once its fee payers have come. */
    private static ViewGroup informationTab(UserInfoActivity profile) {
        ViewGroup payers = profile.findViewById(R.id.llFeePayers);
        // Payer rows are added to this layout when they arrive; the no-payers text is the other
        // outcome, so the wait ends on either.
        idleUntil(() -> payers.getChildCount() > 0 || ((View) profile.findViewById(R.id.tvNoFeePayers)).isShown());
        return payers;
    }

    @Test
    public void personalDetailsShowTheProfileAndSubmitTheChangesWithTheDocument() throws Exception {
        UserInfoActivity profile = openProfile("student", "student123");
        // Waits for the information tab so its personal details row exists to be tapped.
        informationTab(profile);
        profile.findViewById(R.id.tvPersonalDetails).performClick();
        MyPersonalDetailsActivity form = open(profile, MyPersonalDetailsActivity.class);
        TextView education = form.findViewById(R.id.tvCurrentEducation);
        // Education text and the contact-language spinner fill in separately, so the wait needs
        // both.
        idleUntil(() -> education.getText().length() > 0
                && ((Spinner) form.findViewById(R.id.spnContactLanguage)).getAdapter() != null);
        assertEquals("EDIT PERSONAL DETAILS", text(form, R.id.tvTitle));
        assertEquals("Aarav Mehta", text(form, R.id.tvFirstName));
        assertEquals("Pune", text(form, R.id.etPOB));
        assertEquals("Poona", text(form, R.id.etPOBOL));
        assertEquals("4521 8890 1234", text(form, R.id.etAadhaarNumber));
        // Spinner values are read through the selected Profile_Dto item's name.
        assertEquals("Mr.", selected(form, R.id.spnSalutation));
        assertEquals("English", selected(form, R.id.spnCorrespondenceLanguage));
        assertEquals("Marathi", selected(form, R.id.spnContactLanguage));
        assertEquals("Physical", text(form, R.id.tvDisabilities));
        assertEquals("Remedial classes,Speech therapy", text(form, R.id.tvCurrentEducation));
        // With no support document stored, the document line is GONE.
        assertEquals(View.GONE, form.findViewById(R.id.tvSupportDocument).getVisibility());

        // Lays the form out first, so the spinners report the selections made below.
        layOut(form);
        ((TextView) form.findViewById(R.id.etPOB)).setText("Nashik");
        // Position 0 is the Select row; the saved row below shows position 4 sent as salutation id
        // 4 and position 2 as contact language id 2.
        select(form, R.id.spnSalutation, 4);
        select(form, R.id.spnContactLanguage, 2);
        form.findViewById(R.id.tvDisabilities).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Select Disabilities", shadowOf(dialog).getTitle().toString());
        ListView options = dialog.findViewById(R.id.lvDisabilities);
        ((CheckBox) options.getAdapter().getView(0, null, options).findViewById(R.id.cbItem)).performClick();
        // Ticking the first option and confirming adds it to the already chosen one, joined by a
        // comma.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertEquals("Hearing,Physical", text(form, R.id.tvDisabilities));

        // Granted before any document pick.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A picked path with no file behind it is an error, not an empty document.
        File missing = pickMissing(form, "missing.txt");
        // A pick whose path has no file shows something_went_wrong and leaves nothing at that
        // path.
        assertEquals(form.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(missing.exists());
        form.findViewById(R.id.btnBrowse).performClick();
        Intent browse = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, browse.getAction());
        // A real text file is then picked through the browse intent's result.
        File notes = new File(form.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "Allergic to peanuts".getBytes());
        shadowOf(form).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // The picked file is kept as a zip with the same base name.
        assertEquals("notes.zip", text(form, R.id.tvAttachment));
        assertEquals(View.VISIBLE, form.findViewById(R.id.llAttachment).getVisibility());

        form.findViewById(R.id.btnSubmit).performClick();
        // The form finishes only once the submit has been answered.
        idleUntil(form::isFinishing);
        assertEquals(form.getString(R.string.student_personal_information_submitted_successfully),
                ShadowToast.getTextOfLatestToast());
        JSONObject saved = details(1001);
        // The server row now holds the edits, while the correspondence language and education ids
        // keep their loaded values.
        assertEquals("Nashik", saved.getString("birthPlace"));
        assertEquals(4, saved.getInt("salutationId"));
        assertEquals(2, saved.getInt("contactLanguageId"));
        assertEquals(1, saved.getInt("correspondenceLanguageId"));
        // The newly ticked option and the existing one are sent as ids 1 and 3.
        assertEquals("[1,3]", saved.getJSONArray("disabilityIds").toString());
        assertEquals("[1,2]", saved.getJSONArray("educationInterventionIds").toString());
        assertEquals("notes.zip", saved.getString("supportDocument"));

        // Built without an intent, the reloaded form reads everything from the server, so it shows
        // only what was stored.
        MyPersonalDetailsActivity reloaded = Robolectric.buildActivity(MyPersonalDetailsActivity.class)
                .setup().visible().get();
        idleUntil(() -> ((Spinner) reloaded.findViewById(R.id.spnSalutation)).getAdapter() != null
                && ((TextView) reloaded.findViewById(R.id.tvDisabilities)).getText().length() > 0);
        assertEquals("Nashik", text(reloaded, R.id.etPOB));
        assertEquals("Dr.", selected(reloaded, R.id.spnSalutation));
        assertEquals("Hindi", selected(reloaded, R.id.spnContactLanguage));
        assertEquals("Hearing,Physical", text(reloaded, R.id.tvDisabilities));
        // A stored support document appears by name in parentheses.
        assertEquals("(notes.zip)", text(reloaded, R.id.tvSupportDocument));
    }

    @Test
    public void personalDetailsSubmitNothingWithoutTheProfileAndNoSalutationAsNone() throws Exception {
        UserInfoActivity profile = openProfile("student", "student123");
        informationTab(profile);
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                profile.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Drops the active network so the app sees no connection; the saved NetworkInfo restores
        // it afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        profile.findViewById(R.id.tvPersonalDetails).performClick();
        MyPersonalDetailsActivity offline = open(profile, MyPersonalDetailsActivity.class);
        // Opening the form offline shows this toast, and no profile is loaded into it.
        assertEquals("Please Check Your Internet Connection!", ShadowToast.getTextOfLatestToast());
        // With no profile loaded, submit does nothing and the form stays open.
        offline.findViewById(R.id.btnSubmit).performClick();
        assertFalse(offline.isFinishing());
        // Restored before the next form, which must load normally.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // A profile without a salutation keeps the "Select" row: it is sent as none.
        details(1001).put("salutationId", JSONObject.NULL);
        profile.findViewById(R.id.tvPersonalDetails).performClick();
        MyPersonalDetailsActivity form = open(profile, MyPersonalDetailsActivity.class);
        idleUntil(() -> ((TextView) form.findViewById(R.id.tvCurrentEducation)).getText().length() > 0
                && ((Spinner) form.findViewById(R.id.spnContactLanguage)).getAdapter() != null
                && ((Spinner) form.findViewById(R.id.spnSalutation)).getAdapter() != null);
        // Lays out before reading, as spinners report their selection only after layout.
        layOut(form);
        assertEquals("Select", selected(form, R.id.spnSalutation));
        ((TextView) form.findViewById(R.id.etPOB)).setText("Nashik");
        form.findViewById(R.id.btnSubmit).performClick();
        idleUntil(form::isFinishing);
        assertEquals("Nashik", details(1001).getString("birthPlace"));
        // The Select row is sent as none, so the server field stays null.
        assertTrue(details(1001).isNull("salutationId"));
    }

    /** Measures and lays the screen out, as a frame would: spinners then report their selection. */
    private static void layOut(Activity activity) {
        // Measures the window's root at a fixed 1080 by 1920, lays it out, then idles the main
        // looper so callbacks posted by layout, such as spinner selection events, run.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks a spinner row as a tap in its drop-down does (Robolectric's own shortcut passes no row view). */
    private static void select(Activity activity, int spinner, int position) {
        // Switches Robolectric to real spinner selection only for this call; the finally block
        // clears it even on failure, so other tests keep the default.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            ((Spinner) activity.findViewById(spinner)).setSelection(position);
            layOut(activity);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    private static String selected(Activity activity, int spinner) {
        // Every spinner here holds Profile_Dto items; another item type would throw
        // ClassCastException.
        return ((Profile_Dto) ((Spinner) activity.findViewById(spinner)).getSelectedItem()).getName();
    }

    @Test
    public void feePayersListAndShowTheirDetailsAndDocument() throws Exception {
        UserInfoActivity profile = openProfile("student", "student123");
        ViewGroup payers = informationTab(profile);
        // Two payers in fixture order: row 0 is a person, row 1 a company.
        assertEquals(2, payers.getChildCount());
        assertEquals("Rohan Mehta", ((TextView) payers.getChildAt(0).findViewById(R.id.tvPayerName)).getText().toString());

        payers.getChildAt(0).performClick();
        FeePayerDetailActivity person = open(profile, FeePayerDetailActivity.class);
        View document = person.findViewById(R.id.llDocument);
        // The document row shows only after the payer's data loads, so waiting for it means the
        // fields are filled.
        idleUntil(document::isShown);
        assertEquals("FEE PAYERS", ((Toolbar) person.findViewById(R.id.includeTB)).getTitle().toString());
        // Person payers get a title prefix, company payers get 'M/s.' as below.
        assertEquals("Mr. Rohan Mehta", text(person, R.id.tvFeePayerName));
        assertEquals("Person", text(person, R.id.tvFeePayerType));
        assertEquals("rohan.mehta@example.com", text(person, R.id.tvEmailId));
        assertEquals("020 2567 8901", text(person, R.id.tvWorkTelephone));
        assertEquals("9876500001", text(person, R.id.tvMobileNumber));
        assertEquals("12 Lake View Road, Baner, Pune 411045", text(person, R.id.tvAddress));
        assertEquals("Yes", text(person, R.id.tvCheckCredit));
        assertEquals("fee_payer_consent.pdf", text(person, R.id.tvAttachment));
        // Tapping the document downloads it; the alert names the file and the FeePayer folder it
        // was saved in.
        document.performClick();
        assertEquals("fee_payer_consent.pdf is saved in FeePayer", alertMessage());
        File saved = new File(person.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS),
                "FeePayer/fee_payer_consent.pdf");
        assertTrue(saved.isFile());

        // The profile still holds the payer rows, so the second payer is opened from it.
        payers.getChildAt(1).performClick();
        FeePayerDetailActivity company = open(profile, FeePayerDetailActivity.class);
        // Waits until the most recent dialog has closed before reading fields.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("M/s. Mehta Associates", text(company, R.id.tvFeePayerName));
        assertEquals("accounts@mehta-associates.example", text(company, R.id.tvEmailId));
        // Missing fields show '-', and the credit check shows No.
        assertEquals("-", text(company, R.id.tvWorkTelephone));
        assertEquals("-", text(company, R.id.tvAddress));
        assertEquals("No", text(company, R.id.tvCheckCredit));
        assertFalse(company.findViewById(R.id.llDocument).isShown());
    }

    @Test
    public void aDocumentTheServerLacksGivesItsMessage() throws Exception {
        // Points payer 1 at a document id the server has no file for, before the profile loads.
        row(server.data().getJSONArray("feePayers"), "id", 1).put("documentIds", new JSONArray().put("FP-2"));
        UserInfoActivity profile = openProfile("student", "student123");
        informationTab(profile).getChildAt(0).performClick();
        FeePayerDetailActivity payer = open(profile, FeePayerDetailActivity.class);
        View document = payer.findViewById(R.id.llDocument);
        idleUntil(document::isShown);
        // Reset so the wait ends only on the toast from this tap.
        ShadowToast.reset();
        document.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The tap ends with this toast instead of a saved file and alert.
        assertEquals("The document is not on the server", ShadowToast.getTextOfLatestToast());
    }
}
