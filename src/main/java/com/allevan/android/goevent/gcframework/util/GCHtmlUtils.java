package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.allevan.android.goevent.goframework.ColorNames;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFontManager;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GC specific utils for HTML manipulation
 */
public class GCHtmlUtils {

    /**
     * Padding in CSS pixels for the shorter startPreparingWebContent and for
     * getPreparedWebContent; it is a mutable static, so changing it affects every later call that
     * does not pass its own padding.
     */
    public static int DEFAULT_BODY_PADDING = 10;

    /**
     * Uses the general application background color name and DEFAULT_BODY_PADDING; the page is
     * delivered to the listener later, not returned from this call.
     */
    public static void startPreparingWebContent(Context context,
                                                String html,
                                                GCHtmlUtils.OnPrepareWebContentListener listener) {
        PrepareWebContentTask task = new PrepareWebContentTask(
                context,
                html,
                ColorNames.application_general_background,
                listener, DEFAULT_BODY_PADDING);

        // Each call creates a new task because an AsyncTask instance can be executed only once;
        // the page is built on a worker thread and handed back through onPostExecute.
        task.execute();
    }

    /**
     * backgroundColor is a color name that htmlColor resolves through GOColorManager, not a CSS
     * value; bodyPadding sets the body padding and both the margin and padding of the content div.
     */
    public static void startPreparingWebContent(Context context,
                                                String html,
                                                String backgroundColor,
                                                GCHtmlUtils.OnPrepareWebContentListener listener,
                                                int bodyPadding) {
        PrepareWebContentTask task = new PrepareWebContentTask(
                context,
                html,
                backgroundColor,
                listener,
                bodyPadding);

        task.execute();
    }

    /**
     * Placeholders are positional: %1$d padding, %2$s background, %3$s text, %4$s and %5$s link
     * normal and pressed, %6$s to %9$s button text and background normal and pressed, %10$s h1,
     * %11$s h2, %12$s the content. Literal percent signs are written %% because the whole string
     * goes through String.format. The GOFontManager CSS is concatenated in before formatting, so
     * any % inside it would be read as a specifier. The content is passed as an argument, so a %
     * inside the content stays as written.
     */
    private static String getHtmlTemplate() {
        // Elements with the iphone, blackberry or blackberry-iphone classes get display:none,
        // while the android classes keep their default display, so one shared fragment can carry
        // parts meant for each platform. Anchors with class button get the button style, and an
        // extra class such as info or mail prepends a glyph from the bundled asset font through
        // :before.
        return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head>" +
                "   <meta http-equiv=\"content-type\" content=\"application/xhtml+xml; charset=utf-8\" />" +
                "   <meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no, width=device-width\" />" +
                "   <meta name=\"author\" content=\"Example Media\" />" +
                "   <style type=\"text/css\">" +
                "       * {" +
                "           padding:0;" +
                "           margin:0;" +
                "       }" +
                "       html {" +
                "           height:100%%;" +
                "           position:relative;" +
                "       }" +
                "       body {" +
                "           padding:%1$dpx;" +
                "           background-color:%2$s;" +
                "           font-family:AppFontRegular, sans-serif;" +
                "           font-size:14px;" +
                "           color:%3$s;" +
                "           height:100%%;" +
                "           position:relative;" +
                "       }" +
                "       a, a:visited {" +
                "           color:%4$s;" +
                "           text-decoration:underline;" +
                "           -webkit-tap-highlight-color: rgba(0, 0, 0, 0);" +
                "       }" +
                "       a:hover, a:active {" +
                "           color:%5$s;" +
                "           text-decoration:underline;" +
                "       }" +
                "       img {" +
                "           margin:4px 0;" +
                "       }" +
                "       em {" +
                "           font-style:italic;" +
                "           font-family:AppFontItalic, sans-serif;" +
                "       }" +
                "       strong {" +
                "           font-weight:bold;" +
                "           font-family:AppFontBold, sans-serif;" +
                "       }" +
                "       p, ul, h1, h2 {" +
                "           padding-top:5px;" +
                "           padding-bottom:5px;" +
                "       }" +
                "       p:first-child, ul:first-child, h1:first-child, h2:first-child {" +
                "           padding-top:0;" +
                "       }" +
                "       p:last-child, ul:last-child, h1:last-child, h2:last-child {" +
                "           padding-bottom:0;" +
                "       }" +
                "       h1 {" +
                "           font-size:18px;" +
                "           color:%10$s;" +
                "       }" +
                "       h2 {" +
                "           font-size:16px;" +
                "           color:%11$s;" +
                "       }" +
                "       ul, ol {" +
                "           margin-left:30px;" +
                "       }" +
                "       ul {" +
                "           list-style-type:disc;" +
                "       }" +
                "       ul > li, ol > li {" +
                "           padding-top:2px;" +
                "       }" +
                "       ul > li:first-child, ol > li:first-child {" +
                "           padding-top:0;" +
                "       }" +
                "       div#content{" +
                "           margin: %1$dpx;" +
                "           padding: %1$dpx;" +
                "           color:%3$s;" +
                "           height:100%%;" +
                "           position:relative;" +
                "       }" +
                "       .android {" +
                "       }" +
                "       .iphone, .blackberry {" +
                "           display:none;" +
                "       }" +
                "       .android-blackberry {" +
                "       }" +
                "       .android-iphone {" +
                "       }" +
                "       .blackberry-iphone {" +
                "           display:none;" +
                "       }" +

                "       p.small {" +
                "           font-size:12px;" +
                "       }" +

                "       p.extrasmall {" +
                "           font-size:10px;" +
                "       }" +

                "       /* Button - General style */" +
                "       a.button, a.button:visited {" +
                "           border-radius: 4px;" +
                "           " +
                "           color:%6$s;" +
                "           " +
                "           background: %7$s;" +
                "           background: -webkit-gradient(linear, left top, left bottom, from(%7$s), to(%7$s));" +
                "           " +
                "           padding: 10px 15px;" +
                "           line-height:52px;" +
                "           " +
                "           cursor: pointer;" +
                "           " +
                "           text-decoration: none;" +
                "           vertical-align: middle;" +
                "       }" +

                "       a.button:hover, a.button:active {" +
                "           color:%8$s;" +
                "           text-decoration: none;" +
                "           background: %9$s;" +
                "       }" +

                "       /* Button - Default colors */" +
                "       a.button.light, a.button.grey {" +
                "           border-bottom: 1px solid rgba(0,0,0,.2);" +
                "       }" +

                "       a.button.grey, a.button.grey:visited {" +
                "           background: #eee;" +
                "           background: -webkit-gradient(linear, left top, left bottom, from(#eee), to(#eee));" +
                "           color: #000;" +
                "       }" +

                "       .button.grey:hover, .button.grey:active {" +
                "           background: #ccc;" +
                "       }" +

                "       /* Button - Specific images from font */" +
                "       @font-face {" +
                "           font-family: 'Pictos';" +
                "           src: url('file:///android_asset/fonts/pictos.otf') format('opentype');" +
                "           font-weight: normal;" +
                "           font-style: normal;" +
                "       }" +

                "       a.button:before {" +
                "           font-family: 'Pictos';" +
                "           font-size: 24px;" +
                "           letter-spacing: 0.3em;" +
                "       }" +

                "       a.button.persons:before { content: 'g'; }" +
                "       a.button.info:before { content: 'i'; }" +
                "       a.button.link:before { content: 'j'; }" +
                "       a.button.hearh:before { content: 'h'; }" +
                "       a.button.music:before { content: 'm'; }" +
                "       a.button.bubbles:before { content: 'q'; }" +
                "       a.button.clock:before { content: 't'; }" +
                "       a.button.camera:before { content: 'v'; }" +
                "       a.button.bubble:before { content: 'w'; }" +
                "       a.button.tags:before { content: 'z'; }" +
                "       a.button.twitter:before { content: 'B'; }" +
                "       a.button.cloud:before { content: 'C'; }" +
                "       a.button.web:before { content: 'G'; }" +
                "       a.button.home:before { content: 'H'; }" +
                "       a.button.mail:before { content: 'M'; }" +
                "       a.button.news:before { content: 'N'; }" +
                "       a.button.suitcase:before { content: 'O'; }" +
                "       a.button.star:before { content: 'S'; }" +
                "       a.button.plane:before { content: 'T'; }" +
                "       a.button.person:before { content: 'U'; }" +
                "       a.button.video:before { content: 'V'; }" +
                "       a.button.wifi:before { content: \"'\"; }" +
                "       a.button.localize:before { content: '@'; }" +
                "       a.button.caddy:before { content: '$'; }" +
                "       a.button.flag:before { content: '^'; }" +
                "       a.button.sound:before { content: '>'; }" +
                "       a.button.help:before { content: '?'; }" +
                "       a.button.tel:before { font-family: ''; content: '\u2706'; font-size: 28px; vertical-align:middle; }" +
                GOFontManager.INSTANCE.getFontFaceCSS() +
                "   </style>" +
                "</head><body>" +
                "   <div id=\"content\">" +
                "   %12$s" +
                "   </div>" +
                "</body></html>";
    }

    /**
     * Path used by the background task: each template slot gets a fixed ColorNames entry, and the
     * list cell title and text colors supply the h1 and h2 colors.
     */
    private static String buildDefaultWebContent(Context context,
                                                 String content,
                                                 String backgroundColor,
                                                 int bodyPadding) {
        return formatWebContent(
                context,
                content,
                backgroundColor,
                bodyPadding,
                ColorNames.text,
                ColorNames.text_link,
                ColorNames.text_pressed,
                ColorNames.button_text,
                ColorNames.button_background,
                ColorNames.button_text_pressed,
                ColorNames.button_background_pressed,
                ColorNames.list_cell_title,
                ColorNames.list_cell_text);
    }

    /**
     * Runs on the calling thread and always uses DEFAULT_BODY_PADDING. Every string except content
     * is a color name, passed in template order, with highlightColor coloring h1 and quoteColor
     * coloring h2.
     */
    public static String getPreparedWebContent(Context context,
                                               String content,
                                               String backgroundColor,
                                               String color,
                                               String linkColor,
                                               String linkColorPressed,
                                               String buttonColor,
                                               String buttonBackgroundColor,
                                               String buttonColorPressed,
                                               String buttonBackgroundColorPressed,
                                               String highlightColor,
                                               String quoteColor) {
        return formatWebContent(context,
                content,
                backgroundColor,
                DEFAULT_BODY_PADDING,
                color,
                linkColor,
                linkColorPressed,
                buttonColor,
                buttonBackgroundColor,
                buttonColorPressed,
                buttonBackgroundColorPressed,
                highlightColor,
                quoteColor);
    }


    private static String formatWebContent(Context context,
                                           String content,
                                           String backgroundColor,
                                           int bodyPadding,
                                           String color,
                                           String linkColor,
                                           String linkColorPressed,
                                           String buttonColor,
                                           String buttonBackgroundColor,
                                           String buttonColorPressed,
                                           String buttonBackgroundColorPressed,
                                           String highlightColor,
                                           String quoteColor) {
        // Locale.US makes %1$d come out in ASCII digits whatever the device locale, which CSS
        // needs. The arguments are evaluated left to right, so htmlColor runs eleven times before
        // formatting.
        String formattedHtml = String.format(
                Locale.US,
                getHtmlTemplate(),
                bodyPadding,
                htmlColor(context, backgroundColor),
                htmlColor(context, color),
                htmlColor(context, linkColor),
                htmlColor(context, linkColorPressed),
                htmlColor(context, buttonColor),
                htmlColor(context, buttonBackgroundColor),
                htmlColor(context, buttonColorPressed),
                htmlColor(context, buttonBackgroundColorPressed),
                htmlColor(context, highlightColor),
                htmlColor(context, quoteColor),
                content);

        // A StringBuffer is used because Matcher.appendReplacement and appendTail accept one.
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile("image://([^\"]+)");
        // The resources path is looked up once per page and shared by every match.
        String resourcesPath = GOFileUtils.getResourcesPath(context);

        Matcher m = p.matcher(formattedHtml);
        while (m.find()) {
            String imageName = m.group(1);
            final File file0 = new File(resourcesPath + File.separator + imageName);
            if (file0.exists()) {
                // appendReplacement copies the text between the previous match and this one, then
                // the replacement, into sb.
                m.appendReplacement(sb, "file://" + file0.getAbsolutePath());
            } else {
                m.appendReplacement(sb, "file:///android_asset/" + imageName);
            }
        }
        // Copies the text after the last match, including the closing tags; when nothing matched,
        // this copies the whole page unchanged.
        m.appendTail(sb);

        return sb.toString();
    }

    /**
     * Callback that receives the finished page from the background task.
     */
    public interface OnPrepareWebContentListener {
        public void onWebContentPrepared(String preparedHtml);
    }

    /**
     * Holds the inputs until doInBackground runs; no parameters are passed to execute, progress is
     * unused, and the result is the finished page.
     */
    private static class PrepareWebContentTask extends AsyncTask<Void, String, String> {

        /**
         * Needed on the worker thread for the color lookups and the resources path.
         */
        private Context context;
        private String content;
        /**
         * A color name resolved by htmlColor, not a CSS color.
         */
        private String backgroundColorName;
        private int bodyPadding;
        /**
         * May be null, in which case the finished page is dropped.
         */
        private OnPrepareWebContentListener listener;

        public PrepareWebContentTask(Context context,
                                     String content,
                                     String backgroundColorName,
                                     OnPrepareWebContentListener listener,
                                     int bodyPadding) {
            this.context = context;
            this.content = content;
            this.backgroundColorName = backgroundColorName;
            this.listener = listener;
            this.bodyPadding = bodyPadding;
        }

        /**
         * Runs on a worker thread and does all of the template filling and image rewriting.
         */
        protected String doInBackground(Void... params) {

            return buildDefaultWebContent(context, content, backgroundColorName, bodyPadding);

        }

        /**
         * AsyncTask calls this on the main thread, so the listener is notified there.
         */
        @Override
        protected void onPostExecute(String result) {
            notifyListener(result);
        }

        /**
         * Runs the base onPostExecute first, then passes the page to the listener when one was
         * given.
         */
        protected void notifyListener(String result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onWebContentPrepared(result);
            }
        }
    }

    /**
     * Shared by every htmlColor call and cleared at the start of each one, so a call's output
     * never carries text from the previous color.
     */
    private static StringBuilder colorBuilder = new StringBuilder();

    /**
     * Resolves a color name to an ARGB int through GOColorManager and writes it as CSS rgba with 0
     * to 255 channels and a fractional alpha. For 0x80FF0000 the channels are 255, 0, 0 and alpha
     * 128, giving rgba(255, 0, 0, 0.5019608); an opaque color ends in 1.0.
     */
    public static String htmlColor(Context context, String color) {
        int androidColor = GOColorManager.from(context).getColor(color);
        colorBuilder.setLength(0);
        colorBuilder.append("rgba(");
        colorBuilder.append(Color.red(androidColor));
        colorBuilder.append(", ");
        colorBuilder.append(Color.green(androidColor));
        colorBuilder.append(", ");
        colorBuilder.append(Color.blue(androidColor));
        colorBuilder.append(", ");
        // The float cast comes before the division; with integer division 128/255 would be 0, so
        // every partly transparent color would become fully transparent.
        colorBuilder.append((float) Color.alpha(androidColor) / 255);
        colorBuilder.append(")");

        // toString returns a new String, so clearing the builder on the next call does not change
        // this result.
        return colorBuilder.toString();
    }
}
