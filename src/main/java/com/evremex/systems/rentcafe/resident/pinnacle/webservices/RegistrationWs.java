package com.evremex.systems.rentcafe.resident.pinnacle.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeResidentException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Signs a person up for a property: the server checks that they are a resident there, then keeps
 * their email and password.
 */
public class RegistrationWs extends WebService {

    public void register(Context context, int propertyId, String firstName, String lastName, String email, String password) throws RentCafeResidentException, RentCafeCertificateException, IOException, JSONException {
        JSONObject request = new JSONObject();
        request.put("propertyId", propertyId);
        request.put("firstName", firstName);
        request.put("lastName", lastName);
        request.put("email", email);
        request.put("password", password);
        call(context, "api/register", request);
    }
}
