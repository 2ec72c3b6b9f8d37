/*
 * Sends requests through one Volley RequestQueue shared by all instances and turns each answer
 * into a JSONArray for the caller. postCall is the core: it posts form parameters, parses the text
 * reply, and reports both parse failures and network errors through onError. postWithJsonArray
 * adapts that to the simpler ResponseListener. jsonArrayReq does a plain GET that Volley parses
 * itself. Volley delivers the callbacks on the main thread.
 */
package com.normerix.app.user.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.normerix.app.network.RetrofitApiClient;
import com.normerix.app.user.AppController;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;

/**
 * Volley requests to the school server for the calls that answer a bare JSON array.
 */
public class VolleyServerCall {

    /**
     * The same server setting as RetrofitApiClient.
     */
    public static final String BASE_URL = RetrofitApiClient.BASE_URL;
    public static final String UPDATE_STUDENT = BASE_URL + "students/update";
    public static final String GET_ALL_CLASSES = BASE_URL + "classes/all";
    /**
     * The school's uuid is appended.
     */
    public static final String GET_SLIDES = BASE_URL + "slides/";
    /**
     * The student's marks in one exam.
     */
    public static final String GET_MARKS = BASE_URL + "marks";

    /**
     * Static so that every instance queues on the same RequestQueue; it is set only in the
     * constructor, so one VolleyServerCall must be built before any request is made.
     */
    private static RequestQueue sRequestQueue;
    /**
     * The application the queue was made for, compared by identity to decide when the queue must
     * be replaced.
     */
    private static Context sQueueContext;

    public interface VolleyServerCallBack {
        void onSuccess(JSONArray jsonArray);

        void onError(Exception e);
    }

    public interface ResponseListener {
        void onSuccess(JSONArray jsonArray);

        void onError();
    }

    public VolleyServerCall(Context context) {
        // One queue for the application, taken from AppController, so a null context is harmless;
        // a new application (as in each test) gets its own.
        synchronized (VolleyServerCall.class) {
            if (sQueueContext != AppController.getInstance()) {
                // The old queue is stopped so its dispatcher threads do not keep running beside
                // the new one.
                if (sRequestQueue != null) sRequestQueue.stop();
                sQueueContext = AppController.getInstance();
                sRequestQueue = Volley.newRequestQueue(sQueueContext);
            }
        }
    }

    /**
     * Posts the params as a form and hands the answer, a JSON array, to the callback.
     */
    public void postCall(String url, final Map<String, String> params, final VolleyServerCallBack callBack) {
        // A StringRequest rather than a JSON request, so the body goes out as the form fields from
        // getParams.
        sRequestQueue.add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply that is not a JSON array, such as an object or plain text, reaches
                    // onError as a JSONException.
                    callBack.onSuccess(new JSONArray(response));
                } catch (JSONException e) {
                    callBack.onError(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes this map as the form body of the POST.
                return params;
            }
        });
    }

    public void postWithJsonArray(String url, Map<String, String> params, final ResponseListener listener) {
        postCall(url, params, new VolleyServerCallBack() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                listener.onSuccess(jsonArray);
            }

            @Override
            public void onError(Exception e) {
                // The cause is dropped, so the listener only learns that the call failed.
                listener.onError();
            }
        });
    }

    public void jsonArrayReq(String url, final ResponseListener listener) {
        // This constructor makes a GET request.
        sRequestQueue.add(new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError();
            }
        }));
    }
}
