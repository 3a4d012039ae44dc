/*
 * Shows the sign-in form filled from its arguments, checks the fields, runs LoginWs through a
 * WebServiceTask and stores the outcome in the shared preferences. The fingerprint button shows a
 * platform biometric prompt; on success it fills the fields from the stored credentials and goes
 * through the same signIn path. At most one login task is kept in mLoginTask: a new sign-in
 * cancels the previous one, and onStop cancels it too. Those preferences also decide, through
 * updateFingerprintButton, whether the fingerprint button shows at all.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricPrompt;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.WebServiceTask;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.LoginWs;

/**
 * Signs in with email and password, with remember-me and fingerprint options. On success the
 * credentials and brand colours are kept and LoginActivity opens the home screen.
 */
public class LoginEmailPasswordFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read in onCreateView and onViewCreated.
     */
    private static final String ARG_AUTO_LOGIN = "auto_login";
    private static final String ARG_USERNAME = "username";
    private static final String ARG_PASSWORD = "password";
    private static final String ARG_REMEMBER_ME = "remember_me";

    /**
     * Set by the caller; when true the fingerprint button stays hidden whatever the preferences
     * say.
     */
    private boolean mHideBiometric = false;
    private WebServiceTask<LoginWs> mLoginTask;

    /**
     * The password travels in the arguments bundle so that the form can be filled from it.
     */
    public static LoginEmailPasswordFragment newInstance(boolean autoLogin, String username, String password, boolean rememberMe) {
        LoginEmailPasswordFragment fragment = new LoginEmailPasswordFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_AUTO_LOGIN, autoLogin);
        args.putString(ARG_USERNAME, username);
        args.putString(ARG_PASSWORD, password);
        args.putBoolean(ARG_REMEMBER_ME, rememberMe);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_email_password, container, false);
        // requireArguments throws when the fragment was not made through newInstance.
        Bundle args = requireArguments();
        ((EditText) view.findViewById(R.id.txt_fragment_login_email)).setText(args.getString(ARG_USERNAME));
        ((EditText) view.findViewById(R.id.txt_fragment_login_password)).setText(args.getString(ARG_PASSWORD));
        ((CheckBox) view.findViewById(R.id.chk_fragment_login_remember_me)).setChecked(args.getBoolean(ARG_REMEMBER_ME));
        ((CheckBox) view.findViewById(R.id.chk_fragment_login_use_fingerprint)).setChecked(
                Common.getPreferences(requireActivity()).getBoolean(getString(R.string.pref_key_is_using_fingerprint), false));
        view.findViewById(R.id.btn_fragment_login_sign_in).setOnClickListener(v -> signIn());
        view.findViewById(R.id.btn_fragment_login_fingerprint).setOnClickListener(v -> showBiometricPrompt());
        // getView() is still null inside onCreateView, so the new view is passed in directly.
        updateFingerprintButton(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on first creation: a fragment restored from saved state (after rotation, for
        // example) must not sign in again.
        if (savedInstanceState == null && requireArguments().getBoolean(ARG_AUTO_LOGIN)) {
            signIn();
        }
    }

    @Override
    public void onStop() {
        // A cancelled task only dismisses its dialog, so no result reaches a stopped fragment.
        if (mLoginTask != null)
            mLoginTask.cancel(true);
        super.onStop();
    }

    /**
     * Can be called before the view exists; onCreateView then applies the flag through
     * updateFingerprintButton.
     */
    public void setHideBiometric(boolean hideBiometric) {
        mHideBiometric = hideBiometric;
        if (getView() != null)
            updateFingerprintButton(getView());
    }

    /**
     * The kept credentials were for the other country's server: the password and any error go.
     */
    public void onCountryUpdated() {
        // Without a view there is nothing to clear.
        if (getView() == null)
            return;
        ((EditText) getView().findViewById(R.id.txt_fragment_login_password)).setText("");
        getView().findViewById(R.id.lbl_fragment_login_error).setVisibility(View.GONE);
    }

    private void updateFingerprintButton(View view) {
        SharedPreferences preferences = Common.getPreferences(requireActivity());
        // Fingerprint needs a stored password to sign in with. Example: fingerprint preference
        // true but stored password "" gives GONE.
        boolean canUseFingerprint = preferences.getBoolean(getString(R.string.pref_key_is_using_fingerprint), false)
                && preferences.getString(getString(R.string.pref_key_password), "").length() > 0;
        view.findViewById(R.id.btn_fragment_login_fingerprint).setVisibility(canUseFingerprint && !mHideBiometric ? View.VISIBLE : View.GONE);
    }

    /**
     * Errors arriving with no view are dropped.
     */
    private void showError(String message) {
        if (getView() == null)
            return;
        TextView errorLabel = getView().findViewById(R.id.lbl_fragment_login_error);
        errorLabel.setText(message);
        errorLabel.setVisibility(View.VISIBLE);
    }

    private void signIn() {
        View view = requireView();
        String email = ((EditText) view.findViewById(R.id.txt_fragment_login_email)).getText().toString().trim();
        String password = ((EditText) view.findViewById(R.id.txt_fragment_login_password)).getText().toString();
        // The email is checked first, so with both fields empty only the email error shows.
        if (email.length() == 0) {
            showError(getString(R.string.login_err_email));
        } else if (password.length() == 0) {
            showError(getString(R.string.login_err_password));
        } else {
            Common.hideSoftKeyboard(getActivity());
            view.findViewById(R.id.lbl_fragment_login_error).setVisibility(View.GONE);
            // Cancelling the older task means only the newest one calls onFinished.
            if (mLoginTask != null)
                mLoginTask.cancel(true);
            // The task captures email and password as they were at the moment of sign-in.
            mLoginTask = new WebServiceTask<LoginWs>(requireActivity(), new LoginWs()) {
                @Override
                protected void call(LoginWs webService) throws Exception {
                    webService.login(getActivity(), email, password);
                }

                @Override
                protected void onFinished(LoginWs webService) {
                    onLoginFinished(webService, email, password);
                }
            };
            // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
            // AsyncTasks on the default serial executor.
            mLoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The sensor is the platform's; once it accepts the finger, the kept credentials sign in.
     */
    private void showBiometricPrompt() {
        Context context = requireContext();
        BiometricPrompt prompt = new BiometricPrompt.Builder(context)
                .setTitle(getString(R.string.login_fingerprint))
                .setNegativeButton(getString(R.string.cancel), context.getMainExecutor(), (dialog, which) -> dialog.dismiss())
                .build();
        // The callback runs on the main executor, so it may touch the views directly.
        prompt.authenticate(new CancellationSignal(), context.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // The fragment may have lost its view while the prompt was open.
                if (getView() == null)
                    return;
                SharedPreferences preferences = Common.getPreferences(requireActivity());
                ((EditText) getView().findViewById(R.id.txt_fragment_login_email)).setText(preferences.getString(getString(R.string.pref_key_username), ""));
                ((EditText) getView().findViewById(R.id.txt_fragment_login_password)).setText(preferences.getString(getString(R.string.pref_key_password), ""));
                // The stored values go through the usual checks, so an empty stored username shows
                // the email error.
                signIn();
            }
        });
    }

    private void onLoginFinished(LoginWs webService, String email, String password) {
        // The fragment may have been detached while the call ran.
        if (!isAdded())
            return;
        // An empty message with zero profiles still counts as a failure and shows the general
        // error.
        if (webService.getErrorMessage().length() > 0 || webService.getResidentProfiles().isEmpty()) {
            showError(webService.getErrorMessage().length() > 0 ? webService.getErrorMessage() : getString(R.string.err_msg_general));
            return;
        }
        View view = requireView();
        boolean rememberMe = ((CheckBox) view.findViewById(R.id.chk_fragment_login_remember_me)).isChecked();
        boolean useFingerprint = ((CheckBox) view.findViewById(R.id.chk_fragment_login_use_fingerprint)).isChecked();
        SharedPreferences.Editor editor = Common.getPreferences(requireActivity()).edit();
        editor.putBoolean(getString(R.string.pref_key_remember_me), rememberMe);
        editor.putBoolean(getString(R.string.pref_key_is_using_fingerprint), useFingerprint);
        // Credentials are kept when either box is ticked, because fingerprint sign-in reads them
        // back from the preferences.
        if (rememberMe || useFingerprint) {
            editor.putString(getString(R.string.pref_key_username), email);
            editor.putString(getString(R.string.pref_key_password), password);
        } else {
            editor.remove(getString(R.string.pref_key_username));
            editor.remove(getString(R.string.pref_key_password));
        }
        // Only the first profile's id is kept as the previous user.
        editor.putString(getString(R.string.pref_key_previous_user_pmuserexresxrefid), webService.getResidentProfiles().get(0).getId());
        // A new session: the time of the last session's activity no longer counts.
        editor.remove(getString(R.string.pref_key_last_activity_time));
        // commit writes synchronously, so the values are stored before the activity moves on.
        editor.commit();
        ColorManager.getInstance().saveColors(requireContext(), webService.getColors());
        ((LoginActivity) requireActivity()).onSuccessfulLogin(webService.getResidentProfiles());
    }
}
