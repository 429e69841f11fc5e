package com.oblaro.academiarru.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.oblaro.academiarru.Interfaces.AsyncTaskCompleteListener;
import com.oblaro.academiarru.Manager.SharedPrefrenceManager;
import com.oblaro.academiarru.Manager.TranslationManager;
import com.oblaro.academiarru.R;

import java.util.HashMap;

/**
 * Base of the app's screens: stored state, translations, analytics, Google sign-in, the progress
 * dialog and alerts, and the server-call callback.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, AsyncTaskCompleteListener {
    public SharedPrefrenceManager sharedPrefrenceManager;
    public TranslationManager translationManager;
    public FirebaseAnalytics firebaseAnalytics;
    public GoogleSignInClient mGoogleSignInClient;
    private ProgressDialog progressDialog;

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
    }

    public void showProgressDialog(Context context) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** An alert with a title, a message and an OK button. */
    public void showAlertDialog2(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public void showServerErrorDialog() {
        showAlertDialog2(this, translationManager.WARNING_TITLE_KEY, translationManager.SERVER_ERROR_MESSAGE_KEY);
    }

    public void firebaseEventLog(String event) {
        firebaseAnalytics.logEvent(event, new Bundle());
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onTaskComplete(HashMap<String, String> result) {
    }
}
