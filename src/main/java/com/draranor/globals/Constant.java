package com.draranor.globals;

import android.os.Environment;

import com.android.volley.Request;

/**
 * Settings shared by the whole app: the web service, the arguments every callVolley call passes,
 * user-facing texts of the network layer, and a few flags screens hand to each other.
 */
public class Constant {

    /** The web service; every API method is posted here, named by its "method_name" field. */
    public static final String WEBSERVICE_URL = "http://127.0.0.1:8765/webservice";
    /** Base of the image paths the web service returns. */
    public static final String Image_Url = "http://127.0.0.1:8765/";

    public static final int POST_TYPE = Request.Method.POST;
    public static final int CALL_TIME_OUT = 30000;
    public static final boolean SHOULD_CACHE = false;
    /** Requests are not sent again: a repeated POST could redeem or vote twice. */
    public static final int VOLLEY_RETRY_COUNT = 0;
    public static final int RETRY = VOLLEY_RETRY_COUNT;
    public static final boolean IS_PROGRESSDAILOG_SHOW = true;
    public static final boolean IS_PROGRESSDAILOG_CANCELABLE = false;

    public static final String NetWork_Error = "Ingen nettverkstilkobling. Sjekk internett og prøv igjen.";
    public static final String TimeOut = "Serveren svarer ikke. Prøv igjen senere.";

    /** Where the camera writes the profile photo; ends with a separator. */
    public static final String CAMERA_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/";
    public static final int IMAGE_WIDTH = 400;
    public static final int IMAGE_HEIGHT = 400;

    /** Sender id of the push service. */
    public static final String GOOGLE_PROJECT_ID = "100000000001";
    public static final String ACTION_Competition_reload = "com.draranor.ACTION_Competition_reload";

    /** One-shot: the coupon list reloads on its next resume. */
    public static boolean call_coupon = false;
    /** One-shot: the vote list reloads on its next resume. */
    public static boolean isCallGetDataVote = false;
}
