package com.draranor.globals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    /**
     * Hides the keyboard whenever the given view (a screen's root) is touched outside an input
     * field.
     */
    public static void HideSoftKeyboard(View view, final Activity activity) {
        if (view instanceof EditText) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View focus = activity.getCurrentFocus();
                if (focus != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    /** Font of the hints. */
    public static Typeface setFontLight(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    /** Font of the input fields. */
    public static Typeface setFontReguler(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    /**
     * Posts the request (the JSON envelope {"method_name", "body"}) and the image file as one
     * multipart form to the web service; the file's field is named by the body's "imagePath".
     * Blocks until the reply, so it runs off the main thread. Returns the reply text, or null when
     * the upload fails.
     */
    public static String uploadFile(String request, String imagePath) {
        String boundary = "----upload" + System.currentTimeMillis();
        HttpURLConnection http = null;
        try {
            String field = new JSONObject(request).getJSONObject("body").optString("imagePath", "image");
            http = (HttpURLConnection) new URL(Constant.WEBSERVICE_URL).openConnection();
            http.setDoOutput(true);
            http.setConnectTimeout(Constant.CALL_TIME_OUT);
            http.setReadTimeout(Constant.CALL_TIME_OUT);
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = http.getOutputStream();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"request\"\r\n"
                    + "Content-Type: application/json; charset=utf-8\r\n\r\n" + request + "\r\n--" + boundary
                    + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + new File(imagePath).getName()
                    + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(imagePath);
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            Scanner reply = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A");
            return reply.hasNext() ? reply.next() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }
}
