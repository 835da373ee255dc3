package com.allevan.android.goevent.goframework.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

import java.util.Locale;

/**
 * A share target shown in the chooser. It carries a display name, icon and subtitle, plus the
 * strategy that performs the share. Build instances through Builder.
 */
public class GOActivityResolveInfo implements Comparable<GOActivityResolveInfo> {

    // ===========================================================
    // Fields
    // ===========================================================

    public String name;

    /**
     * When non-empty this replaces the lowercased name in analytics.
     */
    public String forceMetricsName;

    public CharSequence subtitle;

    public Drawable icon;

    public LaunchStrategy launchStrategy;

    /**
     * The create method never sets this, so it stays 0 unless it is assigned directly.
     */
    public float weight;

    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * @see Builder
     */
    private GOActivityResolveInfo() { }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    /**
     * Gets the name to be sent to the analytics manager
     * (typically lowercase the {@link #name})
     */
    public String getMetricsName() {
        // An empty forced name is treated the same as an unset one, so the code falls back to the
        // name.
        if (!TextUtils.isEmpty(forceMetricsName)) {
            return forceMetricsName;
        }
        if (name != null) {
            // Locale.US keeps the lowercasing independent of the device locale; with a Turkish
            // locale, for example, "I" would otherwise not become "i".
            return name.toLowerCase(Locale.US);
        }
        return null;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public int hashCode() {
        // Equality and hashing depend only on weight, so two different targets with the same
        // weight count as equal, and List.remove on such a list may remove the wrong one.
        int hashCode = 1;
        hashCode = 31 * hashCode + Float.floatToIntBits(weight);
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        GOActivityResolveInfo other = (GOActivityResolveInfo) obj;
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(GOActivityResolveInfo o) {
        // Sorts by descending weight. Subtracting the raw float bits can overflow for large or
        // negative weights and give an inconsistent order.
        return Float.floatToIntBits(o.weight) - Float.floatToIntBits(weight);
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    public static GOActivityResolveInfo forFacebook(Context context, ShareDialog shareDialog, ShareLinkContent shareLinkContent) {
        // The Facebook target shares through the SDK dialog instead of an intent, so the chooser's
        // intent is never used for it.
        return new GOActivityResolveInfo.Builder()
                .setName("Facebook")
                .setIcon(GOImageManager.from(context).getDesignDrawable("ic_launcher_facebook"))
                .setShareDialog(shareDialog, shareLinkContent)
                .create();
    }



    /**
     * @hide
     */
    public interface LaunchStrategy {
        /**
         * Either returns a fully resolved intent to start, or is bypassed when canShowShareDialog
         * is true.
         */
        public Intent getTarget(Intent base);

        public String getName();

        public String getPackageName();

        public void showShareDialog();

        /**
         * Callers check this first and call showShareDialog only when it returns true.
         */
        public boolean canShowShareDialog();
    }

    /**
     * @hide
     */
    private static class IntentOrDialogStrategy implements LaunchStrategy {

        /**
         * Only one of intent and shareDialog is set, depending on which constructor was used; the
         * methods that read the other one then throw NullPointerException.
         */
        private Intent intent;

        private ShareDialog shareDialog;

        private ShareLinkContent shareContent;

        public IntentOrDialogStrategy(Intent intent) {
            this.intent = intent;
        }

        public IntentOrDialogStrategy(ShareDialog shareDialog, ShareLinkContent content) {
            this.shareDialog = shareDialog;
            this.shareContent = content;
        }


        @Override
        public Intent getTarget(Intent base) {
            // The base intent is ignored; the intent given to the constructor is returned
            // unchanged.
            return intent;
        }

        @Override
        public void showShareDialog() {
            shareDialog.show(shareContent);
        }

        @Override
        public boolean canShowShareDialog() {
            return shareDialog != null;
        }

        @Override
        public String getName() {
            // Needs an intent with an explicit component; dialog-only instances and implicit
            // intents throw here.
            return intent.getComponent().getClassName();
        }

        @Override
        public String getPackageName() {
            return intent.getComponent().getPackageName();
        }

    }

    /**
     * @hide
     */
    private static class PackageClassStrategy implements LaunchStrategy {

        private String packageName;

        private String className;

        /**
         * Nothing ever assigns these, so canShowShareDialog is always false and targets go through
         * getTarget.
         */
        private ShareDialog shareDialog;

        private ShareLinkContent shareContent;

        public PackageClassStrategy(String packageName, String className) {
            this.packageName = packageName;
            this.className = className;
        }

        @Override
        public Intent getTarget(Intent base) {
            // Changes the caller's intent in place into an explicit one, so the intent shared by
            // all items ends up pointing at the most recently launched target.
            base.setClassName(packageName, className);
            return base;
        }

        @Override
        public String getName() {
            return className;
        }

        @Override
        public String getPackageName() {
            return packageName;
        }

        @Override
        public void showShareDialog() {
            shareDialog.show(shareContent);
        }

        @Override
        public boolean canShowShareDialog() {
            return shareDialog != null;
        }

    }

    /**
     * Collects optional attributes and checks in create that a name and a launch strategy are
     * present.
     */
    public static class Builder {

        private CharSequence name;

        private CharSequence forceMetricsName;

        private CharSequence subtitle;

        private Drawable icon;

        private LaunchStrategy launchStrategy;

        /**
         * Sets the name of the ResolveInfo
         */
        public Builder setName(CharSequence name) {
            this.name = name;
            return this;
        }

        /**
         * Lets you force a custom metrics name that will be automatically used to tag
         * each share event. Typically, you would do this in order to provide a custom
         * set of metrics strings that comply with the client's requirements, preventing
         * you to manually tag every event
         */
        public Builder setForceMetricsName(CharSequence forceMetricsName) {
            this.forceMetricsName = forceMetricsName;
            return this;
        }

        /**
         * Sets the optional subtitle of the ResolveInfo
         */
        public Builder setSubtitle(CharSequence subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * Sets the ResolveInfo's icon
         */
        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Setups an intent that will be used when the ResolveInfo
         * is selected.
         * @param intent Intent to use when launching
         */
        public Builder setIntent(Intent intent) {
            this.launchStrategy = new IntentOrDialogStrategy(intent);
            return this;
        }

        /**
         * Setups a {@link com.facebook.share.widget.ShareDialog} that will be used when the ResolveInfo
         * is selected.
         * @param shareContent {@link ShareLinkContent} to be used with the dialog
         * @param shareDialog {@link ShareDialog} to be used
         */
        public Builder setShareDialog(ShareDialog shareDialog, ShareLinkContent shareContent) {
            // The setIntent, setShareDialog and setPackageAndClassNames methods each replace the
            // strategy, so only the last one called has any effect.
            this.launchStrategy = new IntentOrDialogStrategy(shareDialog, shareContent);
            return this;
        }

        /**
         * Prepares the ResolveInfo to use an explicit intent referencing an application.
         * @param packageName Package name of the application to open upon selection
         * @param className Class name of the activity to open within that application
         */
        public Builder setPackageAndClassNames(String packageName, String className) {
            this.launchStrategy = new PackageClassStrategy(packageName, className);
            return this;
        }

        /**
         * Creates the ResolveInfo with the specified parameters.
         * A ResolveInfo needs at least a name and a {@link LaunchStrategy}.
         * This method throws a NullPointerException if these requirements aren't met.
         */
        public GOActivityResolveInfo create() {
            // The subtitle and the icon are optional and may stay null.
            if (name == null || launchStrategy == null) {
                throw new NullPointerException("A ResolveInfo must have at least a name and a LaunchStrategy");
            }

            GOActivityResolveInfo info = new GOActivityResolveInfo();
            // The CharSequence is flattened to a String, so any styling spans in the name are
            // dropped.
            info.name = name.toString();
            info.forceMetricsName = forceMetricsName != null ? forceMetricsName.toString() : null;
            info.subtitle = subtitle;
            info.icon = icon;
            info.launchStrategy = launchStrategy;
            return info;
        }

        public Builder() {
            this.name = null;
            this.forceMetricsName = null;
            this.subtitle = null;
            this.icon = null;
            this.launchStrategy = null;
        }

    }

}
