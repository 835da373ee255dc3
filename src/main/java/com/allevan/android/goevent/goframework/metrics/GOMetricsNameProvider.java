/*
 * Contract for screens that report a view name; NO_ANALYTICS is compared by value, not by
 * identity.
 */
package com.allevan.android.goevent.goframework.metrics;

/**
 * A screen that has a name in the metrics. The name "NO_ANALYTICS" keeps the screen out of them.
 */
public interface GOMetricsNameProvider {

    String NO_ANALYTICS = "NO_ANALYTICS";

    String getMetricsViewName();
}
