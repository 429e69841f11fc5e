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

import androidx.recyclerview.widget.RecyclerView;

import com.oblaro.academiarru.Manager.SharedPrefrenceManager;

import java.text.ParseException;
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
    /** The dates the server sends and takes. */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    /** The dates handed to the attendance filter dialogs (getDateFormat2). */
    public static final String FILTER_DATE_FORMAT = "dd-MM-yyyy";
    /** Dates shown as a range or a single day: "05 Mar 2026". */
    private static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy";
    private static final String MONTH_FORMAT = "yyyy-MM";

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

    /** The academy's date format (a SimpleDateFormat pattern) stored at login. */
    public static String getAcademiaFormatDate(Context context) {
        String format = new SharedPrefrenceManager(context).getDateFormatFromKey();
        return format.isEmpty() ? DEFAULT_DATE_FORMAT : format;
    }

    /** A date written in the given format, in the server's format ("yyyy-MM-dd"); "" when it doesn't parse. */
    public static String getDateFormat(String format, String date) {
        return convertDate(date, format, SERVER_DATE_FORMAT);
    }

    /** A server date in the filter dialogs' format ("dd-MM-yyyy"). */
    public static String getDateFormat2(String date) {
        return convertDate(date, SERVER_DATE_FORMAT, FILTER_DATE_FORMAT);
    }

    /** The month ("yyyy-MM") of a server date. */
    public static String getDateFormat3(String date) {
        return convertDate(date, SERVER_DATE_FORMAT, MONTH_FORMAT);
    }

    /** A shown date ("dd MMM yyyy") in the server's format. */
    public static String getDateFormat4(String date) {
        return convertDate(date, DISPLAY_DATE_FORMAT, SERVER_DATE_FORMAT);
    }

    /** A server date as shown: "dd MMM yyyy". */
    public static String getDateFormat5(String date) {
        return convertDate(date, SERVER_DATE_FORMAT, DISPLAY_DATE_FORMAT);
    }

    private static String convertDate(String date, String from, String to) {
        if (date == null || date.trim().isEmpty()) return "";
        SimpleDateFormat parser = new SimpleDateFormat(from, Locale.ENGLISH);
        parser.setLenient(false);
        try {
            return new SimpleDateFormat(to, Locale.ENGLISH).format(parser.parse(date.trim()));
        } catch (ParseException e) {
            return "";
        }
    }

    /** The month ("yyyy-MM") of a time in ms. */
    public static String getStringMonth(long millis) {
        return new SimpleDateFormat(MONTH_FORMAT, Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Whether the month of current lies between the months of start and end, both included. Each
     * is read from its "yyyy-MM" beginning, so a full "yyyy-MM-dd" date counts as its month.
     */
    public static boolean CheckDates(String start, String end, String current) {
        SimpleDateFormat month = new SimpleDateFormat(MONTH_FORMAT, Locale.ENGLISH);
        try {
            Date currentMonth = month.parse(current);
            return !currentMonth.before(month.parse(start)) && !currentMonth.after(month.parse(end));
        } catch (ParseException e) {
            return false;
        }
    }

    /** Hides the floating button while the list scrolls down and shows it again when it scrolls up. */
    public static void showHideFloating(RecyclerView recyclerView, final View floating) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0) {
                    floating.setVisibility(View.GONE);
                } else if (dy < 0) {
                    floating.setVisibility(View.VISIBLE);
                }
            }
        });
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

    // ---- Services ----

    /** Paints the status bar in a module's colour (screens with their own header instead of a toolbar). */
    public static void changeStatusBarColorNew(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(activity, colorRes));
    }

    /** A question with OK and Cancel, e.g. the confirmation before closing a form. */
    public static void showDialog2(Context context, String title, String message,
                                   android.content.DialogInterface.OnClickListener okListener,
                                   android.content.DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }

    /** A time in ms as "dd-MM-yyyy"; "" for 0 (no date). */
    public static String convertTimestampToDate3(long millis) {
        return millis == 0 ? "" : new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date(millis));
    }

    /** Shows a spinner's choice but lets no one change it. */
    public static void disableSpinner3(android.widget.Spinner spinner) {
        spinner.setEnabled(false);
        spinner.setClickable(false);
    }

    /** Fits a spinner to the number of its choices: with none there is nothing to pick, so it is disabled. */
    public static void spinnerModified(int size, android.widget.Spinner spinner) {
        spinner.setEnabled(size > 0);
    }
}
