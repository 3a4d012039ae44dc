/*
 * Stand-in for the Android device that hosts the app: it starts the resident server stand-in,
 * launches LoginActivity under Robolectric and prints what the screen shows. Given an email and a
 * password, it also signs in as a user would and prints the profile screen that opens.
 *
 * Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Demail=... -Dpassword=... -Dcountry=US]
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;
import com.evremex.systems.rentcafe.resident.pinnacle.views.LoginActivity;
import com.evremex.systems.rentcafe.resident.pinnacle.views.redesign.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void launch() throws Exception {
        ResidentServer server = new ResidentServer(ResidentServer.DEFAULT_PORT);
        System.out.println("Resident server stand-in on " + server.getBaseUrl());
        try {
            if (System.getProperty("country") != null) {
                Common.setCountry(RuntimeEnvironment.getApplication(), Common.WebServiceServerCountry.valueOf(System.getProperty("country")));
            }
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            settle();
            print(login);

            String email = System.getProperty("email");
            if (email != null) {
                closeDialogs();
                login.findViewById(R.id.btn_fragment_login_main_sign_in).performClick();
                settle();
                ((EditText) login.findViewById(R.id.txt_fragment_login_email)).setText(email);
                ((EditText) login.findViewById(R.id.txt_fragment_login_password)).setText(System.getProperty("password", ""));
                login.findViewById(R.id.btn_fragment_login_sign_in).performClick();
                settle();
                Intent next = shadowOf(login).getNextStartedActivity();
                if (next == null) {
                    print(login);
                } else {
                    Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
                    settle();
                    print(home);
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Lets the app's background calls answer and their results reach the screen.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void closeDialogs() {
        Dialog dialog;
        while ((dialog = ShadowDialog.getLatestDialog()) != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        Toolbar actionBar = activity.findViewById(R.id.action_bar);
        System.out.println("title: " + (actionBar != null ? actionBar.getTitle() : activity.getTitle()));
        if (actionBar != null) {
            Menu menu = actionBar.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible())
                    System.out.println("menu: " + item.getTitle() + (item.getContentDescription() != null ? " (" + item.getContentDescription() + ")" : ""));
            }
        }
        printTexts(activity.findViewById(android.R.id.content), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            printTexts(dialog.getWindow().getDecorView(), "dialog: ");
        }
    }

    private static void printTexts(View view, String prefix) {
        if (!view.isShown())
            return;
        if (view instanceof TextInputLayout) {
            EditText field = ((TextInputLayout) view).getEditText();
            System.out.println(prefix + ((TextInputLayout) view).getHint() + ": " + (field != null ? field.getText().toString().replace("\n", " / ") : ""));
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            if (text != null && text.length() > 0)
                System.out.println(prefix + text.toString().replace("\n", " / ") + state);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), prefix);
            }
        }
    }
}
