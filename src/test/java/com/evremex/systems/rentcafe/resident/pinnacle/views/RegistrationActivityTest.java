/*
 * Robolectric tests of the registration flow: LoginActivity's register button leads to
 * RegistrationActivity, which moves through search, form and completion steps against the test
 * server. Searches are sent as ACTION_SEARCH intents through newIntent, and results are read from
 * the property list adapter. Along the way the tests check the country switch, saved search
 * suggestions, offline and server failures, and the single-property build, which skips the search
 * step. The last test finishes registering and then signs in with the new account.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.evremex.systems.rentcafe.resident.pinnacle.AppTestSupport;
import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.controls.PaymentStepView;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.SearchSuggestionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest extends AppTestSupport {
    /**
     * The Robolectric application, used here for system services, string lookups and the content
     * resolver.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Register on the login screen opens the registration.
     */
    private ActivityController<RegistrationActivity> open() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.btn_fragment_login_main_register).performClick();
        // The login screen is paused and stopped before its started intent is read and checked, so
        // the registration screen opens as if launched from it.
        controller.pause().stop();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegistrationActivity.class, intent).setup();
    }

    private static void search(ActivityController<RegistrationActivity> controller, String query) {
        // Delivers the query the way a search-view submit does, through onNewIntent.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    private static int listedCount(RegistrationActivity activity) {
        ListView list = activity.findViewById(R.id.list_fragment_registration_property_list);
        // Gives -1 before any adapter is set, so a wait for 0 results cannot pass before the first
        // answer arrives.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static String listed(RegistrationActivity activity, int position) {
        // A row's toString holds the name, a newline and the address, as the assertion after the
        // harbor search shows.
        return ((ListView) activity.findViewById(R.id.list_fragment_registration_property_list)).getAdapter().getItem(position).toString();
    }

    @Test
    public void opensOnTheSearchStepAndWarnsWhenOffline() {
        RegistrationActivity activity = open().get();
        PaymentStepView steps = activity.findViewById(R.id.psv_activity_registration_steps);
        assertEquals("SEARCH", ((TextView) steps.getChildAt(0)).getText().toString());
        assertEquals("REGISTER", ((TextView) steps.getChildAt(1)).getText().toString());
        assertEquals("VERIFY", ((TextView) steps.getChildAt(2)).getText().toString());
        // The search step's fragment is what the container shows first.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_activity_registration) instanceof RegistrationPropertyListFragment);

        // Back on the first step finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // With no active network, a freshly built registration screen shows the no-internet
        // dialog.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(RegistrationActivity.class).setup();
        assertEquals(mContext.getString(R.string.system_no_internet), dialogMessage());
    }

    @Test
    public void aSearchListsTheCountrysMatchesAndIsKeptAsASuggestion() {
        ActivityController<RegistrationActivity> controller = open();
        RegistrationActivity activity = controller.get();
        search(controller, "harbor");
        await(() -> listedCount(activity) == 1);
        assertEquals("Harbor View Residences\n55 Harbor Blvd, San Diego, CA 92101", listed(activity, 0));
        // The progress dialog shown during the search must be closed once results arrive.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        search(controller, "heights");
        await(() -> listedCount(activity) == 0);
        // The default country has no property matching "heights", so the empty label shows.
        assertTrue(isShown(activity, R.id.lbl_fragment_registration_property_list_empty));

        menu(activity).performIdentifierAction(R.id.action_country, 0);
        // Picking item 19 in the country dialog switches to the UAE, as the flag icon asserted
        // next confirms.
        pickDialogItem(19);
        assertEquals(R.drawable.ic_action_flag_uae, shadowOf(menu(activity).findItem(R.id.action_country).getIcon()).getCreatedFromResId());
        search(controller, "heights");
        // The same query now matches the UAE property.
        await(() -> listedCount(activity) == 1);
        assertTrue(listed(activity, 0).startsWith("Marina Heights"));

        Uri uri = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        await(() -> {
            // The selection " ?" with the argument "harb" is passed to the suggestions provider,
            // which must return the earlier query "harbor" as its first row; try-with-resources
            // closes the cursor on every poll.
            try (Cursor cursor = mContext.getContentResolver().query(uri, null, " ?", new String[]{"harb"}, null)) {
                return cursor != null && cursor.moveToFirst() && "harbor".equals(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
        });
    }

    @Test
    public void tappingASuggestionSubmitsIt() {
        ActivityController<RegistrationActivity> controller = open();
        RegistrationActivity activity = controller.get();
        search(controller, "maple");
        await(() -> listedCount(activity) == 1);
        menu(activity);
        // The device's search manager hands the search view the searchable that the manifest names.
        SearchableInfo searchable = ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                ClassParameter.from(Context.class, activity),
                ClassParameter.from(XmlPullParser.class, activity.getResources().getXml(R.xml.searchable)),
                ClassParameter.from(ComponentName.class, activity.getComponentName()));
        // setSearchableInfo lets the view run suggestion queries and submits.
        activity.getSearchView().setSearchableInfo(searchable);

        Uri uri = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The empty argument asks for all stored queries, and "maple" is the only search made in
        // this test, so row 0 is that query.
        Cursor cursor = mContext.getContentResolver().query(uri, null, " ?", new String[]{""}, null);
        ((CursorAdapter) activity.getSearchView().getSuggestionsAdapter()).changeCursor(cursor);
        AutoCompleteTextView searchText = activity.getSearchView().findViewById(R.id.search_src_text);
        // Clicking row 0 through the text field's item listener makes the search view submit the
        // suggestion as a new ACTION_SEARCH activity.
        searchText.getOnItemClickListener().onItemClick(null, null, 0, 0);

        Intent submitted = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, submitted.getAction());
        assertEquals("maple", submitted.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void aFailedSearchClosesItsDialogAndShowsTheError() {
        ActivityController<RegistrationActivity> controller = open();
        // The server is stopped after the screen opens, so only the search call fails.
        mServer.stop();
        search(controller, "harbor");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        TextView snackbar = controller.get().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(mContext.getString(R.string.err_msg_general), snackbar.getText().toString());
    }

    @Test
    public void aSinglePropertyBuildPicksItsPropertyAtOnce() {
        // A non-zero sWhiteLabelProperty makes the build single-property, and 201 is the UAE
        // property picked here; the finally block resets it to 0 for later tests.
        ReflectionHelpers.setStaticField(Common.class, "sWhiteLabelProperty", 201);
        try {
            Common.setCountry(mContext, Common.WebServiceServerCountry.UAE);
            RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
            // The form opens without a search step.
            await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container_activity_registration) instanceof RegistrationFormFragment);
            assertEquals("Marina Heights", text(activity, R.id.lbl_fragment_registration_form_property));
        } finally {
            ReflectionHelpers.setStaticField(Common.class, "sWhiteLabelProperty", 0);
        }
    }

    @Test
    public void aRegisteredResidentCompletesAndThenSignsIn() {
        ActivityController<RegistrationActivity> controller = open();
        RegistrationActivity activity = controller.get();
        search(controller, "harbor");
        await(() -> listedCount(activity) == 1);
        ListView list = activity.findViewById(R.id.list_fragment_registration_property_list);
        // Tapping row 0 opens the registration form for that property.
        list.performItemClick(null, 0, 0);
        await(() -> isShown(activity, R.id.btn_fragment_registration_form_register));

        // Back from the form returns to the list, and a second pick must open the form again.
        activity.onBackPressed();
        await(() -> isShown(activity, R.id.list_fragment_registration_property_list));
        list = activity.findViewById(R.id.list_fragment_registration_property_list);
        list.performItemClick(null, 0, 0);
        await(() -> isShown(activity, R.id.btn_fragment_registration_form_register));

        type(activity, R.id.txt_fragment_registration_form_first_name, "Maria");
        type(activity, R.id.txt_fragment_registration_form_last_name, "Lopez");
        type(activity, R.id.txt_fragment_registration_form_email, "maria@example.com");
        activity.findViewById(R.id.btn_fragment_registration_form_register).performClick();
        // An empty password blocks the call and sets the required-field error on that field.
        assertEquals(mContext.getString(R.string.err_field_required), ((EditText) activity.findViewById(R.id.txt_fragment_registration_form_password)).getError().toString());

        type(activity, R.id.txt_fragment_registration_form_password, "Harbor#2025");
        activity.findViewById(R.id.btn_fragment_registration_form_register).performClick();
        await(() -> isShown(activity, R.id.lbl_fragment_registration_form_error));
        // With last name Lopez the server finds no matching resident and returns an error naming
        // the property.
        assertEquals("We could not verify you as a resident of Harbor View Residences.", text(activity, R.id.lbl_fragment_registration_form_error));

        type(activity, R.id.txt_fragment_registration_form_last_name, "Garcia");
        // Changing the last name to Garcia lets verification succeed and moves to the completion
        // step.
        activity.findViewById(R.id.btn_fragment_registration_form_register).performClick();
        await(() -> isShown(activity, R.id.btn_fragment_registration_complete_sign_in));
        // The completion step hides the step bar and the country action.
        assertFalse(isShown(activity, R.id.psv_activity_registration_steps));
        assertFalse(menu(activity).findItem(R.id.action_country).isVisible());
        activity.onBackPressed();
        // Back does not leave the completion step; only its sign-in button finishes the activity.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_fragment_registration_complete_sign_in).performClick();
        assertTrue(activity.isFinishing());

        signIn(Common.WebServiceServerCountry.US, "maria@example.com", "Harbor#2025");
        // The new credentials sign in, and the first value row of the profile shows the registered
        // name.
        assertEquals("Maria Garcia", text(signIn(Common.WebServiceServerCountry.US, "maria@example.com", "Harbor#2025"), R.id.txt_list_item_edit_text));
    }
}
