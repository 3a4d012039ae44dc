/*
 * Stand-in for the Android device that hosts the app, and for its user: it starts the resident
 * server stand-in, launches LoginActivity under Robolectric and prints what the screen shows. The
 * steps given, if any, are played as a user would, and the screen is printed after each:
 *   tap:TEXT         taps the button, label, list row, menu item or link showing TEXT
 *   type:HINT=VALUE  types VALUE into the field whose hint is HINT
 *   search:QUERY     submits QUERY from the search field
 *   back             presses Back, which closes an open dialog first
 *
 * Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dcountry=US] [-Dsteps="tap:Sign in;..."]
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;
import com.evremex.systems.rentcafe.resident.pinnacle.views.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> mActivities = new ArrayDeque<>();

    @Test
    public void launch() throws Exception {
        ResidentServer server = new ResidentServer(ResidentServer.DEFAULT_PORT);
        System.out.println("Resident server stand-in on " + server.getBaseUrl());
        try {
            if (System.getProperty("country") != null) {
                Common.setCountry(RuntimeEnvironment.getApplication(), Common.WebServiceServerCountry.valueOf(System.getProperty("country")));
            }
            mActivities.push(Robolectric.buildActivity(LoginActivity.class).setup());
            settle();
            print();
            for (String step : System.getProperty("steps", "").split(";")) {
                if (step.trim().length() > 0) {
                    System.out.println("\n>>> " + step.trim());
                    play(step.trim());
                    settle();
                    print();
                }
            }
        } finally {
            server.stop();
        }
    }

    private Activity current() {
        return mActivities.peek().get();
    }

    /**
     * Lets the app's background calls answer, follows the activities it starts and finishes.
     */
    private void settle() throws InterruptedException, ClassNotFoundException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            Intent next = shadowOf(current()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(current().getPackageName())) {
                // With FLAG_ACTIVITY_CLEAR_TASK the earlier activities are only dropped from this
                // stack, with no pause, stop or destroy calls, whereas Android finishes and
                // destroys every activity in the task.
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
                    mActivities.clear();
                else
                    mActivities.peek().pause().stop();
                mActivities.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
            } else if (next != null) {
                // An intent for another package, such as the settings screen, is only printed
                // here, while a device would open the matching app.
                System.out.println("opened outside the app: " + next.getAction() + " " + next.getData());
            }
            // A finishing activity is popped without being destroyed, unlike Android; the bottom
            // activity is never popped even when it finishes, while a device would leave the app.
            while (mActivities.size() > 1 && current().isFinishing()) {
                mActivities.pop();
                mActivities.peek().restart().resume();
            }
        }
    }

    private void play(String step) {
        String argument = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (step.equals("back") && dialog != null && dialog.isShowing()) {
            dialog.cancel();
        } else if (step.equals("back")) {
            current().onBackPressed();
        } else if (step.startsWith("search:")) {
            mActivities.peek().newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, argument));
        } else if (step.startsWith("type:")) {
            String hint = argument.substring(0, argument.indexOf('='));
            for (View view : shownViews()) {
                CharSequence viewHint = view instanceof TextInputLayout ? ((TextInputLayout) view).getHint()
                        : view instanceof EditText ? ((EditText) view).getHint() : null;
                if (viewHint != null && viewHint.toString().equals(hint)) {
                    EditText field = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (EditText) view;
                    field.setText(argument.substring(argument.indexOf('=') + 1));
                    return;
                }
            }
            System.out.println("no field " + hint);
        } else if (step.startsWith("tap:")) {
            tap(argument);
        } else {
            System.out.println("unknown step " + step);
        }
    }

    private void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            Menu menu = menu();
            for (int i = 0; menu != null && i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible() && text.equals(String.valueOf(item.getTitle()))) {
                    menu.performIdentifierAction(item.getItemId(), 0);
                    return;
                }
            }
        }
        List<View> views = shownViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i);
            if (!(view instanceof TextView))
                continue;
            CharSequence shown = ((TextView) view).getText();
            if (shown instanceof Spanned) {
                for (ClickableSpan link : ((Spanned) shown).getSpans(0, shown.length(), ClickableSpan.class)) {
                    if (shown.subSequence(((Spanned) shown).getSpanStart(link), ((Spanned) shown).getSpanEnd(link)).toString().equals(text)) {
                        link.onClick(view);
                        return;
                    }
                }
            }
            if (!shown.toString().equals(text) && !shown.toString().startsWith(text + "\n"))
                continue;
            for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            // A touch goes to the first view up the tree that takes clicks.
            while (!view.isClickable() && view.getParent() instanceof View)
                view = (View) view.getParent();
            view.performClick();
            return;
        }
        System.out.println("nothing shows " + text);
    }

    private Menu menu() {
        Toolbar actionBar = current().findViewById(R.id.action_bar);
        return actionBar != null ? actionBar.getMenu() : null;
    }

    /**
     * The views shown on screen in drawing order: an open dialog's alone, as it takes the touches.
     */
    private List<View> shownViews() {
        List<View> views = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        collect(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView(), views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        if (!view.isShown())
            return;
        views.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), views);
        }
    }

    private void print() {
        Activity activity = current();
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        Menu menu = menu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getTitle() != null && item.getTitle().length() > 0)
                System.out.println("menu: " + item.getTitle() + (item.getContentDescription() != null ? " (" + item.getContentDescription() + ")" : ""));
        }
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int dialogStart = views.size();
        if (dialog != null && dialog.isShowing())
            collect(dialog.getWindow().getDecorView(), views);
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            String prefix = i >= dialogStart ? "dialog: " : "";
            if (view instanceof TextInputLayout) {
                EditText field = ((TextInputLayout) view).getEditText();
                System.out.println(prefix + ((TextInputLayout) view).getHint() + ": " + (field != null ? field.getText().toString().replace("\n", " / ") : ""));
            } else if (view instanceof WebView) {
                System.out.println(prefix + "web page: " + shadowOf((WebView) view).getLastLoadedUrl());
            } else if (view instanceof TextView && !(view.getParent() instanceof ActionMenuView
                    || view.getParent() instanceof TextInputLayout || view.getParent().getParent() instanceof TextInputLayout)) {
                TextView textView = (TextView) view;
                CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
                String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
                String error = textView.getError() != null ? " (" + textView.getError() + ")" : "";
                if (view instanceof EditText && textView.getHint() != null)
                    text = textView.getHint() + ": " + textView.getText();
                if (text != null && text.length() > 0)
                    System.out.println(prefix + text.toString().replace("\n", " / ") + state + error);
            }
        }
    }
}
