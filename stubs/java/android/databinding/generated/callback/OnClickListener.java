// Stand-in for the class that data binding generates as android.databinding.generated.callback
// .OnClickListener: a View.OnClickListener that forwards each click, with the id of the binding
// expression it was made for, to the binding that created it.
package android.databinding.generated.callback;

import android.view.View;

public final class OnClickListener implements View.OnClickListener {

    private final Listener listener;
    private final int sourceId;

    public OnClickListener(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener._internalCallbackOnClick(sourceId, view);
    }

    /** Implemented by the binding classes; sourceId tells which click expression fired. */
    public interface Listener {
        void _internalCallbackOnClick(int sourceId, View view);
    }
}
