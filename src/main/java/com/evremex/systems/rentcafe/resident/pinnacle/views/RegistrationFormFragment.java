/*
 * Shows the chosen property's name and collects first name, last name, email and password, then
 * sends them with RegistrationWs through a WebServiceTask. Every required field is checked before
 * the call, and each empty one shows its own error. A server error is shown on the form; success
 * replaces the form with RegistrationCompleteFragment. A running call is cancelled in onStop.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.Property;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.WebServiceTask;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.RegistrationWs;

/**
 * The REGISTER step: the person's name, email and password for the chosen property. The server
 * verifies that they are a resident there before the account is made.
 */
public class RegistrationFormFragment extends Fragment {
    /**
     * Used by the property list as this fragment's tag and back-stack name.
     */
    public static final String FRAGMENT_NAME = "registration_form";
    private static final String ARG_PROPERTY = "property";

    /**
     * The running registration task; onStop cancels it.
     */
    private WebServiceTask<RegistrationWs> mRegistrationTask;

    public static RegistrationFormFragment newInstance(Property property) {
        RegistrationFormFragment fragment = new RegistrationFormFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROPERTY, property);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The Property comes back from the arguments written by newInstance.
     */
    private Property getProperty() {
        return (Property) requireArguments().getSerializable(ARG_PROPERTY);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_form, container, false);
        ((TextView) view.findViewById(R.id.lbl_fragment_registration_form_property)).setText(getProperty().getName());
        // Every tap on Register starts a new call after validation.
        view.findViewById(R.id.btn_fragment_registration_form_register).setOnClickListener(v -> register());
        return view;
    }

    @Override
    public void onStop() {
        if (mRegistrationTask != null)
            mRegistrationTask.cancel(true);
        super.onStop();
    }

    /**
     * The field's text, or null with the field's error shown when it is empty.
     */
    private String readRequired(int fieldId) {
        // Whitespace-only text counts as empty, but the returned text is not trimmed: " Ann "
        // comes back as " Ann " and "  " as null.
        EditText field = requireView().findViewById(fieldId);
        String text = field.getText().toString();
        if (text.trim().length() == 0) {
            field.setError(getString(R.string.err_field_required));
            return null;
        }
        return text;
    }

    private void register() {
        // All four fields are read before the null check, so every empty field gets its error at
        // once, not only the first one.
        String firstName = readRequired(R.id.txt_fragment_registration_form_first_name);
        String lastName = readRequired(R.id.txt_fragment_registration_form_last_name);
        String email = readRequired(R.id.txt_fragment_registration_form_email);
        String password = readRequired(R.id.txt_fragment_registration_form_password);
        if (firstName == null || lastName == null || email == null || password == null)
            return;
        Common.hideSoftKeyboard(getActivity());
        mRegistrationTask = new WebServiceTask<RegistrationWs>(requireActivity(), new RegistrationWs()) {
            @Override
            protected void call(RegistrationWs webService) throws Exception {
                // The property id comes from the arguments, read on the background thread.
                webService.register(getActivity(), getProperty().getId(), firstName, lastName, email, password);
            }

            @Override
            protected void onFinished(RegistrationWs webService) {
                onRegistrationFinished(webService);
            }
        };
        mRegistrationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onRegistrationFinished(RegistrationWs webService) {
        if (!isAdded())
            return;
        // The form stays open with the server's message, so the user can correct it and try again.
        if (webService.getErrorMessage().length() > 0) {
            TextView errorLabel = requireView().findViewById(R.id.lbl_fragment_registration_form_error);
            errorLabel.setText(webService.getErrorMessage());
            errorLabel.setVisibility(View.VISIBLE);
            return;
        }
        // This replace is not added to the back stack.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.container_activity_registration, RegistrationCompleteFragment.newInstance(), RegistrationCompleteFragment.FRAGMENT_NAME)
                .commit();
    }
}
