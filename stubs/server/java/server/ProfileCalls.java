// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// The calls of the profile screens: the profile photo (upload, a parent's link to it, removal), the
// personal details form (the student record, its look-ups, the PUT of the record and the support
// document) and the student's fee payers with their documents. They answer for the session's
// current student (a parent's current child): its person row holds the photo, its row of
// "personalDetails" the details the form changes.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ProfileCalls {
    private static final String DATA_URL = "^data:image/[a-z]+;base64,";

    private final Store store;
    private final Profiles profiles;

    private ProfileCalls(Store store) {
        this.store = store;
        this.profiles = new Profiles(store);
    }

    static void register(AcademiaServer server, Store store) {
        ProfileCalls c = new ProfileCalls(store);
        server.rest("personImage/uploadeB64Image", c::uploadPhoto);
        server.secured("studentProfilePicture", c::studentProfilePicture);
        server.secured("removeProfile", c::removeProfile);
        server.secured("profileDetails", c::profileDetails);
        server.secured("profileSalutations", r -> c.lookup("salutations", "salutationName"));
        server.secured("profileMultiLanguage", r -> c.lookup("languages", "itemValue"));
        server.secured("profileContactLanguage", r -> c.lookup("languages", "itemValue"));
        server.secured("profileDisabilities", r -> c.lookup("disabilities", "value"));
        server.secured("profileCurrentEducational", r -> c.lookup("educationInterventions", "value"));
        server.rest("student", c::putStudent);
        server.rest("personImage/uploadDocument", c::uploadDocument);
        server.secured("studentFeePayers", c::studentFeePayers);
        server.secured("feePayerDocument", c::feePayerDocument);
    }

    // ---- the photo ----

    /**
     * Multipart personId (the current student's person, else 403), fileName, file
     * ("data:image/...;base64,<data>"): the photo becomes the person's, kept under a new path.
     * {success, path}; success false when file is no Base64 image.
     */
    private JSONObject uploadPhoto(Request r) throws JSONException {
        JSONObject person = personOf(r);
        String file = r.required("file");
        byte[] image = new byte[0];
        if (file.matches("(?s)" + DATA_URL + ".*")) {
            try {
                image = Base64.getMimeDecoder().decode(file.replaceFirst(DATA_URL, ""));
            } catch (IllegalArgumentException e) {
                // not Base64: no image
            }
        }
        if (image.length == 0) {
            return Store.obj("success", false, "path", "");
        }
        String name = r.param("fileName", "").replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/persons/" + person.optLong("id") + "/" + System.currentTimeMillis() + "_" + name;
        person.put("photoURL", path);
        person.put("photo", Base64.getEncoder().encodeToString(image));
        return Store.obj("success", true, "path", path);
    }

    /** Param path (the current student's photo, else 404): {value: the photo, Base64}. */
    private JSONObject studentProfilePicture(Request r) throws JSONException {
        JSONObject person = store.person(currentStudent(r));
        if (person == null || person.optString("photoURL").isEmpty()
                || !person.optString("photoURL").equals(r.required("path"))) {
            throw new CallError(404, "not_found");
        }
        return Store.obj("value", person.optString("photo"));
    }

    /** No params: clears the current student's photo. {response: "Success", or why nothing was removed}. */
    private JSONObject removeProfile(Request r) throws JSONException {
        JSONObject person = store.person(currentStudent(r));
        if (person == null || person.optString("photoURL").isEmpty()) {
            return Store.obj("response", "No profile photo");
        }
        person.put("photoURL", "");
        person.remove("photo");
        return Store.obj("response", "Success");
    }

    // ---- personal details ----

    /**
     * No params: the current student's record: {id, version, code, names, admissionCode,
     * admissionDate (the academy's date format), person:{...}}, the person with its salutation,
     * languages, disabilities and education interventions as objects, and the keys the app sends
     * back (null when the academy holds no value).
     */
    private JSONObject profileDetails(Request r) throws JSONException {
        JSONObject student = currentStudent(r);
        JSONObject person = store.person(student);
        if (person == null) {
            throw new CallError(404, "not_found");
        }
        JSONObject d = details(person);
        JSONObject profile = profiles.profile(r.session);
        String dateFormat = store.data.getJSONObject("academy").optString("dateFormat");
        JSONObject details = Store.obj("id", student.optLong("id"), "version", d.optInt("version"),
                "code", profile.optString("userCode"), "firstName", person.optString("firstName"),
                "middleName", person.optString("middleName"), "lastName", person.optString("lastName"),
                "shortName", person.optString("firstName"), "printName", Store.fullName(person),
                "isMidtermJoinee", false, "admissionCode", profile.optString("admissionCode"),
                "admissionDate", new SimpleDateFormat(dateFormat, Locale.ENGLISH)
                        .format(new Date(profile.optLong("admissionDate"))));
        JSONObject p = Store.obj("id", person.optLong("id"), "version", d.optInt("version"),
                "firstName", person.optString("firstName"), "middleName", person.optString("middleName"),
                "lastName", person.optString("lastName"), "shortName", person.optString("firstName"),
                "printName", Store.fullName(person), "birthDate", person.optLong("dobLong"),
                "birthPlace", d.optString("birthPlace"),
                "birthPlaceOtherLanguage", d.optString("birthPlaceOtherLanguage"),
                "nationalID", d.optString("nationalID"), "supportDocument", d.optString("supportDocument"),
                "emailId", person.optString("emailId"), "mobileCountryCode", person.optString("mobileCountryCode"),
                "mobileNumber", person.optString("mobileNumber"), "phoneNo", person.optString("phoneNo"),
                "phoneAreaCode", "");
        for (String key : new String[]{"secondaryCitizenship", "domicile", "idtype", "phoneCountryCode", "bloodGroup",
                "maritalStatus", "category"}) {
            p.put(key, person.has(key) && !person.optString(key).isEmpty() ? person.opt(key) : JSONObject.NULL);
        }
        p.putOpt("salutation", row("salutations", d.optLong("salutationId"), "salutationName"));
        p.putOpt("correspondenceLanguage", row("languages", d.optLong("correspondenceLanguageId"), "itemValue"));
        p.putOpt("contactLanguage", row("languages", d.optLong("contactLanguageId"), "itemValue"));
        p.put("personDisability", links(d.optJSONArray("disabilityIds"), "disabilities", "haveDisabilities"));
        p.put("personEducationInterventions", links(d.optJSONArray("educationInterventionIds"),
                "educationInterventions", "educationInterventions"));
        details.put("person", p);
        return details;
    }

    /** {whatever:[{id, <nameKey>}]}: the rows of a look-up table. */
    private JSONObject lookup(String table, String nameKey) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject row : store.rows(table)) {
            list.put(Store.obj("id", row.optLong("id"), nameKey, row.optString(nameKey)));
        }
        return Store.obj("whatever", list);
    }

    /**
     * PUT, JSON body: the current student's record as the form sends it (id and person.id must be
     * the current student's, else 403). Keeps the salutation, birth place (both forms), national
     * id, the two languages, the disabilities and the education interventions; a salutation or
     * language sent as {} or left out counts as none, one whose id the look-up lacks is refused
     * (400), a disability or intervention it lacks is dropped. Answers the record as profileDetails
     * does.
     */
    private JSONObject putStudent(Request r) throws JSONException {
        if (!r.method.equals("PUT")) {
            throw new CallError(405, "method_not_allowed");
        }
        JSONObject student = currentStudent(r);
        JSONObject person = store.person(student);
        JSONObject body;
        try {
            body = new JSONObject(r.body);
        } catch (JSONException e) {
            throw new CallError(400, "invalid_request");
        }
        JSONObject sent = body.optJSONObject("person");
        if (person == null || sent == null || body.optLong("id") != student.optLong("id")
                || sent.optLong("id") != person.optLong("id")) {
            throw new CallError(403, "forbidden");
        }
        JSONObject d = details(person);
        d.put("salutationId", known("salutations", sent.optJSONObject("salutation")));
        d.put("birthPlace", sent.optString("birthPlace"));
        d.put("birthPlaceOtherLanguage", sent.optString("birthPlaceOtherLanguage"));
        d.put("nationalID", sent.optString("nationalID"));
        d.put("correspondenceLanguageId", known("languages", sent.optJSONObject("correspondenceLanguage")));
        d.put("contactLanguageId", known("languages", sent.optJSONObject("contactLanguage")));
        d.put("disabilityIds", linkedIds(sent.optJSONArray("personDisability"), "disabilities",
                "haveDisabilities"));
        d.put("educationInterventionIds", linkedIds(sent.optJSONArray("personEducationInterventions"),
                "educationInterventions", "educationInterventions"));
        d.put("version", d.optInt("version") + 1);
        return profileDetails(r);
    }

    /**
     * Multipart personId (the current student's person, else 403), file: the person's support
     * document. {success, fileName, size}.
     */
    private JSONObject uploadDocument(Request r) throws JSONException {
        JSONObject person = personOf(r);
        Request.Upload file = r.files.get("file");
        if (file == null || file.bytes.length == 0) {
            throw new CallError(400, "invalid_request");
        }
        JSONObject d = details(person);
        d.put("supportDocument", file.fileName);
        d.put("supportDocumentSize", file.bytes.length);
        return Store.obj("success", true, "fileName", file.fileName, "size", file.bytes.length);
    }

    // ---- fee payers ----

    /** No params: {whatever:[{id, salutation, payerName, payerType, emails, telephones, address, consent}]}. */
    private JSONObject studentFeePayers(Request r) throws JSONException {
        long studentId = currentStudent(r).optLong("id");
        JSONArray list = new JSONArray();
        for (JSONObject payer : store.where("feePayers", p -> p.optLong("studentId") == studentId)) {
            JSONObject row = new JSONObject(payer.toString());
            row.remove("studentId");
            row.remove("documentIds");
            list.put(row);
        }
        return Store.obj("whatever", list);
    }

    /**
     * Param feePayerId (a fee payer of the current student, else 403): {whatever:[{documentId,
     * documentName}]}, its documents as data.json's "documents" lists them.
     */
    private JSONObject feePayerDocument(Request r) throws JSONException {
        long payerId = r.longParam("feePayerId");
        JSONObject payer = store.byId("feePayers", payerId);
        if (payer == null || payer.optLong("studentId") != currentStudent(r).optLong("id")) {
            throw new CallError(403, "forbidden");
        }
        JSONArray list = new JSONArray();
        JSONArray ids = payer.optJSONArray("documentIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.optString(i);
            JSONObject document = store.first("documents", d -> d.optString("id").equals(id));
            if (document != null) {
                list.put(Store.obj("documentId", id, "documentName", document.optString("name")));
            }
        }
        return Store.obj("whatever", list);
    }

    // ---- look-ups ----

    private JSONObject currentStudent(Request r) {
        JSONObject student = store.byId("students", r.session.optLong("studentId", -1));
        if (student == null) {
            throw new CallError(403, "forbidden");
        }
        return student;
    }

    /** The person the personId parameter names, when it is the current student's; else 403. */
    private JSONObject personOf(Request r) {
        JSONObject person = store.person(currentStudent(r));
        if (person == null || !String.valueOf(person.optLong("id")).equals(r.param("personId", "").trim())) {
            throw new CallError(403, "forbidden");
        }
        return person;
    }

    /** The person's row of "personalDetails", added empty when it has none. */
    private JSONObject details(JSONObject person) throws JSONException {
        long personId = person.optLong("id");
        JSONObject row = store.first("personalDetails", d -> d.optLong("personId") == personId);
        if (row == null) {
            row = Store.obj("personId", personId);
            store.data.getJSONArray("personalDetails").put(row);
        }
        return row;
    }

    /** {id, <nameKey>} of the look-up row, or null when there is none. */
    private JSONObject row(String table, long id, String nameKey) throws JSONException {
        JSONObject row = store.byId(table, id);
        return row == null ? null : Store.obj("id", id, nameKey, row.optString(nameKey));
    }

    /** [{<linkKey>: {id, value}}] for the ids the look-up has. */
    private JSONArray links(JSONArray ids, String table, String linkKey) throws JSONException {
        JSONArray list = new JSONArray();
        for (long id : Store.ids(ids)) {
            JSONObject row = row(table, id, "value");
            if (row != null) {
                list.put(Store.obj(linkKey, row));
            }
        }
        return list;
    }

    /** The id of a sent {id} the look-up has; JSON null for none ({} or absent); an id it lacks: 400. */
    private Object known(String table, JSONObject sent) {
        long id = sent == null ? 0 : sent.optLong("id");
        if (sent != null && sent.has("id") && store.byId(table, id) == null) {
            throw new CallError(400, "invalid_request");
        }
        return store.byId(table, id) == null ? JSONObject.NULL : (Object) id;
    }

    /** The ids of [{<linkKey>: {id}}] the look-up has, each once. */
    private JSONArray linkedIds(JSONArray sent, String table, String linkKey) {
        List<Long> ids = new ArrayList<>();
        for (JSONObject link : Store.rows(sent)) {
            JSONObject target = link.optJSONObject(linkKey);
            long id = target == null ? 0 : target.optLong("id");
            if (store.byId(table, id) != null && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return new JSONArray(ids);
    }
}
