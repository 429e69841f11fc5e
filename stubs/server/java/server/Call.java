// Stand-in for the academy's server (the host this machine lacks): answers only the calls the app makes.
// One service call: computes the JSON answer of POST /rest/mobile/<callFor> from the data and the request.
package server;

import org.json.JSONObject;

interface Call {
    JSONObject answer(Request request) throws Exception;
}
