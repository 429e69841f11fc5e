package com.oblaro.academiarru.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.oblaro.academiarru.Manager.SharedPrefrenceManager;

import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: messages, text clean-up, keyboard and date formats.
 */
public class ProjectUtils {
    private static final String DEFAULT_DATE_FORMAT = "dd-MM-yyyy";
    private static final String DEFAULT_TIME_FORMAT = "hh:mm a";

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showLog(String tag, String message) {
        Log.d(tag, message);
    }

    /** Removes the spaces typed into a field, keeping the cursor at the end. */
    public static void hideSpace(Editable editable, EditText editText) {
        String text = editable.toString();
        if (text.contains(" ")) {
            editText.setText(text.replace(" ", ""));
            editText.setSelection(editText.getText().length());
        }
    }

    public static String removeLastChar(String text) {
        return text == null || text.isEmpty() ? "" : text.substring(0, text.length() - 1);
    }

    /** Disables a view for a second so that a double tap starts one action. */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 1000);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The server sends missing values as null or "null": both read as "". */
    public static String getCorrectedString(String text) {
        return text == null || text.equalsIgnoreCase("null") ? "" : text;
    }

    /** Formats a time in ms with the academy's date format stored at login. */
    public static String getAcademiaFormatLongDate(long millis, Context context) {
        String format = new SharedPrefrenceManager(context).getDateFormatFromKey();
        if (format.isEmpty()) format = DEFAULT_DATE_FORMAT;
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(millis));
    }

    /** Formats a time in ms with the academy's time format stored at login. */
    public static String getAcademiaFormatLongTime(long millis, Context context) {
        String format = new SharedPrefrenceManager(context).getTimeFormatFromKey();
        if (format.isEmpty()) format = DEFAULT_TIME_FORMAT;
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(millis));
    }

    public static void shareApp(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void openBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static class Utils {
        /** The symbol of an ISO 4217 currency code, or the code itself when it is unknown. */
        public static String getCurrencySymbol(String currencyCode) {
            try {
                return Currency.getInstance(currencyCode).getSymbol(Locale.getDefault());
            } catch (IllegalArgumentException e) {
                return currencyCode;
            }
        }
    }
}
