package com.oblaro.academiarru.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.net.Uri;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oblaro.academiarru.Manager.SharedPrefrenceManager;
import com.oblaro.academiarru.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers shared by the screens: messages, text clean-up, keyboard and date formats.
 */
public class ProjectUtils {
    /**
     * Locale.ENGLISH keeps month names in English and digits ASCII whatever the device language,
     * so dates match the server's.
     */
    private static final String DEFAULT_DATE_FORMAT = "dd-MM-yyyy";
    /**
     * hh is the 12-hour clock with an AM/PM marker: 14:30 shows as "02:30 PM".
     */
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
        // Only text that contains a space is rewritten. When called from a TextWatcher, setText
        // triggers it again, but that second pass finds no space and stops.
        if (text.contains(" ")) {
            editText.setText(text.replace(" ", ""));
            // Without this, setText would leave the cursor at the start of the field.
            editText.setSelection(editText.getText().length());
        }
    }

    public static String removeLastChar(String text) {
        return text == null || text.isEmpty() ? "" : text.substring(0, text.length() - 1);
    }

    /** Disables a view for a second so that a double tap starts one action. */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        // Re-enabled after 1000 ms.
        view.postDelayed(() -> view.setEnabled(true), 1000);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, nothing is done and the keyboard stays up.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The server sends missing values as null or "null": both read as "". */
    public static String getCorrectedString(String text) {
        // The match ignores case, so "NULL" and "Null" also give "".
        return text == null || text.equalsIgnoreCase("null") ? "" : text;
    }

    /** Formats a time in ms with the academy's date format stored at login. */
    public static String getAcademiaFormatLongDate(long millis, Context context) {
        String format = new SharedPrefrenceManager(context).getDateFormatFromKey();
        // Times are formatted in the device's time zone.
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
        // Null or blank input gives "" without parsing, and the date is trimmed first.
        if (date == null || date.trim().isEmpty()) return "";
        SimpleDateFormat parser = new SimpleDateFormat(from, Locale.ENGLISH);
        // Strict parsing rejects "2026-02-30", giving "", instead of rolling it to 2 March. Text
        // after a valid date is ignored: "2026-03-05 10:00" reads as 2026-03-05.
        parser.setLenient(false);
        try {
            // For example, getDateFormat5("2026-03-05") gives "05 Mar 2026".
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
            // For example, start "2026-01-15", end "2026-03-01" and current "2026-03-20" compare
            // as January to March, so the result is true. Any value that does not parse gives
            // false.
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
                // A dy of 0, as in layout passes, leaves the button as it is.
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
        // A null title lets the system use its own chooser title.
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void openBrowser(Context context, String url) {
        // If no app handles the url, startActivity throws ActivityNotFoundException to the caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Android 10 and later keep downloads in app-specific storage, without the storage permission. */
    public static boolean hasAndroid10() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * True when every permission is granted; otherwise asks for the missing ones, whose result
     * comes back to the activity's onRequestPermissionsResult with requestCode.
     */
    public static boolean hasPermissionInManifest(Activity activity, int requestCode, String[] permissions) {
        String[] missing = missingPermissions(activity, permissions);
        if (missing.length == 0) return true;
        // Only the missing permissions are asked for. A false return means "not yet", so the
        // caller continues in onRequestPermissionsResult.
        activity.requestPermissions(missing, requestCode);
        return false;
    }

    /** As hasPermissionInManifest, with the result going to the fragment. */
    public static boolean hasPermissionInManifest2(Fragment fragment, int requestCode, String[] permissions) {
        String[] missing = missingPermissions(fragment.requireContext(), permissions);
        if (missing.length == 0) return true;
        // The result goes to the fragment's onRequestPermissionsResult, not the activity's.
        fragment.requestPermissions(missing, requestCode);
        return false;
    }

    private static String[] missingPermissions(Context context, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        // An empty permissions array leaves nothing missing, so the answer is true without asking.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /** A question with OK and Cancel. */
    public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener ok,
            DialogInterface.OnClickListener cancel, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .show();
    }

    /** The icon of a document by its extension. */
    public static int showDocIcon(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        // A name without a dot is taken whole as its extension, so "readme" gets the other icon.
        // "a.tar.gz" is read as "gz".
        String extension = name.substring(name.lastIndexOf('.') + 1);
        switch (extension) {
            case "pdf":
                return R.drawable.ic_doc_pdf;
            case "doc":
            case "docx":
            case "txt":
                return R.drawable.ic_doc_word;
            case "xls":
            case "xlsx":
                return R.drawable.ic_doc_excel;
            case "ppt":
            case "pptx":
                return R.drawable.ic_doc_powerpoint;
            case "jpg":
            case "jpeg":
            case "png":
                return R.drawable.ic_doc_image;
            default:
                return R.drawable.ic_doc_other;
        }
    }

    private static final List<String> MEDIA_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png");
    private static final List<String> DOCUMENT_EXTENSIONS = Arrays.asList("doc", "docx", "pdf", "ppt", "pptx", "xls",
            "xlsx", "txt");

    /** How an upload is prepared: 1 a picture (compressed), 2 a document (zipped), 0 neither. */
    public static int getExtensionType(String extension) {
        // The extension comes without the dot. ".pdf" gives 0.
        String type = extension == null ? "" : extension.toLowerCase(Locale.ROOT);
        if (MEDIA_EXTENSIONS.contains(type)) return 1;
        if (DOCUMENT_EXTENSIONS.contains(type)) return 2;
        return 0;
    }

    /** A moment as the server's date: "2026-03-05". */
    public static String convertTimestampToDate2(long millis) {
        return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).format(new Date(millis));
    }

    /** The start of a picked day (month from 0, as the date picker gives it). */
    public static long getLongDateFormat(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight in the device's time zone.
        // Otherwise the current hour would remain.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    /** Enables or disables a spinner, dimming it while disabled. */
    public static void disableSpinner2(Spinner spinner, boolean enable) {
        spinner.setEnabled(enable);
        spinner.setClickable(enable);
        spinner.setAlpha(enable ? 1f : 0.5f);
    }

    /** The current moment as the server takes a submission time: "2026-03-05 14:30:00". */
    public static String getFullFormatDateTime() {
        // HH is the 24-hour clock, in the device's time zone.
        return new SimpleDateFormat(SERVER_DATE_FORMAT + " HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    public static class Utils {
        /** The symbol of an ISO 4217 currency code, or the code itself when it is unknown. */
        public static String getCurrencySymbol(String currencyCode) {
            try {
                // The symbol depends on the device language, so the same code can show different
                // symbols on different devices.
                return Currency.getInstance(currencyCode).getSymbol(Locale.getDefault());
            } catch (IllegalArgumentException e) {
                return currencyCode;
            }
        }
    }

    // ---- Groups (communities and committees) ----

    /** Paints the status bar in the screen's module colour (forms that have no toolbar). */
    public static void changeStatusBarColorNew(Activity activity, int colorRes) {
        // Without this flag, the status bar colour set on the next line is not drawn.
        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(activity, colorRes));
    }

    /** A Yes/No question: positive runs on Yes, negative on No. */
    public static void showDialog2(Context context, String title, String message,
                                   android.content.DialogInterface.OnClickListener positive,
                                   android.content.DialogInterface.OnClickListener negative, boolean cancelable) {
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(com.oblaro.academiarru.R.string.yes, positive)
                .setNegativeButton(com.oblaro.academiarru.R.string.no, negative)
                .show();
    }

    // ---- Profile ----

    /** Turns a spinner off for good: its list could not be loaded. */
    public static void disableSpinner(Spinner spinner) {
        spinner.setEnabled(false);
        spinner.setClickable(false);
    }

    /** The name of a picked file: its display name, else the path of the Uri; "" when there is none. */
    public static String getRealFileName(Uri uri, Context context) {
        if (uri == null) return "";
        // Only content Uris are queried for a display name. Other schemes fall through to the
        // path.
        if (context != null && "content".equalsIgnoreCase(uri.getScheme())) {
            try (android.database.Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                // A provider with no row, or a null name, also falls back to the path. For such
                // Uris the whole path is returned, not only the file name.
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            }
        }
        return uri.getPath() != null ? uri.getPath() : "";
    }

    /** The picture behind a Uri; an IOException when it can't be read as one. */
    public static android.graphics.Bitmap uriToBitmap(Context context, Uri uri) throws java.io.IOException {
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A stream that cannot be opened and data that is not a picture both end in the
            // IOException. The picture is decoded at full size.
            android.graphics.Bitmap bitmap = in == null ? null : android.graphics.BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new java.io.IOException("not a picture: " + uri);
            }
            return bitmap;
        }
    }

    // ---- Services ----

    /** A time in ms as "dd-MM-yyyy"; "" for 0 (no date). */
    public static String convertTimestampToDate3(long millis) {
        return millis == 0 ? "" : new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date(millis));
    }

    /** Shows a spinner's choice but lets no one change it. */
    public static void disableSpinner3(Spinner spinner) {
        spinner.setEnabled(false);
        spinner.setClickable(false);
    }

    /** Fits a spinner to the number of its choices: with none there is nothing to pick, so it is disabled. */
    public static void spinnerModified(int size, Spinner spinner) {
        // Any positive size enables the spinner again, so this also undoes an earlier disable.
        spinner.setEnabled(size > 0);
    }
}
