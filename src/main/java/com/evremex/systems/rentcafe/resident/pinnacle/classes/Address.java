/*
 * Holds the four parts of a postal address, read once from a JSON object. A missing key becomes an
 * empty string because optString falls back to "". Resident passes an empty object when the
 * address is absent, so every part is then empty.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.classes;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A resident's postal address.
 */
public class Address implements Serializable {
    private final String mAddressLine1;
    private final String mCity;
    private final String mState;
    private final String mZipCode;

    public Address(JSONObject json) {
        mAddressLine1 = json.optString("addressLine1");
        mCity = json.optString("city");
        mState = json.optString("state");
        mZipCode = json.optString("zipCode");
    }

    public String getAddressLine1() {
        return mAddressLine1;
    }

    public String getCity() {
        return mCity;
    }

    public String getState() {
        return mState;
    }

    public String getZipCode() {
        return mZipCode;
    }
}
