/*
 * Reports link taps to metrics while keeping normal link handling. On each finger lift it finds
 * the URL span under the touch point and sends its address to the metrics manager. It then passes
 * the event to the base LinkMovementMethod, so the link still opens as before. getInstance hands
 * out one shared instance.
 */
package com.allevan.android.goevent.goframework.web;

import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

public class MetricsLinkMovementMethod extends LinkMovementMethod
{

    static MetricsLinkMovementMethod instance;

    public static MetricsLinkMovementMethod getInstance() {
        if (instance == null)
            instance = new MetricsLinkMovementMethod();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point from view coordinates to layout coordinates by removing
            // padding and adding the scroll offset, so a tap on scrolled text maps to the right
            // character.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range at the offset returns the spans that cover that character; if
            // several overlap, only the first one found is reported.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                String url = link[0].getURL();
                if (!TextUtils.isEmpty(url)) {
                    GOMetricsManager.sendMetricsForUrlClicked(widget.getContext(), url);
                }
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

}
