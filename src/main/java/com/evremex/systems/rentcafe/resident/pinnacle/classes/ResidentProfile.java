/*
 * Copies one residence's settings out of the sign-in JSON into final fields at construction, so
 * later reads do no JSON work. Missing text keys become empty strings and missing flags become
 * false. Common holds the residence on screen in a static field, and its currency code feeds
 * Formatter.getCurrencyFormatter through Common.getCurrencyCode.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.classes;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One residence of the signed-in person, as the sign-in answers it: the property's settings and
 * the lease figures the profile shows.
 */
public class ResidentProfile implements Serializable {
    private final String mId;
    private final String mPropertyName;
    private final String mTenantCode;
    /**
     * optBoolean also accepts the strings "true" and "false"; any other value or a missing key
     * gives false for these show flags.
     */
    private final boolean mShowTenantCode;
    private final boolean mShowBulletinBoard;
    private final boolean mShowPreferredMoC;
    private final String mAccountDeleteURL;
    private final String mSMSDisclosureURL;
    private final String mCountry;
    private final String mCountryCode;
    private final String mCurrency;
    private final double mRent;
    private final String mRentPeriod;

    public ResidentProfile(JSONObject json) {
        mId = json.optString("id");
        mPropertyName = json.optString("propertyName");
        mTenantCode = json.optString("tenantCode");
        mShowTenantCode = json.optBoolean("showTenantCode");
        mShowBulletinBoard = json.optBoolean("showBulletinBoard");
        mShowPreferredMoC = json.optBoolean("showPreferredMoC");
        mAccountDeleteURL = json.optString("accountDeleteURL");
        mSMSDisclosureURL = json.optString("smsDisclosureURL");
        mCountry = json.optString("country");
        mCountryCode = json.optString("countryCode");
        // Formatter.getCurrencyFormatter passes a non-empty value to Currency.getInstance, which
        // rejects unknown codes; an empty value keeps the locale's own currency.
        mCurrency = json.optString("currency");
        // The explicit 0 default covers both a missing key and a non-numeric value, while a
        // numeric string such as "1250.50" is converted.
        mRent = json.optDouble("rent", 0);
        mRentPeriod = json.optString("rentPeriod");
    }

    /**
     * The pmUserExResXrefId of this residence.
     */
    public String getId() {
        return mId;
    }

    public String getPropertyName() {
        return mPropertyName;
    }

    public String getTenantCode() {
        return mTenantCode;
    }

    public boolean showTenantCode() {
        return mShowTenantCode;
    }

    public boolean showBulletinBoard() {
        return mShowBulletinBoard;
    }

    public boolean shouldShowPreferredMoC() {
        return mShowPreferredMoC;
    }

    public String getAccountDeleteURL() {
        return mAccountDeleteURL;
    }

    public String getSMSDisclosureURL() {
        return mSMSDisclosureURL;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public double getRent() {
        return mRent;
    }

    public String getRentPeriod() {
        return mRentPeriod;
    }
}
