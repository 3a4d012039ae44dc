/*
 * Sends every service call. getBaseUrl picks the stored or default server URL; post adds the
 * country, posts the JSON with the cookies held in the static CookieManager and stores the cookies
 * that the answer sets; read turns a stream into text. The static cookie store is shared by all
 * services and lasts for the process until clearCookies empties it. A 401 status gives null, other
 * codes of 400 and up throw with the server's errorMessage, and SSL failures become certificate
 * exceptions.
 */
package com.evremex.systems.rentcafe.resident.pinnacle.webservices;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evremex.systems.rentcafe.resident.pinnacle.R;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.pinnacle.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.pinnacle.utils.Common;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * The HTTP and JSON plumbing that every web service shares: the resident server's address, the
 * session cookie and the server's answers.
 */
public class WebServiceUtil {
    /**
     * Thirty seconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MILLIS = 30000;
    /**
     * The one cookie store of the session with the resident server.
     */
    private static final CookieManager sCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    public static boolean hasNetworkConnectivity(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The stored server URL when one is set, else the default one.
     */
    public static String getBaseUrl(Context context) {
        String url = Common.getPreferences(context).getString(context.getString(R.string.pref_key_net_core_url), "");
        // An empty stored value counts as unset, so clearing the preference goes back to the
        // default.
        if (url == null || url.length() == 0)
            url = context.getString(R.string.net_core_url_default);
        // Paths are appended with no leading slash, so the base must end in one; a trailing slash
        // is added only when it is missing.
        return url.endsWith("/") ? url : url + "/";
    }

    public static void clearCookies() {
        sCookieManager.getCookieStore().removeAll();
    }

    /**
     * The session cookies that go with a URL.
     */
    public static List<HttpCookie> getCookies(String url) {
        return sCookieManager.getCookieStore().get(URI.create(url));
    }

    /**
     * Posts a JSON request, with the chosen country, to a path of the resident server and answers
     * its JSON. HTTP 401 answers null: the session is gone. Any other failure status throws the
     * server's error message.
     */
    static JSONObject post(Context context, String path, JSONObject request)
            throws RentCafeResidentException, RentCafeCertificateException, IOException, JSONException {
        // A request that already names a country keeps it, as the property search does; every
        // other request gets the stored country, which changes the caller's object.
        if (!request.has("country"))
            request.put("country", Common.getCountry(context).name());
        URL url = new URL(getBaseUrl(context) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            URI uri = url.toURI();
            // Builds the Cookie header from stored cookies that match this URI; with no session
            // there are none to add.
            for (Map.Entry<String, List<String>> header : sCookieManager.get(uri, Collections.emptyMap()).entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            try (OutputStream output = connection.getOutputStream()) {
                output.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and reads the status; cookies are stored before
            // the status is checked, so even an error or 401 answer can set or clear the session.
            int status = connection.getResponseCode();
            sCookieManager.put(uri, connection.getHeaderFields());
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
                return null;
            // Below 400 the body comes from the input stream, otherwise from the error stream,
            // which may be null; an empty body parses as an empty object.
            String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            JSONObject response = body.length() > 0 ? new JSONObject(body) : new JSONObject();
            if (status >= 400)
                throw new RentCafeResidentException(response.optString("errorMessage", "HTTP " + status));
            return response;
        } catch (SSLException e) {
            throw new RentCafeCertificateException(e);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream input) throws IOException {
        if (input == null)
            return "";
        try (InputStream in = input) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // Stops when read returns -1 at the end of the stream; a null stream has already given
            // an empty string.
            for (int count; (count = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, count);
            }
            // Decodes only after all bytes are buffered, so a multi-byte character split across
            // two chunks stays whole.
            return buffer.toString("UTF-8");
        }
    }
}
