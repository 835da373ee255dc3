/*
 * Holds an optional name provider. On sendViewMetric it asks the provider for the current view
 * name and passes that name to the metrics manager.
 */
package com.allevan.android.goevent.goframework.metrics;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

/**
 * Sends the view metric of a screen, under the name its name provider gives at that moment.
 */
public class GOMetricsComponent {

    private final Context context;
    private GOMetricsNameProvider nameProvider;

    public GOMetricsComponent(Context context) {
        this.context = context;
    }

    public void actAsMetricsNameProvider(GOMetricsNameProvider nameProvider) {
        this.nameProvider = nameProvider;
    }

    public void sendViewMetric() {
        if (nameProvider == null) {
            return;
        }
        // The name is read at send time, so a screen whose name changes reports its latest one. No
        // provider, a null name or NO_ANALYTICS sends nothing.
        String viewName = nameProvider.getMetricsViewName();
        if (viewName != null && !GOMetricsNameProvider.NO_ANALYTICS.equals(viewName)) {
            GOMetricsManager.from(context).sendView(viewName);
        }
    }
}
