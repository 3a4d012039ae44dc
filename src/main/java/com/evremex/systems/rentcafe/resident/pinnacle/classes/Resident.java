/*
 * Wraps the signed-in resident's profile JSON. The raw text is kept for serialization, while the
 * address and up to four vehicles are built once in the constructor. Most getters go through
 * json(), which parses mJson lazily into mParsed and reads a key with a default: "", 0 or false
 * when the key is absent. The helpers value() and date() turn text into enums and calendars,
 * returning a fallback or null when the text does not fit.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.classes;

import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The signed-in resident's profile as the server answers it.
 */
public class Resident implements Serializable {
    /**
     * The server's JSON kept as text, so the resident can travel in a Bundle.
     */
    private final String mJson;
    /**
     * Transient, so serialization drops it; json() rebuilds it from mJson the first time a getter
     * runs after the object is read back.
     */
    private transient JSONObject mParsed;
    private final Address mAddress;
    /**
     * Four fixed slots back getVehicle1 to getVehicle4; a slot with no matching array entry stays
     * null.
     */
    private final Vehicle[] mVehicles = new Vehicle[4];

    public Resident(JSONObject json) {
        mJson = json.toString();
        // An absent or non-object address becomes an empty object, so the Address exists and all
        // its fields read as empty strings.
        mAddress = new Address(json.optJSONObject("address") != null ? json.optJSONObject("address") : new JSONObject());
        JSONArray vehicles = json.optJSONArray("vehicles");
        // Copies at most four entries: a six-entry array fills every slot and drops the last two,
        // and no array leaves all slots null.
        for (int i = 0; vehicles != null && i < vehicles.length() && i < mVehicles.length; i++) {
            mVehicles[i] = new Vehicle(vehicles.optJSONObject(i));
        }
    }

    /**
     * The text getters read a missing key as an empty string because optString falls back to "".
     */
    public String getFirstName() {
        return string("firstName");
    }

    public String getLastName() {
        return string("lastName");
    }

    public String getNickName() {
        return string("nickName");
    }

    public String getEmail() {
        return string("email");
    }

    public String getPhone1() {
        return string("phone1");
    }

    public String getPhone2() {
        return string("phone2");
    }

    public String getPhone3() {
        return string("phone3");
    }

    public String getPhoneLabel1() {
        return string("phoneLabel1");
    }

    public String getPhoneLabel2() {
        return string("phoneLabel2");
    }

    public String getPhoneLabel3() {
        return string("phoneLabel3");
    }

    public String getSMSPhoneNumber() {
        return string("smsPhoneNumber");
    }

    /** 1 when a confirmation is pending, 2 when confirmed. */
    public int getSMSOptInStatus() {
        return json().optInt("smsOptInStatus");
    }

    public boolean isOptOutOfSMS() {
        return json().optBoolean("optOutOfSMS");
    }

    public boolean hideSMSOption() {
        return json().optBoolean("hideSMSOption");
    }

    public Common.ProfilePreferredMoC getPreferredMoC() {
        // Falls back to None when the key is missing or its text does not match a constant name
        // exactly, including case.
        return value(Common.ProfilePreferredMoC.class, "preferredMoC", Common.ProfilePreferredMoC.None);
    }

    public String getWallDisplayName() {
        return string("wallDisplayName");
    }

    public Common.ProfilePMEmailDigest getPMEmailDigest() {
        return value(Common.ProfilePMEmailDigest.class, "pmEmailDigest", Common.ProfilePMEmailDigest.None);
    }

    public boolean allowPMsFromWall() {
        return json().optBoolean("allowPMsFromWall");
    }

    public boolean isSubscribeToVoiceCalls() {
        return json().optBoolean("subscribeToVoiceCalls");
    }

    public boolean isSubscribeToEmails() {
        return json().optBoolean("subscribeToEmails");
    }

    public Address getAddress() {
        return mAddress;
    }

    public Calendar getLeaseFromDate() {
        return date("leaseFromDate");
    }

    public Calendar getLeaseToDate() {
        return date("leaseToDate");
    }

    public int getDueDay() {
        return json().optInt("dueDay");
    }

    public boolean hideLeaseInfo() {
        return json().optBoolean("hideLeaseInfo");
    }

    public boolean hideLeaseTerm() {
        return json().optBoolean("hideLeaseTerm");
    }

    public boolean hideVehicleInfo() {
        return json().optBoolean("hideVehicleInfo");
    }

    public boolean isUBProperty() {
        return json().optBoolean("isUBProperty");
    }

    public Common.ProfileUBStatementType getUBStatementType() {
        // Unknown is the fallback, and Formatter.fromUBStatementTypeToString shows it with the
        // "none" string.
        return value(Common.ProfileUBStatementType.class, "ubStatementType", Common.ProfileUBStatementType.Unknown);
    }

    public Common.ProfileUBStatementType getUBStatementTypeDefault() {
        return value(Common.ProfileUBStatementType.class, "ubStatementTypeDefault", Common.ProfileUBStatementType.Unknown);
    }

    public boolean hasChangedUBStatementType() {
        return json().optBoolean("hasChangedUBStatementType");
    }

    /**
     * Each vehicle getter returns null for a slot that the constructor did not fill.
     */
    public Vehicle getVehicle1() {
        return mVehicles[0];
    }

    public Vehicle getVehicle2() {
        return mVehicles[1];
    }

    public Vehicle getVehicle3() {
        return mVehicles[2];
    }

    public Vehicle getVehicle4() {
        return mVehicles[3];
    }

    public boolean isEarlyMoveOutEnabled() {
        return json().optBoolean("earlyMoveOutEnabled");
    }

    public boolean isUnitTransferEnabled() {
        return json().optBoolean("unitTransferEnabled");
    }

    public boolean isWaitlistOfferEnabled() {
        return json().optBoolean("waitlistOfferEnabled");
    }

    public boolean isManageOccupantsEnabled() {
        return json().optBoolean("manageOccupantsEnabled");
    }

    /** The resident portal page that the more options open. */
    public String getProfileUrl() {
        return string("profileUrl");
    }

    /**
     * If parsing fails, the catch supplies an empty object, so every getter returns its default
     * instead of throwing. mJson comes from JSONObject.toString, so it normally parses.
     */
    private JSONObject json() {
        if (mParsed == null) {
            try {
                mParsed = new JSONObject(mJson);
            } catch (Exception e) {
                mParsed = new JSONObject();
            }
        }
        return mParsed;
    }

    private String string(String key) {
        return json().optString(key);
    }

    /**
     * Enum.valueOf needs the exact constant name: "Email" maps to Email, while "email" or a
     * missing key (read as "") throws and yields the fallback.
     */
    private <E extends Enum<E>> E value(Class<E> type, String key, E fallback) {
        try {
            return Enum.valueOf(type, json().optString(key));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private Calendar date(String key) {
        // Empty or missing text returns null before any parsing, so callers must accept a null
        // Calendar; Formatter.fromCalendarToString turns that into "".
        if (string(key).length() == 0)
            return null;
        try {
            Calendar calendar = Calendar.getInstance();
            // The text is parsed as year-month-day in the US locale, so digits read the same on
            // any device. The result is midnight of that day in the default time zone.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(string(key)));
            return calendar;
        } catch (ParseException e) {
            // Text whose start does not fit the pattern also yields null.
            return null;
        }
    }
}
