package com.allevan.android.goevent.goframework.manager.rate;

import android.content.Context;

import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.goframework.util.Signature;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * This helper class builds the requests for the rating web service.
 */
public class RatingRequestHelper {
    /**
     * Gets the request that is used to submit ratings to the server.
     *
     * @param context the context of the application.
     * @param json    the payload of the request.
     * @return the request.
     */
    public static Request getRequestSubmit(Context context, JSONObject json) {
        // The whole ratings JSON goes in as a single form field named data.
        RequestBody formBody = new FormBody.Builder()
                .add("data", json.toString())
                .build();

        return RatingRequestHelper.buildRequest(context, GOWebServiceUtils.RATING_ADD_URL, formBody);
    }

    /**
     * Gets the request that is used to update the ratings from the server.
     *
     * @param context the context of the application.
     * @return the request.
     */
    public static Request getRequestFetch(Context context) {
        // Without a body, buildRequest leaves the request as a GET.
        return RatingRequestHelper.buildRequest(context, GOWebServiceUtils.RATING_UPDATE_URL, null);
    }

    /**
     * Builds a {@link Request} object with the body and the URL.
     *
     * @param context the context of the application.
     * @param url     the URL of the request.
     * @param body    the body of the request.
     * @return the built request object.
     */
    private static Request buildRequest(Context context, String url, RequestBody body) {
        // Both submit and fetch requests carry the same Authorization header, derived from the
        // context and the key argument.
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .addHeader("Authorization", Signature.authenticationKey(context, "RATING_API_SECRET_PLACEHOLDER"));

        // Only requests with a body are turned into POST; OkHttp defaults to GET otherwise.
        if (body != null) {
            requestBuilder.post(body);
        }
        return requestBuilder.build();
    }
}
