/*
 * Turns a notification payload into a GCNotification and hands it to a NotificationBuildListener,
 * either at once or after fetching rich content over HTTP. Type 0 payloads become a plain
 * notification from the payload's own id and message. Type 1 payloads need a request URL built
 * from the user's language and the payload id; the JSON response's first advanced notification
 * supplies the content. buildNotification runs that request on the calling thread, while
 * buildAsyncNotification runs it in a coroutine on the IO dispatcher and hands every other type to
 * buildNotification.
 */
package com.allevan.android.goevent.goframework.notification

import android.content.Context
import android.text.TextUtils

import com.google.gson.reflect.TypeToken
import com.allevan.android.goevent.gcframework.util.GCNetworkUtils
import com.allevan.android.goevent.gcframework.util.GCSyncService
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.notification.model.notification.GCAdvancedNotification
import com.allevan.android.goevent.goframework.notification.model.notification.GCNotification
import com.allevan.android.goevent.goframework.notification.model.payload.GCNotificationPayload
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils

import java.io.InputStreamReader
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Call
import okhttp3.Request

class GCNotificationBuilder(payload: GCNotificationPayload) : AbsNotificationBuilder<GCNotificationPayload>(payload) {
    private lateinit var listener: NotificationBuildListener
    /**
     * Keeps the generic List<GCAdvancedNotification?> type at runtime so Gson can read a JSON
     * array into a typed list despite erasure.
     */
    private val advancedNotificationListType = object : TypeToken<List<GCAdvancedNotification?>?>() {
    }.type
    /**
     * Passed as the context of each coroutine launched in buildAsyncNotification, which makes it
     * their parent job.
     */
    private var job:Job = Job()


    override fun buildNotification(context: Context, listener: NotificationBuildListener) {
        this.listener = listener
        // Each branch makes exactly one listener callback: success for type 0 or for fetched type
        // 1 content, failure for anything else.
        when (payload.type) {
            0 -> {
                listener.onNotificationBuildSuccess(GCNotification(payload.id, payload.message, true))
            }
            1 -> {
                val httpRequest = Request.Builder()
                        .url(buildRequestUrl(GOLocaleManager.from(context).getLanguage(), payload.id))
                        .build()
                val httpCall = GCSyncService.getHttpClient(context).newCall(httpRequest)
                // Blocks the caller until the HTTP exchange finishes, because fetchNotification
                // uses execute.
                val advancedNotification = fetchNotification(httpCall)
                if (advancedNotification != null) {
                    // The fetched message is used when present; the payload's message is used only
                    // when the fetched one is null.
                    listener.onNotificationBuildSuccess(GCNotification(
                            payload.id,
                            advancedNotification.message ?: payload.message,
                            advancedNotification,
                            true
                    )
                    )
                } else {
                    // A null result covers a non-2xx response, an empty or unparseable body and
                    // any thrown error, because fetchNotification turns them all into null.
                    listener.onNotificationBuildFailure(NotificationBuildListener.NotificationException(
                            "Error fetching the notification rich content")
                    )
                }
            }
            else -> listener.onNotificationBuildFailure(
                    NotificationBuildListener.NotificationException(
                            "Cannot recognize notification type")
            )
        }
    }

    override fun buildAsyncNotification(context: Context, listener: NotificationBuildListener) {
        this.listener = listener
        when (payload.type) {
            // Only type 1 needs the network; every other type goes to buildNotification, which
            // answers or fails without a request.
            1 -> {
                val cachedRequest = Request.Builder()
                        .url(buildRequestUrl(GOLocaleManager.from(context).getLanguage(), payload.id))
                        .build()
                // With no network, failure is reported right away without starting a request.
                if (GCNetworkUtils.isNetworkAvailable(context)) {
                    GlobalScope.launch (job){
                        withContext(Dispatchers.IO) {
                            // Creating and executing the call inside withContext keeps the client
                            // lookup and the blocking request off the launching thread.
                            val networkCall = GCSyncService.getHttpClient(context).newCall(cachedRequest)
                            val advancedNotification = fetchNotification(networkCall)
                            if (advancedNotification != null) {
                                // This callback and the failure one below run on an IO dispatcher
                                // thread, not on the thread that called buildAsyncNotification.
                                listener.onNotificationBuildSuccess(
                                        GCNotification(
                                                payload.id,
                                                advancedNotification.message ?: payload.message,
                                                advancedNotification,
                                                true
                                        )
                                )
                            } else {
                                listener.onNotificationBuildFailure(
                                        NotificationBuildListener.NotificationException(
                                                "Error fetching the notification rich content in an async manner")
                                )
                            }
                        }
                    }.start()
                } else {
                    listener.onNotificationBuildFailure(
                            NotificationBuildListener.NotificationException(
                                    "No network available to fetch the notification rich content")
                    )
                }
            }
            else -> buildNotification(context, listener)
        }
    }

    /**
     * Executes the call synchronously and returns the first element of the JSON array in the
     * response, or null; use closes the response on every path.
     */
    private fun fetchNotification(call: Call): GCAdvancedNotification? {
        return try {
            call.execute().use { response ->
            if (!response.isSuccessful) null else {
                val body = response.body()
                val `is` = body?.byteStream()
                val reader = InputStreamReader(`is`, "UTF-8")
                // For example, a body of [] parses to an empty list and yields null, and a
                // two-element array keeps only the first element.
                val alertList: List<GCAdvancedNotification?>? = gsonBuilderInstance.create().fromJson(reader, advancedNotificationListType)
                body?.close()
                if (null != alertList && alertList.isNotEmpty()) alertList[0] else null
            }
            }
        } catch (t: Throwable) {
            // Catching Throwable turns network, IO and parse errors into null, so callers only
            // have to check for null.
            null
        }
    }

    companion object {
        /**
         * Uses the list path when payloadId is null or empty and the item path otherwise;
         * Locale.ROOT formats lang the same way whatever the device locale is.
         */
        fun buildRequestUrl(lang: Int, payloadId: String?): String {
            return if (TextUtils.isEmpty(payloadId)) {
                String.format(Locale.ROOT, GOWebServiceUtils.ALERT_PATH_GET_LIST,
                        lang, "YOUR_NOTIFICATION_API_KEY")
            } else String.format(Locale.ROOT, GOWebServiceUtils.ALERT_PATH_GET_ITEM, payloadId,
                    lang, "YOUR_NOTIFICATION_API_KEY")
        }
    }

}
