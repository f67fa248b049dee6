/*
 * Checks HttpHelper.postRequest against the base test server, which must answer get_app_details
 * with code 1 and the app name. A second request to a closed port must return an empty string.
 */
package com.dalratro.utils;

import static org.junit.Assert.assertEquals;

import com.dalratro.mobileindia.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import okhttp3.RequestBody;

public class HttpHelperTest extends AppTestBase {

    @Test
    public void postRequestReturnsTheAnswerOrEmptyOnFailure() throws Exception {
        RequestBody request = new ApiClient(RuntimeEnvironment.getApplication()).getApiRequest("get_app_details", 0,
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null);
        JSONObject answer = new JSONObject(HttpHelper.postRequest(server.baseUrl(), request));
        assertEquals("1", answer.getString("code"));
        assertEquals("Mobile India Quotes", answer.getJSONObject("app").getString("app_name"));

        // A port that was bound and then closed is free but has no listener, so the connection is
        // refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("", HttpHelper.postRequest("http://127.0.0.1:" + closedPort + "/api/", request));
    }
}
