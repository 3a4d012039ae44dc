/*
 * Stand-in for the property manager's resident server, which can't be had here. It answers the
 * app's web services from the data in resident-server.json (properties per country, residents,
 * brand colours, maintenance messages and pages), doing the real work on it: property search,
 * sign-in with a session cookie, registration, the profile, its update and SMS resends. It keeps
 * its data in memory: each start begins from the file.
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.ResidentServer [-Dport=8765]
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ResidentServer {
    public static final int DEFAULT_PORT = 8765;
    private static final String SESSION_COOKIE = "session";

    private final JsonObject mData;
    private final Map<String, JsonObject> mSessions = new ConcurrentHashMap<>();
    private final HttpServer mServer;

    /**
     * Starts on 127.0.0.1 at the port given; 0 takes a free one.
     */
    public ResidentServer(int port) throws IOException {
        try (InputStream input = ResidentServer.class.getResourceAsStream("/resident-server.json")) {
            mData = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        ResidentServer server = new ResidentServer(Integer.getInteger("port", DEFAULT_PORT));
        System.out.println("Resident server stand-in on " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The SMS confirmations resent to a resident so far.
     */
    public int getSmsConfirmationsSent(String residentId) {
        JsonObject resident = findResident(residentId);
        return resident.has("smsConfirmationsSent") ? resident.get("smsConfirmationsSent").getAsInt() : 0;
    }

    private static class Answer extends Exception {
        final int mStatus;

        Answer(int status, String errorMessage) {
            super(errorMessage);
            mStatus = status;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JsonObject response;
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                servePage(exchange, path);
                return;
            }
            JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String country = string(request, "country");
            switch (path) {
                case "/api/maintenance-messages":
                    response = new JsonObject();
                    response.add("messages", mData.getAsJsonObject("maintenanceMessages").has(country)
                            ? mData.getAsJsonObject("maintenanceMessages").get(country) : new JsonArray());
                    break;
                case "/api/properties/search":
                    response = searchProperties(country, string(request, "searchText"), request.has("propertyId") ? request.get("propertyId").getAsInt() : 0);
                    break;
                case "/api/login":
                    response = login(exchange, country, string(request, "email"), string(request, "password"));
                    break;
                case "/api/register":
                    response = register(country, request);
                    break;
                case "/api/profile":
                    response = profile(exchange, session(exchange));
                    break;
                case "/api/profile/update":
                    response = updateProfile(session(exchange), request);
                    break;
                case "/api/profile/sms-confirmation":
                    response = resendSmsConfirmation(session(exchange));
                    break;
                default:
                    throw new Answer(404, "Unknown request: " + path);
            }
        } catch (Answer answer) {
            status = answer.mStatus;
            response = new JsonObject();
            response.addProperty("errorMessage", answer.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            response = new JsonObject();
            response.addProperty("errorMessage", "Bad request.");
        }
        send(exchange, status, "application/json", response.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    /**
     * The portal page needs a session; the other pages are public.
     */
    private void servePage(HttpExchange exchange, String path) throws IOException, Answer {
        JsonObject pages = mData.getAsJsonObject("pages");
        if (!pages.has(path))
            throw new Answer(404, "No such page.");
        if (path.startsWith("/portal"))
            session(exchange);
        send(exchange, 200, "text/html", pages.get(path).getAsString());
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private JsonObject findProperty(int propertyId) {
        for (JsonElement property : mData.getAsJsonArray("properties")) {
            if (property.getAsJsonObject().get("id").getAsInt() == propertyId)
                return property.getAsJsonObject();
        }
        return null;
    }

    private JsonObject findResident(String residentId) {
        for (JsonElement resident : mData.getAsJsonArray("residents")) {
            if (string(resident.getAsJsonObject(), "id").equals(residentId))
                return resident.getAsJsonObject();
        }
        return null;
    }

    private JsonObject searchProperties(String country, String searchText, int propertyId) {
        String text = searchText.trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("properties")) {
            JsonObject property = element.getAsJsonObject();
            boolean matches = (string(property, "name") + " " + string(property, "address")).toLowerCase(Locale.ROOT).contains(text);
            if (string(property, "country").equals(country) && matches
                    && (propertyId <= 0 || property.get("id").getAsInt() == propertyId)) {
                JsonObject result = new JsonObject();
                result.add("id", property.get("id"));
                result.add("name", property.get("name"));
                result.add("address", property.get("address"));
                found.add(result);
            }
        }
        JsonObject response = new JsonObject();
        response.add("properties", found);
        return response;
    }

    private JsonObject login(HttpExchange exchange, String country, String email, String password) throws Answer {
        JsonArray profiles = new JsonArray();
        JsonObject colors = null;
        for (JsonElement element : mData.getAsJsonArray("residents")) {
            JsonObject resident = element.getAsJsonObject();
            JsonObject property = findProperty(resident.get("propertyId").getAsInt());
            if (email.length() > 0 && email.equalsIgnoreCase(string(resident.getAsJsonObject("resident"), "email"))
                    && password.length() > 0 && password.equals(string(resident, "password"))
                    && string(property, "country").equals(country)) {
                profiles.add(residentProfile(exchange, resident, property));
                colors = mData.getAsJsonObject("companies").getAsJsonObject(string(property, "companyId"));
                if (profiles.size() == 1) {
                    String token = UUID.randomUUID().toString();
                    mSessions.put(token, resident);
                    exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/; HttpOnly");
                }
            }
        }
        if (profiles.size() == 0)
            throw new Answer(400, "The email or password is incorrect.");
        JsonObject response = new JsonObject();
        response.add("profiles", profiles);
        response.add("colors", colors);
        return response;
    }

    private static String absolute(HttpExchange exchange, String path) {
        return path.length() == 0 ? "" : "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
    }

    private JsonObject residentProfile(HttpExchange exchange, JsonObject resident, JsonObject property) {
        JsonObject profile = resident.getAsJsonObject("profile").deepCopy();
        JsonObject country = mData.getAsJsonObject("countries").getAsJsonObject(string(property, "country"));
        profile.addProperty("id", string(resident, "id"));
        profile.addProperty("propertyName", string(property, "name"));
        profile.addProperty("country", string(property, "country").toLowerCase(Locale.ROOT));
        profile.add("countryCode", country.get("countryCode"));
        profile.add("currency", country.get("currency"));
        profile.addProperty("accountDeleteURL", absolute(exchange, string(profile, "accountDeleteURL")));
        profile.addProperty("smsDisclosureURL", absolute(exchange, string(profile, "smsDisclosureURL")));
        return profile;
    }

    /**
     * The person must be a resident of the chosen property, by name, and not registered yet.
     */
    private JsonObject register(String country, JsonObject request) throws Answer {
        String firstName = string(request, "firstName").trim();
        String lastName = string(request, "lastName").trim();
        String email = string(request, "email").trim();
        String password = string(request, "password");
        if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || password.isEmpty())
            throw new Answer(400, "All fields are required.");
        if (!email.contains("@"))
            throw new Answer(400, "Please enter a valid email address.");
        JsonObject property = findProperty(request.get("propertyId").getAsInt());
        if (property == null || !string(property, "country").equals(country))
            throw new Answer(400, "This property is not in the chosen country.");
        for (JsonElement element : mData.getAsJsonArray("residents")) {
            JsonObject resident = element.getAsJsonObject();
            JsonObject person = resident.getAsJsonObject("resident");
            if (resident.get("propertyId").getAsInt() == property.get("id").getAsInt()
                    && firstName.equalsIgnoreCase(string(person, "firstName"))
                    && lastName.equalsIgnoreCase(string(person, "lastName"))) {
                if (string(resident, "password").length() > 0)
                    throw new Answer(400, "This resident is already registered.");
                person.addProperty("email", email);
                resident.addProperty("password", password);
                return new JsonObject();
            }
        }
        throw new Answer(400, "We could not verify you as a resident of " + string(property, "name") + ".");
    }

    private JsonObject session(HttpExchange exchange) throws Answer {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && mSessions.containsKey(pair[1]))
                return mSessions.get(pair[1]);
        }
        throw new Answer(401, "Your session has expired.");
    }

    private JsonObject profile(HttpExchange exchange, JsonObject resident) {
        JsonObject person = resident.getAsJsonObject("resident").deepCopy();
        person.addProperty("profileUrl", absolute(exchange, string(person, "profileUrl")));
        JsonObject response = new JsonObject();
        response.add("resident", person);
        response.add("canEditProfile", resident.get("canEditProfile"));
        response.add("customNarrative", resident.get("customNarrative"));
        return response;
    }

    private JsonObject updateProfile(JsonObject resident, JsonObject request) throws Answer {
        if (!resident.get("canEditProfile").getAsBoolean())
            throw new Answer(400, "Your property does not allow profile changes.");
        if (!string(request, "email").contains("@"))
            throw new Answer(400, "Please enter a valid email address.");
        JsonObject person = resident.getAsJsonObject("resident");
        for (String key : new String[]{"nickName", "email", "phone1", "phone2", "phone3"}) {
            person.addProperty(key, string(request, key).trim());
        }
        return new JsonObject();
    }

    private JsonObject resendSmsConfirmation(JsonObject resident) throws Answer {
        if (resident.getAsJsonObject("resident").get("smsOptInStatus").getAsInt() != 1)
            throw new Answer(400, "No SMS confirmation is pending.");
        resident.addProperty("smsConfirmationsSent", getSmsConfirmationsSent(string(resident, "id")) + 1);
        return new JsonObject();
    }
}
