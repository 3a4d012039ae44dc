/*
 * Shows the profile screen after sign-in. onCreate reads the residence list passed in the launch
 * intent, makes its first entry the current profile through Common, and puts the profile fragment
 * into the blank layout's container. A back press, including the action bar's up arrow, goes first
 * to the fragment on screen, then pops the back stack, and only then finishes the activity.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.views.redesign;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;
import com.evremex.systems.rentcafe.resident.pinnacle.views.ProfileFragment;

import java.util.ArrayList;

/**
 * The signed-in home: opens the resident's profile for the first residence of the sign-in.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        // The cast to a typed list cannot be checked, hence the suppression; the value is null
        // when the intent carries no such extra.
        ArrayList<ResidentProfile> profiles = (ArrayList<ResidentProfile>) getIntent().getSerializableExtra("bundle_key_profiles");
        // With no extra or an empty list, the current resident profile is left as it was.
        if (profiles != null && profiles.size() > 0) {
            Common.setResidentProfile(profiles.get(0));
        }

        // On recreation the fragment manager restores the fragment itself; replacing it again
        // would throw away the restored fragment and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_activity_blank_content, ProfileFragment.newInstance(), ProfileFragment.FRAGMENT_NAME)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment on screen first, then the back stack, then back to the login screen.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_activity_blank_content);
        // A fragment that implements the listener and answers true has used the press, so nothing
        // else happens.
        if (fragment instanceof Common.OnBackClickListener && ((Common.OnBackClickListener) fragment).onBackClicked()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
