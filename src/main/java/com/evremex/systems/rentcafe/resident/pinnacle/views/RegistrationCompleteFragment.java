/*
 * Final registration screen: it hides the activity's step indicator, every menu item and the up
 * arrow, and shows a sign-in button that finishes the activity. Its onBackClicked always returns
 * true, so RegistrationActivity.onBackPressed neither pops its back stack nor finishes while this
 * fragment is in the container.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.views;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;

public class RegistrationCompleteFragment extends Fragment implements Common.OnBackClickListener {

    public static final String FRAGMENT_NAME = "user_registration_complete";

    public static RegistrationCompleteFragment newInstance() {
        return new RegistrationCompleteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onPrepareOptionsMenu below is called to hide the activity's menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_complete, container, false);

        // The cast is guarded, so the view still inflates in any other host, just without hiding a
        // step view.
        if (getActivity() instanceof RegistrationActivity) {
            ((RegistrationActivity) getActivity()).getStepView().setVisibility(View.GONE);
        }

        View btnSignIn = view.findViewById(R.id.btn_fragment_registration_complete_sign_in);
        // mutate() gives this background its own drawable state, so the secondary-colour tint does
        // not spread to other views sharing that drawable; the icon below is tinted the same way.
        btnSignIn.getBackground().mutate().setColorFilter(ColorManager.getInstance().getColor(getActivity(), R.color.secondary), PorterDuff.Mode.SRC_IN);
        btnSignIn.setOnClickListener(v -> {
            Common.hideSoftKeyboard(getActivity());

            // Sign-in just finishes the registration activity, returning to the previous activity
            // in the task.
            getActivity().finish();
        });

        View imgIcon = view.findViewById(R.id.img_fragment_registration_complete_icon);
        imgIcon.getBackground().mutate().setColorFilter(ColorManager.getInstance().getColor(getActivity(), R.color.secondary), PorterDuff.Mode.SRC_IN);

        // QA builds add test ids as content descriptions to the icon, button, title and subtitle.
        if (Common.IS_QA) {
            imgIcon.setContentDescription(getString(R.string.img_description_registration_success));
            btnSignIn.setContentDescription(getString(R.string.acc_id_completion_positive_button));

            View lblTitle = view.findViewById(R.id.lbl_fragment_registration_complete_title);
            lblTitle.setContentDescription(getString(R.string.acc_id_completion_title));
            View lblSubtitle = view.findViewById(R.id.lbl_fragment_registration_complete_subtitle);
            lblSubtitle.setContentDescription(getString(R.string.acc_id_completion_subtitle));
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Common.hideSoftKeyboard(getActivity());
        Common.logAnalyticContentView(getActivity(), getClass().getSimpleName(), Common.AnalyticsContentType.Registration.name());
    }

    @Override
    public void onResume() {
        super.onResume();

        Common.hideSoftKeyboard(getActivity());

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            // Removing the up arrow leaves no action-bar route back to earlier steps.
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getString(R.string.registration));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Every item is hidden; the search item is also collapsed and its view set to GONE, since
        // the activity expands that action view when it builds the menu.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        if (searchMenuItem != null) {
            searchMenuItem.setVisible(false);
            searchMenuItem.collapseActionView();

            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

            if (searchView != null) {
                searchView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onBackClicked() {
        // Always true, so a back press on this screen does nothing.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every item to the activity's own onOptionsItemSelected.
        return false;
    }
}
