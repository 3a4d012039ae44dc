/*
 * Gathers app-wide state and helpers: build flags, the enums shared by the model and screens, the
 * stored country and day/night mode, the residence profile held statically, and helpers for
 * dialogs, the keyboard, titles, logging and sign-out. Every preference lives in one private file
 * named by a string resource. checkUserInactivity compares the saved last-activity time with now
 * and calls timeoutLogout, which restarts the task at the login screen.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.pinnacle.views.LoginActivity;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.WebServiceUtil;

/**
 * Build settings, shared enums and the small helpers every screen uses.
 */
public class Common {
    private static final String TAG = "Resident";

    /**
     * This is the generic build: not a QA build, no WebView debugging, no white label.
     */
    public static final boolean IS_QA = false;
    public static final boolean DEBUG_WEB_VIEW = false;
    private static int sWhiteLabelCompany = 0;
    private static int sWhiteLabelProperty = 0;

    /**
     * A session with no activity for this long is signed out.
     */
    private static final long INACTIVITY_LIMIT_MILLIS = 15 * 60 * 1000;

    /**
     * Shared for the whole process and null until setResidentProfile runs; getCurrencyCode reads
     * it.
     */
    private static ResidentProfile sResidentProfile;

    public enum WebServiceServerCountry {
        AUSTRALIA, AUSTRIA, BELGIUM, CANADA, CHILE, COLOMBIA, DENMARK, FRANCE, GERMANY, INDIA, IRELAND,
        ITALY, MEXICO, NETHERLANDS, POLAND, PORTUGAL, QATAR, SPAIN, SWEDEN, UAE, UK, US
    }

    public enum WebServiceErrorCode {
        NONE, TIMEOUT_ERROR, CERTIFICATE_ERROR
    }

    public enum WebViewType {
        General
    }

    public enum AnalyticsContentType {
        Registration, Settings
    }

    public enum ProfileUBStatementType {
        Unknown, Paper, Email, PaperAndEmail
    }

    public enum ProfilePMEmailDigest {
        None, Daily, Weekly
    }

    public enum ProfilePreferredMoC {
        None, Text, Email, Call
    }

    /**
     * Lets the fragment on screen consume Back before its activity does.
     */
    public interface OnBackClickListener {
        boolean onBackClicked();
    }

    public static int getWhiteLabelCompany() {
        return sWhiteLabelCompany;
    }

    public static int getWhiteLabelProperty() {
        return sWhiteLabelProperty;
    }

    /**
     * The app's one preferences file.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.pref_key), Context.MODE_PRIVATE);
    }

    public static WebServiceServerCountry getCountry(Context context) {
        // The stored value is an enum name, and US is the default when nothing is stored.
        String country = getPreferences(context).getString(context.getString(R.string.pref_key_country), WebServiceServerCountry.US.name());
        try {
            return WebServiceServerCountry.valueOf(country);
        } catch (IllegalArgumentException e) {
            // A stored name that matches no constant also falls back to US instead of failing.
            return WebServiceServerCountry.US;
        }
    }

    public static void setCountry(Context context, WebServiceServerCountry country) {
        // commit writes synchronously, so the new country is on disk when this returns.
        getPreferences(context).edit().putString(context.getString(R.string.pref_key_country), country.name()).commit();
    }

    /**
     * The residence the signed-in person is looking at; HomeActivity sets it from the sign-in.
     */
    public static ResidentProfile getResidentProfile(Context context) {
        return sResidentProfile;
    }

    public static void setResidentProfile(ResidentProfile residentProfile) {
        sResidentProfile = residentProfile;
    }

    public static String getCurrencyCode(Context context) {
        // Empty when no residence is set; Formatter.getCurrencyFormatter then keeps the locale's
        // own currency.
        return sResidentProfile != null ? sResidentProfile.getCurrency() : "";
    }

    public static AlertDialog createInformationDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves the dialog untitled, which is how BottomMenuBar and
        // CloudMessageBroadcastReceiver get dialogs without titles.
        if (title != null && title.length() > 0)
            builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        // The dialog is already showing when it is returned, and its OK button only dismisses it.
        dialog.show();
        return dialog;
    }

    /**
     * Builds, but does not show, a spinner dialog.
     */
    public static Dialog showLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        return dialog;
    }

    public static AlertDialog getInvalidCertificateAlertDialog(Activity activity, Runnable retry) {
        // Returned unshown. Retry runs the given Runnable from the button click, and Cancel only
        // dismisses the dialog.
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.err_certificate)
                .setPositiveButton(R.string.retry, (dialog, id) -> retry.run())
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss())
                .create();
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Without a focused view there is no window token to pass, so the method returns early.
        if (activity == null || activity.getCurrentFocus() == null)
            return;
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static void setCustomTitle(Activity activity, String title) {
        // Sets the support action bar's title when there is one and the activity title in every
        // case, so activity must not be null.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(title);
        }
        activity.setTitle(title);
    }

    public static void readDayNightPreference(Context context) {
        // Applies the stored AppCompat night mode to the whole process, defaulting to following
        // the system setting.
        AppCompatDelegate.setDefaultNightMode(getPreferences(context).getInt(
                context.getString(R.string.pref_key_day_night_mode), AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
    }

    /**
     * Signs out after too long a pause; otherwise records now as the last activity.
     */
    public static void checkUserInactivity(Activity activity) {
        SharedPreferences preferences = getPreferences(activity);
        String key = activity.getString(R.string.pref_key_last_activity_time);
        long last = preferences.getLong(key, 0);
        long now = System.currentTimeMillis();
        // last is 0 when nothing is stored, which skips the check. A gap of 900,001 ms signs out,
        // while exactly 900,000 ms does not.
        if (last > 0 && now - last > INACTIVITY_LIMIT_MILLIS) {
            // The stored time is removed before signing out, so the first check after the next
            // sign-in starts a fresh period instead of timing out again.
            preferences.edit().remove(key).commit();
            timeoutLogout(activity);
        } else {
            preferences.edit().putLong(key, now).commit();
        }
    }

    /**
     * Back to the login screen, which tells the user the session ended.
     */
    public static void timeoutLogout(Activity activity) {
        if (activity == null)
            return;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(LoginActivity.BUNDLE_KEY_TIMED_OUT, true);
        // CLEAR_TASK together with NEW_TASK empties the task, so the login screen is the only
        // activity left and Back cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Ends the session of a previous user, in the web services and in the WebView alike.
     */
    public static void clearCookies(Context context, String tenantId) {
        // Nothing is cleared without a tenant id; any non-empty id clears all cookies, not only
        // that tenant's.
        if (tenantId == null || tenantId.length() == 0)
            return;
        WebServiceUtil.clearCookies();
        // Null means no callback is told when the WebView cookie removal finishes.
        CookieManager.getInstance().removeAllCookies(null);
    }

    public static void logException(Exception exception) {
        // Falls back to toString when the exception has no message, so the line always carries
        // text.
        Log.e(TAG, exception.getMessage() != null ? exception.getMessage() : exception.toString(), exception);
    }

    /**
     * Analytics is an outside service; a log line stands in for it.
     */
    public static void logAnalyticContentView(Context context, String name, String type) {
        Log.i(TAG, "content view: " + name + " (" + type + ")");
    }
}
