package com.allevan.android.goevent.goframework.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A share chooser that lists the included custom targets first and then the system activities that
 * resolve the intent, filtered by an optional FilterPolicy.
 */
public class GOIntentChooser {

    // ===========================================================
    // Fields
    // ===========================================================

    private Context context;

    private Intent intent;

    private FilterPolicy filterPolicy;

    private List<GOActivityResolveInfo> included;

    private ResolveInfoAdapter adapter;

    private String metricsType;

    private String metricsIdentifier;

    // ===========================================================
    // Constructors
    // ===========================================================

    public GOIntentChooser(Context context, Intent intent) {
        this(context, intent, null, null);
    }

    public GOIntentChooser(Context context, Intent intent, String metricsType, String metricsIdentifier) {
        // Only the application context is kept so the chooser doesn't hold an activity; the
        // activity needed to launch is passed in separately.
        this.context = context.getApplicationContext();
        this.intent = intent;
        this.metricsType = metricsType;
        this.metricsIdentifier = metricsIdentifier;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    /**
     * Sets a FilterPolicy on this GOIntentChooser.
     * The policy is ignored once the GOIntentChooser is initialized.
     * @param filterPolicy FilterPolicy to use
     */
    public void setFilterPolicy(FilterPolicy filterPolicy) {
        // Once the adapter has been built the list is fixed, so later policy changes and later
        // additions or removals of included items are ignored.
        if (adapter == null) {
            this.filterPolicy = filterPolicy;
        }
    }

    /**
     * Adds a ResolveInfo to be always present in the chooser, useful
     * to include custom ResolveInfo, like the ones with a completely custom
     * dialog. The ResolveInfo will always appear in the order
     * their addIncluded method was called.
     * @param info GOActivityResolveInfo to add
     */
    public void addIncluded(GOActivityResolveInfo info) {
        if (adapter == null) {
            if (included == null) {
                included = new ArrayList<GOActivityResolveInfo>();
            }
            included.add(info);
        }
    }

    /**
     * Removes a ResolveInfo from the chooser
     * @param info GOActivityResolveInfo to remove
     */
    public void removeIncluded(GOActivityResolveInfo info) {
        if (adapter == null && included != null) {
            // Removal uses equals, which compares only weight, so it removes the first included
            // item with the same weight.
            included.remove(info);
        }
    }

    /**
     * Gets the number of choice in this GOIntentChooser
     */
    public int getChoiceCount() {
        // The first call builds the list, which runs the package query and freezes the
        // configuration.
        ensureAdapter();
        return adapter.getCount();
    }

    /**
     * Gets a GOActivityResolveInfo from the dialog, which will be launched
     * if the user chooses to use the affected ResolveInfo.
     * @param index Index of the ResolveInfo
     */
    public GOActivityResolveInfo getChoiceAt(int index) {
        ensureAdapter();
        // Throws IndexOutOfBoundsException when the index is not within 0 to getChoiceCount()-1.
        return adapter.getInfo(index);
    }


    /**
     * Gets whether or not the GOIntentChooser is initialized.
     * Initializing a GOIntentChooser means creating its adapter, i.e.
     * generating its internal ResolveInfo items list.
     * This method only returns true if the adapter has been created.
     */
    public boolean isInitialized() {
        return adapter != null;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * Creates a dialog using the AlertDialog.Builder.
     * The FragmentActivity given as context is also used for starting the chosen ResolveInfo, if any.
     * @param context FragmentActivity to use to the get the context
     */
    public AlertDialog createDialog(FragmentActivity context) {
        ensureAdapter();
        // With no choices a message dialog is shown instead of an empty list.
        if (adapter.getCount() != 0) {
            return createListDialog(context);
        } else {
            return createEmptyDialog(context);
        }
    }

    private void ensureAdapter() {
        if (adapter == null) {
            adapter = new ResolveInfoAdapter();
        }
    }

    /**
     * @hide
     */
    private void launchInfo(GOActivityResolveInfo info, FragmentActivity activity) {
        // Metrics are sent only when a metrics type was given; with an empty type the target is
        // launched without tracking.
        if (!TextUtils.isEmpty(metricsType)) {
            GOMetricsManager.from(context).sendSocial(info.getMetricsName(), metricsType, metricsIdentifier);
            // Send standard metrics
            GOMetricsManager.from(context).sendEvent("share", metricsType, metricsIdentifier, null);
            // Send Quantcast metrics
            GOMetricsManager.from(context).sendQuantcastEvent("share", metricsType, metricsIdentifier, null);

            // Send user metrics
            Bundle userMetricsBundle = new Bundle();
            userMetricsBundle.putString("event_service", info.getMetricsName());
            userMetricsBundle.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction(metricsType));
            userMetricsBundle.putString("event_identifier", metricsIdentifier);
            GOMetricsManager.from(context).sendUserEvent("share", userMetricsBundle);
        }

        // A share dialog takes priority over starting an activity.
        if (info.launchStrategy.canShowShareDialog()) {
            info.launchStrategy.showShareDialog();
        } else {
            activity.startActivity(info.launchStrategy.getTarget(intent));
        }
    }

    private AlertDialog createEmptyDialog(FragmentActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                android.R.style.Theme_Dialog));
        // The numbers are keys for GOTextManager strings; the title key is the same as in the list
        // dialog.
        builder.setTitle(GOTextManager.from(activity).getString(114));
        builder.setMessage(GOTextManager.from(activity).getString(117));
        return builder.create();
    }

    private AlertDialog createListDialog(final FragmentActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                android.R.style.Theme_Dialog));
        builder.setTitle(GOTextManager.from(activity).getString(114));
        // -1 means no row is preselected; tapping a row launches it at once and closes the dialog,
        // with no confirm button.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchInfo(adapter.getInfo(which), activity);
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    /**
     * Gets the list of ResolveInfo included manually with the GOIntentChooser,
     * excluding the implicitly resolved activities.
     * @return List<ResolveInfo> of included ResolveInfo, can be null
     */
    public List<GOActivityResolveInfo> getIncluded() {
        return included;
    }

    /**
     * Gets the optional FilterPolicy set in the chooser.
     * @return {@link GOIntentChooser.FilterPolicy} instance, can be null
     */
    public FilterPolicy getFilterPolicy() {
        return filterPolicy;
    }

    /**
     * FilterPolicy is an interface that is used to determine
     * if a package name should be included in the dialog.
     *
     * Basically, this interface determines whether or not a determined
     * implicit ResolveInfo should be included in the chooser.
     */
    public interface FilterPolicy {
        /**
         * Should return true if a {@code packageName} should be included in the chooser, false otherwise.
         * @param packageName Name of the package owning the activity
         */
        public boolean shouldDisplayPackageNamed(String packageName);

    }

    /**
     * Default FilterPolicy for blacklisting a package name.
     */
    public static class ExcludeFilterPolicy implements FilterPolicy {

        private String[] packageNames;

        /**
         * Default constructor, which accepts only one package name
         * @param name Package name to exclude
         */
        public ExcludeFilterPolicy(String name) {
            this(new String[] {name});
        }

        /**
         * @param packageNames List of package names to exclude
         */
        public ExcludeFilterPolicy(String[] packageNames) {
            this.packageNames = packageNames;
        }

        @Override
        public boolean shouldDisplayPackageNamed(String packageName) {
            if (packageNames != null) {
                for (String str : packageNames) {
                    if (str != null && str.equals(packageName)) {
                        return false;
                    }
                }
            }
            return true;
        }

    }

    /**
     * Default FilterPolicy for whitelisting a package name.
     */
    public static class RestrictFilterPolicy implements FilterPolicy {

        private String[] packageNames;

        /**
         * Default constructor, which accepts a list of package names only
         * @param packageNames Collection of package names to include
         */
        public RestrictFilterPolicy(List<String> packageNames) {
            this(packageNames == null ? null : packageNames.toArray(new String[packageNames.size()]));
        }

        /**
         * @param packageNames Array of package names to include
         */
        public RestrictFilterPolicy(String[] packageNames) {
            this.packageNames = packageNames;
        }

        @Override
        public boolean shouldDisplayPackageNamed(String packageName) {
            if (packageNames != null) {
                for (String str : packageNames) {
                    if (str != null && str.equals(packageName)) {
                        return true;
                    }
                }
            }
            return false;
        }

    }

    /**
     * Adapter for the GOIntentChooser's dialog.
     */
    private class ResolveInfoAdapter extends BaseAdapter {

        private List<GOActivityResolveInfo> items;

        public ResolveInfoAdapter() {
            this.items = new ArrayList<GOActivityResolveInfo>();

            // Add included custom infos first
            if (included != null) {
                for (GOActivityResolveInfo info : included) {
                    items.add(info);
                }
            }

            // Then create the default intent list
            PackageManager pm = context.getPackageManager();
            // MATCH_DEFAULT_ONLY restricts the results to activities that accept the
            // CATEGORY_DEFAULT category, as an implicit startActivity would.
            List<ResolveInfo> systemsList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // The system entries are sorted by their display label, while the included entries
            // keep the order in which they were added.
            if (systemsList != null && systemsList.size() > 1) {
                Collections.sort(systemsList, new ResolveInfo.DisplayNameComparator(pm));
            }

            // queryIntentActivities returns an empty list rather than null, so the loop does not
            // hit a null check.
            for (ResolveInfo info : systemsList) {
                boolean shouldAdd = true;
                String packageName = info.activityInfo.packageName;

                // Without a filter policy every resolved activity is accepted
                if (filterPolicy != null) {
                    shouldAdd = filterPolicy.shouldDisplayPackageNamed(packageName);
                }

                if (shouldAdd) {
                    GOActivityResolveInfo.Builder builder =
                            new GOActivityResolveInfo.Builder();

                    builder.setName(info.loadLabel(pm));
                    builder.setIcon(info.loadIcon(pm));
                    // Each system entry becomes an explicit package/class target, so the user's
                    // choice is launched directly.
                    builder.setPackageAndClassNames(packageName, info.activityInfo.name);

                    items.add(builder.create());
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getInfo(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The view is inflated with no parent, so layout parameters from the root of the
                // item layout are not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.go_share_item, null);

                holder = new ViewHolder();

                holder.titleView = (TextView)convertView.findViewById(R.id.title);
                holder.subtitleView = (TextView)convertView.findViewById(R.id.subtitle);
                holder.iconView = (ImageView)convertView.findViewById(R.id.icon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            GOActivityResolveInfo info = getInfo(position);
            holder.titleView.setText(info.name);

            // An empty subtitle hides the view entirely instead of leaving a blank line.
            if (!TextUtils.isEmpty(info.subtitle)) {
                holder.subtitleView.setText(info.subtitle);
                holder.subtitleView.setVisibility(View.VISIBLE);
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }

            holder.iconView.setImageDrawable(info.icon);

            return convertView;
        }

        public GOActivityResolveInfo getInfo(int idx) {
            return items.get(idx);
        }

    }

    private static class ViewHolder {

        public TextView titleView;

        public TextView subtitleView;

        public ImageView iconView;

    }
}
