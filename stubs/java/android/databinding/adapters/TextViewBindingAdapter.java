// Stand-in for the Android data-binding runtime's adapters.TextViewBindingAdapter: sets a bound
// text on a TextView, leaving the view alone when the text has not changed (so a rebind does not
// reset the cursor, selection or layout of an unchanged text).
package android.databinding.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.widget.TextView;

public class TextViewBindingAdapter {

    private TextViewBindingAdapter() {
    }

    /** Sets text on view unless it already shows the same characters; null clears it. */
    public static void setText(@NonNull TextView view, @Nullable CharSequence text) {
        if (!hasChanged(view.getText(), text)) {
            return;
        }
        view.setText(text);
    }

    /**
     * Null and empty texts are the same. A styled (Spanned) new text counts as changed unless it
     * equals the old one, spans included; a plain new text is compared by characters only.
     */
    private static boolean hasChanged(@Nullable CharSequence oldText, @Nullable CharSequence newText) {
        boolean oldEmpty = oldText == null || oldText.length() == 0;
        boolean newEmpty = newText == null || newText.length() == 0;
        if (oldEmpty || newEmpty) {
            return oldEmpty != newEmpty;
        }
        if (newText instanceof Spanned) {
            return !newText.equals(oldText);
        }
        if (oldText.length() != newText.length()) {
            return true;
        }
        for (int i = 0; i < newText.length(); i++) {
            if (oldText.charAt(i) != newText.charAt(i)) {
                return true;
            }
        }
        return false;
    }
}
