package com.oblaro.academiarru.Networking;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.oblaro.academiarru.Manager.SharedPrefrenceManager;

import org.json.JSONObject;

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
        if (callFor.equals("fcmRegistration")) {
            params.put("deviceToken", sharedPrefrenceManager.getFirebaseTokenFromKey());
        }
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(SERVER_URL + callFor).addBodyParameter(params);
        String accessToken = sharedPrefrenceManager.getAccessTokenFromKey();
        if (!accessToken.isEmpty()) {
            request.addHeaders("Authorization", sharedPrefrenceManager.getTokenTypeFromKey() + " " + accessToken);
        }
        ANResponse<JSONObject> response = request.build().executeForJSONObject();
        return response.isSuccess() ? response.getResult() : null;
    }
}
