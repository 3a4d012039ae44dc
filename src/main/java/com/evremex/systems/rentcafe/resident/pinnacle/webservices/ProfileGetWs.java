/*
 * Posts an empty request to the profile path and keeps three results from the answer for the
 * getters: the resident built from its resident object, the edit flag and the narrative text.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.Resident;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Fetches the signed-in resident's profile, whether it may be edited, and its narrative.
 */
public class ProfileGetWs extends WebService {
    private Resident mResident;
    private boolean mCanEditProfile;
    private String mCustomNarrative = "";

    public void getProfile(Context context) throws RentCafeResidentException, RentCafeCertificateException, IOException, JSONException {
        JSONObject response = call(context, "api/profile", new JSONObject());
        // On a null answer the fields keep their earlier values, which on a fresh instance are
        // null, false and an empty string.
        if (response == null)
            return;
        // Throws JSONException when there is no resident object, leaving the next two fields
        // unchanged; optBoolean gives false and optString an empty string when their keys are
        // missing.
        mResident = new Resident(response.getJSONObject("resident"));
        mCanEditProfile = response.optBoolean("canEditProfile");
        mCustomNarrative = response.optString("customNarrative");
    }

    public Resident getResident() {
        return mResident;
    }

    public boolean canEditProfile() {
        return mCanEditProfile;
    }

    public String getCustomNarrative() {
        return mCustomNarrative;
    }
}
