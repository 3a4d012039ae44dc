package com.evremex.systems.rentcafe.resident.pinnacle.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * What every web service keeps of its last call: an error message ("" when all went well) and an
 * error code (NONE when all went well).
 */
public abstract class WebService {
    private String mErrorMessage = "";
    private Common.WebServiceErrorCode mErrorCode = Common.WebServiceErrorCode.NONE;

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage == null ? "" : errorMessage;
    }

    public Common.WebServiceErrorCode getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(Common.WebServiceErrorCode errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * The server's answer, or null with TIMEOUT_ERROR set when the session has expired.
     */
    protected JSONObject call(Context context, String path, JSONObject request)
            throws RentCafeResidentException, RentCafeCertificateException, IOException, JSONException {
        JSONObject response = WebServiceUtil.post(context, path, request);
        if (response == null)
            setErrorCode(Common.WebServiceErrorCode.TIMEOUT_ERROR);
        return response;
    }
}
