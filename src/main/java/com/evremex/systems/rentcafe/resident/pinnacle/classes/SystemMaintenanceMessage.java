package com.evremex.systems.rentcafe.resident.pinnacle.classes;

import org.json.JSONObject;

/**
 * A maintenance notice of the resident server; the message may hold escaped "\n" sequences.
 */
public class SystemMaintenanceMessage {
    private final String mMessage;

    public SystemMaintenanceMessage(JSONObject json) {
        mMessage = json.optString("message");
    }

    public String getMessage() {
        return mMessage;
    }
}
