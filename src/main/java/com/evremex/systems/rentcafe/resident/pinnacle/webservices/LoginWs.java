/*
 * Posts the email and password to the login path and, on an answer, rebuilds two collections on
 * the instance: one resident profile per entry of the answer's profiles array, and a colour map
 * copied name by name from its colors object. Callers read them through the getters once login
 * returns; the getters hand out the live collections, which the next login empties.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.ResidentProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Signs in with email and password, opening the session; answers the person's residences and the
 * company's brand colours.
 */
public class LoginWs extends WebService {
    private final ArrayList<ResidentProfile> mResidentProfiles = new ArrayList<>();
    private final Map<String, String> mColors = new HashMap<>();

    public void login(Context context, String email, String password) throws RentCafeResidentException, RentCafeCertificateException, IOException, JSONException {
        JSONObject request = new JSONObject();
        request.put("email", email);
        request.put("password", password);
        JSONObject response = call(context, "api/login", request);
        // Both are emptied before the null check, so a null answer (the session is gone) leaves
        // them empty rather than holding the previous sign-in's data.
        mResidentProfiles.clear();
        mColors.clear();
        if (response == null)
            return;
        JSONArray profiles = response.optJSONArray("profiles");
        for (int i = 0; profiles != null && i < profiles.length(); i++) {
            mResidentProfiles.add(new ResidentProfile(profiles.getJSONObject(i)));
        }
        JSONObject colors = response.optJSONObject("colors");
        // A missing colors object gives a null iterator, so the loop ends at once and the map
        // stays empty.
        for (Iterator<String> names = colors != null ? colors.keys() : null; names != null && names.hasNext(); ) {
            String name = names.next();
            mColors.put(name, colors.getString(name));
        }
    }

    public ArrayList<ResidentProfile> getResidentProfiles() {
        return mResidentProfiles;
    }

    public Map<String, String> getColors() {
        return mColors;
    }
}
