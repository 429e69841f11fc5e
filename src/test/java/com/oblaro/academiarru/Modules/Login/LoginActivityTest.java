/*
 * Drives the login screen under Robolectric against the server's data and checks where each kind
 * of user is sent and what ends up in the stored preferences. Most tests call open, which waits
 * until the start-up calls have filled the version footer, and then login, which fills both fields
 * and taps the login button. The preferences file keeps its values between logins within one test,
 * so a test that logs in twice clears it in between; a stored login would otherwise send the next
 * screen straight on. Expected names, versions and translations come from the server's data, and
 * some tests edit that data before opening or logging in to change the replies.
 */
package com.oblaro.academiarru.Modules.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;



import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.oblaro.academiarru.FacultyMainActivity;
import com.oblaro.academiarru.Manager.SharedPrefrenceManager;
import com.oblaro.academiarru.Manager.TranslationManager;
import com.oblaro.academiarru.Modules.Dashboard.DashboardActivity;
import com.oblaro.academiarru.Modules.Dashboard.UpdateActivity;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTest {

    /**
     * Builds the activity through create, start and resume, then waits for the version text, which
     * is filled only after the start-up calls finish; asserting earlier would read an empty
     * footer.
     */
    private LoginActivity open() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The start-up calls: the instance's build info, then the app's version in the footer.
        idleUntil(() -> activity.getBinding().tvAppVersion.getText().length() > 0);
        return activity;
    }

    /**
     * Sets the text directly rather than typing it, so no key events fire; the click then runs
     * whatever checks and server calls the button starts.
     */
    private static void login(LoginActivity activity, String user, String password) {
        activity.getBinding().etUsername.setText(user);
        activity.getBinding().etPassword.setText(password);
        activity.getBinding().btnLogin.performClick();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the preferences file by name, for the keys the tests check without going through
     * SharedPrefrenceManager, such as the parent flag and the first name.
     */
    private static SharedPreferences stored() {
        return context().getSharedPreferences("academia_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns the value the app should show for the key: customerDefineValue when present and
     * non-empty, otherwise defaultValue. optString gives an empty string for an absent key, so a
     * missing custom value also falls back; an entry with defaultValue "Info" and
     * customerDefineValue "" gives "Info". An unknown key fails the test with the key as its
     * message.
     */
    private String translation(String keyName) throws Exception {
        JSONArray translations = server.data().getJSONArray("translations");
        for (int i = 0; i < translations.length(); i++) {
            JSONObject t = translations.getJSONObject(i);
            if (t.getString("keyName").equals(keyName)) {
                return t.optString("customerDefineValue").isEmpty() ? t.getString("defaultValue")
                        : t.getString("customerDefineValue");
            }
        }
        throw new AssertionError(keyName);
    }

    @Test
    public void studentLogsInThroughTheWholeChainAndGoesToTheDashboard() throws Exception {
        LoginActivity activity = open();
        login(activity, "student", "student123");

        // The dashboard is the next started screen and the login screen finishes, so going back
        // does not return to the form.
        assertEquals(DashboardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        SharedPrefrenceManager prefs = new SharedPrefrenceManager(context());
        assertTrue(prefs.getUserLoginStatusFromKey());
        assertFalse(prefs.isFacultyStatusFromKey());
        // The default is true, so the assertion also fails when the key was never written, not
        // only when it holds true.
        assertFalse(stored().getBoolean("is_parent_status", true));
        assertEquals("student", prefs.getUserNameFromKey());
        // Only the encrypted form that was sent is kept, never the password itself.
        assertFalse(prefs.getPasswordFromKey().isEmpty());
        assertFalse(prefs.getPasswordFromKey().contains("student123"));
        assertEquals("aarav.mehta@example.com", prefs.getUserEmailFromKey());
        assertEquals("Aarav", stored().getString("user_first_name", ""));
        // The student's two admission IDs are stored joined by a comma.
        assertEquals("1,2", prefs.getAdmissionIDsFromKey());
        assertEquals(4, prefs.getAcademyLocationIDFromKey());
        assertEquals(2, stored().getInt("brand_campus_count", 0));
        // The stored version joins the three parts the footer shows separately: "Academia 5.2.1 |
        // " + "V1.0 | " + "instance".
        assertEquals("Academia 5.2.1 | V1.0 | instance", stored().getString("version", ""));
        // The token from the first call was sent on the later ones: the server registered the
        // device for this user and the academy's texts were stored.
        assertFalse(prefs.getAccessTokenFromKey().isEmpty());
        // A length of exactly one also checks that the device is not registered twice during one
        // login.
        assertEquals(1, server.data().getJSONArray("fcmRegistrations").length());
        // Compares with the value translation picks, so the test holds whether the data sets a
        // custom value or only the default.
        assertEquals(translation("INFORMATION_TITLE_KEY"), new TranslationManager(context()).INFORMATION_TITLE_KEY);
    }

    @Test
    public void parentGoesToTheDashboardAndFacultyToTheFacultyScreen() {
        LoginActivity parentLogin = open();
        login(parentLogin, "parent", "parent123");
        assertEquals(DashboardActivity.class.getName(), nextStarted(parentLogin).getComponent().getClassName());
        assertTrue(stored().getBoolean("is_parent_status", false));
        assertEquals("Rohan Mehta", stored().getString("parent_name", ""));
        // Clearing the preferences logs the parent out; without it the next screen would treat the
        // login as stored and skip the form. commit writes at once, before the next open.
        stored().edit().clear().commit();

        LoginActivity facultyLogin = open();
        login(facultyLogin, "faculty", "faculty123");
        assertEquals(FacultyMainActivity.class.getName(), nextStarted(facultyLogin).getComponent().getClassName());
        assertTrue(new SharedPrefrenceManager(context()).isFacultyStatusFromKey());

        // A faculty user's stored login goes on to the faculty screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // open is not used here because the screen leaves at once; the faculty flag from the login
        // just made is still stored.
        assertEquals(FacultyMainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndUnknownPortalShowTheirAlerts() {
        LoginActivity activity = open();
        login(activity, "student", "wrong");
        // A wrong password is answered with an alert, not with a field error.
        assertEquals(activity.getString(R.string.wrong_credentials), alertMessage());
        // Dismissed so that the second login starts with no alert on screen.
        ShadowDialog.getLatestDialog().dismiss();

        // An alumni account gets the portal alert instead; neither failure starts a screen or
        // stores a logged-in status.
        login(activity, "alumni", "alumni123");
        assertEquals(activity.getString(R.string.wrong_portal_id), alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new SharedPrefrenceManager(context()).getUserLoginStatusFromKey());
    }

    @Test
    public void emptyUserNameOrPasswordShowsTheFieldError() {
        LoginActivity activity = open();
        // A username of a single space counts as empty.
        login(activity, " ", "student123");
        assertEquals("Please Enter User Name", activity.getBinding().etUsername.getError().toString());

        login(activity, "student", "");
        assertEquals("Please Enter Password", activity.getBinding().etPassword.getError().toString());
        // The field errors stop the login before any server answer could raise an alert.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void storedLoginGoesStraightToTheDashboard() {
        // Only the username and the login flag are set; that is enough for the screen to move on
        // as soon as it is created.
        SharedPrefrenceManager prefs = new SharedPrefrenceManager(context());
        prefs.setUserNameInSP("student");
        prefs.setUserLoginStatusInSP(true);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The stored username is still copied into the field before the screen moves on.
        assertEquals("student", activity.getBinding().etUsername.getText().toString());
        // The finished screen makes no start-up calls and shows no progress.
        assertNull(activity.getAcProgressFlowerDialog());
    }

    /**
     * Taps forgot password, fills the username in the dialog it shows and taps send; the dialog is
     * returned so a test can check whether it closed.
     */
    private static Dialog openForgotPassword(LoginActivity activity, String user) {
        activity.getBinding().btnForgotPassword.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etUsername)).setText(user);
        dialog.findViewById(R.id.btnSend).performClick();
        return dialog;
    }

    @Test
    public void forgotPasswordSendsTheUserNameAndShowsTheServerAnswer() throws Exception {
        LoginActivity activity = open();
        Dialog dialog = openForgotPassword(activity, "student");
        // A known user closes the dialog, and the server's answer appears as a separate alert.
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.please_check_your_registered_email), alertMessage());
        // The server records each reset request; index 0 is this one, the first this test sent.
        assertEquals("student", server.data().getJSONArray("passwordResetRequests").getJSONObject(0)
                .getString("userName"));
        ShadowDialog.getLatestDialog().dismiss();

        openForgotPassword(activity, "nobody");
        // An unknown user gets the user-not-found alert.
        assertEquals(activity.getString(R.string.user_not_found), alertMessage());

        // An empty username is caught in the dialog itself: it stays open and a toast asks for the
        // name.
        Dialog empty = openForgotPassword(activity, "");
        assertTrue(empty.isShowing());
        assertEquals("Please enter the username", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showHidePasswordSwitchesTheFieldAndItsIcon() {
        LoginActivity activity = open();
        EditText password = activity.getBinding().etPassword;
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        activity.getBinding().ivHideShowPassword.performClick();
        // Showing the password removes the transformation method altogether, hence the check for
        // null rather than for another method.
        assertNull(password.getTransformationMethod());
        // getCreatedFromResId tells which drawable resource the icon was last set from; ic_show
        // appears while the text is visible.
        assertEquals(R.drawable.ic_show, shadowOf(activity.getBinding().ivHideShowPassword.getDrawable())
                .getCreatedFromResId());

        activity.getBinding().ivHideShowPassword.performClick();
        // A second tap restores the mask and the ic_hide icon, so the toggle has just two states.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.ic_hide, shadowOf(activity.getBinding().ivHideShowPassword.getDrawable())
                .getCreatedFromResId());
    }

    @Test
    public void footerShowsTheInstanceBuildAndTheAppVersion() {
        LoginActivity activity = open();
        assertEquals("Academia 5.2.1 | ", activity.getBinding().tvInstanceVersion.getText().toString());
        assertEquals("V1.0 | ", activity.getBinding().tvAppVersion.getText().toString());
        assertEquals("instance", activity.getBinding().tvInstanceURL.getText().toString());
        // With the data's version equal to the app's, no update screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newerVersionOpensTheUpdateScreenAndForceUpdateBlocksTheLogin() throws Exception {
        // Raising latestVersion above the app's 1.0 with force update set makes the start-up
        // version check open the update screen.
        server.data().getJSONObject("version").put("latestVersion", "1.1").put("isForceUpdate", true);
        LoginActivity activity = open();
        Intent update = nextStarted(activity);
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        // The whole version reply is passed on as a JSON string in the json extra.
        assertEquals("1.1", new JSONObject(update.getStringExtra("json")).getString("latestVersion"));

        // With force update, logging in runs the check again and opens the update screen instead
        // of completing the login, so no login status is stored.
        login(activity, "student", "student123");
        Intent again = nextStarted(activity);
        assertEquals(UpdateActivity.class.getName(), again.getComponent().getClassName());
        assertFalse(new SharedPrefrenceManager(context()).getUserLoginStatusFromKey());

        // Builds the update screen from the same intent to check what it shows.
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        assertEquals(activity.getString(R.string.new_version_available, "1.1"),
                screen.getBinding().tvVersion.getText().toString());
        // A forced update hides the later button, leaving no way to skip it.
        assertEquals(View.GONE, screen.getBinding().btnLater.getVisibility());
    }

    @Test
    public void aVersionReplyWithoutAUsableVersionEndsTheLoginWithAnAlert() throws Exception {
        LoginActivity activity = open();
        // The version is emptied only after open, so start-up passes and it is the check made
        // during login that fails.
        server.data().getJSONObject("version").put("latestVersion", "");
        login(activity, "student", "student123");
        assertEquals(activity.getString(R.string.versioning_api_data_not_set), alertMessage());
        // The progress shown for the login is hidden again when the chain stops at the alert.
        assertFalse(activity.getAcProgressFlowerDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Removing the version data altogether gives the same alert as an empty version.
        server.data().remove("version");
        login(activity, "student", "student123");
        assertEquals(activity.getString(R.string.versioning_api_data_not_set), alertMessage());
        assertFalse(activity.getAcProgressFlowerDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void googleButtonFollowsTheServerSetupAndSignInGoesToTheDashboard() throws Exception {
        LoginActivity activity = open();
        // Waits apart from open, since the button's visibility follows the server's socialLogin
        // setup (see the end of this test).
        idleUntil(() -> activity.getBinding().btnGoogle.getVisibility() == View.VISIBLE);

        activity.getBinding().btnGoogle.performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        // Builds a signed-in account for the student's email; expirationTime is set as far ahead
        // as a value in seconds can go while the same time in milliseconds still fits in a long.
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject()
                .put("email", "aarav.mehta@example.com").put("serverAuthCode", "auth-code")
                .put("expirationTime", Long.MAX_VALUE / 1000).put("obfuscatedIdentifier", "aarav")
                .put("grantedScopes", new JSONArray()).toString());
        // Returns the account as the sign-in screen's result, under the extras that carry a Google
        // sign-in result.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));

        assertEquals(DashboardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // A Google login sets its own status flag and stores the user code the server matched to
        // the email.
        assertTrue(stored().getBoolean("user_g_login_status", false));
        assertEquals("STU1001", stored().getString("user_code", ""));

        // With no socialLogin data and nothing stored, a fresh screen hides the button; waiting
        // for the footer as well makes sure its start-up calls finished.
        server.data().remove("socialLogin");
        stored().edit().clear().commit();
        LoginActivity withoutSetup = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idleUntil(() -> withoutSetup.getBinding().btnGoogle.getVisibility() == View.GONE
                && withoutSetup.getBinding().tvAppVersion.getText().length() > 0);
    }
}
