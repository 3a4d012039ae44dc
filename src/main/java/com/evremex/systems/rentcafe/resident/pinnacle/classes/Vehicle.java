/*
 * Holds one vehicle's make, model, year, colour and licence plate, copied from JSON when built.
 * Resident creates up to four of these.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.classes;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One of a resident's registered vehicles; a year of 0 means not set.
 */
public class Vehicle implements Serializable {
    private final String mMake;
    private final String mModel;
    private final int mYear;
    private final String mColor;
    private final String mLicensePlateNumber;
    private final String mLicensePlateState;

    public Vehicle(JSONObject json) {
        mMake = json.optString("make");
        mModel = json.optString("model");
        // optInt gives 0 when the key is absent or not numeric, which matches the class comment's
        // "not set" meaning.
        mYear = json.optInt("year");
        mColor = json.optString("color");
        mLicensePlateNumber = json.optString("licensePlateNumber");
        // Text keys that are absent read as empty strings, so no getter returns null.
        mLicensePlateState = json.optString("licensePlateState");
    }

    public String getMake() {
        return mMake;
    }

    public String getModel() {
        return mModel;
    }

    public int getYear() {
        return mYear;
    }

    public String getColor() {
        return mColor;
    }

    public String getLicensePlateNumber() {
        return mLicensePlateNumber;
    }

    public String getLicensePlateState() {
        return mLicensePlateState;
    }
}
