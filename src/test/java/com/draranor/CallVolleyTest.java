/*
 * Calls callVolley from a launched log-in screen in a test that has no StandInServer rule, so the
 * request fails. The test then checks that the failure still reaches onVolleyResponse, with a null
 * body and the request's own tag.
 */
package com.draranor;

import com.draranor.activitys.ActivityLogin;
import com.draranor.globals.Constant;
import com.draranor.webservice.IVolleyResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static com.draranor.AppFlow.*;
import static org.junit.Assert.*;

/** callVolley's failure path: with no server, the reply arrives as null under the request's tag. */
@RunWith(RobolectricTestRunner.class)
public class CallVolleyTest {

    @Test
    public void aFailedRequestIsReportedAsANullResponseWithItsTag() {
        ActivityLogin screen = launch(ActivityLogin.class);
        // reply[0] starts non-null, so assertNull can only pass once the callback has run and set
        // it. reply[1] starts null, so waitUntil can poll for the tag.
        final String[] reply = {"not called", null};
        HashMap<String, String> params = new HashMap<>();
        params.put("flag", "0");
        screen.callVolley(screen, Constant.POST_TYPE, "termsncondition", Constant.WEBSERVICE_URL, params, 2000, false, 0, true, false,
                new IVolleyResponse() {
                    @Override
                    public void onVolleyResponse(int responseCode, String response, String tag) {
                        reply[0] = response;
                        reply[1] = tag;
                    }

                    // Left empty: the test expects the failure to come through onVolleyResponse.
                    @Override
                    public void onVolleyError(int errorCode, String message, String tag) {
                    }
                });
        waitUntil(() -> reply[1] != null);
        assertNull(reply[0]);
        assertEquals("termsncondition", reply[1]);
    }
}
