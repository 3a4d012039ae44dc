/*
 * Holds a search result's id, name and address text, copied from JSON when built. A missing id
 * reads as 0, and missing text reads as an empty string.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.classes;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A property found by the registration search.
 */
public class Property implements Serializable {
    private final int mId;
    private final String mName;
    private final String mAddress;

    public Property(JSONObject json) {
        mId = json.optInt("id");
        mName = json.optString("name");
        mAddress = json.optString("address");
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }
}
