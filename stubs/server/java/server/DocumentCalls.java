// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// Documents: the download calls, served from the files under stubs/server/files (by their path, or
// by a document id that data.json's "documents" maps to a path) and from the uploads; and
// file/uploadTemp, which keeps an uploaded file in memory under a new path.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final class DocumentCalls {
    private final Store store;
    private final File filesDir;
    /** The uploaded files, by the path answered for them. */
    private final Map<String, byte[]> uploads = new HashMap<>();

    private DocumentCalls(Store store, File filesDir) {
        this.store = store;
        this.filesDir = filesDir;
    }

    static void register(AcademiaServer server, Store store) {
        DocumentCalls c = new DocumentCalls(store, server.filesDir);
        server.download("studentMarksheetsDownload", c::byPath);
        server.download("academia_drive_document", c::byPath);
        server.download("documentDownload", c::byId);
        server.download("hostelDetailsDocDownload", c::byId);
        server.rest("file/uploadTemp", c::uploadTemp);
    }

    /** path: the document at that path. */
    private byte[] byPath(Request r) throws IOException {
        return document(r.required("path"));
    }

    /** documentId: the document data.json's "documents" lists under that id. */
    private byte[] byId(Request r) throws IOException {
        String id = r.required("documentId");
        JSONObject row = store.first("documents", d -> d.optString("id").equals(id));
        if (row == null) {
            throw notFound();
        }
        return document(row.optString("path"));
    }

    private byte[] document(String path) throws IOException {
        String relative = path.replaceAll("^/+", "");
        if (uploads.containsKey(relative)) {
            return uploads.get(relative);
        }
        File file = new File(filesDir, relative).getCanonicalFile();
        if (!file.toPath().startsWith(filesDir.getCanonicalFile().toPath()) || !file.isFile()) {
            throw notFound();
        }
        return Files.readAllBytes(file.toPath());
    }

    private static CallError notFound() {
        return new CallError(404, "not_found", "The document is not on the server");
    }

    /** Multipart "file": {path}, the path it is kept under for later calls. */
    private JSONObject uploadTemp(Request r) throws JSONException {
        Request.Upload file = r.files.get("file");
        if (file == null) {
            throw new CallError(400, "invalid_request");
        }
        String path = "temp/" + UUID.randomUUID() + "/" + new File(file.fileName).getName();
        uploads.put(path, file.bytes);
        return Store.obj("path", path, "fileName", file.fileName, "size", file.bytes.length);
    }
}
