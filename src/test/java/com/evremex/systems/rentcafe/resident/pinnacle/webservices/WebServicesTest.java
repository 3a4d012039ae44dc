/*
 * Robolectric tests that call the web service classes directly, without any screen, and read back
 * their results and error state. They check that the property search is filtered by the chosen
 * country, that a failed login surfaces the server's message as an exception, and that a profile
 * call without a session reports a timeout while one made after login returns the resident.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.pinnacle.AppTestSupport;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebServicesTest extends AppTestSupport {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void theSearchListsOnlyTheChosenCountrysMatches() throws Exception {
        RegistrationPropertySearchWs search = new RegistrationPropertySearchWs();
        // Upper-case "MARINA" still matches "Marina Heights", so matching does not depend on case.
        search.setSearchText("MARINA");
        search.getProperties(mContext, Common.WebServiceServerCountry.UAE);
        assertEquals(1, search.getPropertyList().size());
        assertEquals("Marina Heights", search.getPropertyList().get(0).getName());

        // Reusing the object with the US server replaces the list; no match gives an empty list
        // with an empty error message rather than an error.
        search.getProperties(mContext, Common.WebServiceServerCountry.US);
        assertTrue(search.getPropertyList().isEmpty());
        assertEquals("", search.getErrorMessage());
    }

    @Test
    public void aWrongPasswordAnswersTheServersMessage() throws Exception {
        try {
            // The password differs from the valid one only in the case of its first letter, so the
            // login must fail with the server's message.
            new LoginWs().login(mContext, "john.smith@example.com", "maple#2024");
            fail();
        } catch (RentCafeResidentException e) {
            assertEquals("The email or password is incorrect.", e.getMessage());
        }
    }

    @Test
    public void aProfileCallWithoutASessionTimesOut() throws Exception {
        ProfileGetWs profile = new ProfileGetWs();
        // With no session, the call sets TIMEOUT_ERROR and an empty message instead of throwing.
        profile.getProfile(mContext);
        assertEquals(Common.WebServiceErrorCode.TIMEOUT_ERROR, profile.getErrorCode());
        assertEquals("", profile.getErrorMessage());

        // After login, the same Context carries the session, so a new ProfileGetWs fetches the
        // resident.
        new LoginWs().login(mContext, "john.smith@example.com", "Maple#2024");
        profile = new ProfileGetWs();
        profile.getProfile(mContext);
        assertEquals(Common.WebServiceErrorCode.NONE, profile.getErrorCode());
        assertEquals("Smith", profile.getResident().getLastName());
    }
}
