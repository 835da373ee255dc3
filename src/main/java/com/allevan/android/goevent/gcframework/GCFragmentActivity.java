/*
 * Subclasses supply the metric view name and may turn off window background painting; the base
 * class applies both during onCreate and onResume. Managers are fetched through each manager's
 * from(this) on every call, so nothing is cached in the activity.
 */
package com.allevan.android.goevent.gcframework;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;

/**
 * Base of the app's activities: gives the managers by service name to the fragments, sends the
 * activity's view metric when it comes to the front, and draws the app background on the window
 * unless the subclass draws its own.
 */
public abstract class GCFragmentActivity extends AppCompatActivity {

    /** View name that sends no metric. */
    public static final String NO_ANALYTICS = "NO_ANALYTICS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This hook runs inside the base onCreate. An override therefore runs before the
        // subclass's own onCreate code after its super call, and cannot rely on fields set there.
        if (onFastBackgroundDrawingRequested()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(GOColorManager.from(this).getColor("app_background_android")));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String viewName = getMetricsViewName();
        // Sent on every resume, so coming back to the screen counts as another view. Null and
        // NO_ANALYTICS both send nothing.
        if (viewName != null && !NO_ANALYTICS.equals(viewName)) {
            GOMetricsManager.from(this).sendView(viewName);
        }
    }

    /**
     * The manager registered under name: "audio", "update", "location" or "account"; null for
     * any other name.
     */
    public GOManager getGoeventService(String name) {
        // A switch on a String throws NullPointerException for a null name instead of returning
        // null.
        switch (name) {
            case "audio":
                return GOAudioManager.from(this);
            case "update":
                return GOUpdateManager.from(this);
            case "location":
                return GOLocationManager.from(this);
            case "account":
                return GOAccountManager.from(this);
            default:
                return null;
        }
    }

    /**
     * Makes the layout's toolbar (R.id.toolbar) the action bar, without the default title.
     */
    protected void setupMenuBar() {
        View toolbar = findViewById(R.id.toolbar);
        // instanceof is false for null, so a layout without R.id.toolbar leaves the action bar
        // unchanged.
        if (toolbar instanceof Toolbar) {
            setSupportActionBar((Toolbar) toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Name of the screen in the view metrics; NO_ANALYTICS sends none.
     */
    public abstract String getMetricsViewName();

    /**
     * True (the default) to have the window itself paint the app background colour; subclasses
     * whose content covers the whole window return false.
     */
    public boolean onFastBackgroundDrawingRequested() {
        return true;
    }
}
