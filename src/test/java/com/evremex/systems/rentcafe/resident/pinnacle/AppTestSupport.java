package com.evremex.systems.rentcafe.resident.pinnacle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;
import com.evremex.systems.rentcafe.resident.pinnacle.views.LoginActivity;
import com.evremex.systems.rentcafe.resident.pinnacle.views.redesign.HomeActivity;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.WebServiceUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.ResidentServer;

/**
 * Starts the resident server stand-in on a free port for each test and points the app at it.
 */
public abstract class AppTestSupport {
    protected ResidentServer mServer;

    @Before
    public void startServer() throws Exception {
        // Material keeps one snackbar queue per process; a snackbar left by an earlier test would
        // hold up this test's snackbars.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        mServer = new ResidentServer(0);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getString(R.string.pref_key), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.pref_key_net_core_url), mServer.getBaseUrl()).commit();
    }

    @After
    public void stopServer() {
        mServer.stop();
        WebServiceUtil.clearCookies();
    }

    /**
     * Runs the main looper, its clock going faster than the real one, until the condition holds,
     * while background tasks finish.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The options menu that the action bar shows.
     */
    public static Menu menu(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    /**
     * The message of the dialog on top, or null when none shows.
     */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : null;
    }

    public static void pickDialogItem(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int fieldId, String text) {
        ((EditText) activity.findViewById(fieldId)).setText(text);
    }

    public static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /**
     * Signs in from the login screen as a user does and answers the intent of the home screen
     * that opens.
     */
    public Intent signInIntent(Common.WebServiceServerCountry country, String email, String password) {
        Common.setCountry(RuntimeEnvironment.getApplication(), country);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.btn_fragment_login_main_sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(login, R.id.txt_fragment_login_email, email);
        type(login, R.id.txt_fragment_login_password, password);
        login.findViewById(R.id.btn_fragment_login_sign_in).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(HomeActivity.class.getName()));
        // The home screen covers the login screen, which stops.
        controller.pause().stop();
        return intent;
    }

    public HomeActivity signIn(Common.WebServiceServerCountry country, String email, String password) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signInIntent(country, email, password)).setup().get();
        await(() -> isShown(home, R.id.section_fragment_profile_main));
        return home;
    }

    public static boolean isShown(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        return view != null && view.isShown();
    }

    /**
     * The next activity the given one started, built and resumed.
     */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null && intent.getComponent().getClassName().equals(type.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }
}
