package com.draranor.webservice;

/**
 * Reply of a request sent with BaseFragmentActivity.callVolley. The tag is the API method name the
 * request was sent with; a failed or timed-out request arrives as a null response.
 */
public interface IVolleyResponse {

    void onVolleyResponse(int responseCode, String response, String tag);

    void onVolleyError(int errorCode, String message, String tag);
}
