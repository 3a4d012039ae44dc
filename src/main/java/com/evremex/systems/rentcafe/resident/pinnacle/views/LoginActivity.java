/*
 * Hosts the resident login flow: it prepares window colors, night mode and stored sign-in flags,
 * then places the main login fragment in its container. Each resume starts a background fetch of
 * system maintenance messages. The result fills a shared list that drives the warnings menu item
 * and a popup dialog. The options menu shows and changes the server country, which is kept through
 * Common. After a successful login the activity marks the user signed in and starts HomeActivity
 * with the profiles and any deep link query, then reads HomeActivity's returned extras in
 * onActivityResult.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.SystemMaintenanceMessage;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.CloudMessageBroadcastReceiver;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;
import com.evremex.systems.rentcafe.resident.pinnacle.views.redesign.HomeActivity;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.SystemMaintenanceMessageGetWs;

import java.security.KeyStore;
import java.util.ArrayList;

/**
 * Login host activity; fragments are placed in R.id.container_activity_login and are found again
 * by the tags "login_main" and "login_email_password".
 */
public class LoginActivity extends AppCompatActivity {
    public static final String BUNDLE_KEY_AUTO_LOGIN = "bundle_key_auto_login";
    public static final String BUNDLE_KEY_AUTO_LOGIN_USERNAME = "bundle_key_auto_login_username";
    public static final String BUNDLE_KEY_AUTO_LOGIN_PASSWORD = "bundle_key_auto_login_password";
    /**
     * Intent extra that makes onCreate show the inactivity dialog and open the main fragment in
     * timed-out mode.
     */
    public static final String BUNDLE_KEY_TIMED_OUT = "flag_key_time_out";
    /**
     * Read from the saved state in onCreate and from result extras in onActivityResult;
     * onSaveInstanceState always writes false under this key.
     */
    public static final String BUNDLE_KEY_FORCE_NIGHT_MODE = "bundle_key_has_launched";
    /**
     * Bound to this activity and registered only between onStart and onStop, on the local filter
     * "current_activity_intent_filter".
     */
    private final CloudMessageBroadcastReceiver mBroadcastReceiver = new CloudMessageBroadcastReceiver(this);
    /**
     * Filled only on the main thread in onPostExecute; read by onCreateOptionsMenu to show the
     * warnings item and by the warnings click to build its dialog.
     */
    private final ArrayList<SystemMaintenanceMessage> mMaintenanceMessages = new ArrayList<>();
    /**
     * Latest maintenance fetch; replaced on every onResume and cancelled in onStop.
     */
    private SystemMessagesTask mSystemMessageTask;
    /**
     * Query part of the launching intent's data URI, handed to HomeActivity on login; "" when
     * there is no intent or no data.
     */
    private String mDeepLinkParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        mDeepLinkParams = (getIntent() != null ? getIntent().getData() : null) != null ? getIntent().getData().getQuery() : "";

        // If we need to force night mode.
        boolean bForceNightMode = savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_FORCE_NIGHT_MODE);
        // A state saved by this activity holds false here, so only a state bundle carrying true
        // switches the app-wide default to night mode.
        if (bForceNightMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        // Set Web Debugging
        if (Common.DEBUG_WEB_VIEW) {
            // Debugging is enabled only when both DEBUG_WEB_VIEW and IS_QA are true; with
            // DEBUG_WEB_VIEW alone it is explicitly turned off.
            WebView.setWebContentsDebuggingEnabled(Common.IS_QA);
        }

        // setStatusBarColor takes effect only while the window draws the system bar backgrounds,
        // so this flag must be set first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ColorManager.getInstance().getColor(this, R.color.background_dark_content));

        // In QA builds the stored net core URL is reset to "" on every create; commit writes
        // synchronously, so later reads in this method already see it.
        if (Common.IS_QA) {
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(getString(R.string.pref_key_net_core_url), "");
            editor.commit();
        }

        // Update Colors
        ColorManager.getInstance().setColorsFromDatabase(this);

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Both flags default to false when never stored.
        boolean rememberMe = sharedPreferences.getBoolean(getString(R.string.pref_key_remember_me), false);
        boolean isUsingFingerprint = sharedPreferences.getBoolean(getString(R.string.pref_key_is_using_fingerprint), false);

        // The push-notification signed-in flag is cleared only when neither remember-me nor
        // fingerprint is on; a user with either one keeps the flag's current value.
        if (!rememberMe && !isUsingFingerprint) {
            editor.putBoolean(getString(R.string.pref_key_push_notification_is_user_signed_in), false);
            editor.commit();
        }
        boolean isTimedOut = false;
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // The extra is removed from the activity's own intent, so later reads of getIntent in
            // this instance no longer see the timeout.
            if (bundle.getBoolean(BUNDLE_KEY_TIMED_OUT)) {
                getIntent().removeExtra(BUNDLE_KEY_TIMED_OUT);
                isTimedOut = true;
                Common.createInformationDialog(this, "", getString(R.string.login_inactive));
            }
        }

        // White-label builds are pinned to the US server; onCreateOptionsMenu hides the country
        // button under the same test.
        if (Common.getWhiteLabelCompany() > 0 || Common.getWhiteLabelProperty() > 0) {
            // white label. make sure we're at the default country: US
            Common.setCountry(this, Common.WebServiceServerCountry.US);
        }

        // replace without addToBackStack, so the main fragment is the container's base entry and
        // back from it leaves the activity.
        LoginMainFragment loginMainFragment = LoginMainFragment.newInstance(isTimedOut);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_activity_login,
                loginMainFragment, "login_main");
        transaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop so broadcasts reach this activity only while it is
        // started.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("current_activity_intent_filter"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any earlier fetch is cancelled so only the newest task updates the message list.
        if (mSystemMessageTask != null) {
            mSystemMessageTask.cancel(true);
        }
        mSystemMessageTask = new SystemMessagesTask();
        // The thread-pool executor lets this fetch run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        mSystemMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Clean previous user cookies.

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
        // Id of the previously signed-in user, "" when none was stored; passed to
        // Common.clearCookies to drop that user's cookies.
        String tenantId = sharedPreferences.getString(getString(R.string.pref_key_previous_user_pmuserexresxrefid), "");
        Common.clearCookies(this, tenantId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are not checked; any returned extras are applied, such as those
        // from the HomeActivity started in onSuccessfulLogin.
        if (data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            boolean bForceNightMode = bundle.getBoolean(BUNDLE_KEY_FORCE_NIGHT_MODE);
            if (bForceNightMode) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
            // The hide-biometric flag reaches the email/password fragment only if it is currently
            // attached under its tag; otherwise it is dropped.
            boolean hideBiometric = bundle.getBoolean("bundle_key_hide_biometric");
            if (getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentByTag("login_email_password") != null) {
                ((LoginEmailPasswordFragment) getSupportFragmentManager().findFragmentByTag("login_email_password")).setHideBiometric(hideBiometric);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Written before super so the saved bundle always carries false for forced night mode.
        savedInstanceState.putBoolean(BUNDLE_KEY_FORCE_NIGHT_MODE, false);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        // Cancel AsyncTask.
        try {
            // cancel(true) may interrupt the running fetch; any exception is logged so onStop
            // still reaches super and the unregister.
            if (mSystemMessageTask != null) {
                mSystemMessageTask.cancel(true);
            }
        } catch (Exception ex) {
            Common.logException(ex);
        }

        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Auto login runs only when the new intent's extras hold true for BUNDLE_KEY_AUTO_LOGIN.
        boolean autoLoginSelected = intent != null
                && intent.getExtras() != null
                && intent.getExtras().getBoolean(BUNDLE_KEY_AUTO_LOGIN);

        if (autoLoginSelected) {
            // The query is read from getIntent(), which keeps returning the intent that started
            // the activity because setIntent is not called here.
            mDeepLinkParams = (getIntent() != null ? getIntent().getData() : null) != null ? getIntent().getData().getQuery() : "";
            String username = intent.getExtras().getString(BUNDLE_KEY_AUTO_LOGIN_USERNAME);
            String password = intent.getExtras().getString(BUNDLE_KEY_AUTO_LOGIN_PASSWORD);

            // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, leaving only
            // the base main fragment before the new one is added.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            LoginEmailPasswordFragment emailPasswordFragment = LoginEmailPasswordFragment.newInstance(true, username, password, true);
            FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
            // add, not replace, so the main fragment stays underneath; the tag matches the lookups
            // in onActivityResult.
            transaction.add(R.id.container_activity_login,
                    emailPasswordFragment,
                    "login_email_password");
            // Placing it on the back stack lets back return to the main fragment.
            transaction.addToBackStack("login_email_password");
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_login, menu);
        MenuItem menuItem = menu.findItem(R.id.action_warnings);
        // Shown only with at least one message; onPostExecute calls invalidateOptionsMenu so this
        // reruns after each fetch.
        menuItem.setVisible((mMaintenanceMessages.size() > 0));
        Common.WebServiceServerCountry serverCountry = Common.getCountry(this);
        int countryIconId;
        String strCountry;
        // Each case must use the same R.array.countries index as the matching position in the
        // country dialog; for example CANADA uses 3 and COLOMBIA uses 5 on both sides. An unlisted
        // country gets an empty name and the US flag.
        switch (serverCountry) {
            case AUSTRALIA:
                strCountry = getResources().getStringArray(R.array.countries)[0];
                countryIconId = R.drawable.ic_action_flag_au;
                break;
            case AUSTRIA:
                strCountry = getResources().getStringArray(R.array.countries)[1];
                countryIconId = R.drawable.ic_action_flag_aut;
                break;
            case BELGIUM:
                strCountry = getResources().getStringArray(R.array.countries)[2];
                countryIconId = R.drawable.ic_action_flag_bel;
                break;
            case COLOMBIA:
                strCountry = getResources().getStringArray(R.array.countries)[5];
                countryIconId = R.drawable.ic_action_flag_col;
                break;
            case CANADA:
                strCountry = getResources().getStringArray(R.array.countries)[3];
                countryIconId = R.drawable.ic_action_flag_ca;
                break;
            case CHILE:
                strCountry = getResources().getStringArray(R.array.countries)[4];
                countryIconId = R.drawable.ic_action_flag_chl;
                break;
            case DENMARK:
                strCountry = getResources().getStringArray(R.array.countries)[6];
                countryIconId = R.drawable.ic_action_flag_den;
                break;
            case GERMANY:
                strCountry = getResources().getStringArray(R.array.countries)[8];
                countryIconId = R.drawable.ic_action_flag_de;
                break;
            case FRANCE:
                strCountry = getResources().getStringArray(R.array.countries)[7];
                countryIconId = R.drawable.ic_action_flag_fr;
                break;
            case INDIA:
                strCountry = getResources().getStringArray(R.array.countries)[9];
                countryIconId = R.drawable.ic_action_flag_in;
                break;
            case IRELAND:
                strCountry = getResources().getStringArray(R.array.countries)[10];
                countryIconId = R.drawable.ic_action_flag_irl;
                break;
            case ITALY:
                strCountry = getResources().getStringArray(R.array.countries)[11];
                countryIconId = R.drawable.ic_action_flag_it;
                break;
            case MEXICO:
                strCountry = getResources().getStringArray(R.array.countries)[12];
                countryIconId = R.drawable.ic_action_flag_mex;
                break;
            case NETHERLANDS:
                strCountry = getResources().getStringArray(R.array.countries)[13];
                countryIconId = R.drawable.ic_action_flag_nl;
                break;
            case POLAND:
                strCountry = getResources().getStringArray(R.array.countries)[14];
                countryIconId = R.drawable.ic_action_flag_pl;
                break;
            case PORTUGAL:
                strCountry = getResources().getStringArray(R.array.countries)[15];
                countryIconId = R.drawable.ic_action_flag_prt;
                break;
            case QATAR:
                strCountry = getResources().getStringArray(R.array.countries)[16];
                countryIconId = R.drawable.ic_action_flag_qa;
                break;
            case SPAIN:
                strCountry = getResources().getStringArray(R.array.countries)[17];
                countryIconId = R.drawable.ic_action_flag_es;
                break;
            case SWEDEN:
                strCountry = getResources().getStringArray(R.array.countries)[18];
                countryIconId = R.drawable.ic_action_flag_swe;
                break;
            case UAE:
                strCountry = getResources().getStringArray(R.array.countries)[19];
                countryIconId = R.drawable.ic_action_flag_uae;
                break;
            case UK:
                strCountry = getResources().getStringArray(R.array.countries)[20];
                countryIconId = R.drawable.ic_action_flag_uk;
                break;
            case US:
                strCountry = getResources().getStringArray(R.array.countries)[21];
                countryIconId = R.drawable.ic_action_flag_us;
                break;
            default:
                strCountry = "";
                countryIconId = R.drawable.ic_action_flag_us;
                break;
        }

        // QA builds use a fixed accessibility id, while other builds describe the button with the
        // localized country name.
        String countryDescription = Common.IS_QA
                ? getString(R.string.acc_id_login_country)
                : getString(R.string.login_select_country_acc, strCountry);
        boolean hideCountryButton = (Common.getWhiteLabelCompany() > 0 || Common.getWhiteLabelProperty() > 0);
        MenuItem menuCountry = menu.findItem(R.id.action_country);
        MenuItemCompat.setContentDescription(menuCountry, countryDescription);
        menuCountry.setVisible(!hideCountryButton);
        menuCountry.setIcon(countryIconId);

        // The home item may be absent from the menu, so it is null-checked before its QA content
        // description is set.
        MenuItem menuHome = menu.findItem(android.R.id.home);
        if (menuHome != null && Common.IS_QA) {
            MenuItemCompat.setContentDescription(menuHome, getString(R.string.acc_id_back));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_warnings) {
            // Builds a bullet list: each message starts with " ● " and a blank line separates
            // messages. Example: "A" and "B\nC", where \n is the two characters backslash and n,
            // become " ● A", two separators, " ● B", one separator, "C".
            StringBuilder systemMessages = new StringBuilder();
            for (SystemMaintenanceMessage message : mMaintenanceMessages) {
                String maintenanceMessage = message.getMessage();
                if (systemMessages.length() > 0) {
                    systemMessages.append(System.getProperty("line.separator"));
                    systemMessages.append(System.getProperty("line.separator"));
                }
                maintenanceMessage = maintenanceMessage.replace("\\n", System.getProperty("line.separator"));
                systemMessages.append(" ● ");
                systemMessages.append(maintenanceMessage);
            }
            // With no messages the builder stays empty and no dialog is shown.
            if (systemMessages.toString().length() > 0) {
                Common.createInformationDialog(this, "", systemMessages.toString());
            }
            return true;
        } else if (item.getItemId() == R.id.action_country) {
            // Positions 0 to 21 follow R.array.countries order and must match the indices used in
            // onCreateOptionsMenu; any other position changes nothing.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.login_select_country);
            builder.setItems(R.array.countries,
                    (dialog, position) -> {
                        switch (position) {
                            case 0:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.AUSTRALIA);
                                break;
                            case 1:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.AUSTRIA);
                                break;
                            case 2:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.BELGIUM);
                                break;
                            case 3:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.CANADA);
                                break;
                            case 4:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.CHILE);
                                break;
                            case 5:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.COLOMBIA);
                                break;
                            case 6:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.DENMARK);
                                break;
                            case 7:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.FRANCE);
                                break;
                            case 8:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.GERMANY);
                                break;
                            case 9:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.INDIA);
                                break;
                            case 10:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.IRELAND);
                                break;
                            case 11:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.ITALY);
                                break;
                            case 12:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.MEXICO);
                                break;
                            case 13:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.NETHERLANDS);
                                break;
                            case 14:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.POLAND);
                                break;
                            case 15:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.PORTUGAL);
                                break;
                            case 16:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.QATAR);
                                break;
                            case 17:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.SPAIN);
                                break;
                            case 18:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.SWEDEN);
                                break;
                            case 19:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.UAE);
                                break;
                            case 20:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.UK);
                                break;
                            case 21:
                                Common.setCountry(LoginActivity.this, Common.WebServiceServerCountry.US);
                                break;
                        }
                        // Rebuilding the menu updates the flag icon and description; an
                        // email/password fragment on screen is also told that the country changed.
                        invalidateOptionsMenu();
                        // Refresh currently displayed fragment
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_activity_login);
                        if (fragment instanceof LoginEmailPasswordFragment) {
                            ((LoginEmailPasswordFragment)fragment).onCountryUpdated();
                        }
                    });
            builder.create().show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Signature matches DialogInterface.OnClickListener, so these helpers can be passed as method
     * references to dialog buttons.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private static void dismissDialogAgain(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void finishAndDismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
        finish();
    }

    /**
     * Unlike finishAndDismissDialog, this calls finish before dismissing the dialog.
     */
    private void dismissAndFinish(DialogInterface dialog, int id) {
        finish();
        dialog.dismiss();
    }

    /**
     * Flags are committed synchronously before HomeActivity starts, so it already sees the user as
     * signed in and no longer a first-time user.
     */
    void onSuccessfulLogin(ArrayList<ResidentProfile> residentProfiles) {
        Common.readDayNightPreference(this);
        SharedPreferences sharedPreferences = getSharedPreferences (getString(R.string.pref_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(getString(R.string.pref_key_is_first_time_user), false);
        editor.putBoolean(getString(R.string.pref_key_push_notification_is_user_signed_in), true);
        editor.commit();

        Bundle bundle = new Bundle();
        // ArrayList is Serializable, so the whole profile list travels in the extras.
        bundle.putSerializable("bundle_key_profiles", residentProfiles);
        bundle.putString("bundle_key_deep_link_params", mDeepLinkParams);

        Intent intent = new Intent(this, HomeActivity.class);
        // SINGLE_TOP reuses an existing HomeActivity at the top of the stack instead of creating a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);

        // Request code 0; extras that HomeActivity returns arrive in onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * Inner class, so it holds a reference to the activity and writes into its message list and
     * menu.
     */
    private class SystemMessagesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the fetched messages and the error message and code; doInBackground fills it and
         * onPostExecute reads it.
         */
        private final SystemMaintenanceMessageGetWs mWebService = new SystemMaintenanceMessageGetWs();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Each failure branch records what it can and calls cancel(true); a cancelled
                // AsyncTask skips onPostExecute, so the list and menu keep their earlier contents.
                mWebService.getSystemMaintenanceMessages(LoginActivity.this);
            } catch (RentCafeResidentException ex) {
                mWebService.setErrorMessage(ex.getMessage());
                cancel(true);
            } catch (RentCafeCertificateException ce) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception ex) {
                Common.logException(ex);
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Cleared first so messages from an earlier fetch do not stay; new ones are added
                // only when no error message was recorded.
                LoginActivity.this.mMaintenanceMessages.clear();
                if (mWebService.getErrorMessage().length() == 0) {
                    LoginActivity.this.mMaintenanceMessages.addAll(mWebService.getMaintenanceMessages());
                    invalidateOptionsMenu();
                }

                // The popup uses the same formatting as the warnings menu item and appears after
                // every successful fetch that returns messages, so on each resume.
                if (LoginActivity.this.mMaintenanceMessages != null && LoginActivity.this.mMaintenanceMessages.size() > 0) {
                    StringBuilder systemMessage = new StringBuilder();
                    for (SystemMaintenanceMessage message : LoginActivity.this.mMaintenanceMessages) {
                        String maintenanceMessage = message.getMessage();
                        if (systemMessage.length() > 0) {
                            systemMessage.append(System.getProperty("line.separator"));
                            systemMessage.append(System.getProperty("line.separator"));
                        }
                        maintenanceMessage = maintenanceMessage.replace("\\n", System.getProperty("line.separator"));
                        systemMessage.append(" ● ");
                        systemMessage.append(maintenanceMessage);
                    }
                    Common.createInformationDialog(LoginActivity.this, "", systemMessage.toString());
                }
            } catch (Exception ex) {
                // Any failure while applying results is logged, so the activity keeps running
                // without the popup.
                Common.logException(ex);
            }
        }
    }

    private KeyStore mKeyStore;
}
