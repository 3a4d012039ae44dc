/*
 * Robolectric tests that sign a resident in, land on HomeActivity and check the profile screen
 * against the test server held in mServer. Each test obtains its activity from signIn or
 * signInIntent and then reads sections through the section and field helpers, which find values by
 * view id. Waits on the main thread go through await with a condition, because fetches answer
 * asynchronously. The tests cover country-specific layout, fetch failure, session and inactivity
 * logouts, pull-to-refresh, editing, and the links that open web pages or system settings.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evremex.systems.rentcafe.resident.pinnacle.AppTestSupport;
import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;
import com.evremex.systems.rentcafe.resident.pinnacle.views.redesign.HomeActivity;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.ProfileGetWs;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.ProfileUpdateWs;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.WebServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest extends AppTestSupport {

    /**
     * Signs in on the US server and returns the HomeActivity that signIn hands back, so a test
     * starts on this resident's profile.
     */
    private HomeActivity john() {
        return signIn(Common.WebServiceServerCountry.US, "john.smith@example.com", "Maple#2024");
    }

    /**
     * Uses the UAE server, whose resident shows rent rows, shows no vehicles and hides the
     * resident id and the delete link (see aUAEResidentSeesRentAndNoVehicles).
     */
    private HomeActivity aisha() {
        return signIn(Common.WebServiceServerCountry.UAE, "aisha.khan@example.com", "Marina#2024");
    }

    /**
     * Searches the whole activity tree, so it finds the first view carrying that id wherever it
     * sits.
     */
    private static View section(HomeActivity home, int sectionId) {
        return home.findViewById(sectionId);
    }

    /**
     * Every profile section holds its value in a child with the shared id txt_list_item_edit_text,
     * so the lookup is scoped to the section to pick the right one; it throws NullPointerException
     * if the section is missing.
     */
    private static String field(HomeActivity home, int sectionId) {
        return ((TextView) section(home, sectionId).findViewById(R.id.txt_list_item_edit_text)).getText().toString();
    }

    /**
     * Returns null when no snackbar text is in the tree, which lets a test wait for a snackbar to
     * go (see editingSavesAndComesBackWithTheMessages).
     */
    private static String snackbar(HomeActivity home) {
        TextView text = home.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Waits until the blank content container holds a WebViewFragment, then casts that fragment's
     * root view to WebView, so the cast fails if the root is another view type.
     */
    private static WebView webView(HomeActivity home) {
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.container_activity_blank_content) instanceof WebViewFragment);
        return (WebView) home.getSupportFragmentManager().findFragmentById(R.id.container_activity_blank_content).getView();
    }

    @Test
    public void showsTheResidentWithTheUSRulesAndTheNarrative() {
        HomeActivity home = john();
        // The first dialog after sign-in carries the property rules, and the expected text
        // includes the trailing newline.
        assertEquals("Quiet hours are 10 PM to 7 AM.\n", dialogMessage());
        assertEquals("John Smith", field(home, R.id.section_fragment_profile_name));
        assertEquals("t0045123", field(home, R.id.section_fragment_profile_resident_id));
        assertEquals("217-555-0101", field(home, R.id.section_fragment_profile_phone_1));
        assertEquals("100 Maple Ave, Apt 4B\nSpringfield, IL 62701", field(home, R.id.section_fragment_profile_address));
        assertEquals("Text", field(home, R.id.section_fragment_profile_preferred_method_of_contact));
        assertEquals("Email", field(home, R.id.section_fragment_profile_ub));
        assertEquals("Toyota", field(home, R.id.section_fragment_profile_vehicle_1_make));
        // An unset second-vehicle year shows as an empty value rather than hiding the row.
        assertEquals("", field(home, R.id.section_fragment_profile_vehicle_2_year));
        assertTrue(isShown(home, R.id.lbl_fragment_profile_sms_resend_confirmation));
        assertFalse(isShown(home, R.id.section_fragment_profile_rent));
        assertFalse(isShown(home, R.id.section_fragment_profile_rent_due));
        assertFalse(isShown(home, R.id.lbl_fragment_profile_no_vehicles));
    }

    @Test
    public void aUAEResidentSeesRentAndNoVehicles() {
        HomeActivity home = aisha();
        assertEquals(home.getString(R.string.profile_unit_transfer_disabled) + "\n", dialogMessage());
        assertTrue(isShown(home, R.id.section_fragment_profile_rent));
        // Amount and currency are checked separately, so the test does not fix their order or the
        // separator between them.
        assertTrue(field(home, R.id.section_fragment_profile_rent).contains("85,000.00"));
        assertTrue(field(home, R.id.section_fragment_profile_rent).contains("AED"));
        assertEquals("2nd of the month", field(home, R.id.section_fragment_profile_rent_due));
        assertEquals("+971501234567", field(home, R.id.section_fragment_profile_phone_1));
        assertTrue(isShown(home, R.id.lbl_fragment_profile_no_vehicles));
        assertTrue(isShown(home, R.id.lbl_fragment_profile_sms_confirmed));
        assertFalse(isShown(home, R.id.section_fragment_profile_resident_id));
        assertFalse(isShown(home, R.id.lbl_fragment_profile_delete));
        // For this resident the edit action is hidden, while the two other actions stay visible.
        Menu menu = menu(home);
        assertFalse(menu.findItem(R.id.action_edit).isVisible());
        assertTrue(menu.findItem(R.id.action_hidden).isVisible());
        assertTrue(menu.findItem(R.id.action_more).isVisible());
    }

    @Test
    public void aFailedFetchShowsTheErrorLabel() {
        // signInIntent has already signed in, so stopping the server before the activity is built
        // makes only the profile fetch fail.
        Intent intent = signInIntent(Common.WebServiceServerCountry.US, "john.smith@example.com", "Maple#2024");
        mServer.stop();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        await(() -> isShown(home, R.id.lbl_fragment_profile_error));
        assertEquals(home.getString(R.string.err_msg_general), ((TextView) home.findViewById(R.id.lbl_fragment_profile_error)).getText().toString());
    }

    @Test
    public void anExpiredSessionLogsOutToTheLoginScreen() {
        Intent intent = signInIntent(Common.WebServiceServerCountry.UK, "oliver.brown@example.com", "Thames#2024");
        // Dropping cookies after sign-in leaves no session, and a profile call without a session
        // reports TIMEOUT_ERROR (see WebServicesTest); HomeActivity then starts LoginActivity with
        // the timed-out flag set.
        WebServiceUtil.clearCookies();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertTrue(login.getBooleanExtra(LoginActivity.BUNDLE_KEY_TIMED_OUT, false));
        // Starting LoginActivity with that intent is what shows the inactive-session message.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertEquals(home.getString(R.string.login_inactive), dialogMessage());
    }

    @Test
    public void aLongPauseLogsOutButASignInStartsAfresh() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("pref_key", Context.MODE_PRIVATE);
        // A last-activity time of 1 ms after the epoch would look long idle, yet a fresh sign-in
        // must not log out and must overwrite the time, hence the check that it is now greater
        // than 1.
        preferences.edit().putLong("pref_key_last_activity_time", 1).commit();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                signInIntent(Common.WebServiceServerCountry.US, "john.smith@example.com", "Maple#2024")).setup();
        assertTrue(preferences.getLong("pref_key_last_activity_time", 0) > 1);
        assertEquals(null, shadowOf(home.get()).getNextStartedActivity());

        // 16 * 60 * 1000 = 960000 ms, so the stored time is 16 minutes old, and the pause and
        // resume must then log out with the timed-out flag.
        preferences.edit().putLong("pref_key_last_activity_time", System.currentTimeMillis() - 16 * 60 * 1000).commit();
        home.pause().resume();
        assertTrue(shadowOf(home.get()).getNextStartedActivity().getBooleanExtra(LoginActivity.BUNDLE_KEY_TIMED_OUT, false));
    }

    @Test
    public void pullingToRefreshFetchesAgain() throws Exception {
        HomeActivity home = john();
        // Changes the nickname on the server outside the UI, so the screen stays stale until a
        // refetch.
        new ProfileUpdateWs().updateProfile(home, "J.", "john.smith@example.com", "2175550101", "", "");
        SwipeRefreshLayout refresh = home.findViewById(R.id.refresh_fragment_profile);
        refresh.setRefreshing(true);
        // The gesture is skipped: the private mListener field is read by reflection and called
        // directly, while setRefreshing(true) sets the spinner state that the fragment must clear
        // when the refetch ends.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        await(() -> field(home, R.id.section_fragment_profile_nick_name).equals("J."));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void editingSavesAndComesBackWithTheMessages() throws Exception {
        HomeActivity home = john();
        // Dismisses the rules dialog shown after sign-in before the menu is used.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(menu(home).performIdentifierAction(R.id.action_edit, 0));
        await(() -> isShown(home, R.id.btn_fragment_profile_edit_save));

        type(home, R.id.txt_fragment_profile_edit_email, "not an email");
        home.findViewById(R.id.btn_fragment_profile_edit_save).performClick();
        await(() -> isShown(home, R.id.lbl_fragment_profile_edit_error));
        // An invalid email shows the validation message in the edit error label.
        assertEquals("Please enter a valid email address.", text(home, R.id.lbl_fragment_profile_edit_error));

        type(home, R.id.txt_fragment_profile_edit_nick_name, "Jack");
        type(home, R.id.txt_fragment_profile_edit_email, "jack.smith@example.com");
        home.findViewById(R.id.btn_fragment_profile_edit_save).performClick();
        ProfileGetWs saved = new ProfileGetWs();
        // Polls the server with a separate ProfileGetWs, using home as the Context, until the new
        // nickname is stored, and fails after 10000 ms.
        long end = System.currentTimeMillis() + 10000;
        while (saved.getResident() == null || !saved.getResident().getNickName().equals("Jack")) {
            assertTrue(System.currentTimeMillis() < end);
            saved.getProfile(home);
        }
        // The stand-in holds the refetch until the updated snackbar has gone: Material would drop
        // an email snackbar queued behind it if the test JVM collected it while it waits.
        synchronized (mServer) {
            // While this thread holds mServer's monitor, the updated snackbar must appear and then
            // disappear.
            await(() -> home.getString(R.string.profile_edit_updated).equals(snackbar(home)));
            await(() -> snackbar(home) == null);
        }
        // Once the monitor is released, the refetch proceeds and the email snackbar shows together
        // with the new nickname.
        await(() -> home.getString(R.string.profile_edit_updated_email).equals(snackbar(home))
                && field(home, R.id.section_fragment_profile_nick_name).equals("Jack"));
        assertEquals("jack.smith@example.com", field(home, R.id.section_fragment_profile_email));

        // The profile is the root screen here, so Back finishes HomeActivity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void moreOptionsOpenThePortalWithTheSessionAndItsScript() {
        HomeActivity home = john();
        assertTrue(menu(home).performIdentifierAction(R.id.action_more, 0));
        // Item index 1 of the more-options dialog is the entry that opens the portal as the
        // waitlist offer page.
        pickDialogItem(1);

        WebView webView = webView(home);
        String portal = mServer.getBaseUrl() + "portal";
        assertEquals(portal, shadowOf(webView).getLastLoadedUrl());
        // The session cookie is set for the portal URL, so the page loads signed in.
        assertTrue(CookieManager.getInstance().getCookie(portal).startsWith("session="));
        // Finishing the page load makes the client run the script that clicks the OfferAcceptance
        // element.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, portal);
        assertEquals("document.getElementById('OfferAcceptance').click();", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals("Waitlist offer", home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void resendingTheSMSConfirmationIsRecordedAndRefetches() {
        HomeActivity home = john();
        home.findViewById(R.id.lbl_fragment_profile_sms_resend_confirmation).performClick();
        // The server must count exactly one confirmation for resident 5001, and the main section
        // must show again after the refetch.
        await(() -> mServer.getSmsConfirmationsSent("5001") == 1 && isShown(home, R.id.section_fragment_profile_main));
    }

    @Test
    public void theDisclosureAndDeleteLinksOpenTheirPages() {
        HomeActivity home = john();
        home.findViewById(R.id.lbl_fragment_profile_sms_disclosure).performClick();
        assertEquals(mServer.getBaseUrl() + "sms-disclosure", shadowOf(webView(home)).getLastLoadedUrl());
        // Back leaves the web page and returns to the profile.
        home.onBackPressed();
        await(() -> isShown(home, R.id.lbl_fragment_profile_delete));

        TextView delete = home.findViewById(R.id.lbl_fragment_profile_delete);
        ((Spanned) delete.getText()).getSpans(0, delete.getText().length(), ClickableSpan.class)[0].onClick(delete);
        assertEquals(mServer.getBaseUrl() + "account/delete", shadowOf(webView(home)).getLastLoadedUrl());
    }

    @Test
    public void pushNotificationsOpenSettingsAndInfoButtonsExplain() {
        HomeActivity home = john();
        home.findViewById(R.id.section_fragment_profile_push_notifications).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's details page through a package: URI.
        assertEquals("package:" + home.getPackageName(), settings.getData().toString());

        home.findViewById(R.id.btn_fragment_profile_voice_calls_info).performClick();
        // Each info button shows its own subscription notes in a dialog.
        assertEquals(home.getString(R.string.profile_voice_call_subscription_notes), dialogMessage());
        home.findViewById(R.id.btn_fragment_profile_email_info).performClick();
        assertEquals(home.getString(R.string.profile_email_subscription_notes), dialogMessage());
    }
}
