/*
 * Robolectric tests of the login screen against the server that the base class starts. Each test
 * sets the country and preferences, builds LoginActivity, drives its views, menu and dialogs,
 * waits with await for background calls to return, and then checks what ended up in preferences,
 * cookies, dialogs and the intent of the next activity. The checks cover a normal start, automatic
 * and fingerprint sign-in, form errors, the country picker, maintenance messages, results coming
 * back from home, and broadcast messages.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evremex.systems.rentcafe.resident.pinnacle.AppTestSupport;
import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;
import com.evremex.systems.rentcafe.resident.pinnacle.views.redesign.HomeActivity;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.LoginWs;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.WebServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The file under pref_key, the same one the base class writes the server URL into.
     */
    private SharedPreferences preferences() {
        return mContext.getSharedPreferences(mContext.getString(R.string.pref_key), Context.MODE_PRIVATE);
    }

    /**
     * With remember-me set, starting the login screen signs in at once, as
     * aRememberedUserIsSignedInAtOnce checks.
     */
    private void rememberJohn() {
        preferences().edit().putBoolean(mContext.getString(R.string.pref_key_remember_me), true)
                .putString(mContext.getString(R.string.pref_key_username), "john.smith@example.com")
                .putString(mContext.getString(R.string.pref_key_password), "Maple#2024").commit();
    }

    /**
     * The form fragment shows only once the main looper runs, so this waits for its email field.
     */
    private LoginActivity openSignInForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_fragment_login_main_sign_in).performClick();
        await(() -> isShown(activity, R.id.txt_fragment_login_email));
        return activity;
    }

    /**
     * Does not wait, because an empty field is reported at once while a server answer comes later;
     * each caller awaits whatever result it expects.
     */
    private static void submit(Activity activity, String email, String password) {
        type(activity, R.id.txt_fragment_login_email, email);
        type(activity, R.id.txt_fragment_login_password, password);
        activity.findViewById(R.id.btn_fragment_login_sign_in).performClick();
    }

    @Test
    public void opensOnTheMainFragmentWithTheStoredCountrysFlag() {
        Common.setCountry(mContext, Common.WebServiceServerCountry.UAE);
        // The signed-in flag and a stored dark background colour are set first, so the test can
        // check that a fresh start clears the flag and paints the status bar with that colour.
        preferences().edit().putBoolean(mContext.getString(R.string.pref_key_push_notification_is_user_signed_in), true).commit();
        ColorManager.getInstance().saveColors(mContext, java.util.Collections.singletonMap("background_dark_content", "#112233"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_activity_login) instanceof LoginMainFragment);
        Menu menu = menu(activity);
        assertEquals(R.drawable.ic_action_flag_uae, shadowOf(menu.findItem(R.id.action_country).getIcon()).getCreatedFromResId());
        assertEquals("Server country: United Arab Emirates", menu.findItem(R.id.action_country).getContentDescription().toString());
        assertFalse(preferences().getBoolean(mContext.getString(R.string.pref_key_push_notification_is_user_signed_in), true));
        assertEquals(0xFF112233, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void aTimedOutStartShowsTheInactiveDialogAndDoesNotSignInAgain() {
        // Even with a remembered user, the timed-out extra must show the inactive dialog and flag
        // the main fragment without ever opening the email form, so no automatic sign-in starts.
        rememberJohn();
        Common.setCountry(mContext, Common.WebServiceServerCountry.UK);
        Intent intent = new Intent(mContext, LoginActivity.class).putExtra(LoginActivity.BUNDLE_KEY_TIMED_OUT, true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        assertEquals(mContext.getString(R.string.login_inactive), dialogMessage());
        LoginMainFragment fragment = (LoginMainFragment) activity.getSupportFragmentManager().findFragmentByTag("login_main");
        assertTrue(fragment.isTimedOut());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("login_email_password"));
    }

    @Test
    public void aRememberedUserIsSignedInAtOnce() {
        rememberJohn();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Sign-in finishes in the background, so the started intent is awaited.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void maintenanceMessagesShowAsABulletListAndStayInTheWarningsItem() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The messages are fetched when the screen starts, and the dialog appears once the answer
        // is handled.
        await(() -> dialogMessage() != null);

        // Each message gets a bullet and the messages are separated by a blank line; a line break
        // inside one message stays as a single platform separator.
        String separator = System.getProperty("line.separator");
        String expected = " ● Online payments are unavailable on Sunday from 2 to 4 AM." + separator + separator
                + " ● Our new maintenance portal is live." + separator + "Submit requests any time.";
        assertEquals(expected, dialogMessage());
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.action_warnings).isVisible());

        // After the dismissal, the warnings item must show the same text again.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        menu.performIdentifierAction(R.id.action_warnings, 0);
        assertEquals(expected, dialogMessage());
    }

    @Test
    public void aFailedMessageFetchShowsNothing() {
        // Stopping the server first makes the message fetch fail.
        mServer.stop();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Even a condition that is already true idles the looper for 100 ms first, letting the
        // failed fetch be handled.
        await(() -> true);

        assertNull(dialogMessage());
        assertFalse(menu(activity).findItem(R.id.action_warnings).isVisible());
    }

    @Test
    public void theCountryPickerStoresTheCountryAndClearsTheFormsPassword() {
        LoginActivity activity = openSignInForm();
        type(activity, R.id.txt_fragment_login_password, "secret");
        // Waits for the maintenance dialog, so the country dialog opened next is the latest one,
        // which is the one pickDialogItem clicks.
        await(() -> dialogMessage() != null);

        menu(activity).performIdentifierAction(R.id.action_country, 0);
        // The asserts below show that this item of the country list selects UAE.
        pickDialogItem(19);

        assertEquals(Common.WebServiceServerCountry.UAE, Common.getCountry(mContext));
        assertEquals(R.drawable.ic_action_flag_uae, shadowOf(menu(activity).findItem(R.id.action_country).getIcon()).getCreatedFromResId());
        assertEquals("", text(activity, R.id.txt_fragment_login_password));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void signInOpensHomeWithTheProfilesAndKeepsTheChoices() {
        LoginActivity activity = openSignInForm();
        ((CheckBox) activity.findViewById(R.id.chk_fragment_login_remember_me)).setChecked(true);
        submit(activity, "john.smith@example.com", "Maple#2024");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        ArrayList<ResidentProfile> profiles = (ArrayList<ResidentProfile>) home.getSerializableExtra("bundle_key_profiles");
        assertEquals("Maple Court Apartments", profiles.get(0).getPropertyName());
        // The previous-user preference must hold the id that the server's answer is expected to
        // give for this account.
        assertEquals("5001", preferences().getString(mContext.getString(R.string.pref_key_previous_user_pmuserexresxrefid), ""));
        assertTrue(preferences().getBoolean(mContext.getString(R.string.pref_key_remember_me), false));
        assertTrue(preferences().getBoolean(mContext.getString(R.string.pref_key_push_notification_is_user_signed_in), false));
        // Loads the saved colours before reading primary, which sign-in should have set from the
        // answer's colors.
        ColorManager.getInstance().setColorsFromDatabase(mContext);
        assertEquals(0xFF2E7D32, ColorManager.getInstance().getColor(mContext, R.color.primary));
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldShowsAnErrorAndStays() {
        LoginActivity activity = openSignInForm();
        submit(activity, "", "Maple#2024");
        // An empty email is rejected at once, without a server call, so no wait is needed.
        assertEquals(mContext.getString(R.string.login_err_email), text(activity, R.id.lbl_fragment_login_error));

        submit(activity, "john.smith@example.com", "wrong");
        await(() -> text(activity, R.id.lbl_fragment_login_error).equals("The email or password is incorrect."));
        // A failed sign-in starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theFingerprintSignsInWithTheKeptCredentials() {
        rememberJohn();
        // Remember-me is turned off so the form opens instead of an automatic sign-in, while the
        // kept password and the fingerprint flag make the fingerprint button show.
        preferences().edit().putBoolean(mContext.getString(R.string.pref_key_remember_me), false)
                .putBoolean(mContext.getString(R.string.pref_key_is_using_fingerprint), true).commit();
        LoginActivity activity = openSignInForm();
        activity.findViewById(R.id.btn_fragment_login_fingerprint).performClick();
        // Robolectric's shadow reports success for the biometric prompt that is showing.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAutoLoginIntentSignsIn() {
        // The first auto-login intent uses a wrong password under the default country and must end
        // with an error shown on the form.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.newIntent(new Intent(mContext, LoginActivity.class)
                .putExtra(LoginActivity.BUNDLE_KEY_AUTO_LOGIN, true)
                .putExtra(LoginActivity.BUNDLE_KEY_AUTO_LOGIN_USERNAME, "aisha.khan@example.com")
                .putExtra(LoginActivity.BUNDLE_KEY_AUTO_LOGIN_PASSWORD, "Wrong"));
        await(() -> text(controller.get(), R.id.lbl_fragment_login_error).length() > 0);

        // The second attempt runs with UAE stored and the other password, and is expected to open
        // home.
        Common.setCountry(mContext, Common.WebServiceServerCountry.UAE);
        controller.newIntent(new Intent(mContext, LoginActivity.class)
                .putExtra(LoginActivity.BUNDLE_KEY_AUTO_LOGIN, true)
                .putExtra(LoginActivity.BUNDLE_KEY_AUTO_LOGIN_USERNAME, "aisha.khan@example.com")
                .putExtra(LoginActivity.BUNDLE_KEY_AUTO_LOGIN_PASSWORD, "Marina#2024"));
        await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        // The second form replaces the first one on the back stack.
        assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theResultFromHomeForcesNightModeAndHidesTheFingerprint() {
        // Fingerprint use plus a kept password make the button show, as asserted before the result
        // arrives.
        preferences().edit().putBoolean(mContext.getString(R.string.pref_key_is_using_fingerprint), true)
                .putString(mContext.getString(R.string.pref_key_password), "Maple#2024").commit();
        LoginActivity activity = openSignInForm();
        assertTrue(isShown(activity, R.id.btn_fragment_login_fingerprint));

        Intent result = new Intent().putExtra(LoginActivity.BUNDLE_KEY_FORCE_NIGHT_MODE, true).putExtra("bundle_key_hide_biometric", true);
        // Calls onActivityResult directly with the extras that home's result would carry.
        activity.onActivityResult(0, Activity.RESULT_OK, result);

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertFalse(isShown(activity, R.id.btn_fragment_login_fingerprint));
        // The night mode is static AppCompatDelegate state that outlives the test, so it is reset
        // here.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void resumingClearsThePreviousUsersSessionAndCloudMessagesShow() throws Exception {
        // A direct login puts a session cookie in the static store, so the screen has something to
        // clear.
        new LoginWs().login(mContext, "john.smith@example.com", "Maple#2024");
        assertFalse(WebServiceUtil.getCookies(mServer.getBaseUrl()).isEmpty());
        preferences().edit().putString(mContext.getString(R.string.pref_key_previous_user_pmuserexresxrefid), "5001").commit();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Checked right after setup, without waiting, so the cookies must be cleared during
        // start-up.
        assertTrue(WebServiceUtil.getCookies(mServer.getBaseUrl()).isEmpty());

        // The maintenance dialog is awaited first, so it cannot appear after the broadcast's
        // dialog and hide it from dialogMessage.
        await(() -> dialogMessage() != null);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("current_activity_intent_filter")
                .putExtra("title", "Package").putExtra("message", "A parcel is waiting at the front desk."));
        await(() -> "A parcel is waiting at the front desk.".equals(dialogMessage()));
    }
}
