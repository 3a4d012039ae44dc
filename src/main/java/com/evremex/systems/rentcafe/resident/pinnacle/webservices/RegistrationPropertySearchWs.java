/*
 * Searches properties by sending three things to the search path: the text set beforehand with
 * setSearchText, the given country and the property id from Common. The answer's properties array
 * becomes the list the getter returns. The search text stays in place between calls until it is
 * set again.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.Property;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Searches a country's properties by text; a single-property build asks for its own property.
 */
public class RegistrationPropertySearchWs extends WebService {
    private String mSearchText = "";
    private final ArrayList<Property> mPropertyList = new ArrayList<>();

    public void setSearchText(String searchText) {
        // Null becomes an empty string, so the request always carries a searchText key; put with
        // null would drop it.
        mSearchText = searchText == null ? "" : searchText;
    }

    public void getProperties(Context context, Common.WebServiceServerCountry country) throws RentCafeResidentException, RentCafeCertificateException, IOException, JSONException {
        JSONObject request = new JSONObject();
        request.put("country", country.name());
        request.put("searchText", mSearchText);
        request.put("propertyId", Common.getWhiteLabelProperty());
        JSONObject response = call(context, "api/properties/search", request);
        // Emptied before the answer is read, so a null answer or one without a properties array
        // leaves an empty list, not the last results.
        mPropertyList.clear();
        JSONArray properties = response != null ? response.optJSONArray("properties") : null;
        for (int i = 0; properties != null && i < properties.length(); i++) {
            mPropertyList.add(new Property(properties.getJSONObject(i)));
        }
    }

    public ArrayList<Property> getPropertyList() {
        return mPropertyList;
    }
}
