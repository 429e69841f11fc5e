package com.oblaro.academiarru.Utils;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.oblaro.academiarru.Helpers.DBHelper;
import com.oblaro.academiarru.Interfaces.AsyncTaskCompleteListener;
import com.oblaro.academiarru.Manager.SharedPrefrenceManager;
import com.oblaro.academiarru.Manager.TranslationManager;
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask;
import com.oblaro.academiarru.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Base of the app's screens: stored state, translations, analytics, Google sign-in, the local
 * database, the progress dialog and alerts, the options menu with the notifications bell, and the
 * server-call callback.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, AsyncTaskCompleteListener {
    public SharedPrefrenceManager sharedPrefrenceManager;
    public TranslationManager translationManager;
    public FirebaseAnalytics firebaseAnalytics;
    public GoogleSignInClient mGoogleSignInClient;
    public DBHelper dbHelper;
    private ProgressDialog progressDialog;
    /** Where a BaseActivity() made as a helper (DriveDocumentFragment), not attached, shows its dialogs. */
    private Context helperContext;
    private TextView tvNotificationCount;
    private JSONArray notifications = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPrefrenceManager = new SharedPrefrenceManager(this);
        translationManager = new TranslationManager(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, options);
        dbHelper = new DBHelper(this);
    }

    public void showProgressDialog(Context context) {
        // A call made while a dialog is showing does nothing. The first dialog and its context
        // stay, and helperContext is not changed.
        if (progressDialog == null || !progressDialog.isShowing()) {
            helperContext = context;
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            // Back cannot close it. Only hideProgressDialog does, so every path after
            // showProgressDialog, including failures, must reach hideProgressDialog.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /** The progress dialog showProgressDialog opened last; null before the first. */
    public ProgressDialog getAcProgressFlowerDialog() {
        return progressDialog;
    }

    /**
     * Does nothing before the first dialog or when it is already closed.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** An alert with a title, a message and an OK button. */
    public void showAlertDialog(Context context, String title, String message) {
        showAlertDialog2(context, title, message);
    }

    /** An alert with a title, a message and an OK button. */
    public void showAlertDialog2(Context context, String title, String message) {
        // Not cancelable, so only OK closes it.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public void showServerErrorDialog() {
        // A BaseActivity made with new and never attached has no base context. Its dialog then
        // goes to the context of its last showProgressDialog. For this to work, such a helper must
        // have shown a progress dialog first.
        Context context = getBaseContext() != null ? this : helperContext;
        // onCreate never ran on such a helper, so there is no translationManager. One is built
        // from the chosen context instead.
        TranslationManager translations = translationManager != null ? translationManager : new TranslationManager(context);
        showAlertDialog2(context, translations.WARNING_TITLE_KEY, translations.SERVER_ERROR_MESSAGE_KEY);
    }

    /** Paints the screen's toolbar in its module's colour. */
    public void setScreenThemeColor(int colorRes, Toolbar toolbar) {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
    }

    public void firebaseEventLog(String event) {
        // The event is logged with no parameters.
        firebaseAnalytics.logEvent(event, new Bundle());
    }

    /** The menu of the screens: refresh, back to the dashboard and the notifications bell. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_menu, menu);
        MenuItem notificationItem = menu.findItem(R.id.notificationRL);
        View bell = notificationItem.getActionView();
        tvNotificationCount = bell.findViewById(R.id.tvNotificationCount);
        // The bell is an action view, so a tap on it would not reach onOptionsItemSelected by
        // itself. The tap is forwarded here.
        bell.setOnClickListener(v -> onOptionsItemSelected(notificationItem));
        // The count and the list are fetched each time the menu is built, including after
        // invalidateOptionsMenu.
        getNotifications();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items go to the superclass. Subclasses that override this must call super, or the
        // bell stops opening the list.
        if (item.getItemId() == R.id.notificationRL) {
            showNotificationsList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Asks the server for the unread count and the list; the screen hands the results back. */
    public void getNotifications() {
        // When offline nothing is asked, and the badge and list keep their last values.
        if (ConnectionDetector.isConnectingToInternet(this)) {
            // The two calls run separately and may finish in either order. The screen's
            // onTaskComplete must pass each result to showNotificationCount or
            // populateNotificationsList.
            new OptimizedServerCallAsyncTask(this, this, "notificationsCount").execute();
            new OptimizedServerCallAsyncTask(this, this, "notifications2").execute();
        }
    }

    public void showNotificationCount(String response) {
        // A response that is not JSON, or has no "count", reads as 0, which hides the badge.
        int count = json(response).optInt("count");
        // The badge view exists only once the menu is built. A count arriving earlier is dropped.
        if (tvNotificationCount != null) {
            tvNotificationCount.setText(String.valueOf(count));
            tvNotificationCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void populateNotificationsList(String response) {
        // Any response without a "whatever" array leaves an empty list, so the dialog shows
        // no_notifications.
        JSONArray list = json(response).optJSONArray("whatever");
        notifications = list == null ? new JSONArray() : list;
    }

    /** A refused call's error body as the list of messages it carries; empty when it is not such a list. */
    public JSONArray errorList(String body) {
        // A null body and a body that is not an array both give an empty array.
        try {
            return new JSONArray(body);
        } catch (JSONException | NullPointerException e) {
            return new JSONArray();
        }
    }

    private static JSONObject json(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    private void showNotificationsList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.notifications)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        if (notifications.length() == 0) {
            // An AlertDialog cannot show a message and a list together, so the message is used
            // only when there is nothing to list.
            builder.setMessage(R.string.no_notifications);
        } else {
            CharSequence[] items = new CharSequence[notifications.length()];
            for (int i = 0; i < items.length; i++) {
                JSONObject notification = notifications.optJSONObject(i);
                items[i] = notification.optString("title") + "\n" + notification.optString("message");
            }
            // With no listener, tapping an item just closes the dialog.
            builder.setItems(items, null);
        }
        builder.show();
    }

    /** Opens a saved document in the app the device has for its type; a toast when there is none. */
    public void openFile(File file, Context context) {
        // The authority must match the FileProvider in the manifest, and its paths must cover the
        // file's folder. Otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.oblaro.academiarru.fileprovider", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ProjectUtils.showLong(context, context.getString(R.string.no_app_to_open_file));
        }
    }

    /**
     * A smaller copy of a picture for upload: scaled to at most 1280 pixels a side and saved as a
     * JPEG in the cache under the same name; the original when it can't be read as a picture.
     */
    public File compressMediaFile(Context context, File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return file;
        }
        // The scale is never above 1, so pictures are never enlarged. For example, 4000x3000 gives
        // 0.32 and becomes 1280x960, while 800x600 stays as it is.
        float scale = Math.min(1f, 1280f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // The floor of 1 keeps a very thin picture from rounding to 0 pixels, which
        // createScaledBitmap rejects.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File dir = new File(context.getCacheDir(), "compressed");
        dir.mkdirs();
        // Two pictures with the same name share this path, so the later copy overwrites the
        // earlier.
        File compressed = new File(dir, file.getName());
        try (OutputStream out = new FileOutputStream(compressed)) {
            // JPEG quality is 70 on a scale of 0 to 100.
            scaled.compress(Bitmap.CompressFormat.JPEG, 70, out);
        } catch (IOException e) {
            e.printStackTrace();
            // If the copy cannot be written, the original is uploaded instead.
            return file;
        }
        return compressed;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onTaskComplete(HashMap<String, String> result) {
    }

    public TranslationManager getTranslationManager() {
        return translationManager;
    }

    public SharedPrefrenceManager getSharedPrefrenceManager() {
        return sharedPrefrenceManager;
    }
}
