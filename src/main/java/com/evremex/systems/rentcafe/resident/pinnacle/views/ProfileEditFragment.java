package com.evremex.systems.rentcafe.resident.pinnacle.views;

import android.app.Dialog;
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
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.Resident;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;
import com.evremex.systems.rentcafe.resident.pinnacle.webservices.ProfileUpdateWs;

/**
 * Edits the resident's nick name, email and phone numbers, saves them to the server and tells the
 * target fragment whether the email changed.
 */
public class ProfileEditFragment extends Fragment {
    private static final String ARG_RESIDENT = "resident";

    private ProfileUpdateTask mProfileUpdateTask;

    public interface ProfileEditCallback {
        void onProfileEditCompleted(boolean shouldShowEmailChangedMessage);
    }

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
        setField(view, R.id.txt_fragment_profile_edit_nick_name, null, resident.getNickName());
        setField(view, R.id.txt_fragment_profile_edit_email, null, resident.getEmail());
        setField(view, R.id.txt_fragment_profile_edit_phone_1, resident.getPhoneLabel1(), resident.getPhone1());
        setField(view, R.id.txt_fragment_profile_edit_phone_2, resident.getPhoneLabel2(), resident.getPhone2());
        setField(view, R.id.txt_fragment_profile_edit_phone_3, resident.getPhoneLabel3(), resident.getPhone3());
        view.findViewById(R.id.btn_fragment_profile_edit_save).setOnClickListener(v -> {
            Common.hideSoftKeyboard(getActivity());
            mProfileUpdateTask = new ProfileUpdateTask(getField(R.id.txt_fragment_profile_edit_nick_name),
                    getField(R.id.txt_fragment_profile_edit_email), getField(R.id.txt_fragment_profile_edit_phone_1),
                    getField(R.id.txt_fragment_profile_edit_phone_2), getField(R.id.txt_fragment_profile_edit_phone_3));
            mProfileUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Common.setCustomTitle(getActivity(), getString(R.string.menu_profile));
    }

    @Override
    public void onStop() {
        if (mProfileUpdateTask != null)
            mProfileUpdateTask.cancel(true);
        super.onStop();
    }

    private static void setField(View view, int fieldId, String hint, String text) {
        EditText field = view.findViewById(fieldId);
        if (hint != null)
            field.setHint(hint);
        field.setText(text);
    }

    private String getField(int fieldId) {
        return ((EditText) requireView().findViewById(fieldId)).getText().toString().trim();
    }

    private class ProfileUpdateTask extends AsyncTask<Void, Void, Void> {
        private final ProfileUpdateWs mWebService = new ProfileUpdateWs();
        private final String[] mFields;
        private final Dialog mProgressDialog = Common.showLoadingDialog(getActivity());

        ProfileUpdateTask(String... fields) {
            mFields = fields;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                mWebService.updateProfile(getActivity(), mFields[0], mFields[1], mFields[2], mFields[3], mFields[4]);
            } catch (RentCafeResidentException e) {
                mWebService.setErrorMessage(e.getMessage());
            } catch (RentCafeCertificateException e) {
                mWebService.setErrorMessage(getString(R.string.err_certificate));
            } catch (Exception e) {
                Common.logException(e);
                mWebService.setErrorMessage(getString(R.string.err_msg_general));
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            mProgressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
            if (!isAdded())
                return;
            if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                Common.timeoutLogout(getActivity());
            } else if (mWebService.getErrorMessage().length() > 0) {
                TextView errorLabel = requireView().findViewById(R.id.lbl_fragment_profile_edit_error);
                errorLabel.setText(mWebService.getErrorMessage());
                errorLabel.setVisibility(View.VISIBLE);
            } else {
                if (getTargetFragment() instanceof ProfileEditCallback) {
                    ((ProfileEditCallback) getTargetFragment()).onProfileEditCompleted(!mFields[1].equalsIgnoreCase(getResident().getEmail()));
                }
                getParentFragmentManager().popBackStack();
            }
        }
    }
}
