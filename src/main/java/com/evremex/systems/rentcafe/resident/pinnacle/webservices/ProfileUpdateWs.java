/*
 * Sends the five values as one JSON object to the profile update path and ignores the answer body;
 * failures come back as the exceptions of call.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeResidentException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Saves the resident's nick name, email and phone numbers.
 */
public class ProfileUpdateWs extends WebService {

    /**
     * JSONObject.put with a null value removes the key, so a null argument is left out of the
     * request rather than sent as null.
     */
    public void updateProfile(Context context, String nickName, String email, String phone1, String phone2, String phone3) throws RentCafeResidentException, RentCafeCertificateException, IOException, JSONException {
        JSONObject request = new JSONObject();
        request.put("nickName", nickName);
        request.put("email", email);
        request.put("phone1", phone1);
        request.put("phone2", phone2);
        request.put("phone3", phone3);
        call(context, "api/profile/update", request);
    }
}
