package com.oblaro.academiarru.Networking;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.oblaro.academiarru.Helpers.ScopedStorageHelper;
import com.oblaro.academiarru.Manager.SharedPrefrenceManager;
import com.oblaro.academiarru.Modules.MyRequest.Main.Models.RequestFilter_Dto;
import com.oblaro.academiarru.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends one service call to the academy's server, synchronously: POST <SERVER_URL><callFor> with
 * the parameters as a form body and, once logged in, the stored token.
 */
public class ServiceCalls {
    public static final String SERVER_URL = "https://portal.example/rest/mobile/";

    /** The response object, or null when the call failed. */
    public JSONObject sendDataToServer(Context context, HashMap<String, String> params, String callFor) {
        SharedPrefrenceManager sharedPrefrenceManager = new SharedPrefrenceManager(context);
        // The server registers the token stored on the device, replacing any "deviceToken" the
        // caller set. The caller's own map is changed, so a reused map keeps the entry.
        if (callFor.equals("fcmRegistration")) {
            params.put("deviceToken", sharedPrefrenceManager.getFirebaseTokenFromKey());
        }
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(SERVER_URL + callFor).addBodyParameter(params);
        String accessToken = sharedPrefrenceManager.getAccessTokenFromKey();
        // Before login the stored token is empty, so the call goes out with no Authorization
        // header.
        if (!accessToken.isEmpty()) {
            request.addHeaders("Authorization", sharedPrefrenceManager.getTokenTypeFromKey() + " " + accessToken);
        }
        // This blocks the calling thread until the answer or the error arrives, so it must not run
        // on the main thread.
        ANResponse<JSONObject> response = request.build().executeForJSONObject();
        // Every failure gives null: no connection, an error status, or a body that is not a JSON
        // object. Callers cannot tell these apart.
        return response.isSuccess() ? response.getResult() : null;
    }

    /**
     * Downloads a document: GET <SERVER_URL><callFor> with the parameters, saved as fileName in the
     * app's folder of that name. Answers {downloaded, path, message}: the message says where the
     * file is, or is the server's own when it has no such document; null when no answer came.
     */
    public JSONObject downloadFromServer(Context context, HashMap<String, String> params, String callFor,
            String folderName, String fileName) {
        SharedPrefrenceManager sharedPrefrenceManager = new SharedPrefrenceManager(context);
        File folder = ScopedStorageHelper.getAppSpecificAlbumStorageDir(context, folderName);
        // Unlike sendDataToServer, the header is always sent, even when the stored token is empty.
        ANResponse<String> response = AndroidNetworking.download(SERVER_URL + callFor, folder.getPath(), fileName)
                .addQueryParameter(params)
                .addHeaders("Authorization", sharedPrefrenceManager.getTokenTypeFromKey() + " "
                        + sharedPrefrenceManager.getAccessTokenFromKey())
                .build().executeForDownload();
        JSONObject answer = new JSONObject();
        try {
            if (response.isSuccess()) {
                answer.put("downloaded", true);
                answer.put("path", response.getResult());
                answer.put("message", context.getString(R.string.document_downloaded, fileName, folderName));
            } else if (response.getError().getErrorCode() != 0) {
                answer.put("downloaded", false);
                // An error body that is not a JSON object ends in the JSONException path and
                // returns null, as if no answer came. A body without "message" gives "".
                answer.put("message", new JSONObject(response.getError().getErrorBody()).optString("message"));
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        return answer;
    }

    /**
     * The body of the request list's search (cb/executeBasicSearch): the requests of the stored user
     * ("requesterId"), narrowed by each filter: {"searchCode": "MY_REQUESTS", "requesterId": 101,
     * "filters": [{"field": "REQUEST_TYPE", "value": "Leave Request"}]}.
     */
    public JSONObject getJSONMyRequestService(Context context, ArrayList<RequestFilter_Dto> requestFilterList) {
        JSONObject body = new JSONObject();
        try {
            body.put("searchCode", "MY_REQUESTS");
            body.put("requesterId", new SharedPrefrenceManager(context).getUserIDFromKey());
            JSONArray filters = new JSONArray();
            // A null list still sends "filters" as an empty array; the key is never left out.
            if (requestFilterList != null) {
                for (RequestFilter_Dto filter : requestFilterList) {
                    filters.put(new JSONObject().put("field", filter.getField()).put("value", filter.getValue()));
                }
            }
            body.put("filters", filters);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
