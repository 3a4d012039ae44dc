/*
 * Posts an empty request to the SMS confirmation path and drops the answer, so the result shows
 * only through thrown exceptions or the error code that call sets on a null answer.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeResidentException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Asks the server to send the resident's SMS opt-in confirmation again.
 */
public class ProfileSMSConfirmationSendWs extends WebService {

    public void resendSMSConfirmation(Context context) throws RentCafeResidentException, RentCafeCertificateException, IOException, JSONException {
        call(context, "api/profile/sms-confirmation", new JSONObject());
    }
}
