/*
 * Shows the resident's nick name, email and up to three phone numbers for editing and sends them
 * to the server with ProfileUpdateWs through a WebServiceTask. A timeout logs the user out and any
 * other error is shown on the form. On success the target fragment learns whether the email
 * changed, by comparing with the Resident passed at creation, and the screen leaves the back
 * stack. A running update is cancelled in onStop, so no result arrives after that.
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
import com.evremex.systems.rentcafe.resident.pinnacle.classes.Resident;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.WebServiceTask;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.ProfileUpdateWs;

/**
 * Edits the resident's nick name, email and phone numbers, saves them to the server and tells the
 * target fragment whether the email changed.
 */
public class ProfileEditFragment extends Fragment {
    private static final String ARG_RESIDENT = "resident";

    /**
     * The latest update task; onStop cancels it.
     */
    private WebServiceTask<ProfileUpdateWs> mProfileUpdateTask;

    /**
     * Implemented by the target fragment; the flag is true when the saved email differs from the
     * old one.
     */
    public interface ProfileEditCallback {
        void onProfileEditCompleted(boolean shouldShowEmailChangedMessage);
    }

    /**
     * The Resident is kept in the arguments and read back by getResident for filling the fields
     * and for the email comparison.
     */
    public static ProfileEditFragment newInstance(Resident resident) {
        ProfileEditFragment fragment = new ProfileEditFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RESIDENT, resident);
        fragment.setArguments(args);
        return fragment;
    }

    private Resident getResident() {
        return (Resident) requireArguments().getSerializable(ARG_RESIDENT);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        Resident resident = getResident();
        // A null hint keeps the layout's own hint; only phone fields get labels from the Resident.
        setField(view, R.id.txt_fragment_profile_edit_nick_name, null, resident.getNickName());
        setField(view, R.id.txt_fragment_profile_edit_email, null, resident.getEmail());
        setField(view, R.id.txt_fragment_profile_edit_phone_1, resident.getPhoneLabel1(), resident.getPhone1());
        setField(view, R.id.txt_fragment_profile_edit_phone_2, resident.getPhoneLabel2(), resident.getPhone2());
        setField(view, R.id.txt_fragment_profile_edit_phone_3, resident.getPhoneLabel3(), resident.getPhone3());
        view.findViewById(R.id.btn_fragment_profile_edit_save).setOnClickListener(v -> {
            Common.hideSoftKeyboard(getActivity());
            // Every field is trimmed before sending.
            String nickName = getField(R.id.txt_fragment_profile_edit_nick_name);
            String email = getField(R.id.txt_fragment_profile_edit_email);
            String phone1 = getField(R.id.txt_fragment_profile_edit_phone_1);
            String phone2 = getField(R.id.txt_fragment_profile_edit_phone_2);
            String phone3 = getField(R.id.txt_fragment_profile_edit_phone_3);
            // The values are captured when Save is tapped.
            mProfileUpdateTask = new WebServiceTask<ProfileUpdateWs>(requireActivity(), new ProfileUpdateWs()) {
                @Override
                protected void call(ProfileUpdateWs webService) throws Exception {
                    webService.updateProfile(getActivity(), nickName, email, phone1, phone2, phone3);
                }

                @Override
                protected void onFinished(ProfileUpdateWs webService) {
                    onUpdateFinished(webService, email);
                }
            };
            mProfileUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume, so the title comes back after returning to this screen.
        Common.setCustomTitle(getActivity(), getString(R.string.menu_profile));
    }

    @Override
    public void onStop() {
        if (mProfileUpdateTask != null)
            mProfileUpdateTask.cancel(true);
        super.onStop();
    }

    /**
     * The hint is replaced only when one is given.
     */
    private static void setField(View view, int fieldId, String hint, String text) {
        EditText field = view.findViewById(fieldId);
        if (hint != null)
            field.setHint(hint);
        field.setText(text);
    }

    /**
     * requireView throws without a view; it is only called from the Save handler.
     */
    private String getField(int fieldId) {
        return ((EditText) requireView().findViewById(fieldId)).getText().toString().trim();
    }

    private void onUpdateFinished(ProfileUpdateWs webService, String email) {
        if (!isAdded())
            return;
        // Timeout is checked before the message, so a timed-out call logs out instead of showing
        // its error.
        if (webService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
            Common.timeoutLogout(getActivity());
        } else if (webService.getErrorMessage().length() > 0) {
            TextView errorLabel = requireView().findViewById(R.id.lbl_fragment_profile_edit_error);
            errorLabel.setText(webService.getErrorMessage());
            errorLabel.setVisibility(View.VISIBLE);
        } else {
            if (getTargetFragment() instanceof ProfileEditCallback) {
                ((ProfileEditCallback) getTargetFragment()).onProfileEditCompleted(!email.equalsIgnoreCase(getResident().getEmail()));
            }
            // The screen closes even when there is no target fragment to tell.
            getParentFragmentManager().popBackStack();
        }
    }
}
