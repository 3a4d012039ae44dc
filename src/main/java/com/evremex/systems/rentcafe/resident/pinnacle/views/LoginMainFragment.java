/*
 * The first login screen decides whether to sign in at once. On first creation, when the last
 * session did not time out and remember-me with a non-empty username and password is stored, it
 * opens LoginEmailPasswordFragment with auto-login on. Otherwise the buttons open the same form
 * without auto-login, or the registration activity. The form is added over this fragment on the
 * back stack.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;

/**
 * The first login screen: Sign in opens the email and password form, Register the registration.
 * A remembered user is signed in at once, unless the last session timed out.
 */
public class LoginMainFragment extends Fragment {
    /**
     * Set through newInstance; read by isTimedOut.
     */
    private static final String ARG_IS_TIMED_OUT = "is_timed_out";

    public static LoginMainFragment newInstance(boolean isTimedOut) {
        LoginMainFragment fragment = new LoginMainFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_TIMED_OUT, isTimedOut);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A fragment made without arguments counts as not timed out.
     */
    public boolean isTimedOut() {
        return getArguments() != null && getArguments().getBoolean(ARG_IS_TIMED_OUT);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_main, container, false);
        // Without auto-login the form waits for the user to press sign in.
        view.findViewById(R.id.btn_fragment_login_main_sign_in).setOnClickListener(v -> showSignInForm(false));
        view.findViewById(R.id.btn_fragment_login_main_register).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), RegistrationActivity.class)));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences preferences = Common.getPreferences(requireActivity());
        // All four must hold: remember-me on with username "a" and password "" stays on this
        // screen. Checking savedInstanceState stops a restored screen from signing in twice.
        if (savedInstanceState == null && !isTimedOut()
                && preferences.getBoolean(getString(R.string.pref_key_remember_me), false)
                && preferences.getString(getString(R.string.pref_key_username), "").length() > 0
                && preferences.getString(getString(R.string.pref_key_password), "").length() > 0) {
            showSignInForm(true);
        }
    }

    /**
     * Adds the sign-in form, filled with the kept credentials when remember-me is on.
     */
    private void showSignInForm(boolean autoLogin) {
        // With remember-me off the fields stay empty, even if credentials are stored for
        // fingerprint use.
        SharedPreferences preferences = Common.getPreferences(requireActivity());
        boolean rememberMe = preferences.getBoolean(getString(R.string.pref_key_remember_me), false);
        LoginEmailPasswordFragment fragment = LoginEmailPasswordFragment.newInstance(autoLogin,
                rememberMe ? preferences.getString(getString(R.string.pref_key_username), "") : "",
                rememberMe ? preferences.getString(getString(R.string.pref_key_password), "") : "",
                rememberMe);
        // add keeps this fragment underneath and the back-stack entry lets Back return to it.
        getParentFragmentManager().beginTransaction()
                .add(R.id.container_activity_login, fragment, "login_email_password")
                .addToBackStack("login_email_password")
                .commit();
    }
}
