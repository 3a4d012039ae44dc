/*
 * Posts an empty request to the maintenance messages path, which WebServiceUtil.post fills with
 * the stored country. It then rebuilds the live list that the getter returns, one message per
 * entry of the answer's messages array.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.SystemMaintenanceMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches the resident server's maintenance messages for the chosen country.
 */
public class SystemMaintenanceMessageGetWs extends WebService {
    private final ArrayList<SystemMaintenanceMessage> mMaintenanceMessages = new ArrayList<>();

    public void getSystemMaintenanceMessages(Context context) throws RentCafeResidentException, RentCafeCertificateException, IOException, JSONException {
        JSONObject response = call(context, "api/maintenance-messages", new JSONObject());
        // Emptied first, so a null answer or a missing messages array leaves an empty list; an
        // entry that is not an object makes getJSONObject throw with the list only partly filled.
        mMaintenanceMessages.clear();
        JSONArray messages = response != null ? response.optJSONArray("messages") : null;
        for (int i = 0; messages != null && i < messages.length(); i++) {
            mMaintenanceMessages.add(new SystemMaintenanceMessage(messages.getJSONObject(i)));
        }
    }

    public ArrayList<SystemMaintenanceMessage> getMaintenanceMessages() {
        return mMaintenanceMessages;
    }
}
