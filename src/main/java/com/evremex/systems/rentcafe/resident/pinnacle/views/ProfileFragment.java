/*
 * Shows the resident's profile as a read-only screen and sends edits and extra actions to other
 * fragments. ProfileGetTask fetches the profile off the main thread and stores the result in
 * mResident and mCanEditProfile. onProfileUpdated then fills every section from those fields, and
 * the options menu is rebuilt from them. onResume either redraws from mResident or fetches again,
 * depending on the flags set by onStop and by onProfileEditCompleted. ResendSMSConfirmationTask
 * posts a confirmation request and, on success, starts a fresh profile fetch so the opt-in labels
 * update; onStop cancels both tasks, and their failures end in onAsyncTaskFailed.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.Resident;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.Vehicle;
import com.evremex.systems.rentcafe.resident.pinnacle.controls.BottomMenuBar;
import com.evremex.systems.rentcafe.resident.pinnacle.controls.IconActionDropDown;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Formatter;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.LinkMovementMethodExtension;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.ProfileGetWs;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.ProfileSMSConfirmationSendWs;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Display-only profile screen. Every navigation from here goes into the
 * container_activity_blank_content view with a back-stack entry, so popping returns to this same
 * instance with its fields intact. It also serves as the edit screen's callback through
 * onProfileEditCompleted.
 */
@SuppressLint("NonConstantResourceId")
public class ProfileFragment extends Fragment implements Common.OnBackClickListener, ProfileEditFragment.ProfileEditCallback {
    public static final String FRAGMENT_NAME = "profile_fragment";

    //region member variables
    // Web services
    private ProfileGetTask mProfileGetTask;
    /**
     * Latest SMS-confirmation resend task. It is kept so that a second tap or onStop can cancel it
     * before a new one starts.
     */
    private ResendSMSConfirmationTask mSMSConfirmationTask;

    /**
     * Whether the edit action is shown and usable. It is copied from the web service after each
     * successful fetch and read by onPrepareOptionsMenu and onOptionsItemSelected; it starts
     * false, so the edit action stays hidden until the first load succeeds.
     */
    private boolean mCanEditProfile = false;
    /**
     * Last successfully fetched resident, null until the first fetch succeeds. onProfileUpdated
     * returns early while it is null, and onResume uses a non-null value to skip the network call.
     */
    private Resident mResident;
    /**
     * Set by onProfileEditCompleted after the edit screen reports back. The next onResume shows
     * the updated snackbar, clears it and fetches again instead of redrawing older data.
     */
    private boolean mDidEditProfile = false;
    /**
     * Carried from the edit callback to the next profile fetch that reaches onPostExecute, which
     * shows the email notice once and clears the flag.
     */
    private boolean mShouldShowEmailChangedMessage = false;
    /**
     * Set by onStop when it cancels a fetch that had not finished, so onResume starts it again.
     */
    private boolean mShouldRefetchOnResume = false;

    /**
     * Bottom bar whose action button is hidden. Here it only carries the narrative text built in
     * ProfileGetTask.onPostExecute.
     */
    private BottomMenuBar mBottomMenuBar;
    //endregion member variables

    //region inherited methods
    public ProfileFragment() {
    }

    /**
     * Takes no arguments; all data comes from the fetch that onResume starts.
     */
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment never receives onCreateOptionsMenu or
        // onPrepareOptionsMenu, so neither the edit action nor the more menu would appear.
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the layout and wires the listeners that need no profile data. Fields that depend on
     * the resident are filled later by onProfileUpdated, so the view starts with the main section
     * hidden until a fetch succeeds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        ((SwipeRefreshLayout) view.findViewById(R.id.refresh_fragment_profile)).setOnRefreshListener(() -> {
            // Stored like every other fetch, so onStop and later fetches cancel it.
            if (mProfileGetTask != null)
                mProfileGetTask.cancel(true);
            // The layout is already in its refreshing state when this listener runs.
            // ProfileGetTask.onPreExecute therefore leaves the content visible under the spinner
            // instead of swapping it for the full-screen progress bar.
            mProfileGetTask = new ProfileGetTask();
            // execute runs the task on AsyncTask's shared serial executor, so this fetch waits
            // behind any other task already queued there.
            mProfileGetTask.execute();
        });

        // Bottom menu
        mBottomMenuBar = view.findViewById(R.id.bmb_fragment_profile_narrative);
        // Only the bar's narrative text is used here, so its action button stays hidden for the
        // whole life of the view.
        mBottomMenuBar.getActionButton().setVisibility(View.GONE);

        // Both info buttons open a dialog with an empty title and a fixed note string. They do not
        // depend on profile data, so they work before the first load.
        view.findViewById(R.id.btn_fragment_profile_voice_calls_info).setOnClickListener(v -> Common.createInformationDialog(getActivity(), "", getString(R.string.profile_voice_call_subscription_notes)));
        view.findViewById(R.id.btn_fragment_profile_email_info).setOnClickListener(v -> Common.createInformationDialog(getActivity(), "", getString(R.string.profile_email_subscription_notes)));

        // The switch inside this row is disabled, so tapping anywhere on the row is how the user
        // reaches the system app-details settings page for this package. onResume reads the
        // permission state again when the user comes back.
        view.findViewById(R.id.section_fragment_profile_push_notifications).setOnClickListener(v -> {
            // ACTION_APPLICATION_DETAILS_SETTINGS takes a package-scheme URI built from the
            // package name to pick which app's page to open.
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(uri);
            startActivity(intent);

        });

        final SwitchCompat pushNotificationSwitch = view.findViewById(R.id.switch_fragment_profile_push_notification);

        // The switch mirrors whether the system allows notifications for the app. It is set here
        // for the first draw and again in every onResume.
        boolean isNotificationOn = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        pushNotificationSwitch.setChecked(isNotificationOn);
        // Disabled and dimmed to 70 percent alpha, the switch is display-only. onProfileUpdated
        // repeats the same disabled styling for every other switch on the screen.
        pushNotificationSwitch.setEnabled(false);
        pushNotificationSwitch.setAlpha(0.7f);
        pushNotificationSwitch.setHighlightColor(ColorManager.getInstance().getColor(getActivity(), R.color.secondary));
        // Thumb and track tints come from ColorManager state lists, so the disabled switch still
        // uses the app's colours.
        pushNotificationSwitch.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
        pushNotificationSwitch.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));
        pushNotificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            //just dummy listener
            // it will not track toggling setting
            // will check if enabled in app settings
        });

        // Content descriptions are set only while Common.IS_QA is true, here and in
        // onProfileUpdated; otherwise these views get none from this class.
        if (Common.IS_QA)
            pushNotificationSwitch.setContentDescription(getString(R.string.acc_id_profile_notifications));

        // The cached profile from Common supplies the account-delete URL. It is read once when the
        // view is created, so a URL that changes later is only picked up when the view is rebuilt.
        final ResidentProfile residentProfile = Common.getResidentProfile(getActivity());

        // Account delete is only available when the URL is not empty
        boolean enableAccountDelete = residentProfile.getAccountDeleteURL() != null && residentProfile.getAccountDeleteURL().length() > 0;

        String privacy = getString(R.string.profile_privacy);
        final String privacyFeedback = getString(R.string.profile_privacy_feedback);
        // The link covers the first occurrence of the feedback phrase inside the privacy text.
        // Example: if the phrase occupies characters 10 to 25 of a 40-character text, start is 10,
        // end is 25 and the span is built; if the phrase is missing, start is -1 and no span is
        // set.
        int start = privacy.indexOf(privacyFeedback);
        int end = start + privacyFeedback.length();
        // The check also requires end to stay below the text length, so a phrase that ends on the
        // last character does not qualify. When the check fails, the delete label keeps the
        // visibility and text from the layout.
        if (start >= 0 && start < privacy.length() && end >= 0 && end < privacy.length() && end > start) {
            Spannable linkText = new SpannableString(privacy);

            // Colour and underline cover the same range as the click target, so the tappable part
            // is exactly the styled part.
            linkText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkText.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            linkText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The label is already hidden when there is no URL, but the click is guarded
                    // as well, so an empty URL never reaches the web view.
                    if (!enableAccountDelete)
                        return;

                    // The page is titled with the feedback phrase itself; the two boolean flags
                    // and the empty script are passed to WebViewFragment as they are.
                    Fragment fragment = WebViewFragment.newInstance(residentProfile.getAccountDeleteURL(),
                            privacyFeedback, true, true, "", Common.WebViewType.General);

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    // This uses add rather than replace, unlike the other web views opened here.
                    // This fragment therefore stays started under the web view and does not run
                    // onStop or onResume when it is popped. The tag is shared with those other web
                    // views.
                    fragmentTransaction.add(R.id.container_activity_blank_content, fragment, "lease_renewal_signing");

                    // Adds the transaction to the back stack so it will return to this fragment
                    // when user presses the home or back button.
                    fragmentTransaction.addToBackStack("lease_renewal_signing");
                    fragmentTransaction.commit();
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The label is hidden when no delete URL exists, so in that case the link text is set
            // but never seen.
            TextView deleteLabel = view.findViewById(R.id.lbl_fragment_profile_delete);
            deleteLabel.setVisibility(enableAccountDelete ? View.VISIBLE : View.GONE);
            // A movement method is needed for ClickableSpan taps to be delivered; without one the
            // span is styled but does not react.
            deleteLabel.setMovementMethod(LinkMovementMethodExtension.getInstance());
            deleteLabel.setText(linkText);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hides any keyboard left open by the previous screen before the analytics view is logged.
        Common.hideSoftKeyboard(getActivity());

        // Logs a content view under the class's simple name with the Settings content type.
        Common.logAnalyticContentView(getActivity(),
                this.getClass().getSimpleName(),
                Common.AnalyticsContentType.Settings.name());

    }

    /**
     * Runs on first show and on every return from settings, the edit screen or a replaced web
     * view. It restyles the action bar and status bar each time and then decides between a redraw
     * and a fetch.
     */
    @Override
    public void onResume() {
        super.onResume();
        Common.hideSoftKeyboard(getActivity());
        // Inactivity is checked on every resume, including returns from the settings page or a web
        // view.
        Common.checkUserInactivity(getActivity());
        // Sync activity title with active fragment
        Common.setCustomTitle(getActivity(), getString(R.string.menu_profile));
        // Casting the host to AppCompatActivity makes hosting by such an activity a precondition.
        // The bar's own title is turned off and blanked; the screen name goes through
        // Common.setCustomTitle just above.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content)));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Passing null to setHomeAsUpIndicator restores the theme's default up arrow.
            actionBar.setHomeAsUpIndicator(null);
            actionBar.setTitle("");
        }
        Window window = getActivity().getWindow();
        // setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so
        // the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content));

        // A loaded resident that was not just edited is redrawn from memory without a network
        // call. After an edit, before the first load, or when onStop cut a fetch short, the
        // profile is fetched again. The fragment instance and mResident survive the replace-based
        // navigation, so this branch runs when returning from a web view or the edit screen.
        if (mResident != null && !mDidEditProfile && !mShouldRefetchOnResume) {
            // Update to latest data
            onProfileUpdated();
        } else {
            // The snackbar needs the view. When the view is missing, the edit still triggers the
            // fetch below but no message is shown.
            if (mDidEditProfile && getView() != null) {
                // Show snackbar message for update succeeded
                Snackbar.make(getView(), getString(R.string.profile_edit_updated), Snackbar.LENGTH_LONG).show();
            }

            // Both flags are cleared before the fetch starts, so later resumes return to the
            // redraw path once this fetch completes. onStop sets the refetch flag again if it cuts
            // this fetch short.
            mDidEditProfile = false;
            mShouldRefetchOnResume = false;

            // Cancels any fetch that is still queued or running, so a stale task never reaches
            // onPostExecute and only the new one writes mResident.
            if (mProfileGetTask != null)
                mProfileGetTask.cancel(true);
            mProfileGetTask = new ProfileGetTask();
            mProfileGetTask.execute();
        }

        // This runs on both branches because the user may have changed the notification permission
        // in the settings page opened from the push row.
        if (getView() != null) {
            boolean isNotificationOn = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
            final SwitchCompat pushNotificationSwitch = getView().findViewById(R.id.switch_fragment_profile_push_notification);
            pushNotificationSwitch.setChecked(isNotificationOn);
        }
    }

    /**
     * Cancels both tasks whenever the fragment leaves the screen, including when the edit screen
     * or a web view replaces it.
     */
    @Override
    public void onStop() {
        try {
            // Computed before cancelling. A pending or running task has a status other than
            // FINISHED, so leaving mid-load sets the flag and onResume fetches again even when
            // mResident already holds older data. A task that already finished leaves the flag
            // false.
            mShouldRefetchOnResume = mProfileGetTask != null && mProfileGetTask.getStatus() != AsyncTask.Status.FINISHED;
            if (mProfileGetTask != null)
                mProfileGetTask.cancel(true);

            // The resend task is cancelled without a matching flag, so an interrupted resend is
            // not started again on resume.
            if (mSMSConfirmationTask != null)
                mSMSConfirmationTask.cancel(true);

        } catch (Exception e) {
            // Exceptions are logged and swallowed so that super.onStop still runs; Fragment throws
            // if a subclass skips that call.
            Common.logException(e);
        }

        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the menu first, then tints its more icon.
        inflater.inflate(R.menu.fragment_profile, menu);

        // Tint the more drop down icon
        MenuItem moreMenuItem = menu.findItem(R.id.action_more);
        if (moreMenuItem != null && getActivity() != null) {
            Drawable moreMenuDrawable = moreMenuItem.getIcon();
            // The icon is wrapped before tinting so DrawableCompat can apply the tint across API
            // levels. Wrapping may return a different drawable, so it is set back on the item.
            moreMenuDrawable = DrawableCompat.wrap(moreMenuDrawable);
            DrawableCompat.setTint(moreMenuDrawable, ContextCompat.getColor(getActivity(), R.color.c_text_color_base));
            moreMenuItem.setIcon(moreMenuDrawable);
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs whenever the menu is invalidated, which this fragment triggers after each
        // successful fetch and in each onProfileUpdated. Item visibility therefore follows
        // mCanEditProfile and mResident.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.action_edit) {

                // When the default language is Dutch, the edit title is redrawn at 80 percent of
                // its size by a span over its whole length. Every other language keeps the plain
                // title.
                if (Locale.getDefault() != null && Locale.getDefault().getLanguage().equalsIgnoreCase("nl")) {
                    CharSequence editTitle = menu.getItem(i).getTitle();
                    Spannable newEditTitle = new SpannableString(editTitle.toString());
                    int length = newEditTitle.length();
                    newEditTitle.setSpan(new RelativeSizeSpan(0.8f), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    item.setTitle(newEditTitle);
                }

                // Show edit action if the resident can edit the profile
                item.setVisible(mCanEditProfile);
                if (Common.IS_QA)
                    MenuItemCompat.setContentDescription(menu.getItem(i), getString(R.string.acc_id_edit));
            } else if (item.getItemId() == R.id.action_more) {
                // Visible only when a resident is loaded and at least one of the four extra
                // features is enabled. For example, a resident with only unit transfer enabled
                // still gets the menu, with a single option.
                item.setVisible(mResident != null && (mResident.isEarlyMoveOutEnabled() ||
                        mResident.isUnitTransferEnabled() ||
                        mResident.isWaitlistOfferEnabled() ||
                        mResident.isManageOccupantsEnabled()));

            } else if (item.getItemId() == R.id.action_hidden) {
                // action_hidden is the exact inverse of the edit action, so exactly one of the two
                // is visible at any time. Any other item falls to the final branch, where the
                // comparison is always false, so it is always hidden.
                item.setVisible(!mCanEditProfile);
            } else {
                // Hide any other item
                menu.getItem(i).setVisible(item.getItemId() == R.id.action_hidden);
            }
        }
    }

    /**
     * Handles the edit and more actions; every other item, and an edit tap that is refused, goes
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean actionConsumed = false;

        // The edit screen opens only when editing is allowed and a fragment manager exists;
        // otherwise actionConsumed stays false.
        if (item.getItemId() == R.id.action_edit) {
            if (mCanEditProfile && getFragmentManager() != null) {
                // The edit screen receives the resident that is loaded now. This fragment, which
                // implements ProfileEditFragment.ProfileEditCallback, is set as its target;
                // onProfileEditCompleted sets the flags that make the next onResume fetch again.
                Fragment fragment = ProfileEditFragment.newInstance(mResident);
                fragment.setTargetFragment(this, 0);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // replace stops this fragment, so onStop cancels running tasks, and onResume runs
                // again when the edit screen is popped.
                fragmentTransaction.replace(R.id.container_activity_blank_content, fragment, "profile_edit_fragment");

                // Adds the transaction to the back stack so it will return to this fragment
                // when user presses the home or back button.
                fragmentTransaction.addToBackStack("profile_edit_fragment");
                fragmentTransaction.commit();
                actionConsumed = true;
            }
        } else if (item.getItemId() == R.id.action_more) {

            // Create the options list
            final ArrayList<String> optionList = new ArrayList<>();

            // Option order is occupants, waitlist offer, early move-out, unit transfer, added only
            // for the features that are enabled.
            if (mResident.isManageOccupantsEnabled()) {
                // This branch relies on mResident being non-null, which onPrepareOptionsMenu
                // ensures by showing the more item only then. Each option is added as its
                // localized string, and the selection listener later matches against those same
                // strings.
                optionList.add(getString(R.string.profile_option_manage_occupants));
            }

            if (mResident.isWaitlistOfferEnabled()) {
                optionList.add(getString(R.string.profile_option_waitlist_offer));
            }

            if (mResident.isEarlyMoveOutEnabled()) {
                optionList.add(getString(R.string.profile_option_early_move_out));
            }

            if (mResident.isUnitTransferEnabled()) {
                optionList.add(getString(R.string.profile_option_unit_transfer));
            }

            // The drop-down is built fresh on every tap and starts hidden; showOptionsDialog at
            // the end presents it.
            IconActionDropDown dropDown = new IconActionDropDown(getActivity());
            dropDown.setVisibility(View.GONE);
            dropDown.setTitle(getString(R.string.profile_options));
            //set options
            dropDown.setOptions(optionList);

            //handle on selected option
            dropDown.setOnOptionSelectedListener((selectedOptionView, selectedOption, selectedOptionIndex) -> {
                // The profile URL is read from mResident when the option is picked, not when the
                // list was built. With no URL the selection does nothing.
                if (mResident != null && mResident.getProfileUrl() != null && mResident.getProfileUrl().length() > 0) {
                    String js = "";
                    // The chosen text is matched back to a feature by comparing it, ignoring case,
                    // with the same localized strings used to build the list. Each match picks a
                    // script that clicks one element by id on the profile page; if nothing
                    // matches, js stays empty and the page opens without a script.
                    if (selectedOption.compareToIgnoreCase(getString(R.string.profile_option_manage_occupants)) == 0)
                        js = "document.getElementById('AddRoommates').click();";
                    else if (selectedOption.compareToIgnoreCase(getString(R.string.profile_option_waitlist_offer)) == 0)
                        js = "document.getElementById('OfferAcceptance').click();";
                    else if (selectedOption.compareToIgnoreCase(getString(R.string.profile_option_early_move_out)) == 0)
                        js = "document.getElementById('NotifyMO').click();";
                    else if (selectedOption.compareToIgnoreCase(getString(R.string.profile_option_unit_transfer)) == 0)
                        js = "document.getElementById('UnitTransfer').click();";

                    // The option text becomes the web view title, and the script is handed to
                    // WebViewFragment together with the profile URL.
                    Fragment fragment = WebViewFragment.newInstance(mResident.getProfileUrl(),
                            selectedOption,
                            false, true, js, Common.WebViewType.General);

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    // replace stops this fragment, so returning from the page runs onResume, which
                    // normally redraws from mResident without a network call.
                    fragmentTransaction.replace(R.id.container_activity_blank_content, fragment, "lease_renewal_signing");

                    // Adds the transaction to the back stack so it will return to this fragment
                    // when user presses the home or back button.
                    fragmentTransaction.addToBackStack("lease_renewal_signing");
                    fragmentTransaction.commit();
                }
            });

            //show dropdown
            dropDown.showOptionsDialog();

            // The more action is always consumed, even when none of the four features adds an
            // option.
            actionConsumed = true;
        }

        if (!actionConsumed)
            actionConsumed = super.onOptionsItemSelected(item);
        return actionConsumed;
    }

    @Override
    public boolean onBackClicked() {
        // Always returns false; this fragment adds no back-press handling of its own through this
        // listener.
        return false;
    }
    //endregion inherited methods

    //region private methods

    private void onProfileUpdated() {
        // These two guards make the method a no-op before the view exists or before the first
        // successful fetch. That is why onResume can call it on the redraw path without further
        // checks.
        if (getView() == null)
            return;

        if (mResident == null)
            return;

        // Refreshing the menu here keeps the edit and more actions in step with the data on the
        // redraw path too, where no fetch runs.
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
        // The main section starts hidden, so that a first load that fails shows the error label.
        getView().findViewById(R.id.section_fragment_profile_main).setVisibility(View.VISIBLE);

        ResidentProfile residentProfile = Common.getResidentProfile(getActivity());
        // Phone numbers are formatted only for a missing or empty country code, or for us or ca
        // ignoring case. Example: a code of CA gives true and the numbers pass through
        // PhoneNumberUtils.formatNumber; a code of gb gives false and the raw strings are shown.
        boolean shouldFormatPhone = residentProfile.getCountryCode() == null || residentProfile.getCountryCode().length() == 0 ||
                residentProfile.getCountryCode().equalsIgnoreCase("us") || residentProfile.getCountryCode().equalsIgnoreCase("ca");

        View sectionName = getView().findViewById(R.id.section_fragment_profile_name);
        // The name row is hidden only when both parts are empty. The text always joins them with
        // one space, so an empty last name leaves a trailing space.
        sectionName.setVisibility((mResident.getFirstName().length() > 0 || mResident.getLastName().length() > 0 ?
                View.VISIBLE : View.GONE));
        ((TextInputLayout) sectionName.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_name));
        ((TextInputEditText) sectionName.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getFirstName() + " " + mResident.getLastName());
        // Every field on this screen is a disabled edit text used only for display; changes go
        // through the edit screen opened from the menu.
        sectionName.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionNickName = getView().findViewById(R.id.section_fragment_profile_nick_name);
        // The nickname row is always visible, even when the nickname is empty.
        sectionNickName.setVisibility(View.VISIBLE);
        ((TextInputLayout) sectionNickName.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_nick_name));
        ((TextInputEditText) sectionNickName.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getNickName());
        sectionNickName.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionResidentId = getView().findViewById(R.id.section_fragment_profile_resident_id);
        // The resident id comes from the cached ResidentProfile, not from the fetched resident,
        // and is shown only when that profile allows the tenant code.
        sectionResidentId.setVisibility(residentProfile.showTenantCode() ? View.VISIBLE : View.GONE);
        ((TextInputLayout) sectionResidentId.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_resident_id));
        ((TextInputEditText) sectionResidentId.findViewById(R.id.txt_list_item_edit_text)).setText(residentProfile.getTenantCode());
        sectionResidentId.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionEmail = getView().findViewById(R.id.section_fragment_profile_email);
        // The email row is hidden when the fetched email is empty.
        sectionEmail.setVisibility((mResident.getEmail().length() > 0 ? View.VISIBLE : View.GONE));
        ((TextInputLayout) sectionEmail.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.email));
        ((TextInputEditText) sectionEmail.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getEmail());
        sectionEmail.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionPhone1 = getView().findViewById(R.id.section_fragment_profile_phone_1);
        // All three phone rows are always visible, even with empty numbers. Their hints come from
        // labels in the resident data rather than fixed strings.
        sectionPhone1.setVisibility(View.VISIBLE);
        ((TextInputLayout) sectionPhone1.findViewById(R.id.input_list_item_edit_text)).setHint(mResident.getPhoneLabel1());
        ((TextInputEditText) sectionPhone1.findViewById(R.id.txt_list_item_edit_text)).setText(shouldFormatPhone ? PhoneNumberUtils.formatNumber(mResident.getPhone1()) : mResident.getPhone1());
        sectionPhone1.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionPhone2 = getView().findViewById(R.id.section_fragment_profile_phone_2);
        sectionPhone2.setVisibility(View.VISIBLE);
        ((TextInputLayout) sectionPhone2.findViewById(R.id.input_list_item_edit_text)).setHint(mResident.getPhoneLabel2());
        ((TextInputEditText) sectionPhone2.findViewById(R.id.txt_list_item_edit_text)).setText(shouldFormatPhone ? PhoneNumberUtils.formatNumber(mResident.getPhone2()) : mResident.getPhone2());
        sectionPhone2.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionPhone3 = getView().findViewById(R.id.section_fragment_profile_phone_3);
        sectionPhone3.setVisibility(View.VISIBLE);
        ((TextInputLayout) sectionPhone3.findViewById(R.id.input_list_item_edit_text)).setHint(mResident.getPhoneLabel3());
        ((TextInputEditText) sectionPhone3.findViewById(R.id.txt_list_item_edit_text)).setText(shouldFormatPhone ? PhoneNumberUtils.formatNumber(mResident.getPhone3()) : mResident.getPhone3());
        sectionPhone3.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionPhoneSMS = getView().findViewById(R.id.section_fragment_profile_phone_sms);
        // The SMS phone row and the SMS section below use the same hideSMSOption test, so they are
        // shown or hidden together.
        sectionPhoneSMS.setVisibility(mResident.hideSMSOption() ? View.GONE : View.VISIBLE);
        ((TextInputLayout) sectionPhoneSMS.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_phone_sms));
        // After optional formatting, a result of exactly one character is shown as empty text; any
        // other length, including zero, is shown as it is.
        String smsPhoneNumber = shouldFormatPhone ? PhoneNumberUtils.formatNumber(mResident.getSMSPhoneNumber()) : mResident.getSMSPhoneNumber();
        ((TextInputEditText) sectionPhoneSMS.findViewById(R.id.txt_list_item_edit_text)).setText(smsPhoneNumber.length() == 1 ? "" : smsPhoneNumber);
        sectionPhoneSMS.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        getView().findViewById(R.id.section_fragment_profile_sms).setVisibility(mResident.hideSMSOption() ? View.GONE : View.VISIBLE);
        final SwitchCompat allowSMSSwitch = getView().findViewById(R.id.switch_fragment_profile_allow_sms);
        // The switch shows the inverse of the opt-out flag, so a resident who opted out sees it
        // off.
        allowSMSSwitch.setChecked(!mResident.isOptOutOfSMS());
        allowSMSSwitch.setEnabled(false);
        allowSMSSwitch.setAlpha(0.7f);
        allowSMSSwitch.setHighlightColor(ColorManager.getInstance().getColor(getActivity(), R.color.secondary));
        allowSMSSwitch.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
        allowSMSSwitch.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

        View labelResend = getView().findViewById(R.id.lbl_fragment_profile_sms_resend_confirmation);
        // Opt-in status 1 shows the resend link and status 2 shows the confirmed label; any other
        // value hides both.
        labelResend.setVisibility(mResident.getSMSOptInStatus() == 1 ? View.VISIBLE : View.GONE);
        // The click listener is set again on every redraw and replaces the previous one. A tap
        // cancels any earlier resend and starts a new one on the thread pool, so it does not wait
        // behind tasks queued on AsyncTask's serial executor.
        labelResend.setOnClickListener(view -> {
            if (mSMSConfirmationTask != null)
                mSMSConfirmationTask.cancel(true);
            mSMSConfirmationTask = new ResendSMSConfirmationTask();
            mSMSConfirmationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
        getView().findViewById(R.id.lbl_fragment_profile_sms_confirmed).setVisibility(mResident.getSMSOptInStatus() == 2 ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.lbl_fragment_profile_sms_disclosure).setOnClickListener(view -> {
            // The URL is read at tap time from the ResidentProfile captured by this redraw. An
            // empty value is replaced by a fixed default page before the web view is built.
            String disclosureUrl = residentProfile.getSMSDisclosureURL();

            // Fall back to the default disclosure page when none is set
            if (disclosureUrl == null || disclosureUrl.length() == 0)
                disclosureUrl = "https://www.disclosure.example";

            // Show the URL loaded in the resident app
            Fragment fragment = WebViewFragment.newInstance(
                    disclosureUrl, "", true, true, "", Common.WebViewType.General);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // replace stops this fragment, so returning from the disclosure page runs onResume,
            // which redraws from mResident unless onStop cut a fetch short.
            fragmentTransaction.replace(R.id.container_activity_blank_content, fragment, "lease_renewal_signing");

            // Adds the transaction to the back stack so it will return to this fragment
            // when user presses the home or back button.
            fragmentTransaction.addToBackStack("lease_renewal_signing");
            fragmentTransaction.commit();
        });

        String methodOfContact;
        // Text, Email and Call map to their labels; any other value of the preferred method falls
        // to the none-selected label.
        switch (mResident.getPreferredMoC()) {
            case Text:
                methodOfContact = getString(R.string.text);
                break;
            case Email:
                methodOfContact = getString(R.string.email);
                break;
            case Call:
                methodOfContact = getString(R.string.call);
                break;
            default:
                methodOfContact = getString(R.string.profile_moc_none_select);
                break;
        }

        View sectionPreferredMethodOfContact = getView().findViewById(R.id.section_fragment_profile_preferred_method_of_contact);
        // Visibility follows the shouldShowPreferredMoC setting of the cached resident profile;
        // the row's text is filled either way.
        sectionPreferredMethodOfContact.setVisibility(Common.getResidentProfile(getActivity()).shouldShowPreferredMoC() ?
                View.VISIBLE : View.GONE);
        ((TextInputEditText) sectionPreferredMethodOfContact.findViewById(R.id.txt_list_item_edit_text)).setText(methodOfContact);
        ((TextInputLayout) sectionPreferredMethodOfContact.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_moc));
        sectionPreferredMethodOfContact.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionBBDisplayName = getView().findViewById(R.id.section_fragment_profile_bb_display_name);
        // The bulletin board display name, email digest and private-message rows all follow
        // showBulletinBoard from the cached profile.
        sectionBBDisplayName.setVisibility(residentProfile.showBulletinBoard() ? View.VISIBLE : View.GONE);
        ((TextInputLayout) sectionBBDisplayName.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_wall_display_name));
        ((TextInputEditText) sectionBBDisplayName.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getWallDisplayName());
        sectionBBDisplayName.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Daily and Weekly map to their labels; every other digest value shows the none string.
        String bbWallEmail = getString(R.string.none);
        if (mResident.getPMEmailDigest() == Common.ProfilePMEmailDigest.Daily)
            bbWallEmail = getString(R.string.daily);
        else if (mResident.getPMEmailDigest() == Common.ProfilePMEmailDigest.Weekly)
            bbWallEmail = getString(R.string.weekly);

        View sectionBBEmailNotification = getView().findViewById(R.id.section_fragment_profile_bb_email_notification);
        sectionBBEmailNotification.setVisibility(residentProfile.showBulletinBoard() ? View.VISIBLE : View.GONE);
        ((TextInputLayout) sectionBBEmailNotification.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_wall_email_option));
        ((TextInputEditText) sectionBBEmailNotification.findViewById(R.id.txt_list_item_edit_text)).setText(bbWallEmail);
        sectionBBEmailNotification.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        getView().findViewById(R.id.section_fragment_profile_all_pm_from_wall).setVisibility(residentProfile.showBulletinBoard() ?
                View.VISIBLE : View.GONE);
        final SwitchCompat allowWallSwitch = getView().findViewById(R.id.switch_fragment_profile_allow_pms_from_walls);
        // Like the other switches, this one shows the fetched setting but cannot be toggled here.
        allowWallSwitch.setChecked(mResident.allowPMsFromWall());
        allowWallSwitch.setEnabled(false);
        allowWallSwitch.setAlpha(0.7f);
        allowWallSwitch.setHighlightColor(ColorManager.getInstance().getColor(getActivity(), R.color.secondary));
        allowWallSwitch.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
        allowWallSwitch.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

        final SwitchCompat voiceCallSwitch = getView().findViewById(R.id.switch_fragment_profile_subscribe_to_voice);
        voiceCallSwitch.setChecked(mResident.isSubscribeToVoiceCalls());
        voiceCallSwitch.setEnabled(false);
        voiceCallSwitch.setAlpha(0.7f);
        voiceCallSwitch.setHighlightColor(ColorManager.getInstance().getColor(getActivity(), R.color.secondary));
        voiceCallSwitch.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
        voiceCallSwitch.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

        final SwitchCompat subscribeEmailSwitch = getView().findViewById(R.id.switch_fragment_profile_email_opt_in);
        subscribeEmailSwitch.setChecked(mResident.isSubscribeToEmails());
        subscribeEmailSwitch.setEnabled(false);
        subscribeEmailSwitch.setAlpha(0.7f);
        subscribeEmailSwitch.setHighlightColor(ColorManager.getInstance().getColor(getActivity(), R.color.secondary));
        subscribeEmailSwitch.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
        subscribeEmailSwitch.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

        final String addressCityLine = Formatter.buildAddressCityLine(mResident.getAddress().getCity(),
                mResident.getAddress().getState(),
                mResident.getAddress().getZipCode());

        View sectionAddress = getView().findViewById(R.id.section_fragment_profile_address);

        sectionAddress.setVisibility(mResident.getAddress().getAddressLine1().length() > 0 ||
                addressCityLine.length() > 0 ? View.VISIBLE : View.GONE);
        ((TextInputLayout) sectionAddress.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_address));
        ((TextInputEditText) sectionAddress.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getAddress().getAddressLine1() +
                "\n" + addressCityLine);
        sectionAddress.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Lease from has no visibility rule of its own; it appears whenever the lease section is
        // shown.
        View sectionLeaseFrom = getView().findViewById(R.id.section_fragment_profile_lease_from);
        ((TextInputLayout) sectionLeaseFrom.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_lease_from));
        ((TextInputEditText) sectionLeaseFrom.findViewById(R.id.txt_list_item_edit_text)).setText(Formatter.fromCalendarToString(
                mResident.getLeaseFromDate(), Formatter.getLocalizedDatePattern(getActivity())));
        sectionLeaseFrom.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionLeaseTo = getView().findViewById(R.id.section_fragment_profile_lease_to);
        // Lease to is hidden separately when hideLeaseTerm is set, which leaves lease from
        // visible.
        sectionLeaseTo.setVisibility(mResident.hideLeaseTerm() ? View.GONE : View.VISIBLE);
        ((TextInputLayout) sectionLeaseTo.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_lease_to));
        ((TextInputEditText) sectionLeaseTo.findViewById(R.id.txt_list_item_edit_text)).setText(Formatter.fromCalendarToString(
                mResident.getLeaseToDate(), Formatter.getLocalizedDatePattern(getActivity())));
        sectionLeaseTo.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // A due day above 0 becomes an ordinal followed by the of-the-month string; 0 or less
        // gives empty text. The row is shown only when the country equals uae ignoring case and a
        // non-empty rent period exists, so uae with an empty period still hides it.
        View sectionRentDue = getView().findViewById(R.id.section_fragment_profile_rent_due);
        ((TextInputLayout) sectionRentDue.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_rent_due));
        ((TextInputEditText) sectionRentDue.findViewById(R.id.txt_list_item_edit_text)).setText(mResident.getDueDay() > 0 ?
                Formatter.getOrdinalNumberForDateOfMonth(getActivity(), mResident.getDueDay()) + " " + getString(R.string.of_the_month) :
                "");

        //Only show rent due when the country code is uae
        sectionRentDue.setVisibility(
                (residentProfile.getCountry() == null ||
                        !residentProfile.getCountry().equalsIgnoreCase("uae") ||
                        (residentProfile.getRentPeriod() == null || residentProfile.getRentPeriod().length() == 0)) ? View.GONE : View.VISIBLE);
        sectionRentDue.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionRent = getView().findViewById(R.id.section_fragment_profile_rent);
        //Only show rent when the country code is uae and we actually get a rent period back
        sectionRent.setVisibility(
                residentProfile.getCountry() == null ||
                        !residentProfile.getCountry().equalsIgnoreCase("uae") ||
                        residentProfile.getRentPeriod() == null ||
                        residentProfile.getRentPeriod().length() <= 0 ?
                        View.GONE :
                        View.VISIBLE);
        ((TextInputLayout) sectionRent.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_rent, residentProfile.getRentPeriod()));
        ((TextInputEditText) sectionRent.findViewById(R.id.txt_list_item_edit_text)).setText(Formatter.getCurrencyFormatter(Common.getCurrencyCode(getActivity())).format(residentProfile.getRent()));
        // The hint embeds the rent period and the amount is formatted with the currency code from
        // Common. Both are set even when the row is hidden.
        sectionRent.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionUb = getView().findViewById(R.id.section_fragment_profile_ub);
        // The utility billing text is filled only for a UB property; otherwise the row is hidden
        // and its old text is left as it was.
        sectionUb.setVisibility(mResident.isUBProperty() ? View.VISIBLE : View.GONE);

        if (mResident.isUBProperty()) {
            // When the stored statement type is Unknown and the resident has never changed it, the
            // default type is shown instead. Example: Unknown with no change shows the default,
            // while Unknown after a change shows Unknown.
            boolean showUBDefaultValue = (mResident.getUBStatementType() == Common.ProfileUBStatementType.Unknown && !mResident.hasChangedUBStatementType());
            String ubType = Formatter.fromUBStatementTypeToString(getContext(),
                    showUBDefaultValue ? mResident.getUBStatementTypeDefault() : mResident.getUBStatementType());
            ((TextInputEditText) sectionUb.findViewById(R.id.txt_list_item_edit_text)).setText(ubType);
            ((TextInputLayout) sectionUb.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_ub_title));
        }

        // Show the no vehicles label only when no vehicle has any info.
        Vehicle vehicle1 = mResident.getVehicle1();
        Vehicle vehicle2 = mResident.getVehicle2();
        Vehicle vehicle3 = mResident.getVehicle3();
        Vehicle vehicle4 = mResident.getVehicle4();

        // A vehicle counts as having info when make, model, plate number or colour is non-empty,
        // or its year is above 0. Plate state is not checked, so a vehicle with only a plate state
        // counts as empty here.
        boolean hasVehicle1Info = vehicle1 != null && (vehicle1.getMake().length() > 0 ||
                vehicle1.getModel().length() > 0 || vehicle1.getLicensePlateNumber().length() > 0 ||
                vehicle1.getColor().length() > 0 || vehicle1.getYear() > 0);
        boolean hasVehicle2Info = vehicle2 != null && (vehicle2.getMake().length() > 0 ||
                vehicle2.getModel().length() > 0 || vehicle2.getLicensePlateNumber().length() > 0 ||
                vehicle2.getColor().length() > 0 || vehicle2.getYear() > 0);
        boolean hasVehicle3Info = vehicle3 != null && (vehicle3.getMake().length() > 0 ||
                vehicle3.getModel().length() > 0 || vehicle3.getLicensePlateNumber().length() > 0 ||
                vehicle3.getColor().length() > 0 || vehicle3.getYear() > 0);
        boolean hasVehicle4Info = vehicle4 != null && (vehicle4.getMake().length() > 0 ||
                vehicle4.getModel().length() > 0 || vehicle4.getLicensePlateNumber().length() > 0 ||
                vehicle4.getColor().length() > 0 || vehicle4.getYear() > 0);

        View sectionLeaseInfo = getView().findViewById(R.id.section_fragment_profile_lease);
        // The lease and vehicle sections are switched as a whole by the resident's hide flags,
        // independent of the rows inside them.
        sectionLeaseInfo.setVisibility(mResident.hideLeaseInfo() ? View.GONE : View.VISIBLE);

        View sectionVehicleInfo = getView().findViewById(R.id.section_fragment_profile_vehicle);
        sectionVehicleInfo.setVisibility(mResident.hideVehicleInfo() ? View.GONE : View.VISIBLE);
        // The no-vehicles label shows only when all four checks are false. The vehicle rows below
        // are filled whatever the result and are not hidden here.
        getView().findViewById(R.id.lbl_fragment_profile_no_vehicles).setVisibility(
                hasVehicle1Info || hasVehicle2Info || hasVehicle3Info || hasVehicle4Info ? View.GONE : View.VISIBLE);

        // Each of the four vehicles fills the same six rows, and a null vehicle gives empty text
        // in all of them.
        View sectionVehicle1Make = getView().findViewById(R.id.section_fragment_profile_vehicle_1_make);
        ((TextInputLayout) sectionVehicle1Make.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_make));
        ((TextInputEditText) sectionVehicle1Make.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle1() == null ? "" : mResident.getVehicle1().getMake()));
        sectionVehicle1Make.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle1Model = getView().findViewById(R.id.section_fragment_profile_vehicle_1_model);
        ((TextInputLayout) sectionVehicle1Model.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_model));
        ((TextInputEditText) sectionVehicle1Model.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle1() == null ? "" : mResident.getVehicle1().getModel()));
        sectionVehicle1Model.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle1Year = getView().findViewById(R.id.section_fragment_profile_vehicle_1_year);
        ((TextInputLayout) sectionVehicle1Year.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_year));
        String vehicleYearString = "";
        // A year of 0 is shown as empty text rather than 0; the other three vehicles follow the
        // same rule.
        if (mResident.getVehicle1() != null && mResident.getVehicle1().getYear() != 0)
            vehicleYearString = Integer.toString(mResident.getVehicle1().getYear());
        ((TextInputEditText) sectionVehicle1Year.findViewById(R.id.txt_list_item_edit_text)).setText(vehicleYearString);
        sectionVehicle1Year.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle1Color = getView().findViewById(R.id.section_fragment_profile_vehicle_1_color);
        ((TextInputLayout) sectionVehicle1Color.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_color));
        ((TextInputEditText) sectionVehicle1Color.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle1() == null ? "" : mResident.getVehicle1().getColor()));
        sectionVehicle1Color.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle1PlateNumber = getView().findViewById(R.id.section_fragment_profile_vehicle_1_license_plate_number);
        ((TextInputLayout) sectionVehicle1PlateNumber.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_plate));
        ((TextInputEditText) sectionVehicle1PlateNumber.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle1() == null ? "" : mResident.getVehicle1().getLicensePlateNumber()));
        sectionVehicle1PlateNumber.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle1PlateState = getView().findViewById(R.id.section_fragment_profile_vehicle_1_license_plate_state);
        ((TextInputLayout) sectionVehicle1PlateState.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_plate_state));
        ((TextInputEditText) sectionVehicle1PlateState.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle1() == null ? "" : mResident.getVehicle1().getLicensePlateState()));
        sectionVehicle1PlateState.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle2Make = getView().findViewById(R.id.section_fragment_profile_vehicle_2_make);
        ((TextInputLayout) sectionVehicle2Make.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_make));
        ((TextInputEditText) sectionVehicle2Make.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle2() == null ? "" : mResident.getVehicle2().getMake()));
        sectionVehicle2Make.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle2Model = getView().findViewById(R.id.section_fragment_profile_vehicle_2_model);
        ((TextInputLayout) sectionVehicle2Model.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_model));
        ((TextInputEditText) sectionVehicle2Model.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle2() == null ? "" : mResident.getVehicle2().getModel()));
        sectionVehicle2Model.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle2Year = getView().findViewById(R.id.section_fragment_profile_vehicle_2_year);
        ((TextInputLayout) sectionVehicle2Year.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_year));
        String vehicle2Year = "";
        if (mResident.getVehicle2() != null && mResident.getVehicle2().getYear() != 0)
            vehicle2Year = Integer.toString(mResident.getVehicle2().getYear());
        ((TextInputEditText) sectionVehicle2Year.findViewById(R.id.txt_list_item_edit_text)).setText(vehicle2Year);
        sectionVehicle2Year.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle2Color = getView().findViewById(R.id.section_fragment_profile_vehicle_2_color);
        ((TextInputLayout) sectionVehicle2Color.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_color));
        ((TextInputEditText) sectionVehicle2Color.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle2() == null ? "" : mResident.getVehicle2().getColor()));
        sectionVehicle2Color.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle2PlateNumber = getView().findViewById(R.id.section_fragment_profile_vehicle_2_license_plate_number);
        ((TextInputLayout) sectionVehicle2PlateNumber.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_plate));
        ((TextInputEditText) sectionVehicle2PlateNumber.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle2() == null ? "" : mResident.getVehicle2().getLicensePlateNumber()));
        sectionVehicle2PlateNumber.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle2PlateState = getView().findViewById(R.id.section_fragment_profile_vehicle_2_license_plate_state);
        ((TextInputLayout) sectionVehicle2PlateState.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_plate_state));
        ((TextInputEditText) sectionVehicle2PlateState.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle2() == null ? "" : mResident.getVehicle2().getLicensePlateState()));
        sectionVehicle2PlateState.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle3Make = getView().findViewById(R.id.section_fragment_profile_vehicle_3_make);
        ((TextInputLayout) sectionVehicle3Make.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_make));
        ((TextInputEditText) sectionVehicle3Make.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle3() == null ? "" : mResident.getVehicle3().getMake()));
        sectionVehicle3Make.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle3Model = getView().findViewById(R.id.section_fragment_profile_vehicle_3_model);
        ((TextInputLayout) sectionVehicle3Model.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_model));
        ((TextInputEditText) sectionVehicle3Model.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle3() == null ? "" : mResident.getVehicle3().getModel()));
        sectionVehicle3Model.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle3Year = getView().findViewById(R.id.section_fragment_profile_vehicle_3_year);
        ((TextInputLayout) sectionVehicle3Year.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_year));
        String vehicle3Year = "";
        if (mResident.getVehicle3() != null && mResident.getVehicle3().getYear() != 0)
            vehicle3Year = Integer.toString(mResident.getVehicle3().getYear());
        ((TextInputEditText) sectionVehicle3Year.findViewById(R.id.txt_list_item_edit_text)).setText(vehicle3Year);
        sectionVehicle3Year.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle3Color = getView().findViewById(R.id.section_fragment_profile_vehicle_3_color);
        ((TextInputLayout) sectionVehicle3Color.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_color));
        ((TextInputEditText) sectionVehicle3Color.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle3() == null ? "" : mResident.getVehicle3().getColor()));
        sectionVehicle3Color.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle3PlateNumber = getView().findViewById(R.id.section_fragment_profile_vehicle_3_license_plate_number);
        ((TextInputLayout) sectionVehicle3PlateNumber.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_plate));
        ((TextInputEditText) sectionVehicle3PlateNumber.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle3() == null ? "" : mResident.getVehicle3().getLicensePlateNumber()));
        sectionVehicle3PlateNumber.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle3PlateState = getView().findViewById(R.id.section_fragment_profile_vehicle_3_license_plate_state);
        ((TextInputLayout) sectionVehicle3PlateState.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_plate_state));
        ((TextInputEditText) sectionVehicle3PlateState.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle3() == null ? "" : mResident.getVehicle3().getLicensePlateState()));
        sectionVehicle3PlateState.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle4Make = getView().findViewById(R.id.section_fragment_profile_vehicle_4_make);
        ((TextInputLayout) sectionVehicle4Make.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_make));
        ((TextInputEditText) sectionVehicle4Make.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle4() == null ? "" : mResident.getVehicle4().getMake()));
        sectionVehicle4Make.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle4Model = getView().findViewById(R.id.section_fragment_profile_vehicle_4_model);
        ((TextInputLayout) sectionVehicle4Model.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_model));
        ((TextInputEditText) sectionVehicle4Model.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle4() == null ? "" : mResident.getVehicle4().getModel()));
        sectionVehicle4Model.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle4Year = getView().findViewById(R.id.section_fragment_profile_vehicle_4_year);
        ((TextInputLayout) sectionVehicle4Year.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_year));
        String vehicle4Year = "";
        if (mResident.getVehicle4() != null && mResident.getVehicle4().getYear() != 0)
            vehicle4Year = Integer.toString(mResident.getVehicle4().getYear());
        ((TextInputEditText) sectionVehicle4Year.findViewById(R.id.txt_list_item_edit_text)).setText(vehicle4Year);
        sectionVehicle4Year.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle4Color = getView().findViewById(R.id.section_fragment_profile_vehicle_4_color);
        ((TextInputLayout) sectionVehicle4Color.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_color));
        ((TextInputEditText) sectionVehicle4Color.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle4() == null ? "" : mResident.getVehicle4().getColor()));
        sectionVehicle4Color.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle4PlateNumber = getView().findViewById(R.id.section_fragment_profile_vehicle_4_license_plate_number);
        ((TextInputLayout) sectionVehicle4PlateNumber.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_plate));
        ((TextInputEditText) sectionVehicle4PlateNumber.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle4() == null ? "" : mResident.getVehicle4().getLicensePlateNumber()));
        sectionVehicle4PlateNumber.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        View sectionVehicle4PlateState = getView().findViewById(R.id.section_fragment_profile_vehicle_4_license_plate_state);
        ((TextInputLayout) sectionVehicle4PlateState.findViewById(R.id.input_list_item_edit_text)).setHint(getString(R.string.profile_vehicle_plate_state));
        ((TextInputEditText) sectionVehicle4PlateState.findViewById(R.id.txt_list_item_edit_text)).setText(
                (mResident.getVehicle4() == null ? "" : mResident.getVehicle4().getLicensePlateState()));
        sectionVehicle4PlateState.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Every row and switch filled above gets a content description here, but only while
        // Common.IS_QA is true.
        if(Common.IS_QA) {
            sectionName.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_name));
            sectionResidentId.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_resident_id));
            sectionEmail.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_email));
            sectionPhone1.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_phone_1));
            sectionPhone2.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_phone_2));
            sectionPhone3.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_phone_3));
            sectionPhoneSMS.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_phone_sms));
            allowSMSSwitch.setContentDescription(getString(R.string.acc_id_profile_sms_option));

            sectionPreferredMethodOfContact.setContentDescription(getString(R.string.acc_id_profile_pmoc));
            sectionAddress.setContentDescription(getString(R.string.acc_id_profile_address));
            sectionLeaseFrom.setContentDescription(getString(R.string.acc_id_profile_lease_from));
            sectionLeaseTo.setContentDescription(getString(R.string.acc_id_profile_lease_to));
            sectionRentDue.setContentDescription(getString(R.string.acc_id_profile_rent_due));
            sectionRent.setContentDescription(getString(R.string.acc_id_profile_rent));

            sectionPreferredMethodOfContact.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_pmoc));
            sectionAddress.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_address));
            sectionLeaseFrom.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_lease_from));
            sectionLeaseTo.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_lease_to));
            sectionRentDue.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_rent_due));
            sectionRent.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_rent));
            sectionBBDisplayName.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_bb_display_name));
            sectionBBEmailNotification.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_bb_email_option));
            allowWallSwitch.setContentDescription(getString(R.string.acc_id_profile_bulletin_board_pm));
            voiceCallSwitch.setContentDescription(getString(R.string.acc_id_profile_subscribe_voice_call));
            subscribeEmailSwitch.setContentDescription(getString(R.string.acc_id_profile_subscribe_email));

            sectionVehicle1Make.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_1_make));
            sectionVehicle1Model.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_1_model));
            sectionVehicle1Year.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_1_year));
            sectionVehicle1Color.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_1_color));
            sectionVehicle1PlateNumber.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_1_plate));
            sectionVehicle1PlateState.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_list_vehicle_1_state));
            sectionVehicle2Make.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_2_make));
            sectionVehicle2Model.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_2_model));
            sectionVehicle2Year.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_2_year));
            sectionVehicle2Color.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_2_color));
            sectionVehicle2PlateNumber.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_2_plate));
            sectionVehicle2PlateState.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_list_vehicle_2_state));
            sectionVehicle3Make.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_3_make));
            sectionVehicle3Model.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_3_model));
            sectionVehicle3Year.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_3_year));
            sectionVehicle3Color.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_3_color));
            sectionVehicle3PlateNumber.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_3_plate));
            sectionVehicle3PlateState.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_list_vehicle_3_state));
            sectionVehicle4Make.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_4_make));
            sectionVehicle4Model.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_4_model));
            sectionVehicle4Year.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_4_year));
            sectionVehicle4Color.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_4_color));
            sectionVehicle4PlateNumber.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_4_plate));
            sectionVehicle4PlateState.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_list_vehicle_4_state));

            sectionVehicle1Make.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_make));
            sectionVehicle1Model.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_model));
            sectionVehicle1Year.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_year));
            sectionVehicle1Color.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_color));
            sectionVehicle1PlateNumber.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_plate));
            sectionVehicle1PlateState.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_state));
            sectionVehicle2Make.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_make));
            sectionVehicle2Model.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_model));
            sectionVehicle2Year.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_year));
            sectionVehicle2Color.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_color));
            sectionVehicle2PlateNumber.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_plate));
            sectionVehicle2PlateState.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_state));
            sectionVehicle3Make.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_make));
            sectionVehicle3Model.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_model));
            sectionVehicle3Year.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_year));
            sectionVehicle3Color.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_color));
            sectionVehicle3PlateNumber.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_plate));
            sectionVehicle3PlateState.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_state));
            sectionVehicle4Make.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_make));
            sectionVehicle4Model.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_model));
            sectionVehicle4Year.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_year));
            sectionVehicle4Color.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_color));
            sectionVehicle4PlateNumber.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_plate));
            sectionVehicle4PlateState.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_state));
        }
    }

    /**
     * Shared failure path for both tasks and for exceptions thrown while a task applies its
     * result.
     */
    private void onAsyncTaskFailed(@NonNull String errorMessage) {
        try {
            if (getView() == null) {
                // Check here in case the async task maintains the cancelled flag
                return;
            }

            // Stops the swipe spinner and shows the content again, undoing what a task's
            // onPreExecute did for a first load.
            SwipeRefreshLayout profileRefresh = getView().findViewById(R.id.refresh_fragment_profile);
            profileRefresh.setRefreshing(false);
            profileRefresh.setVisibility(View.VISIBLE);

            // Hide progress bar section
            getView().findViewById(R.id.section_fragment_profile_progress_bar).setVisibility(View.GONE);

            // The error label is used only while no profile has been shown, because the main
            // section stays hidden until onProfileUpdated reveals it. After a successful load, a
            // failed refresh keeps the old data on screen with no message.
            if (getView().findViewById(R.id.section_fragment_profile_main).getVisibility() == View.GONE) {
                TextView errorLabel = getView().findViewById(R.id.lbl_fragment_profile_error);
                errorLabel.setVisibility(View.VISIBLE);
                errorLabel.setText(errorMessage);
            }
        } catch (Exception error) {
            // A failure while showing the error is only logged.
            Common.logException(error);
        }
    }
    //endregion private methods

    //region private inner classes
    @SuppressLint("StaticFieldLeak")
    private class ProfileGetTask extends AsyncTask<Void, Void, Void> {
        // Web service
        private final ProfileGetWs mWebService = new ProfileGetWs();

        /**
         * Each task owns a fresh ProfileGetWs that holds both the fetched data and any error code
         * or message, so results from two tasks never mix. This method runs on the main thread
         * before the request.
         */
        @Override
        protected void onPreExecute() {
            try {
                if (getView() == null) {
                    return;
                }
                // Each fetch is announced for screen readers and paired with the loading-finished
                // announcement in onPostExecute.
                getView().announceForAccessibility(getString(R.string.loading_content));

                // A pull-to-refresh fetch keeps the content on screen under the refresh spinner.
                // Other fetches, such as the first load or one after an edit, swap the content for
                // the progress bar.
                if (((SwipeRefreshLayout) getView().findViewById(R.id.refresh_fragment_profile)).isRefreshing())
                    return;

                // When using swipe refresh the progress bar is hidden
                // so we can display it if we are not using refresh (first load).
                getView().findViewById(R.id.section_fragment_profile_progress_bar).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.refresh_fragment_profile).setVisibility(View.GONE);

            } catch (Exception error) {
                Common.logException(error);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The web service fills itself with the result or the error state; the method
                // returns nothing to onPostExecute.
                mWebService.getProfile(getActivity());
            } catch (RentCafeResidentException msgError) {
                // Each failure records its detail on the web service and cancels the task. Because
                // of the cancel, AsyncTask skips onPostExecute and calls onCancelled instead.
                mWebService.setErrorMessage(msgError.getMessage());
                cancel(true);
            } catch (RentCafeCertificateException certificateError) {
                // A certificate failure is marked by error code so that onCancelled can show the
                // certificate dialog with a retry.
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception error) {
                // Any other exception is logged and ends, through onCancelled, in the general
                // error message.
                Common.logException(error);
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            try {
                if (getView() == null) {
                    // Check here in case the async task maintains the cancelled flag
                    return;
                }

                getView().announceForAccessibility(getString(R.string.loading_finished));

                // The screen is first reset to its loaded state whatever the outcome below:
                // spinner off, progress bar and error label hidden, content visible.
                SwipeRefreshLayout profileRefresh = getView().findViewById(R.id.refresh_fragment_profile);
                profileRefresh.setRefreshing(false);
                profileRefresh.setVisibility(View.VISIBLE);

                // Hide progress bar section
                getView().findViewById(R.id.section_fragment_profile_progress_bar).setVisibility(View.GONE);
                getView().findViewById(R.id.lbl_fragment_profile_error).setVisibility(View.GONE);
                getView().findViewById(R.id.refresh_fragment_profile).setVisibility(View.VISIBLE);

                // Errors that did not cancel the task arrive through the web service, checked in
                // this order. A timeout code goes to Common.timeoutLogout, a non-empty message
                // goes to onAsyncTaskFailed, and only when neither is set is the data applied.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                } else if (mWebService.getErrorMessage().length() > 0) {
                    onAsyncTaskFailed(mWebService.getErrorMessage());
                } else {
                    String narrative = "";
                    // The narrative starts as the server's custom narrative, formatted, or as
                    // empty text, and a formatted fixed string is appended when unit transfer is
                    // enabled. Example: no custom narrative with unit transfer on gives just the
                    // appended string, which is non-empty, so the dialog opens.
                    if (mWebService.getCustomNarrative() != null && mWebService.getCustomNarrative().length() > 0) {
                        narrative = Formatter.formatCustomNarrative(mWebService.getCustomNarrative());
                    }
                    if (mWebService.getResident().isUnitTransferEnabled()) {
                        narrative += Formatter.formatCustomNarrative(getString(R.string.profile_unit_transfer_disabled));
                    }
                    // The bar receives the narrative even when it is empty; only a non-empty
                    // narrative opens the dialog.
                    mBottomMenuBar.setNarrativeText(narrative);

                    if (narrative != null && narrative.length() > 0)
                        mBottomMenuBar.showNarrativeDialog();

                    // Resident and edit permission are stored before the menu is invalidated and
                    // the screen redrawn, because onPrepareOptionsMenu and onProfileUpdated both
                    // read these fields.
                    mResident = mWebService.getResident();
                    mCanEditProfile = mWebService.canEditProfile();

                    if (getActivity() != null)
                        getActivity().invalidateOptionsMenu();

                    onProfileUpdated();
                }

                // Show snackbar message for email change
                if (mShouldShowEmailChangedMessage && getView() != null) {
                    // The flag is cleared before the snackbar is built, so the notice appears
                    // once. It shows on the first fetch after an email change that reaches this
                    // point, whether the fetch applied data or reported an error message.
                    mShouldShowEmailChangedMessage = false;
                    // LENGTH_INDEFINITE keeps the notice on screen until its OK action dismisses
                    // it.
                    final Snackbar snackbar = Snackbar.make(getView(), getString(R.string.profile_edit_updated_email), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(
                            getString(android.R.string.ok), view -> {
                                snackbar.dismiss();
                            });
                    snackbar.show();
                }
            } catch (Exception error) {
                Common.logException(error);
                // An exception while applying data is treated as a failed fetch with the general
                // message.
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled() {
            try {
                // Runs for every cancellation: those doInBackground triggers on failure and those
                // from onStop, onResume, the refresh listener and the resend task. isAdded skips
                // all UI work once the fragment is detached.
                if (!isAdded())
                    return;

                // Only the certificate code is handled specially. The dialog's retry starts a new
                // fetch on the thread pool and stores it in mProfileGetTask so that onStop can
                // still cancel it.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
                    Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
                        mProfileGetTask = new ProfileGetTask();
                        mProfileGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }).show();
                } else {
                    // Every other cancellation shows the general message, including a
                    // RentCafeResidentException whose own message was recorded. onAsyncTaskFailed
                    // shows it only while the main section is hidden, so after a load only the
                    // spinner is stopped.
                    onAsyncTaskFailed(getString(R.string.err_msg_general));
                }
            } catch (Exception error) {
                Common.logException(error);
            }
        }
    }

    /**
     * Posts an SMS confirmation request and then fetches the profile again. It shares the progress
     * bar, error label and onAsyncTaskFailed with ProfileGetTask, and keeps its own web service
     * holding the error state.
     */
    @SuppressLint("StaticFieldLeak")
    private class ResendSMSConfirmationTask extends AsyncTask<Void, Void, Void> {
        // Web service
        private final ProfileSMSConfirmationSendWs mWebService = new ProfileSMSConfirmationSendWs();

        /**
         * Unlike a profile fetch, the resend always hides the content behind the progress bar,
         * because it starts from a tap and never from pull-to-refresh.
         */
        @Override
        protected void onPreExecute() {
            try {
                if (getView() == null) {
                    return;
                }
                getView().announceForAccessibility(getString(R.string.loading_content));

                getView().findViewById(R.id.section_fragment_profile_progress_bar).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.refresh_fragment_profile).setVisibility(View.GONE);

            } catch (Exception error) {
                Common.logException(error);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Failures record their detail on the web service and cancel the task, so
                // onCancelled handles them and onPostExecute is skipped.
                mWebService.resendSMSConfirmation(getActivity());
            } catch (RentCafeResidentException msgError) {
                mWebService.setErrorMessage(msgError.getMessage());
                cancel(true);
            } catch (RentCafeCertificateException certificateError) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception error) {
                Common.logException(error);
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            try {
                if (getView() == null) {
                    // Check here in case the async task maintains the cancelled flag
                    return;
                }

                getView().announceForAccessibility(getString(R.string.loading_finished));

                // Resets the screen in the same way as a finished profile fetch.
                SwipeRefreshLayout profileRefresh = getView().findViewById(R.id.refresh_fragment_profile);
                profileRefresh.setRefreshing(false);
                profileRefresh.setVisibility(View.VISIBLE);

                // Hide progress bar section
                getView().findViewById(R.id.section_fragment_profile_progress_bar).setVisibility(View.GONE);
                getView().findViewById(R.id.lbl_fragment_profile_error).setVisibility(View.GONE);
                getView().findViewById(R.id.refresh_fragment_profile).setVisibility(View.VISIBLE);

                // Same checks in the same order as the profile fetch: timeout code, then error
                // message, then success.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                } else if (mWebService.getErrorMessage().length() > 0) {
                    onAsyncTaskFailed(mWebService.getErrorMessage());
                } else {
                    // Call profile again to refresh info after reset SMS confirmation
                    if (mProfileGetTask != null)
                        mProfileGetTask.cancel(true);
                    // The refresh layout is not refreshing at this point, so the new fetch shows
                    // the progress bar again until the updated opt-in status is drawn.
                    mProfileGetTask = new ProfileGetTask();
                    mProfileGetTask.execute();
                }
            } catch (Exception error) {
                Common.logException(error);
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled() {
            try {
                if (!isAdded())
                    return;

                // A certificate failure offers a retry that starts a new resend on the thread pool
                // and stores it in mSMSConfirmationTask; other cancellations show the general
                // error.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
                    Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
                        mSMSConfirmationTask = new ResendSMSConfirmationTask();
                        mSMSConfirmationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }).show();
                } else {
                    onAsyncTaskFailed(getString(R.string.err_msg_general));
                }
            } catch (Exception error) {
                Common.logException(error);
            }
        }
    }
    //endregion private inner classes

    @Override
    public void onProfileEditCompleted(boolean shouldShowEmailChangedMessage) {
        // Only flags are set here; no view is touched. The next onResume shows the update snackbar
        // and starts the fetch, and that fetch shows the email notice when this value is true.
        mShouldShowEmailChangedMessage = shouldShowEmailChangedMessage;
        // Set flag to refresh the fragment to get the latest data
        mDidEditProfile = true;
    }
}
