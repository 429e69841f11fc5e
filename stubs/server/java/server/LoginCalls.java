// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// The calls of the login screen and of LoginManager's login chain: token, social user look-up,
// features, profile, FCM registration, brand campuses; plus version check, Google setup and
// forgotten password.
package server;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LoginCalls {
    private final Store store;
    private final Profiles profiles;

    private LoginCalls(Store store) {
        this.store = store;
        this.profiles = new Profiles(store);
    }

    static void register(AcademiaServer server, Store store) {
        LoginCalls c = new LoginCalls(store);
        server.open("userLoginEncreption", c::userLoginEncreption);
        server.open("googleSignin", c::googleSignin);
        server.open("latestVersion", c::latestVersion);
        server.open("latestVersionNew", c::latestVersion);
        server.open("latestVersionNew2", c::latestVersion);
        server.open("googleSigninSetup", c::googleSigninSetup);
        server.open("forgotPassword", c::forgotPassword);
        server.secured("findUserIdSocialLogin", c::findUserIdSocialLogin);
        server.secured("features", c::features);
        server.secured("mobileLogin", c::mobileLogin);
        server.secured("fcmRegistration", c::fcmRegistration);
        server.secured("changeBrandCampus", c::changeBrandCampus);
    }

    /** Params username, password (RSA/ECB/PKCS1Padding, Base64), grant_type, client_id, client_secret. */
    private JSONObject userLoginEncreption(Request r) throws Exception {
        checkGrantType(r);
        JSONObject user = store.userByName(r.param("username"));
        String password = decrypt(r.param("password", ""));
        if (user == null || password == null || !password.equals(user.optString("password"))) {
            throw new CallError(400, "invalid_grant");
        }
        return token(user);
    }

    /** Params username (the Google email), password "", grant_type, client_id, client_secret, loginType, authCode. */
    private JSONObject googleSignin(Request r) throws Exception {
        checkGrantType(r);
        JSONObject setup = store.data.optJSONObject("socialLogin");
        if (setup == null || !"SSO_GOOGLE".equals(r.param("loginType"))) {
            throw new CallError(400, "invalid_grant");
        }
        JSONObject user = store.userByEmail(r.param("username"));
        if (user == null) {
            throw new CallError(400, "invalid_grant");
        }
        return token(user);
    }

    private static void checkGrantType(Request r) {
        if (!"password".equals(r.param("grant_type"))) {
            throw new CallError(400, "unsupported_grant_type");
        }
    }

    private JSONObject token(JSONObject user) throws JSONException {
        JSONObject session = store.newSession(user);
        return Store.obj(
                "access_token", session.optString("accessToken"),
                "token_type", session.optString("tokenType"),
                "refresh_token", session.optString("refreshToken"),
                "scope", session.optString("scope"));
    }

    /** The plain password, or null when the text is not something our public key encrypted. */
    private String decrypt(String base64) {
        try {
            // a '+' sent unencoded in a form body arrives as ' '; Base64 never holds spaces
            byte[] sealed = Base64.getDecoder().decode(base64.trim().replace(' ', '+'));
            byte[] keyBytes = Base64.getDecoder().decode(store.data.getString("rsaPrivateKey"));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Params socialLoginIntegrationId, socialLoginUserId (email): {user:{id, code, userName, emailId}} or {}. */
    private JSONObject findUserIdSocialLogin(Request r) throws JSONException {
        JSONObject setup = store.data.optJSONObject("socialLogin");
        if (setup == null || !setup.optString("socialId").equals(r.param("socialLoginIntegrationId"))) {
            return new JSONObject();
        }
        JSONObject user = store.userByEmail(r.param("socialLoginUserId"));
        if (user == null) {
            return new JSONObject();
        }
        return Store.obj("user", Store.obj("id", user.optLong("id"), "code", user.optString("code"),
                "userName", user.optString("userName"), "emailId", store.person(user).optString("emailId")));
    }

    /** Param isMobielApp: {userId, portals:[{id, code, name, featurePrivileges}]} for the user's portals. */
    private JSONObject features(Request r) throws JSONException {
        JSONObject user = store.byId("users", r.session.optLong("userId"));
        JSONArray portals = new JSONArray();
        for (long portalId : Store.ids(user.optJSONArray("portalIds"))) {
            JSONObject portal = store.byId("portals", portalId);
            if (portal != null) {
                portals.put(Store.obj("id", portalId, "code", portal.optString("code"), "name", portal.optString("name"),
                        "featurePrivileges", portal.optJSONArray("featurePrivileges")));
            }
        }
        return Store.obj("userId", user.optLong("id"), "isMobileApp", "true".equals(r.param("isMobielApp")),
                "portals", portals);
    }

    /** No params: the token's user's profile (see Profiles). */
    private JSONObject mobileLogin(Request r) throws JSONException {
        return profiles.profile(r.session);
    }

    /** Param deviceToken (may be empty): {firebaseID}, the same id for the same user and token. */
    private JSONObject fcmRegistration(Request r) throws JSONException {
        long userId = r.session.optLong("userId");
        String deviceToken = r.param("deviceToken", "");
        JSONObject registration = store.first("fcmRegistrations",
                f -> f.optLong("userId") == userId && f.optString("deviceToken").equals(deviceToken));
        if (registration == null) {
            registration = store.insert("fcmRegistrations", Store.obj("userId", userId, "deviceToken", deviceToken,
                    "registeredAt", System.currentTimeMillis()));
        }
        return Store.obj("firebaseID", registration.optLong("id"));
    }

    /**
     * Params admissionIds ("1,2"; when absent, the session student's admissions), page, start, limit:
     * {whatever:[{id: campus id, value: campus name, brandCampusPeriodLinkId}], total}. Only
     * admissions of the session's current student count (it changes with switchStudent); each
     * link is listed once.
     */
    private JSONObject changeBrandCampus(Request r) throws JSONException {
        JSONObject student = store.byId("students", r.session.optLong("studentId"));
        List<Long> visible = student == null ? new ArrayList<>() : Store.ids(student.optJSONArray("admissionIds"));
        List<Long> wanted = new ArrayList<>();
        String sent = r.param("admissionIds", "").trim();
        if (sent.isEmpty()) {
            wanted.addAll(visible);
        } else {
            for (String id : sent.split(",")) {
                try {
                    wanted.add(Long.parseLong(id.trim()));
                } catch (NumberFormatException e) {
                    throw new CallError(400, "invalid_request");
                }
            }
        }

        List<JSONObject> entries = new ArrayList<>();
        List<Long> links = new ArrayList<>();
        for (long admissionId : wanted) {
            JSONObject admission = visible.contains(admissionId) ? store.byId("admissions", admissionId) : null;
            long linkId = admission == null ? 0 : admission.optLong("brandCampusPeriodLinkId");
            JSONObject campus = admission == null ? null : profiles.campusOf(admission);
            if (campus != null && !links.contains(linkId)) {
                links.add(linkId);
                entries.add(Store.obj("id", campus.optLong("id"), "value", campus.optString("name"),
                        "brandCampusPeriodLinkId", linkId));
            }
        }
        return page(r, entries);
    }

    /** {whatever: the rows from "start" (or (page-1)*limit), at most "limit" of them, total: all rows}. */
    static JSONObject page(Request r, List<JSONObject> rows) throws JSONException {
        return page(r, rows, rows.size());
    }

    /** As page(r, rows), with at most defaultLimit rows when "limit" is not sent. */
    static JSONObject page(Request r, List<JSONObject> rows, int defaultLimit) throws JSONException {
        int limit = r.intParam("limit", defaultLimit);
        int start = r.params.containsKey("start") ? r.intParam("start", 0)
                : (Math.max(r.intParam("page", 1), 1) - 1) * limit;
        JSONArray whatever = new JSONArray();
        for (int i = Math.max(start, 0); i < rows.size() && whatever.length() < limit; i++) {
            whatever.put(rows.get(i));
        }
        return Store.obj("whatever", whatever, "total", rows.size());
    }

    /** No params: {latestVersion, isForceUpdate, releaseNotes, playStoreUrl} from the data's version settings. */
    private JSONObject latestVersion(Request r) throws JSONException {
        JSONObject v = store.data.optJSONObject("version");
        if (v == null) {
            return new JSONObject();
        }
        return Store.obj("latestVersion", v.optString("latestVersion"), "isForceUpdate", v.optBoolean("isForceUpdate"),
                "releaseNotes", v.optString("releaseNotes"), "playStoreUrl", v.optString("playStoreUrl"));
    }

    /** No params: {socialId, clientId, provider} when social login is set up, else {}. */
    private JSONObject googleSigninSetup(Request r) throws JSONException {
        JSONObject setup = store.data.optJSONObject("socialLogin");
        if (setup == null) {
            return new JSONObject();
        }
        return Store.obj("socialId", setup.opt("socialId"), "clientId", setup.optString("clientId"),
                "provider", setup.optString("provider"));
    }

    /** Param userName: records a reset request and answers {message:"true"}, or {message:"false"} for no such user. */
    private JSONObject forgotPassword(Request r) throws JSONException {
        JSONObject user = store.userByName(r.required("userName"));
        if (user == null) {
            return Store.obj("message", "false");
        }
        JSONObject person = store.person(user);
        store.insert("passwordResetRequests", Store.obj("userId", user.optLong("id"),
                "userName", user.optString("userName"), "sentTo", person == null ? "" : person.optString("emailId"),
                "requestedAt", System.currentTimeMillis()));
        return Store.obj("message", "true");
    }
}
