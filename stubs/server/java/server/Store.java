// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// The live data (data.json as loaded, changed by the calls) and the look-ups the calls share.
// Tables are JSON arrays of rows with an "id"; rows refer to each other by id (users -> persons;
// students, parents and faculty -> persons; admissions -> students, brand campus period links, batches).
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
    /** Tables the calls fill at run time; created empty when the data file lacks them. */
    private static final int MAX_VOLUNTARY_DOCUMENTS = 5;
    private static final String[] RUNTIME_TABLES = {"sessions", "fcmRegistrations", "passwordResetRequests"};

    final JSONObject data;

    Store(JSONObject data) throws JSONException {
        this.data = data;
        for (String table : RUNTIME_TABLES) {
            if (data.optJSONArray(table) == null) {
                data.put(table, new JSONArray());
            }
        }
    }

    static JSONObject load(File file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    // ---- generic table access ----

    List<JSONObject> rows(String table) {
        return rows(data.optJSONArray(table));
    }

    static List<JSONObject> rows(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.optJSONObject(i);
                if (row != null) {
                    list.add(row);
                }
            }
        }
        return list;
    }

    List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows(table)) {
            if (test.test(row)) {
                list.add(row);
            }
        }
        return list;
    }

    JSONObject first(String table, Predicate<JSONObject> test) {
        for (JSONObject row : rows(table)) {
            if (test.test(row)) {
                return row;
            }
        }
        return null;
    }

    JSONObject byId(String table, long id) {
        return first(table, row -> row.optLong("id", Long.MIN_VALUE) == id);
    }

    /** Adds row to table, giving it the next free id, and returns it. */
    JSONObject insert(String table, JSONObject row) throws JSONException {
        long max = 0;
        for (JSONObject r : rows(table)) {
            max = Math.max(max, r.optLong("id"));
        }
        row.put("id", max + 1);
        data.getJSONArray(table).put(row);
        return row;
    }

    /** Removes the rows of table that pass test; returns how many went. */
    int removeWhere(String table, Predicate<JSONObject> test) {
        JSONArray rows = data.optJSONArray(table);
        int removed = 0;
        for (int i = rows == null ? -1 : rows.length() - 1; i >= 0; i--) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && test.test(row)) {
                rows.remove(i);
                removed++;
            }
        }
        return removed;
    }

    static List<Long> ids(JSONArray array) {
        List<Long> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optLong(i));
            }
        }
        return list;
    }

    /** Builds {k1: v1, k2: v2, ...}; a null value is written as "". */
    static JSONObject obj(Object... pairs) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            o.put((String) pairs[i], value == null ? "" : value);
        }
        return o;
    }

    // ---- people ----

    JSONObject userByName(String userName) {
        String name = userName == null ? "" : userName.trim();
        return first("users", u -> u.optString("userName").equalsIgnoreCase(name));
    }

    JSONObject userByEmail(String email) {
        String wanted = email == null ? "" : email.trim();
        if (wanted.isEmpty()) {
            return null;
        }
        return first("users", u -> {
            JSONObject person = byId("persons", u.optLong("personId"));
            return person != null && person.optString("emailId").equalsIgnoreCase(wanted);
        });
    }

    JSONObject userOfPerson(long personId) {
        return first("users", u -> u.optLong("personId") == personId);
    }

    JSONObject person(JSONObject row) {
        return row == null ? null : byId("persons", row.optLong("personId"));
    }

    /** The student, parent or faculty row ("students", "parents", "faculty") of a user, or null. */
    JSONObject roleOf(JSONObject user, String table) {
        long personId = user.optLong("personId");
        return first(table, r -> r.optLong("personId") == personId);
    }

    /** Students the user may see: the user's own student record, then a parent's children. */
    List<JSONObject> studentsOf(JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        JSONObject own = roleOf(user, "students");
        if (own != null) {
            list.add(own);
        }
        JSONObject parent = roleOf(user, "parents");
        if (parent != null) {
            for (long id : ids(parent.optJSONArray("studentIds"))) {
                JSONObject child = byId("students", id);
                if (child != null && !list.contains(child)) {
                    list.add(child);
                }
            }
        }
        return list;
    }

    static String fullName(JSONObject person) {
        if (person == null) {
            return "";
        }
        return (person.optString("firstName") + " " + person.optString("lastName")).trim();
    }

    // ---- sessions (tokens) ----

    /**
     * A new token for the user. The session also holds the student the user is looking at (the
     * user's own record, or a parent's first child) and that student's current admission, so later
     * calls (switch student, switch campus) can change them.
     */
    JSONObject newSession(JSONObject user) throws JSONException {
        JSONObject session = obj(
                "accessToken", UUID.randomUUID().toString(),
                "tokenType", "bearer",
                "refreshToken", UUID.randomUUID().toString(),
                "scope", "read write",
                "userId", user.optLong("id"),
                "issuedAt", System.currentTimeMillis());
        List<JSONObject> students = studentsOf(user);
        if (!students.isEmpty()) {
            JSONObject student = students.get(0);
            session.put("studentId", student.optLong("id"));
            List<Long> admissions = ids(student.optJSONArray("admissionIds"));
            if (!admissions.isEmpty()) {
                session.put("admissionId", admissions.get(0));
            }
        }
        data.getJSONArray("sessions").put(session);
        return session;
    }

    /** The session of an "Authorization: bearer <token>" header value, or null. */
    JSONObject sessionOf(String authorization) {
        if (authorization == null) {
            return null;
        }
        String[] parts = authorization.trim().split("\\s+", 2);
        if (parts.length != 2 || parts[1].isEmpty()) {
            return null;
        }
        return first("sessions", s -> s.optString("accessToken").equals(parts[1])
                && s.optString("tokenType").equalsIgnoreCase(parts[0]));
    }

    /** The session's current student; a session without one (faculty) is refused. */
    JSONObject currentStudent(JSONObject session) {
        JSONObject student = byId("students", session.optLong("studentId", -1));
        if (student == null) {
            throw new CallError(403, "forbidden");
        }
        return student;
    }

    /** The user id of the current student: the requester of the requests the session raises and sees. */
    long requesterUserId(JSONObject session) {
        JSONObject user = userOfPerson(currentStudent(session).optLong("personId"));
        if (user == null) {
            throw new CallError(403, "forbidden");
        }
        return user.optLong("id");
    }

    /** A faculty member's full name, "" for none. */
    String facultyName(long facultyId) {
        JSONObject faculty = byId("faculty", facultyId);
        return faculty == null ? "" : fullName(person(faculty));
    }

    // ---- requests (every request form stores its submission the same way) ----

    /** The document rules of a request setting or type as the forms read them: [{documentType {id, value}}]. */
    JSONArray documentRules(JSONArray ruleIds) throws JSONException {
        JSONArray rules = new JSONArray();
        for (long id : ids(ruleIds)) {
            JSONObject documentType = byId("documentTypes", id);
            rules.put(obj("documentType", obj("id", id,
                    "value", documentType == null ? "" : documentType.optString("value"))));
        }
        return rules;
    }

    /**
     * Refuses a request body with [{key: message}] when a mandatory document of the rules has no path,
     * or when it has more than five voluntary documents.
     */
    void checkDocuments(JSONArray ruleIds, JSONObject body) {
        JSONArray documents = body.optJSONArray("documents");
        for (long rule : ids(ruleIds)) {
            boolean uploaded = rows(documents).stream().anyMatch(d -> d.optJSONObject("documentType") != null
                    && d.optJSONObject("documentType").optLong("id") == rule && !d.optString("path").trim().isEmpty());
            if (!uploaded) {
                JSONObject documentType = byId("documentTypes", rule);
                throw CallError.keyed(400, "invalid_request", "Please upload the "
                        + (documentType == null ? "mandatory document" : documentType.optString("value")));
            }
        }
        JSONArray voluntary = body.optJSONArray("voluntaryDocuments");
        if (voluntary != null && voluntary.length() > MAX_VOLUNTARY_DOCUMENTS) {
            throw CallError.keyed(400, "invalid_request", "At most five voluntary documents can be added");
        }
    }

    /**
     * Stores a request of the requester, entered by the session's user, as "Pending" with the body's
     * remarks and documents, and answers {id, code}.
     */
    JSONObject storeRequest(JSONObject session, long requesterId, String requestType, String requestDate,
            long assigneeFacultyId, JSONObject body, JSONObject detail) throws JSONException {
        JSONObject user = byId("users", session.optLong("userId"));
        JSONArray documents = body.optJSONArray("documents");
        JSONArray voluntary = body.optJSONArray("voluntaryDocuments");
        JSONObject stored = insert("serviceRequests", obj(
                "requesterUserId", requesterId,
                "requesterType", roleOf(user, "parents") != null ? "PARENTS" : "STUDENT",
                "enteredByUserId", user.optLong("id"),
                "requestType", requestType,
                "status", "Pending",
                "requestDate", requestDate,
                "assigneeFacultyId", assigneeFacultyId,
                "remarks", body.optString("remarks").trim(),
                "documents", documents == null ? new JSONArray() : documents,
                "voluntaryDocuments", voluntary == null ? new JSONArray() : voluntary,
                "detail", detail));
        stored.put("code", String.format(Locale.ENGLISH, "SR-%04d", stored.optLong("id")));
        return obj("id", stored.optLong("id"), "code", stored.optString("code"));
    }
}
