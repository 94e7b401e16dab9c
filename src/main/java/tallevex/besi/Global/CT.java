/*
 * Collects static helpers that keep no state of their own, apart from the private preferences file
 * named by LOCAL_DATA, which every preference method here reads or writes. Dates use the US
 * locale, and DATE_FORMAT_DB2 is the stored and server format: currentDate writes it,
 * myStringToDate and the two-argument getFormatedDate read it, and isDataExpired compares the
 * stamps in minutes. Amounts use a single number format with '.' for thousands and ',' for
 * decimals, both for output and for parsing text back. The remaining helpers cover logging,
 * network and email checks, photo rotation and small view adjustments.
 */
package tallevex.besi.Global;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import tallevex.besi.R;

/**
 * Static helpers shared by the whole app: JSON checks, dates, number formats, local preferences
 * and small view utilities.
 */
public class CT {
    public static final String DATE_FORMAT_NICE = "dd MMMM yyyy";
    public static final String DATE_FORMAT_NICE2 = "dd MMMM yyyy HH:mm";
    public static final String DATE_FORMAT_DB = "yyyy-MM-dd";
    public static final String DATE_FORMAT_DB2 = "yyyy-MM-dd HH:mm:ss";
    /**
     * This is the single preferences file behind getLocalData, so every key stored here shares one
     * namespace.
     */
    public static final String LOCAL_DATA = "Local";
    public static final String FIRST_RUN = "FirstRun";

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text null, so Log.d always receives text.
        Log.d(tag, String.valueOf(message));
    }

    /**
     * False for a missing key, a JSON null and an empty value; true for any other value, objects
     * and arrays included.
     */
    public static boolean isStringParamValid(JSONObject json, String key) {
        // Checks run in order: has, then isNull, then optString. For example, an empty string
        // value is false, the number 0 is true, and an empty array is true because it renders as
        // [].
        return json != null && json.has(key) && !json.isNull(key) && !json.optString(key).isEmpty();
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives 0 instead of an exception.
            return 0;
        }
    }

    public static String currentDate() {
        // A new SimpleDateFormat is made on every call, because one shared instance is not safe
        // across threads.
        return new SimpleDateFormat(DATE_FORMAT_DB2, Locale.US).format(new Date());
    }

    /**
     * Parses a date written by currentDate; unreadable text gives the epoch, so data stamped with
     * it counts as expired.
     */
    public static Date myStringToDate(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT_DB2, Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            // A null date lands here as well; the epoch is older than any limit isDataExpired
            // gets, so the data counts as stale.
            return new Date(0);
        }
    }

    /**
     * True when more than limit minutes lie between start and end.
     */
    public static boolean isDataExpired(Date start, Date end, double limit) {
        // The limit is turned into milliseconds and the comparison is strict. If end is 90 minutes
        // after start and the limit is 60, the result is true; at exactly 60 minutes it is false.
        return end.getTime() - start.getTime() > limit * 60 * 1000;
    }

    public static String getDate(long milliSeconds, String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date(milliSeconds));
    }

    /**
     * Rewrites a date from one format into another; text that does not parse is returned as it is.
     */
    public static String getFormatedDate(String date, String toFormat, String fromFormat) {
        try {
            return new SimpleDateFormat(toFormat, Locale.US).format(new SimpleDateFormat(fromFormat, Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            // The input is returned unchanged, null included, so callers can show whatever the
            // server sent.
            return date;
        }
    }

    /**
     * Rewrites a date sent by the server.
     */
    public static String getFormatedDate(String date, String toFormat) {
        return getFormatedDate(date, toFormat, DATE_FORMAT_DB2);
    }

    private static DecimalFormat numberFormat() {
        // Symbols start from the US locale and then swap the separators, which makes the output
        // the same on every device language.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        // At most two decimals are kept and trailing zeros are dropped, so 1500.5 gives 1.500,5
        // and 1234.567 gives 1.234,57.
        return new DecimalFormat("#,##0.##", symbols);
    }

    /**
     * Groups thousands with '.', e.g. 105000 gives "105.000".
     */
    public static String niceNumberFormat(double number) {
        return numberFormat().format(number);
    }

    /**
     * The same grouping for a number held in text, e.g. "105000.0" gives "105.000".
     */
    public static String myCurrencyFormat(String number) {
        try {
            return niceNumberFormat(Double.parseDouble(number));
        } catch (NumberFormatException e) {
            // Text that is not a number, including text already grouped such as 105.000, comes
            // back unchanged.
            return number;
        }
    }

    /**
     * Reads back a grouped amount such as "Rp.150.000" as 150000.
     */
    public static double currencyStringToDouble(String text) {
        try {
            // The code strips Rp, every space and one leading dot, then parses with '.' as
            // grouping. Both Rp 150.000 and Rp.150.000 become 150.000, which reads as 150000.
            // Parsing stops at the first character it cannot use, and an unreadable start gives 0.
            return numberFormat().parse(text.replace("Rp", "").replace(" ", "").replaceFirst("^\\.", "")).doubleValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If there is no connectivity service or no active network, the result is false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getUrlWithoutPrefix(String url) {
        return url.replaceFirst("^https?://", "");
    }

    private static SharedPreferences getLocalData(Context context) {
        return context.getSharedPreferences(LOCAL_DATA, Context.MODE_PRIVATE);
    }

    public static void storeToLocal(Context context, String key, String value) {
        // commit writes synchronously, so the value can be read back at once, but the calling
        // thread waits for the write.
        getLocalData(context).edit().putString(key, value).commit();
    }

    public static String getFromPref(Context context, String key) {
        // A key never stored reads as an empty string.
        return getLocalData(context).getString(key, "");
    }

    public static void storeFirstRunToLocal(Context context, boolean firstRun) {
        getLocalData(context).edit().putBoolean(FIRST_RUN, firstRun).commit();
    }

    public static boolean isFirstRunFromPref(Context context) {
        // The default is true, so a new install counts as a first run until
        // storeFirstRunToLocal(context, false) is called.
        return getLocalData(context).getBoolean(FIRST_RUN, true);
    }

    /**
     * Sends the device token kept by the push service, together with the member's access token.
     */
    public static void sendRegistrationIdToServer(Context context, String accessToken) {
        String token = new SessionManager(context).getString(Api.PARAM_ANDROID_ID);
        // Nothing is sent until the push service's token has been stored in the session.
        if (!token.isEmpty()) {
            ServiceUtil.sendRegistrationIdToServer(context, accessToken, token);
        }
    }

    public static DisplayImageOptions displayUILOptions(Context context) {
        // The same placeholder covers loading, an empty address and a failed load. Images are
        // cached both in memory and on disk.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_photo)
                .showImageForEmptyUri(R.drawable.default_photo)
                .showImageOnFail(R.drawable.default_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * The rotation that the photo's EXIF orientation asks for, or null when it needs none.
     */
    public static Matrix getRotateMatrix(String filePath) {
        int degrees;
        try {
            // A missing orientation tag defaults to normal, and flipped or transposed orientations
            // fall to the default branch, so all of them give null.
            switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return null;
            }
        } catch (IOException e) {
            // A file that cannot be read is treated as needing no rotation.
            return null;
        }
        Matrix matrix = new Matrix();
        // The matrix only records the rotation; the caller still has to apply it when creating the
        // rotated bitmap.
        matrix.postRotate(degrees);
        return matrix;
    }

    public static void statusBar(Activity activity) {
        // setStatusBarColor exists only from API 21; older devices keep the theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.primary_apps));
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Two columns on a phone, more on wider screens.
     */
    public static int getColumnNumber(Context context) {
        // Each column takes about 180dp and the result is never below 2. A width of 360dp gives 2,
        // 600dp gives 3 and 720dp gives 4.
        return Math.max(2, context.getResources().getConfiguration().screenWidthDp / 180);
    }

    public static int dpToPx(Context context, int dp) {
        // The result is rounded to the nearest pixel; 16dp at density 1.5 gives 24.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
