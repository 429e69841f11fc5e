// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// The call of the drive: the documents shared with the session's current student. Each document's
// file lies under the uploads ("resources/images/uploads" + path), where the download call finds it.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DriveCalls {
    private final Store store;

    private DriveCalls(Store store) {
        this.store = store;
    }

    static void register(AcademiaServer server, Store store) {
        DriveCalls c = new DriveCalls(store);
        server.secured("academiaDriveDocuments", c::academiaDriveDocuments);
    }

    /** No params: {whatever:[{id, imageName, fileType, path}]}, the current student's drive documents. */
    private JSONObject academiaDriveDocuments(Request r) throws JSONException {
        long studentId = r.session.optLong("studentId", -1);
        JSONArray list = new JSONArray();
        for (JSONObject d : store.where("driveDocuments", d -> d.optLong("studentId") == studentId)) {
            list.put(Store.obj("id", d.optLong("id"), "imageName", d.optString("imageName"),
                    "fileType", d.optString("fileType"), "path", d.optString("path")));
        }
        return Store.obj("whatever", list);
    }
}
