package com.evremex.systems.rentcafe.resident.pinnacle.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.evremex.systems.rentcafe.resident.pinnacle.AppTestSupport;
import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

    @Test
    public void opensOnTheMainFragmentWithTheStoredCountrysFlag() {
        Common.setCountry(org.robolectric.RuntimeEnvironment.getApplication(), Common.WebServiceServerCountry.UAE);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_activity_login) instanceof LoginMainFragment);
        Menu menu = menu(activity);
        assertEquals(R.drawable.ic_action_flag_uae, shadowOf(menu.findItem(R.id.action_country).getIcon()).getCreatedFromResId());
        await(() -> ShadowDialog.getLatestDialog() != null);
    }
}
