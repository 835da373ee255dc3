/*
 * Loads the texts file of the current language into one JSON object, once when the singleton is
 * built and again on flush. Every lookup is answered from that object under the instance lock. The
 * file name depends on the language code at load time, so a flush after a language change switches
 * to the new file. Lookups never throw for a missing entry: unknown numbers, wrong shapes and an
 * unreadable file all give an empty text.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.util.Log;

import com.allevan.android.goevent.goframework.util.GOFileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Texts of the app, by number, in the current language. They come with the downloaded data, as
 * the file texts_<language code>.json of the resources path (for instance texts_fre.json), an
 * object keyed by text number whose values are:
 * <ul>
 * <li>a string: a plain text;</li>
 * <li>{"one": "...", "other": "..."}: a text depending on a quantity (getStringQuantity);</li>
 * <li>{"title": "...", "content": "..."}: an HTML page, read with the types TYPE_HTML_TITLE and
 * TYPE_HTML_CONTENT.</li>
 * </ul>
 * A text that is not there reads as "".
 */
public class GOTextManager implements GOManager {

    private static final String TAG = "GOTextManager";

    /** The text itself (the title of an HTML page). */
    public static final int TYPE_TEXT = 0;
    /** The body of an HTML page. */
    public static final int TYPE_HTML_CONTENT = 4;
    /** The title of an HTML page. */
    public static final int TYPE_HTML_TITLE = 5;

    /** Numbers of the texts the framework itself reads. */
    public static class StringKey {
        public static final int project_name = 100;
    }

    private static GOTextManager instance = null;

    private final Context context;
    /**
     * Starts empty so lookups work even if load finds no file. Keys are text numbers as strings.
     */
    private JSONObject texts = new JSONObject();

    private GOTextManager(Context context) {
        this.context = context.getApplicationContext();
        load();
    }

    public static GOTextManager from(Context context) {
        if (instance == null) {
            instance = new GOTextManager(context);
        }
        return instance;
    }

    public static File getTextsFile(Context context) {
        String languageCode = GOLocaleManager.Companion.from(context).getLanguageStringCode();
        return new File(GOFileUtils.getResourcesPath(context), "texts_" + languageCode + ".json");
    }

    private synchronized void load() {
        // Reset before reading, so a missing or broken file leaves no texts of the previous
        // language behind.
        texts = new JSONObject();
        File file = getTextsFile(context);
        if (!file.exists()) {
            return;
        }
        try {
            texts = new JSONObject(GOFileUtils.readFile(file));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot read the texts of " + file, e);
        }
    }

    public String getString(int id) {
        return getString(id, TYPE_TEXT, context);
    }

    /**
     * Returns the text of the given type (TYPE_TEXT, TYPE_HTML_CONTENT or TYPE_HTML_TITLE).
     */
    public synchronized String getString(int id, int type, Context context) {
        // JSON keys are strings, so id 100 is looked up as "100".
        Object value = texts.opt(Integer.toString(id));
        if (value instanceof String) {
            // A plain string is both the text and the HTML title, but it has no HTML body.
            return type == TYPE_HTML_CONTENT ? "" : (String) value;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            switch (type) {
                case TYPE_HTML_CONTENT:
                    return object.optString("content", "");
                case TYPE_HTML_TITLE:
                    return object.optString("title", "");
                default:
                    // Any other type on an object gives its title for an HTML page, else its
                    // plural "other" form, so a quantity text read without a quantity shows the
                    // plural.
                    return object.has("title") ? object.optString("title", "") : object.optString("other", "");
            }
        }
        return "";
    }

    /**
     * Picks the singular ("one") or plural ("other") form of the text for the quantity, then fills
     * it with the arguments.
     */
    public synchronized String getStringQuantity(int id, int quantity, Object... args) {
        Object value = texts.opt(Integer.toString(id));
        String format = "";
        if (value instanceof String) {
            format = (String) value;
        } else if (value instanceof JSONObject) {
            JSONObject forms = (JSONObject) value;
            // Only a quantity of exactly 1 picks "one". 0 and 2 both take "other", as does 1 when
            // "one" is absent, and a plain string serves every quantity.
            format = quantity == 1 && forms.has("one") ? forms.optString("one", "") : forms.optString("other", "");
        }
        // Numbers follow the device locale, so %.1f of 1.5 prints 1,5 under French. A missing text
        // formats to an empty string.
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * The text filled with the arguments using US formatting.
     */
    public String getUSString(int id, Object... args) {
        // Locale.US keeps digits and the decimal point fixed whatever the device language, for
        // instance 1.5 rather than 1,5.
        return String.format(Locale.US, getString(id), args);
    }

    @Override
    public void flush(Context context) {
        load();
    }
}
