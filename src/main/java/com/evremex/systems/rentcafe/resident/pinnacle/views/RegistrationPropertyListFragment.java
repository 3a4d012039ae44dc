/*
 * Lists the properties found by the registration search and opens RegistrationFormFragment for the
 * one picked. The list arrives through setPropertyList from outside, before or after the view
 * exists, and is shown whenever both are present. On each resume the activity's search is enabled,
 * and in a single-property build that property is asked for from the activity once.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.Property;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;

import java.util.ArrayList;

/**
 * The SEARCH step: the properties the search found; picking one opens the REGISTER step.
 */
public class RegistrationPropertyListFragment extends Fragment {
    /**
     * Null until setPropertyList is called; row positions in the ListView match its order.
     */
    private ArrayList<Property> mPropertyList;
    /**
     * An instance field, so the single property is asked for once per fragment instance, not on
     * each resume.
     */
    private boolean mSinglePropertyRequested = false;

    public static RegistrationPropertyListFragment newInstance() {
        return new RegistrationPropertyListFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_property_list, container, false);
        ((ListView) view.findViewById(R.id.list_fragment_registration_property_list)).setOnItemClickListener(
                (parent, item, position, id) -> onPropertySelected(mPropertyList.get(position)));
        // The list may have arrived before the view was made.
        if (mPropertyList != null)
            showPropertyList(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        RegistrationActivity activity = (RegistrationActivity) requireActivity();
        activity.enableSearch();
        // A single-property build has nothing to search for: its one property is asked for once.
        if (Common.getWhiteLabelProperty() > 0 && !mSinglePropertyRequested) {
            mSinglePropertyRequested = true;
            activity.startWebserviceForSingleProperty();
        }
    }

    public void setPropertyList(ArrayList<Property> propertyList) {
        // A copy, so the caller's later changes to its list do not show here.
        mPropertyList = new ArrayList<>(propertyList);
        if (getView() != null)
            showPropertyList(getView());
    }

    /**
     * Each row shows the name and address on two lines.
     */
    private void showPropertyList(View view) {
        ArrayList<String> rows = new ArrayList<>();
        for (Property property : mPropertyList) {
            rows.add(property.getName() + "\n" + property.getAddress());
        }
        ((ListView) view.findViewById(R.id.list_fragment_registration_property_list)).setAdapter(
                new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        TextView emptyLabel = view.findViewById(R.id.lbl_fragment_registration_property_list_empty);
        emptyLabel.setText(R.string.registration_no_properties);
        // The empty label shows only when the search found no properties.
        emptyLabel.setVisibility(mPropertyList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onPropertySelected(Property property) {
        // The back-stack entry lets Back return from the form to this list.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.container_activity_registration, RegistrationFormFragment.newInstance(property), RegistrationFormFragment.FRAGMENT_NAME)
                .addToBackStack(RegistrationFormFragment.FRAGMENT_NAME)
                .commit();
    }
}
