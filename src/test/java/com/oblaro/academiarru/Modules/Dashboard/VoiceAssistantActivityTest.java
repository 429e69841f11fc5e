/*
 * Robolectric tests of the voice assistant screen, run against ServerTest's server. open reaches
 * the screen the way a user does: it logs in, waits for the dashboard to store the assistant key,
 * taps the VA button and builds the started intent. say taps the mic and hands the recognizer
 * intent a result code and phrases through receiveResult. conversation waits until the
 * conversation holds the expected number of rows and returns their texts in order, each sent
 * phrase followed by the reply under it.
 */
package com.oblaro.academiarru.Modules.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oblaro.academiarru.Manager.SharedPrefrenceManager;
import com.oblaro.academiarru.R;
import com.oblaro.academiarru.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VoiceAssistantActivityTest extends ServerTest {
    /**
     * Replies the tests expect from the assistant service for a greeting and for a phrase it does
     * not match.
     */
    private static final String HELLO = "Hello! I am SERA, your academy assistant. How can I help you?";
    private static final String NOT_UNDERSTOOD = "Sorry, I did not understand that. Please say it another way.";

    /** Logs in as the student and opens the assistant with the dashboard's VA button, once the key has come. */
    private VoiceAssistantActivity open() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                logIn("student", "student123")).setup().visible().get();
        SharedPrefrenceManager prefs = new SharedPrefrenceManager(dashboard);
        // The VA button needs a stored key, or it shows the not-configured alert instead, so the
        // test waits for the key before tapping.
        idleUntil(() -> !prefs.getVAKeyFromKey().isEmpty());
        dashboard.findViewById(R.id.vaButton).performClick();
        Intent intent = nextStarted(dashboard);
        assertEquals(VoiceAssistantActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VoiceAssistantActivity.class, intent).setup().visible().get();
    }

    /** Taps the mic and answers the speech recognizer it asked with the result and phrases given. */
    private static void say(Activity activity, int resultCode, String... heard) {
        activity.findViewById(R.id.ibMic).performClick();
        // The mic must start speech recognition for a result. The phrases go back in
        // EXTRA_RESULTS, and passing none sends an empty list.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(heard)));
        shadowOf(activity).receiveResult(asked.intent, resultCode, result);
    }

    /** The conversation's texts, once it holds the count given. */
    private static List<String> conversation(Activity activity, int count) {
        LinearLayout list = activity.findViewById(R.id.llConversation);
        // Each row of llConversation is cast to TextView, so a child of any other type would throw
        // here.
        idleUntil(() -> list.getChildCount() == count);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void vaButtonOpensSeraWithTheOtherToolbarItemsHiddenAndBackReturns() {
        VoiceAssistantActivity activity = open();
        assertEquals("SERA", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // The toolbar is reached through the activity's view binding so the test can check which
        // menu items are hidden.
        Menu menu = activity.getBinding().includeTB.groupToolbar.getMenu();
        assertFalse(menu.findItem(R.id.refresh).isVisible());
        assertFalse(menu.findItem(R.id.dashboardMenu).isVisible());
        assertFalse(menu.findItem(R.id.notificationRL).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibMic).getVisibility());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phrasesShowWithTheAssistantsRepliesUnderThem() {
        VoiceAssistantActivity activity = open();
        // Of the two candidates, only the first, "Hello!", is shown and answered.
        say(activity, Activity.RESULT_OK, "Hello!", "yellow");
        assertEquals(Arrays.asList("Hello!", HELLO), conversation(activity, 2));

        // "thanks" gets its matched reply, while the joke request gets the fallback reply.
        say(activity, Activity.RESULT_OK, "thanks");
        say(activity, Activity.RESULT_OK, "Tell me a joke");
        assertEquals(Arrays.asList("Hello!", HELLO, "thanks", "You are welcome!", "Tell me a joke", NOT_UNDERSTOOD),
                conversation(activity, 6));
    }

    @Test
    public void aCancelledOrEmptyRecognitionSendsNothing() {
        VoiceAssistantActivity activity = open();
        // A cancelled result, an empty result list and a phrase made only of spaces all leave the
        // conversation empty.
        say(activity, Activity.RESULT_CANCELED, "hello");
        say(activity, Activity.RESULT_OK);
        say(activity, Activity.RESULT_OK, "  ");
        assertEquals(Arrays.asList(), conversation(activity, 0));

        // The phrase after them is the only one the service answers.
        say(activity, Activity.RESULT_OK, "bye");
        assertEquals(Arrays.asList("bye", "Goodbye! Have a nice day."), conversation(activity, 2));
        // No AlertDialog is showing, so the earlier attempts produced no error alert.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // A device without a speech recognizer: the mic says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.ibMic).performClick();
        assertEquals(activity.getString(R.string.speech_recognition_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKeyTheServiceRefusesShowsTheServicesMessage() throws Exception {
        // The first dropdown row's value is replaced before login, so the dashboard stores
        // "revoked-key" as the key. The phrase still shows, and the service's error message
        // appears as an alert with no reply row.
        server.data().getJSONArray("dropdowns").getJSONObject(0).getJSONArray("rows").getJSONObject(0)
                .put("value", "revoked-key");
        VoiceAssistantActivity activity = open();
        say(activity, Activity.RESULT_OK, "hello");
        assertEquals("This assistant key is not valid. Kindly contact the admin.", alertMessage());
        assertEquals(Arrays.asList("hello"), conversation(activity, 1));
    }
}
