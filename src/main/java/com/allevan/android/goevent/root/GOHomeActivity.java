/*
 * Drives the home screen's start-up sequence as a numbered state machine kept in State: splash
 * screen, optional interstitial ad, optional teaser, optional onboarding, then one final callback.
 * processNextState reads currentState and does the work for that step. It then either advances and
 * calls itself again, or stops to wait for a delayed runnable, an ad click, an animation or an
 * activity result. The hosting activity is reached through State.activity, and steps that inflate
 * or hide views only act when it implements GOHomeActivity. handleIntent can jump straight to
 * STATE_DONE when the launch intent carries a notification id or a nested intent. saveState and
 * restoreState carry the current step, and whether that nested intent was already consumed, across
 * recreation.
 */
package com.allevan.android.goevent.root;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.base.onboarding.config.OnBoardingConfig;
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyHelper;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnBoardingStepFragment;
import com.allevan.android.goevent.modules.videoatlaunch.GOTeaserUtils;

import java.util.Locale;

/**
 * Base interface for any implementation of the home activity
 */
public interface GOHomeActivity {

    /**
     * State for what is handled by the activity
     */
    class State {

        //-------------------------------------------------------------------------
        // States

        public static final int STATE_START         = 0;
        /**
         * Seven steps after STATE_START; the switch in processNextState works on the offset from
         * STATE_START, so steps 0 to 7 map to cases 0 to 7 and case 7 is this done state.
         */
        public static final int STATE_DONE          = STATE_START + 7;

        //-------------------------------------------------------------------------
        // Public members

        public android.support.v4.app.FragmentActivity activity   = null;

        /**
         * Cleared after onAllStateProcessed runs, so the final callback fires at most once per
         * State even if processNextState reaches step 7 again.
         */
        public boolean firstStart   = true;

        /**
         * Written by processNextState, the two runnables, the ad click listener, handleIntent and
         * restoreState.
         */
        public int currentState = STATE_START;

        //-------------------------------------------------------------------------
        // Private members

        private Ad interstitialAd;

        private Runnable splashRunnable;
        private Runnable adDismissRunnable;

        /**
         * Created on the thread that constructs State and bound to that thread's Looper, so every
         * posted runnable runs there; the receiver below shares it.
         */
        public Handler handler = new Handler();

        public GCDetachableResultReceiver receiver = new GCDetachableResultReceiver(handler);

        //-------------------------------------------------------------------------
        // Constructors

        public State(){
            super();

            this.splashRunnable     = new Runnable() {
                @Override
                public void run() {
                    // Runs the ad check through step 2 before fading the splash, so any
                    // interstitial is already set up when the splash disappears.
                    currentState = STATE_START + 2;
                    processNextState();
                    dismissSplashscreen();
                }
            };
            this.adDismissRunnable  = new Runnable() {
                @Override
                public void run() {
                    // Used both after the display time and one second after an ad click; the fade
                    // is skipped when onboarding is enabled.
                    currentState = STATE_START + 4;
                    dismissAd(!OnBoardingConfig.isEnabled());
                }
            };
        }

        //-------------------------------------------------------------------------
        // Public methods

        public void handleIntent(Intent intent){
            // Does nothing without an activity or intent. A notification id takes priority over a
            // nested EXTRA_INTENT; either path removes its extra so the same intent isn't acted on
            // twice, and sets STATE_DONE so the next processNextState goes straight to the final
            // step.
            if (activity!=null && intent!=null) {
                final String notificationId = intent.getStringExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID");
                if (intent.getStringExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID") != null) {
                    GONotificationManager.Companion.getInstance(activity).processNotification(notificationId, true);

                    intent.removeExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID");

                    currentState = STATE_DONE;
                }
                else if (intent.getParcelableExtra(EXTRA_INTENT)!=null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)==0){
                    Intent nextIntent = intent.getParcelableExtra(EXTRA_INTENT);

                    try {
                        final ComponentName target = nextIntent.resolveActivity(activity.getPackageManager());
                        // Only intents resolving to an activity of this app's own package are
                        // launched, with the component pinned to the resolved target and every URI
                        // grant flag cleared so the forwarded intent grants no URI access.
                        if (target != null && activity.getPackageName().equals(target.getPackageName())) {
                            nextIntent.setComponent(target);
                            nextIntent.setFlags(nextIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));

                            // Only the category extra's presence is checked; action and label are
                            // read as they are and may be null.
                            if (nextIntent.hasExtra(EXTRA_METRIC_CATEGORY)) {
                                GOMetricsManager.from(activity).sendEvent(nextIntent.getStringExtra(EXTRA_METRIC_CATEGORY), nextIntent.getStringExtra(EXTRA_METRIC_ACTION), nextIntent.getStringExtra(EXTRA_METRIC_LABEL), null);
                            }

                            activity.startActivity(nextIntent);
                        }
                    }
                    catch (Exception e){
                    }

                    // Removed and STATE_DONE set whether or not the launch happened, including
                    // when the try block threw.
                    intent.removeExtra(EXTRA_INTENT);

                    currentState = STATE_DONE;
                }
            }
        }

        public void dismissSplashscreen(){
            // Hides the splash view at once and then plays the fade-out on it; nothing happens if
            // the activity doesn't implement GOHomeActivity or the view was never inflated.
            if (this.activity != null && this.activity instanceof GOHomeActivity && ((GOHomeActivity) this.activity).getSplashscreenView() != null) {
                final Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.fade_out);

                ((GOHomeActivity) this.activity).getSplashscreenView().setVisibility(View.GONE);
                ((GOHomeActivity) this.activity).getSplashscreenView().startAnimation(anim);
            }
        }

        public void dismissAd(boolean fade){
            // Advances only when an ad view exists. With fade, processNextState waits for the
            // fade-out's duration; without it the next step runs at once. Callers set currentState
            // beforehand, normally to step 4.
            if (this.activity != null && this.activity instanceof GOHomeActivity && ((GOHomeActivity) this.activity).getInterstitialAdView() != null) {
                ((GOHomeActivity) this.activity).getInterstitialAdView().setVisibility(View.GONE);
                if (fade) {
                    Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.fade_out);

                    ((GOHomeActivity) this.activity).getInterstitialAdView().startAnimation(anim);

                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            processNextState();
                        }
                    }, anim.getDuration());
                }
                else{
                    this.processNextState();
                }
            }
        }

        public void processNextState() {
            if (this.activity != null) {

                final SharedPreferences securePrefs = new SecureSharedPreferences("goevent", this.activity);
                // Read once per call; the recursive calls below read it again, so a value written
                // in step 6 is seen by step 7.
                final Boolean onBoardingIsFinished = securePrefs.getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);

                // Each case either sets the next step and recurses, or returns and waits for a
                // runnable, a click or an activity result.
                switch (this.currentState - STATE_START) {
                    // Step 1 only inflates the splash and does not advance by itself;
                    // splashRunnable is what moves on to step 2.
                    case 1:
                        // SPLASHSCREEN
                        if (this.activity instanceof GOHomeActivity && ((GOHomeActivity) this.activity).getSplashscreenView() == null) {
                            ((GOHomeActivity) this.activity).inflateSplashscreenView();
                        }
                        break;
                    // If the ad view already exists, step 3 does nothing and leaves the pending
                    // dismiss runnable to advance.
                    case 3:
                        // INTERSTITIAL AD
                        if (this.activity instanceof GOHomeActivity && ((GOHomeActivity) this.activity).getInterstitialAdView() == null) {

                            // Without an ad, or before onboarding has finished, the ad is skipped
                            // by jumping to step 4.
                            if (interstitialAd == null || !onBoardingIsFinished) {
                                this.currentState = STATE_START + 4;
                                processNextState();
                                break;
                            }

                            // This is the interstitial to be displayed !
                            final View inflateInterstitialAdView = ((GOHomeActivity) this.activity).inflateInterstitialAdView();

                            // If the ad has no image, the empty view is hidden at once and the
                            // flow moves on to the next step.
                            Drawable adDrawable = interstitialAd.getImage(this.activity);
                            if (adDrawable != null) {
                                // Prepare ads image
                                final ImageView adIv = (ImageView) inflateInterstitialAdView.findViewById(R.id.ad_img);
                                adIv.setContentDescription(GOTextManager.from(this.activity).getString(100090));

                                // Records a view for the shown ad, for example "/ad/12" for id 12;
                                // Locale.US keeps the digits ASCII whatever the device locale.
                                GOMetricsManager.from(this.activity).sendView(String.format(Locale.US, "/ad/%s", interstitialAd.getId()));

                                final String link = interstitialAd.getLink();
                                if (!TextUtils.isEmpty(link)) {
                                    adIv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Intent intent = null;

                                                // Internal links become an intent only when
                                                // GOInternalUrlHelper reports them available; other
                                                // links go through the generic URL intent. With no
                                                // intent the click does nothing and the display
                                                // timer keeps running.
                                                if (link.startsWith("internal://")) {
                                                    if (GOInternalUrlHelper.isAvailable(State.this.activity, link)) {
                                                        intent = GOInternalUrlHelper.getIntent(State.this.activity, link);
                                                    }
                                                } else {
                                                    intent = GOIntentHelper.getUrlIntent(State.this.activity, link);
                                                }

                                                if (intent != null) {
                                                    // Replaces the pending display-time dismissal with
                                                    // one a second later, so the ad is hidden shortly
                                                    // after the linked screen opens.
                                                    handler.removeCallbacks(adDismissRunnable);
                                                    handler.postDelayed(adDismissRunnable, 1000);

                                                    currentState = STATE_START + 4;
                                                    State.this.activity.startActivity(intent);

                                                    GOMetricsManager.from(State.this.activity).sendEvent("feature_ad", "clic", String.valueOf(interstitialAd.getId()), null);
                                                }
                                            } catch (Exception e) {
                                                Log.e(GOHomeActivity.class.getSimpleName(), "Error opening ad link", e);
                                            }
                                        }
                                    });
                                }

                                adIv.setImageDrawable(adDrawable);
                                // The delay is the "ad_display_time" config value times
                                // Time.GD_SECOND, so a value of 5 gives 5 * GD_SECOND; it is
                                // posted only after the image and click handler are set.
                                this.handler.postDelayed(this.adDismissRunnable, GOConfigManager.from(this.activity).getInt("ad_display_time") * Time.GD_SECOND);
                            } else {
                                // Step 4 is set first because dismissAd(false) calls
                                // processNextState straight away.
                                this.currentState = STATE_START + 4;
                                dismissAd(false);
                            }
                        }
                        break;
                    // Steps 0 and 2 both fetch the current interstitial, which may be null, and go
                    // on to step 3.
                    case 0:
                    case 2:
                        // INTERSTITIAL AD CHECK
                        interstitialAd = GOAdManager.Companion.from(this.activity).getAdInterstitial();

                        this.currentState = STATE_START + 3;
                        processNextState();
                        break;
                    case 4:
                        // With a teaser, step 5 is set and the flow stops until the teaser result
                        // arrives, and the teaser key is stored as shown. isTeaserNeeded returns
                        // false, so step 4 goes directly to step 6.
                        if (isTeaserNeeded(this.activity)) {
                            this.activity.startActivityForResult(GOTeaserUtils.getTeaserIntent(this.activity, false), TEASER_REQUEST_CODE);

                            securePrefs.edit().putBoolean(GOUtils.getTeaserKey(), true).apply();

                            this.currentState = STATE_START + 5;
                        } else {
                            this.currentState = STATE_START + 6;
                            processNextState();
                        }
                        break;
                    // Step 5 only forwards to step 6.
                    case 5:
                        this.currentState = STATE_START + 6;
                        processNextState();
                        break;
                    case 6:
                        // STATE_DONE is set before any onboarding starts, so the next
                        // processNextState after onboarding lands on the final step.
                        this.currentState = STATE_DONE;

                        // Onboarding starts when it is enabled and either a step permission is
                        // missing before onboarding is finished, or onboarding is finished but an
                        // active privacy consent is not yet accepted. For example: finished,
                        // privacy active, not accepted means onboarding runs again.
                        if (this.activity instanceof GOHomeActivity
                                && OnBoardingConfig.isEnabled()
                                && ((hasPendingPermissions(this.activity) && !onBoardingIsFinished)
                                    || (onBoardingIsFinished && PrivacyHelper.isActivated() && !PrivacyHelper.hasAccepted(this.activity)))
                                ) {
                            ((GOHomeActivity) this.activity).startOnboarding();

                            break;
                        }

                        // If onboarding is enabled but no permission is pending, mark it as finished
                        if (OnBoardingConfig.isEnabled() && !hasPendingPermissions(this.activity)) {
                            securePrefs.edit().putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true).apply();
                        }

                        // Recurses into step 7, which re-reads the finished flag written just
                        // above.
                        processNextState();
                        break;
                    case 7:
                        // Needs the first pass and either onboarding disabled or finished; the
                        // condition reduces to !enabled || finished. If onboarding is enabled and
                        // unfinished, nothing happens on this pass.
                        if (this.firstStart
                                && this.activity instanceof GOHomeActivity
                                && (!OnBoardingConfig.isEnabled() || (OnBoardingConfig.isEnabled() && onBoardingIsFinished))
                                ) {
                            ((GOHomeActivity) this.activity).onAllStateProcessed();

                            this.firstStart = false;
                        }
                        break;
                    // Values past STATE_DONE are ignored.
                    case 8:
                    case 9:
                    case 10:
                    default:
                        break;
                }
            }
        }

        //-------------------------------------------------------------------------
        // Private methods

        private static boolean hasPendingPermissions(Context context) {
            // True as soon as any onboarding step lacks its permission; an empty step list gives
            // false.
            for(OnBoardingStepFragment f : PartnerManager.Companion.getInstance().getOnBoardingConfig().getOnboardingListFragments()) {
                if(!f.hasPermission(context)) {
                    return true;
                }
            }

            return false;
        }

        private boolean isTeaserNeeded(Context context){
            return false;
        }

        // State save / restore
        public void restoreState(Bundle savedInstanceState) {
            // A null bundle, or one without the key, restarts at STATE_START.
            this.currentState = savedInstanceState != null ? savedInstanceState.getInt(GOUtils.getStartingStateKey(), STATE_START) : STATE_START;

            /* Forget EXTRA_INTENT if it was already consumed from the starting intent,
             * so that it is not launched again.
             */
            if (savedInstanceState != null && savedInstanceState.getBoolean(GOHomeActivity.STATE_KEY_FORGET_EXTRA_INTENT, false)) {
                this.activity.getIntent().removeExtra(GOHomeActivity.EXTRA_INTENT);
            }
        }
        public void saveState(Bundle state) {
            // Both puts assume activity is set; the flag is also true when the starting intent
            // never had EXTRA_INTENT.
            state.putInt(GOUtils.getStartingStateKey(), this.currentState);
            /* Remember whether EXTRA_INTENT was already consumed from the starting intent,
             * so that it can be forgotten on restore.
             */
            state.putBoolean(GOHomeActivity.STATE_KEY_FORGET_EXTRA_INTENT, !this.activity.getIntent().hasExtra(GOHomeActivity.EXTRA_INTENT));
        }
    }

    //-------------------------------------------------------------------------
    // Public static members

    static final String STATE_KEY_FORGET_EXTRA_INTENT = "com.allevan.android.goevent.state.FORGET_EXTRA_INTENT";

    /**
     * Key of the nested Intent that handleIntent launches; the three metric keys below are read
     * from that nested intent, not the outer one.
     */
    public static final String EXTRA_INTENT = "com.allevan.android.goevent.extra.INTENT";
    public static final String EXTRA_METRIC_CATEGORY = "com.allevan.android.goevent.extra.CATEGORY";
    public static final String EXTRA_METRIC_ACTION = "com.allevan.android.goevent.extra.ACTION";
    public static final String EXTRA_METRIC_LABEL = "com.allevan.android.goevent.extra.LABEL";

    /**
     * Request code for the teaser launch in step 4.
     */
    public static final int TEASER_REQUEST_CODE   = 7767;

    //-------------------------------------------------------------------------
    // Methods

    void startOnboarding();

    /**
     * Inflates the splashscreen view from the layout
     */
    View inflateSplashscreenView();

    /**
     * Get the splashscreen view.
     * If not inflated yet, this will return null
     */
    View getSplashscreenView();

    /**
     * Inflates the interstitial ad view from the layout
     */
    View inflateInterstitialAdView();

    /**
     * Get the interstitial ad view.
     * If not inflated yet, this will return null
     */
    View getInterstitialAdView();

    /**
     * Called from step 7 at most once per State, once onboarding is finished or when it is
     * disabled.
     */
    void onAllStateProcessed();
}
