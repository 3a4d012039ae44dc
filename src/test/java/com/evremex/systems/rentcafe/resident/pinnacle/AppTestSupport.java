package com.evremex.systems.rentcafe.resident.pinnacle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubs.ResidentServer;

/**
 * Starts the resident server stand-in on a free port for each test and points the app at it.
 */
public abstract class AppTestSupport {
    protected ResidentServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new ResidentServer(0);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getString(R.string.pref_key), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.pref_key_net_core_url), mServer.getBaseUrl()).commit();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * Runs the main looper until the condition holds, while background tasks finish.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
