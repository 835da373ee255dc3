/*
 * Downloads a playlist URL with the shared HTTP client and parses the body with PodcastsHandler
 * into track items. The call is synchronous, and a response outside the success range throws with
 * its status code and message.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.custom;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;

import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PodcastsService extends AbstractAudioPlaylistService {

    private final static String serviceName = "PodcastsService";

    public PodcastsService() {
        super(serviceName);
    }

    @Override
    public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(final String url) throws Exception {

        final Request request = new Request.Builder().url(url).build();


        // execute() blocks the calling thread until the response headers arrive.
        final Response response = getHttpClient().newCall(request).execute();

        if (response.isSuccessful()) {

            final ResponseBody responseBody = response.body();

            final InputStream input = responseBody.byteStream();


            final PodcastsHandler handler = new PodcastsHandler();

            final ArrayList<GOAudioTrackItem> items = handler.parseAndGet(url, input, getContentResolver());

            // Closed only after parsing, because the handler reads straight from the body's
            // stream.
            responseBody.close();

            return items;
        } else {
            // isSuccessful is false for any code outside 200 to 299, e.g. a 404 gives "Http error
            // 404" followed by the message.
            throw new RuntimeException("Http error " + response.code() + " " + response.message());
        }
    }

}
