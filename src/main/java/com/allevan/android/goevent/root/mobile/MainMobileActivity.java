/*
 * Hosts the mobile app's main screen: a drawer layout with left and right menu fragments, a
 * menubar with What's On and audio player buttons, a bottom audio player, one content fragment
 * container and several popups. Content fragments are built by reflection from a public
 * no-argument constructor in onCreate, showFeatureFragment, replaceFragment and pushFragment. Each
 * of these records the new fragment in currentFragmentRef and adjusts the bottom player and the
 * container's bottom margin. The fragmentTransitionPending flag tells onBackStackChanged whether
 * that work was already done. Startup steps run through a GOHomeActivity.State that is retained
 * across configuration changes, and once onboarding is finished device permissions are mirrored
 * into the shared rekotlin store with metrics events.
 */
package com.allevan.android.goevent.root.mobile;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCFragmentActivity;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCBundleUtils;
import com.allevan.android.goevent.gcframework.util.GCDecorViewHack;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.view.animation.SimpleAnimationListener;
import com.allevan.android.goevent.gcframework.widget.GCPopupDisplayHelper;
import com.allevan.android.goevent.goframework.GOBaseActivity;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.GOAudioUtils;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.firebase.messaging.MessagingRegistrationHelper;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOBeaconManager;
import com.allevan.android.goevent.goframework.manager.GOColocatorManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOMobileHomeScreenManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.Build;
import com.allevan.android.goevent.goframework.util.GOApps;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;
import com.allevan.android.goevent.modules.base.audio.DeezerAppDialogBuilder;
import com.allevan.android.goevent.modules.base.audio.player.bottom.AudioPlayerBottomFragmentNext;
import com.allevan.android.goevent.modules.base.audio.popup.AudioPlayerPopUpFragment;
import com.allevan.android.goevent.modules.base.audio.popup.AudioPlayerPopup;
import com.allevan.android.goevent.modules.base.onboarding.DialogOnboardingListener;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.modules.base.onboarding.config.OnBoardingConfig;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.FacebookOnboardingStepFragment;
import com.allevan.android.goevent.modules.base.whatson.WhatsOnFragment;
import com.allevan.android.goevent.modules.base.whatson.WhatsOnPopup;
import com.allevan.android.goevent.modules.journey.FanJourneyManager;
import com.allevan.android.goevent.modules.musicquiz.QuizAudioFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderAnalysisFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderResultsFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderWelcomeFragment;
import com.allevan.android.goevent.modules.store.RootState;
import com.allevan.android.goevent.modules.store.SetAgeRange;
import com.allevan.android.goevent.modules.store.SetGender;
import com.allevan.android.goevent.modules.store.StoreManager;
import com.allevan.android.goevent.modules.store.UpdateBluetoothPermission;
import com.allevan.android.goevent.modules.store.UpdateCameraPermission;
import com.allevan.android.goevent.modules.store.UpdateLocationPermission;
import com.allevan.android.goevent.modules.store.UpdateNotificationPermission;
import com.allevan.android.goevent.modules.store.substate.Bluetooth;
import com.allevan.android.goevent.modules.store.substate.Camera;
import com.allevan.android.goevent.modules.store.substate.Location;
import com.allevan.android.goevent.root.GOHomeActivity;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;
import com.quantcast.measurement.service.QuantcastClient;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.GregorianCalendar;

import org.rekotlin.Store;

/**
 * Main activity of the application.
 */
public class MainMobileActivity extends GCFragmentActivity implements
        FragmentManager.OnBackStackChangedListener,
        DrawerLayout.DrawerListener,
        GOBaseActivity,
        GOFavoriteManager.UserFavoriteListener,
        GOMapManager.OnMapChangeListener,
        DialogOnboardingListener,
        GOHomeActivity,
        LeftMenuFragment.OnLeftMenuFeatureSelected,
        LeftMenuFragment.OnLeftMenuWidthComputedListener,
        MenuBarOwner {

    private static final String logTag = "MainMobileActivity";

    /**
     * Boolean argument added to fragments opened as the home feature in onCreate or from a
     * left-menu selection. Because it becomes part of the arguments, isFeatureAlreadyShown also
     * compares it.
     */
    public static final String EXTRA_OPEN_FROM_LEFTMENU = "com.allevan.android.goevent.OPEN_FROM_LEFTMENU";
    /**
     * Local broadcast action for deezerBroadcastReceiver, which is registered in onCreate and
     * unregistered in onDestroy.
     */
    public static final String DEEZER_BROADCAST = "deezer_broadcast";
    /**
     * When true in an intent passed to onNewIntent, the home feature, both drawers and any
     * existing popups are rebuilt so their texts are fetched again.
     */
    public static final String EXTRA_LANGUAGE_CHANGED = "com.allevan.android.goevent.LANGUAGE_CHANGED";

    /**
     * Content fragment classes that hide the bottom player. Matching is by exact class identity,
     * so a subclass of one of these classes is not excluded.
     */
    private static final Class<?>[] bottomPlayerExcludedFragments = new Class[]{
            QuizAudioFragment.class,
            MusicRecommenderResultsFragment.class,
            MusicRecommenderAnalysisFragment.class,
            MusicRecommenderWelcomeFragment.class
    };

    /**
     * A Handler created in a field initialiser binds to the looper of the thread that builds the
     * activity. It posts the delayed right-menu reveal and brings streaming sign-in callbacks back
     * to that thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * This is only the default value. onCreate narrows it when a left-menu background image
     * exists.
     */
    private boolean favoriteAnimationsEnabled =
            Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled;
    /**
     * Set just before a transaction whose bookkeeping the caller does itself, so that the next
     * onBackStackChanged does not repeat it. It is cleared by onBackStackChanged and by the
     * menubar back button before it pops.
     */
    private boolean fragmentTransitionPending = false;
    private AudioPlayerBottomFragmentNext bottomPlayerFragment;
    private View bottomPlayerView;
    private ViewGroup fragmentContainer;
    /**
     * Read from resources in onCreate before setupBottomPlayer sizes the player view with it. It
     * is also the bottom margin given to fragmentContainer whenever the player is shown.
     */
    private int bottomPlayerHeight;
    /**
     * Weak reference to the fragment last placed in the content container. It is null before the
     * first fragment is shown, and its referent can be collected, so readers check both cases.
     */
    private WeakReference<GOFragment> currentFragmentRef;
    /**
     * Compared by reference with the audio manager's current track, so the player's hint is reset
     * only when the track object changes.
     */
    private GOAudioTrackItem lastAudioTrack;

    /**
     * Handles the OTA local broadcast registered in onCreate. Type 0 reinitialises metrics and
     * then does the type 1 work: it rebuilds the drawers, menubar icons and fragment data and
     * re-applies the crash reporting and journey settings. Any other type skips all of this.
     */
    private BroadcastReceiver otaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras give type -1, which matches no case, and a hasUpdate value of false.
            int type = intent.getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1);
            boolean hasUpdate = intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED", false);
            switch (type) {
                case 0:
                    initMetrics();
                    // falls through to the common refresh
                case 1:
                    setupDrawerMenus();
                    refreshMenuDrawables();
                    refreshFragmentsAfterOta();
                    updateWhatsOnButton();
                    setupCrashReporting();
                    resetJourneyMonitoring(true);
                    break;
                default:
                    break;
            }
            // Checked for every type, so a finished update with an unrecognised type still reaches
            // the colocator.
            if (hasUpdate) {
                GOColocatorManager.from(getApplication())
                        .startStopIfNeeded(MainMobileActivity.this);
            }
        }
    };

    /**
     * View of the splashscreen.
     */
    private View splashscreenView;
    /**
     * View of the optional interstitial ad
     */
    private View interstitialAdView;
    /**
     * Menubar button for the left menu
     */
    private ImageView leftMenuButton;
    /**
     * Menubar button for Whats On
     */
    private ImageView whatsOnButton;
    /**
     * Menubar button for the audio player
     */
    private ImageView audioPlayerButton;

    /**
     * Menubar controller
     */
    private MenuBar menuBar;

    /**
     * Image of a star in the menubar. This image will be displayed and animated when the user adds
     * a favorite.
     */
    private ImageView favoriteStar;

    /**
     * Drawer containing the left menu.
     */
    private DrawerLayout drawerLayout;
    /**
     * View containing the left menu.
     */
    private FrameLayout leftDrawer;

    /**
     * Left drawer menu
     */
    private LeftMenuFragment leftMenuFragment;

    /**
     * Menubar drawable for the left menu.
     */
    private AutoColorDrawable menuIconDrawable;
    /**
     * Menubar drawable for when the user has navigated in a fragment backstack.
     */
    private AutoColorDrawable backArrowDrawable;

    /**
     * Drawer containing the right menu.
     */
    private FrameLayout rightDrawer;
    /**
     * Right drawer menu
     */
    private RightMenuFragment rightMenuFragment;

    /**
     * Package name looked up with GOApps after a Deezer sign-in from the popup completes, to
     * decide whether the Deezer app dialog is shown.
     */
    private static final String DEEZER_PACKAGE = "deezer.android.app";

    private ViewStub streamingPopupStub;
    /**
     * Inflated once in setupStreamingPopup, which onCreate runs before setupMenuBar. The menubar
     * click handlers hide this view without a null check, so it must exist before any of them can
     * fire.
     */
    private View streamingPopupView;

    private BroadcastReceiver deezerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (currentFragmentRef != null && currentFragmentRef.get() != null) {
                Class<?> clzz = currentFragmentRef.get().getClass();
                for (Class<?> bottomPlayerExcludedFragment : bottomPlayerExcludedFragments) {
                    if (clzz == bottomPlayerExcludedFragment) {
                        break;
                    }
                }
            }
        }
    };

    /**
     * Listens to audio status changes
     */
    private final BroadcastReceiver audioStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int status = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", -1);
            int sessionId = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.ID", -1);
            // Arguments of the background audio session. This can be null when no background
            // session has been set, which the branch below checks.
            Bundle bundle = GOAudioManager.getBackgroundArgs();
            // The bottom player is refreshed on every broadcast, before the status is examined.
            updateBottomPlayer();
            // Statuses 0, 2 and 3 update the icon directly. Any other status changes it only
            // through the session check below, which passes only for status 1 from the session
            // matching the background audio URL. For example, status 1 with session id 5 while the
            // background URL maps to session 7 leaves the icon unchanged.
            if (status == 3 || status == 0 || status == 2) {
                updateAudioButtonIcon(status);
            } else if (bundle != null) {
                String audiourl = bundle.getString("com.allevan.android.goevent.args.AUDIO_URL");
                if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED".equals(action)) {
                    int id = GOAudioUtils.getSessionID(audiourl);
                    // Only the status of the current background session updates the button
                    if (sessionId == id && status == 1) {
                        updateAudioButtonIcon(status);
                    }
                }
            }
        }
    };

    /**
     * Popup fragment for the audio player.
     */
    private AudioPlayerPopUpFragment audioPlayerPopupFragment;

    /**
     * Helper displaying the menubar popups.
     */
    private GCPopupDisplayHelper popupHelper;

    /**
     * Audio manager.
     */
    private GOAudioManager audioManager;

    /**
     * Icon for the audio player menubar button when audio is playing.
     */
    private Drawable audioPlayingDrawable;

    /**
     * Icon for the audio player menubar button when audio is not playing.
     */
    private Drawable audioIdleDrawable;

    private GOHomeActivity.State state;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the window and the
        // inflated views are built with it.
        setTheme(R.style.GoeventTheme);
        super.onCreate(savedInstanceState);

        // SecureSharedPreferences store named "goevent". The same store is read in onResume,
        // syncPermissionsToStore, the favorite logic and checkBatteryAlert.
        prefs = new SecureSharedPreferences("goevent", getApplicationContext());

        //Register for Deezer events
        LocalBroadcastManager.getInstance(this).registerReceiver(deezerBroadcastReceiver,
                new IntentFilter(DEEZER_BROADCAST));

        // Register a BroadcastReceiver for when ota is over
        LocalBroadcastManager.getInstance(this).registerReceiver(otaReceiver,
                new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));
        // Installs the metrics manager's uncaught-exception handler on the calling thread, which
        // for onCreate is the activity's main thread.
        GOMetricsManager.from(this).setDefaultUncaughtExceptionHandlerToCurrentThread();

        // Non-OTA path: journey monitoring starts only when the feature is enabled and is not
        // already marked as running.
        resetJourneyMonitoring(false);

        // See if we have a saved state & restore it
        Object object = getLastNonConfigurationInstance();
        // When the plain non-configuration instance is not a State, this falls back to the object
        // returned by onRetainCustomNonConfigurationInstance. The cast below accepts null, and a
        // null result leads to a fresh State.
        if (!(object instanceof GOHomeActivity.State))
            object = getLastCustomNonConfigurationInstance();
        state = (GOHomeActivity.State) object;
        if (state == null)
            state = new GOHomeActivity.State();
        // onRetainCustomNonConfigurationInstance and onDestroy both clear this link, so the new
        // instance must attach itself before the saved bundle is applied.
        state.activity = this;
        state.restoreState(savedInstanceState);
        // Screengrab mode forces state 7 and the OS locale. With state 7, firstStart below becomes
        // false, and it is true for every other state.
        if (Build.isScreengrabMode()) {
            state.currentState = 7;
            GOLocaleManager.Companion.from(this).setPreferredLanguageToOSLocale();
        }
        state.firstStart = state.currentState != 7;

        Drawable menuImg = GOImageManager.from(this).getDesignDrawable("leftmenu_background");
        // When a left-menu background image exists, favorite animations stay on only if its
        // intrinsic width is below the full-width threshold and favorites are not disabled. For
        // example, a 600-pixel image against a 500-pixel threshold turns them off. Without the
        // image, the field initialiser's value is kept.
        if (menuImg != null) {
            favoriteAnimationsEnabled = menuImg.getIntrinsicWidth() <
                    getResources().getDimensionPixelSize(R.dimen.left_menu_full_width_threshold)
                    && Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled;
        }

        // Set view.
        setContentView(R.layout.main_activity_layout);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(this);
        }
        leftDrawer = (FrameLayout) findViewById(R.id.left_drawer);
        rightDrawer = (FrameLayout) findViewById(R.id.right_drawer);

        // Runs before setupMenuBar, whose click handlers hide streamingPopupView.
        setupStreamingPopup();

        // Read before setupBottomPlayer, which sets the player view's height from it.
        bottomPlayerHeight = getResources().getDimensionPixelSize(R.dimen.bottom_player_height);
        fragmentContainer = (ViewGroup) findViewById(R.id.fragment);
        setupBottomPlayer();

        setupDrawerMenus();
        // popupHelper is created before setupMenuBar, whose click handlers use it, and before
        // createWhatsOnFragment and setupAudioPlayerPopup, which register popups with it right
        // away.
        popupHelper = new GCPopupDisplayHelper((ViewGroup) findViewById(R.id.popup_frame));
        setupMenuBar();

        // The What's On fragment is built here only during the scheduled period. Otherwise it
        // stays null until updateWhatsOnButton creates it.
        if (isDuringSchedule()) {
            whatsOnFragment = createWhatsOnFragment();
        }
        setupAudioPlayerPopup();

        audioManager = (GOAudioManager) getGoeventService("audio");
        // Both audio icons are rebuilt by refreshMenuDrawables after an OTA update.
        // updateAudioButtonIcon only picks between them.
        audioPlayingDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_playing", "menubar_global");
        audioIdleDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_idle", "menubar_global");

        // With a saved bundle, the fragment manager restores the content fragment itself, so only
        // the left button icon is matched to the restored back stack. Without one, the home
        // feature for the current date is shown.
        if (savedInstanceState != null) {
            // update the left menu button
            updateMenuButtonIcon();
        } else {//Show home screen
            String current = GOMobileHomeScreenManager.from(this).getCurrentHomeFeature(new Date());
            try {
                FeatureHelper.FragmentIntent i = FeatureHelper.getFragmentIntentForFeature(getApplicationContext(), current);
                // When no fragment intent matches, a feature of the form "url/<address>" opens the
                // URL fragment with params[1]. For "url/a/b", params[1] is "a", so anything after
                // a second slash is dropped. A bare "url" throws at params[1], and the catch below
                // logs it. Any other unmatched feature leaves i null, and nothing is shown.
                if (i == null) {
                    String[] params = current.split("/");
                    if ("url".equalsIgnoreCase(params[0])) {
                        i = GOIntentHelper.getUrlFragmentIntent(getApplicationContext(), params[1], true);
                    }
                }
                if (i != null) {
                    final Class<?> clzz = i.getFragmentClass();
                    Constructor<?> fragmentConstructor = clzz.getConstructor();
                    Bundle args = i.args;
                    // A null argument bundle is replaced so the left-menu flag can always be
                    // added.
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putBoolean(MainMobileActivity.EXTRA_OPEN_FROM_LEFTMENU, true);
                    GOFragment fragment = (GOFragment) fragmentConstructor.newInstance();
                    fragment.setHasOptionsMenu(true);
                    fragment.setArguments(args);
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    currentFragmentRef = new WeakReference<>(fragment);
                    ft.replace(R.id.fragment, fragment);
                    // Not added to the back stack, so no onBackStackChanged follows and the bottom
                    // player is updated directly on the next line. commitAllowingStateLoss does
                    // not throw after state is saved, but a change committed then may not survive
                    // a restore.
                    ft.commitAllowingStateLoss();
                    updateBottomPlayerForFragment(clzz);
                    currentFragmentRef = new WeakReference<>(fragment);
                }
            } catch (Exception e) {
                Log.e(logTag, "Error loading first fragment", e);
            }
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        GOMapManager.from(this).addOnMapChangeListener(this);
        GOFavoriteManager.from(this).addUserFavoriteListener(this);
    }

    /**
     * Sets the bottom player container's height to bottomPlayerHeight and adds a new player
     * fragment into it. refreshOnAttach is requested before the add so the fragment refreshes as
     * it attaches. Failures are logged without the exception.
     */
    private void setupBottomPlayer() {
        bottomPlayerView = findViewById(R.id.bottom_player);
        ViewGroup.LayoutParams params = bottomPlayerView.getLayoutParams();
        params.height = bottomPlayerHeight;
        bottomPlayerView.setLayoutParams(params);

        try {
            bottomPlayerFragment = new AudioPlayerBottomFragmentNext();
            bottomPlayerFragment.refreshOnAttach();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.bottom_player, bottomPlayerFragment);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(logTag, "Error loading bottom player");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The State writes its own fields into the same bundle that onCreate later passes to
        // restoreState.
        state.saveState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the State to the next instance across a configuration change, and onCreate picks
        // it up through getLastCustomNonConfigurationInstance. The State's receiver is cleared and
        // its activity link is dropped first, so the retained object keeps no reference to this
        // instance.
        super.onRetainCustomNonConfigurationInstance();
        state.receiver.clearReceiver();
        state.activity = null;
        return state;
    }

    /**
     * Called when the activity becomes visible to the user.
     */
    @Override
    protected void onStart() {
        // Every receiver registered here is unregistered in onStop, so these broadcasts are
        // handled only while the activity is started.
        super.onStart();

        // Register to broadcast events
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED");
        // An intent matches only if each of its categories is one of these two: the app package
        // name or the audio service category.
        intentFilter.addCategory(getPackageName());
        intentFilter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
        registerReceiver(audioStatusReceiver, intentFilter);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.allevan.android.goevent.gcframework.audio.action.STREAMING_QOBUZ_POPUP");
        filter.addCategory(getPackageName());
        filter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
        // The same receiver is registered with two filters, one for each streaming action.
        // onReceive tells the two apart by action, and a single unregister call in onStop removes
        // both.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(streamingPopupReceiver, filter);

        IntentFilter filterDeezer = new IntentFilter();
        filterDeezer.addAction("com.allevan.android.goevent.gcframework.audio.action.STREAMING_DEEZER_POPUP");
        filterDeezer.addCategory(getPackageName());
        filterDeezer.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(streamingPopupReceiver, filterDeezer);

        // Show the player if it needs to
        if (shouldShowAudioPlayerButton()) {
            updateAudioButtonIcon(audioManager.getPlayerStatus());
        } else {
            if (PartnerManager.Companion.getInstance().isDeezerPartner() ||
                    PartnerManager.Companion.getInstance().isSpotifyPartner() ||
                    audioManager.getCurrentTrack() != null ||
                    hasStreamingUrl()) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fragmentContainer.getLayoutParams();
                params.bottomMargin = bottomPlayerHeight;
            } else if (bottomPlayerView != null) {
                bottomPlayerView.setVisibility(View.GONE);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fragmentContainer.getLayoutParams();
                params.bottomMargin = 0;
            }
        }


        // A local store opened only to read the user id, which defaults to an empty string when
        // unset.
        SharedPreferences prefs = new SecureSharedPreferences("goevent", getApplicationContext());
        String userId = prefs.getString(GOUtils.getGcUserIdKey(), "");

        // Quantcast measurement runs only for LNE partner builds, and the matching activityStop
        // call is in onStop.
        if (PartnerManager.Companion.getInstance().isLnePartner()) {
            QuantcastClient.activityStart(this, "YOUR_QUANTCAST_API_KEY", userId, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current intent is given to the State before the next startup step runs. onNewIntent
        // calls setIntent first, so an intent delivered to a running activity is seen here.
        state.handleIntent(getIntent());
        state.processNextState();
        updateWhatsOnButton();
        invalidateOptionsMenu();
        if (audioManager.getCurrentTrack() != null) {
            updateBottomPlayer();
        }
        Boolean isOnBoardingFinished = prefs.getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);
        // Beacon monitoring, the battery alert and the permission sync run once state 7 is reached
        // with onboarding disabled, or whenever onboarding has been marked finished.
        if ((state.currentState == 7 && !OnBoardingConfig.isEnabled()) || isOnBoardingFinished) {
            GOBeaconManager.from(this).checkPermissionToStartMonitoring(this);
            checkBatteryAlert(this);
            syncPermissionsToStore();
        }
    }

    /**
     * Called from the audio status receiver and from onResume when a track exists. For an excluded
     * fragment it changes nothing, so hiding is left to updateBottomPlayerForFragment. Otherwise
     * it shows the player, reserves its height below the container and checks the Facebook
     * session.
     */
    private void updateBottomPlayer() {
        Boolean allowPlayer = true;

        if (currentFragmentRef != null && currentFragmentRef.get() != null) {
            Class<?> clzz = currentFragmentRef.get().getClass();
            for (Class<?> aClass : bottomPlayerExcludedFragments) {
                if (clzz == aClass) {
                    allowPlayer = false;
                }
            }
        }

        if (allowPlayer) {
            bottomPlayerView.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fragmentContainer.getLayoutParams();
            params.bottomMargin = bottomPlayerHeight;
            // Reference comparison: seeing the same track object again does not repeat the hint
            // reset.
            if (audioManager.getCurrentTrack() != null && lastAudioTrack != audioManager.getCurrentTrack()) {
                bottomPlayerFragment.setUserVisibleHint(false);
                lastAudioTrack = audioManager.getCurrentTrack();
            }

            GOFacebook facebookConnector = GOFacebook.from(getApplicationContext());
            // A Facebook session that is still connected but has an expired token is disconnected,
            // and the Facebook onboarding step is shown as a dialog. This happens each time the
            // player update runs while that condition holds.
            if (facebookConnector.isConnected() && facebookConnector.isTokenExpired()) {
                facebookConnector.disconnect(getApplicationContext());

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                FacebookOnboardingStepFragment dialogFragment = new FacebookOnboardingStepFragment();
                dialogFragment.show(ft, FacebookOnboardingStepFragment.Companion.getTAG());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregister until we come back
        unregisterReceiver(audioStatusReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(streamingPopupReceiver);

        // The store is persisted every time the activity stops.
        StoreManager.Companion.from(getApplicationContext()).persist();

        if (PartnerManager.Companion.getInstance().isLnePartner()) {
            QuantcastClient.activityStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook receives every result first. Every code except 7767, including 8002 and 8003,
        // is also forwarded to the current content fragment.
        GOFacebook.from(this).onActivityResult(requestCode, resultCode, data);
        // 7767: specific permissions request
        if (requestCode == 7767) {
            state.processNextState();
        } else {
            Fragment f = getCurrentFragment();
            if (f != null) {
                f.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.e("GOMobileMainActivity", "Could not deliver activity result to top fragment");
            }
        }

        // 8003: bluetooth activation request
        if (requestCode == 8003 && resultCode == RESULT_OK) {
            GOBeaconManager.from(this).startMonitoring();
        }

        if (requestCode == 8003 && resultCode != RESULT_OK) {
            Log.w(logTag, "Bluetooth not accessible; Not Monitoring");
        }

        // 8002: onboarding request
        if (requestCode == 8002 && resultCode != RESULT_OK) {
            // Even a non-OK result from the onboarding activity started by startOnboarding marks
            // onboarding as finished, advances the State and restarts journey monitoring.
            onBoardingIsFinished();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so that handleIntent(getIntent()) in onResume sees this intent.
        setIntent(intent);
        super.onNewIntent(intent);
        // The current home feature replaces the content, and a null fragment intent leaves the
        // content unchanged. The What's On fragment and the audio popup are rebuilt only if they
        // already exist.
        if (intent.getBooleanExtra(EXTRA_LANGUAGE_CHANGED, false)) {
            String current = GOMobileHomeScreenManager.from(this).getCurrentHomeFeature(new Date());
            FeatureHelper.FragmentIntent i = FeatureHelper.getFragmentIntentForFeature(getApplicationContext(), current);
            showFeatureFragment(i);
            setupDrawerMenus();
            if (whatsOnFragment != null) {
                whatsOnFragment = createWhatsOnFragment();
            }
            if (audioPlayerPopupFragment != null) {
                setupAudioPlayerPopup();
            }
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        state.activity = null;
        // Matches the registrations in onCreate. The map and favorite listeners are removed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deezerBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otaReceiver);
        GOMapManager.from(this).removeOnMapChangeListener(this);
        GOFavoriteManager.from(this).removeUserFavoriteListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result also goes to PermissionHelper after the framework's own handling.
        PermissionHelper.with(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void startOnboarding() {
        // Request code 8002 is handled in onActivityResult.
        Intent intent = new Intent(this, OnboardingActivity.class);
        startActivityForResult(intent, 8002);
    }

    /**
     * Setup the drawers containing the left and right menus.
     */
    private void setupDrawerMenus() {
        // Black scrim with alpha 100 out of 255, about 39% opacity.
        drawerLayout.setScrimColor(Color.argb(100, 0, 0, 0));
        leftMenuFragment = new LeftMenuFragment();
        leftMenuFragment.setOnWidthComputedListener(this);
        leftMenuFragment.setOnFeatureClickListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.left_drawer, leftMenuFragment).commitAllowingStateLoss();

        Bundle arguments = new Bundle();
        arguments.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_RIGHT_MENU", true);
        if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
            arguments.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE", true);
        } else {
            arguments.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE", false);
        }

        rightMenuFragment = new RightMenuFragment();
        rightMenuFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.right_drawer, rightMenuFragment).commitAllowingStateLoss();
    }

    private void toggleDrawer(int drawerGravity) {
        if (drawerLayout.isDrawerOpen(drawerGravity)) {
            drawerLayout.closeDrawer(drawerGravity);
        } else {
            drawerLayout.openDrawer(drawerGravity);
        }
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return down ? onKeyDown(keyCode, event) : onKeyUp(keyCode, event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            leftMenuButton.performClick();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void setupMenuBar() {
        // Without a toolbar in the layout, every menubar field stays null.
        if (findViewById(R.id.toolbar) == null)
            return;

        // Both icons are kept in fields so updateMenuButtonIcon can swap them as the back stack
        // changes.
        menuIconDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_leftmenu", "menubar_global");
        backArrowDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_leftarrow", "menubar_global");

        leftMenuButton = new ImageView(this);
        leftMenuButton.setImageDrawable(menuIconDrawable);
        leftMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty back stack the button toggles the left drawer. Otherwise it pops
                // one entry after clearing fragmentTransitionPending, so onBackStackChanged does
                // the full bookkeeping for the fragment that is revealed.
                int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
                if (backStackEntryCount == 0) {
                    toggleDrawer(Gravity.START);
                    leftMenuFragment.onFragmentActive();
                } else {
                    fragmentTransitionPending = false;
                    getSupportFragmentManager().popBackStack();
                    popupHelper.hideVisiblePopup();
                }
                streamingPopupView.setVisibility(View.INVISIBLE);
            }
        });
        leftMenuButton.setContentDescription(GOTextManager.from(this).getString(100100));

        ImageView rightMenuButton = new ImageView(this);
        rightMenuButton.setVisibility(View.VISIBLE);
        rightMenuButton.setImageDrawable(new AutoColorDrawableAutoPressed(this, "menubar_button_rightmenu", "menubar_global"));
        rightMenuButton.setContentDescription(GOTextManager.from(this).getString(100103));
        rightMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDrawer(Gravity.END);
                streamingPopupView.setVisibility(View.INVISIBLE);
            }
        });

        // Created once and added to the decor view rather than to the layout, then moved down by
        // the status bar height. The null check keeps a second setupMenuBar call from adding
        // another star.
        if (favoriteStar == null) {
            favoriteStar = (ImageView) LayoutInflater
                    .from(this)
                    .inflate(R.layout.menubar_favorite_star, getDecorContentView(), false);
            favoriteStar.setImageDrawable(
                    GOImageManager.from(this).getDesignColoredDrawable("menubar_button_rightmenu_star",
                            "menubar_global", "menubar_global"));
            favoriteStar.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) favoriteStar.getLayoutParams();
            params.topMargin += GCDecorViewHack.getStatusBarHeight(this);
            getDecorContentView().addView(favoriteStar);
        }

        menuBar = new MenuBar(this, leftMenuButton, rightMenuButton);

        ensureWhatsOnButton();


        // The audio button is created only when shouldShowAudioPlayerButton passes. Otherwise
        // audioPlayerButton stays null, and the menubar receives null as its custom right button.
        if (shouldShowAudioPlayerButton()) {
            audioPlayerButton = new ImageView(this);
            audioPlayerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View rightView = (View) v.getParent();
                    // The popup is anchored at the parent's right edge minus one and a half button
                    // widths. For a parent ending at 1080 with a 96-pixel button: 1080 - 96 - 48 =
                    // 936.
                    int positionOffset = rightView.getRight() - v.getWidth() - (v.getWidth() / 2);
                    popupHelper.togglePopup(R.id.popup_audio_player, positionOffset);
                }
            });
            audioPlayerButton.setContentDescription(GOTextManager.from(this).getString(100104));
        }


        menuBar.setCustomLeftButton(whatsOnButton);
        menuBar.setCustomRightButton(audioPlayerButton);
        menuBar.resetCenterView();
    }

    /**
     * Hide the player button, and the associated popup (if it's showing).
     */
    public void hidePlayerButton() {
        // INVISIBLE keeps the button's space in the menubar. updateAudioButtonIcon makes the
        // button visible again for any non-zero status.
        if (audioPlayerButton != null && audioPlayerButton.getVisibility() == View.VISIBLE)
            audioPlayerButton.setVisibility(View.INVISIBLE);
        hidePlayerPopup();
    }

    /**
     * Hide the player popup (if it's showing).
     */
    public void hidePlayerPopup() {
        if (popupHelper.isPopupVisible(R.id.popup_audio_player))
            popupHelper.hideVisiblePopup();
    }

    private void updateMenuButtonIcon() {
        // Shows the menu icon on an empty back stack and the back arrow otherwise, each with
        // matching accessibility text. Padding is reset only in the menu case.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            leftMenuButton.setImageDrawable(menuIconDrawable);
            leftMenuButton.setPadding(0, 0, 0, 0);
            leftMenuButton.setContentDescription(GOTextManager.from(this).getString(100100));
        } else {
            leftMenuButton.setImageDrawable(backArrowDrawable);
            leftMenuButton.setContentDescription(GOTextManager.from(this).getString(100101));
        }
    }

    /**
     * Recreates every menubar drawable from the current design resources. The audio button keeps
     * its old drawable until the next updateAudioButtonIcon call picks one of the new ones.
     */
    private void refreshMenuDrawables() {
        if (whatsOnButton != null)
            whatsOnButton.setImageDrawable(new AutoColorDrawableAutoPressed(this, "menubar_button_whatson", "menubar_global"));
        menuIconDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_leftmenu", "menubar_global");
        backArrowDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_leftarrow", "menubar_global");
        updateMenuButtonIcon();
        audioPlayingDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_playing", "menubar_global");
        audioIdleDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_idle", "menubar_global");
    }

    private boolean isDuringSchedule() {
        GOConfigManager config = GOConfigManager.from(this);
        return config.getCurrentPeriod(-1, 0) == Constants.GOSchedulePeriod.During;
    }

    private void updateWhatsOnButton() {
        // Runs in onResume and after OTA updates. During the schedule, a missing or hidden button
        // is shown and the fragment is created if needed. Outside it, a visible button is hidden,
        // along with an open What's On popup and the streaming popup. Otherwise, an open popup
        // only gets its content refreshed.
        if (isDuringSchedule() && (whatsOnButton == null || whatsOnButton.getVisibility() != View.VISIBLE)) {
            if (whatsOnFragment == null) {
                whatsOnFragment = createWhatsOnFragment();
            }
            whatsOnButton.setVisibility(View.VISIBLE);
        } else if (!isDuringSchedule() && whatsOnButton != null && whatsOnButton.getVisibility() == View.VISIBLE) {
            if (popupHelper.isPopupVisible(R.id.popup_whatson)) {
                popupHelper.hideVisiblePopup();
                streamingPopupView.setVisibility(View.INVISIBLE);
            }
            whatsOnButton.setVisibility(View.INVISIBLE);
        } else if (whatsOnFragment != null && popupHelper.isPopupVisible(R.id.popup_whatson)) {
            whatsOnFragment.refreshWhatsOn();
        }
    }

    private void initMetrics() {
        // Only a type 0 OTA broadcast reaches this.
        GOMetricsManager.from(this).setupSegmentIO();
    }

    private void ensureWhatsOnButton() {
        // Built only once. Its click toggles the What's On popup anchored at the button's
        // horizontal centre: for a left edge of 40 and a width of 96, that is 40 + 48 = 88.
        if (whatsOnButton == null) {
            whatsOnButton = new ImageView(this);
            whatsOnButton.setImageDrawable(new AutoColorDrawableAutoPressed(this, "menubar_button_whatson", "menubar_global"));
            whatsOnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupHelper.togglePopup(R.id.popup_whatson, v.getLeft() + v.getWidth() / 2);
                    streamingPopupView.setVisibility(View.INVISIBLE);
                }
            });
            whatsOnButton.setContentDescription(GOTextManager.from(this).getString(100102));
        }
    }

    /**
     * The whatsOn fragment. This fragment is let null when whatsOn is not available.
     */
    private WhatsOnFragment whatsOnFragment;

    /**
     * Makes the button visible and reuses a popup already registered with popupHelper, refreshing
     * only its footer. A new WhatsOnFragment is created on every call and linked both ways with
     * that popup, and callers store the result in whatsOnFragment.
     */
    private WhatsOnFragment createWhatsOnFragment() {
        if (whatsOnButton == null) {
            ensureWhatsOnButton();
        }
        whatsOnButton.setVisibility(View.VISIBLE);

        WhatsOnPopup whatsOnPopup = (WhatsOnPopup) popupHelper.getPopup(R.id.popup_whatson);
        if (whatsOnPopup == null) {
            whatsOnPopup = new WhatsOnPopup(this);
            popupHelper.addPopup(whatsOnPopup, R.id.popup_whatson);
        } else {
            whatsOnPopup.refreshFooter();
        }
        WhatsOnFragment whatsOnFragment = new WhatsOnFragment();
        whatsOnFragment.setPopup(whatsOnPopup);
        whatsOnPopup.setFragment(whatsOnFragment, this);
        return whatsOnFragment;
    }

    /**
     * Return the window's decor view.
     */
    private ViewGroup getDecorContentView() {
        return (ViewGroup) getWindow().getDecorView();
    }

    private boolean shouldShowAudioPlayerButton() {
        // Boolean.valueOf is true only for "true", ignoring case, so a null entry or any other
        // text counts as false and lets the button show, provided the audio manager has items.
        return !Boolean.valueOf(GOTextManager.from(this).getString(502101)) && GOAudioManager.hasItems();
    }

    private void updateAudioButtonIcon(int status) {
        // Does nothing when the button was not created. Status 0 leaves visibility unchanged.
        // Statuses 1 and 2 select the playing icon and every other value the idle icon, so status
        // 3 shows the button with the idle icon.
        if (audioPlayerButton != null) {
            if (status != 0) {
                audioPlayerButton.setVisibility(View.VISIBLE);
            }
            if (status == 1 || status == 2) {
                audioPlayerButton.setImageDrawable(audioPlayingDrawable);
            } else {
                audioPlayerButton.setImageDrawable(audioIdleDrawable);
            }
        }
    }

    private void setupAudioPlayerPopup() {
        // Reuses the popup already registered, refreshing its footer, and gives it a new fragment
        // with empty arguments. If the popup is open at that moment, the new fragment is asked to
        // refresh when it attaches.
        AudioPlayerPopup audioPlayerPopup = (AudioPlayerPopup) popupHelper.getPopup(R.id.popup_audio_player);
        if (audioPlayerPopup == null) {
            audioPlayerPopup = new AudioPlayerPopup(this);
            popupHelper.addPopup(audioPlayerPopup, R.id.popup_audio_player);
        } else {
            audioPlayerPopup.refreshFooter();
        }
        audioPlayerPopupFragment = new AudioPlayerPopUpFragment();
        audioPlayerPopupFragment.setArguments(Bundle.EMPTY);
        audioPlayerPopup.setFragment(audioPlayerPopupFragment, this);
        if (popupHelper.isPopupVisible(R.id.popup_audio_player)) {
            audioPlayerPopupFragment.refreshOnAttach();
        }
    }

    private void showStreamingPopup() {
        streamingPopupView.setVisibility(View.VISIBLE);
    }

    /**
     * The Qobuz action reveals the inflated streaming popup. The Deezer action builds a separate
     * PopupWindow each time it arrives.
     */
    private final BroadcastReceiver streamingPopupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.allevan.android.goevent.gcframework.audio.action.STREAMING_QOBUZ_POPUP".equals(action)) {
                showStreamingPopup();
            } else if ("com.allevan.android.goevent.gcframework.audio.action.STREAMING_DEEZER_POPUP".equals(action)) {
                showDeezerPopup();
            }
        }
    };

    private View.OnClickListener streamingSponsorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = GOTextManager.from(getApplicationContext()).getString(503003);
            streamingPopupView.setVisibility(View.INVISIBLE);
            try {
                if (url.startsWith("internal://")) {
                    if (GOInternalUrlHelper.isAvailable(getApplicationContext(), url)) {
                        startActivity(GOInternalUrlHelper.getIntent(getApplicationContext(), url));
                    }
                } else {
                    startActivity(GOIntentHelper.getUrlIntent(getApplicationContext(), url));
                }
            } catch (Exception e) {
                Log.e(MainMobileActivity.class.getSimpleName(),
                        "Error opening streaming qobuz sponsor link", e);
            }
        }
    };

    private View.OnClickListener streamingPopupCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            streamingPopupView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * A ViewStub can be inflated only once, because it removes itself from the hierarchy, so this
     * must run once per activity.
     */
    private void setupStreamingPopup() {
        streamingPopupStub = (ViewStub) findViewById(R.id.streaming_popup_zone);
        streamingPopupStub.setLayoutResource(R.layout.streaming_popup);
        this.streamingPopupView = streamingPopupStub.inflate();

        ImageView logo = (ImageView) findViewById(R.id.streaming_popup_logo);
        logo.setImageDrawable(AudioUtils.getStreamingServiceImageId(getApplicationContext(), GOAudioConstants.AudioType.AudioTypeQobuz));
        // The logo and the action button become sponsor links only when text 503003 is non-empty.
        // Otherwise they are made non-clickable.
        if (TextUtils.isEmpty(GOTextManager.from(this).getString(503003))) {
            logo.setClickable(false);
        } else {
            logo.setOnClickListener(streamingSponsorClickListener);
        }
        TextView message = (TextView) findViewById(R.id.streaming_popup_text);
        message.setVisibility(View.VISIBLE);
        message.setText(GOTextManager.from(this).getString(503001));
        Button action = (Button) findViewById(R.id.streaming_popup_button);
        action.setText(GOTextManager.from(this).getString(503002));
        if (TextUtils.isEmpty(GOTextManager.from(this).getString(503003))) {
            action.setClickable(false);
        } else {
            action.setOnClickListener(streamingSponsorClickListener);
        }

        Button close = (Button) findViewById(R.id.streaming_popup_close_button);
        close.setText("X");
        close.setOnClickListener(streamingPopupCloseListener);

        // Starts hidden until showStreamingPopup reveals it.
        streamingPopupView.setVisibility(View.INVISIBLE);
    }

    public void onFavoriteToggledOn() {
        // Calls from a background thread are dropped rather than posted, so neither the animation
        // nor the first-favorite handling happens for them.
        if (favoriteAnimationsEnabled && (Looper.getMainLooper().getThread() == Thread
                .currentThread())) {
            // Do not show animation while a drawer is open
            if (drawerLayout.isDrawerOpen(leftDrawer) || drawerLayout.isDrawerOpen(rightDrawer)) {
                return;
            }
            // bringToFront puts the star above its siblings in the decor view, such as the content
            // and any splash or ad views added there.
            favoriteStar.bringToFront();
            favoriteStar.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.menu_favorite_star);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    favoriteStar.setVisibility(View.GONE);
                }
            });
            favoriteStar.startAnimation(animation);

            // The condition holds unless alerts are enabled with a lead time of 0 or less. The
            // first time it holds, a flag is stored in prefs, so the right-menu reveal runs only
            // once while that flag is kept.
            if ((GOAlertManager.from(this).areAlertsEnabled() && GOAlertManager.from(this)
                    .getAlertTimeBefore() > 0) || !GOAlertManager.from(this).areAlertsEnabled()) {
                if (!prefs.getBoolean(GOUtils.getFirstFavoriteAnimationPerformed(), false)) {
                    prefs.edit().putBoolean(GOUtils.getFirstFavoriteAnimationPerformed(), true).apply();
                    onFirstFavoriteAdded();
                }
            }
        }
    }

    public void onFirstFavoriteAdded() {
        // Opens the right drawer after 1564 ms on its first segment and notifies the right menu,
        // provided it exists by then.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rightMenuFragment != null) {
                    showRightMenu();
                    rightMenuFragment.setActiveFragment(0);
                    rightMenuFragment.onFirstComplexFavoriteAdded();
                }
            }
        }, 1564L);
    }

    @Override
    public void onBackStackChanged() {
        // Set when pushFragment or showFeatureFragment has already updated currentFragmentRef and
        // the player. The flag is cleared here, so only that one change is skipped.
        // getCurrentFragment is assumed to be non-null.
        if (!fragmentTransitionPending) {
            GOFragment currentFragment = getCurrentFragment();
            currentFragmentRef = new WeakReference<>(currentFragment);
            currentFragment.onFragmentActive();
            updateBottomPlayerForFragment(currentFragment.getClass());
        }
        fragmentTransitionPending = false;

        // Runs for every change, including skipped ones, so the left button always matches the
        // current back-stack depth.
        updateMenuButtonIcon();
    }

    private GOFragment getCurrentFragment() {
        // Returns null for an empty container. The cast assumes the container holds only
        // GOFragment instances.
        return (GOFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    //Loads the fragment for the input FragmentIntent and stores a reference to it in currentFragmentRef.
    private void showFeatureFragment(FeatureHelper.FragmentIntent fi) {
        if (fi == null)
            return;
        try {
            getCurrentFragment().onFragmentInactive();
            // The flag is set before the pops so the resulting onBackStackChanged leaves
            // currentFragmentRef, which is set below, alone. Each entry is popped, so the feature
            // replaces the root content: a stack of 3 entries queues three pops.
            fragmentTransitionPending = true;
            int backstackCount = getSupportFragmentManager().getBackStackEntryCount();
            for (int i = backstackCount; i > 0; i--) {
                getSupportFragmentManager().popBackStack();
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            Class<?> clzz = fi.getFragmentClass();
            Constructor<?> fragmentConstructor = clzz.getConstructor();
            Bundle args = fi.args;
            GOFragment fragment = (GOFragment) fragmentConstructor.newInstance();
            fragment.setHasOptionsMenu(true);
            fragment.setArguments(args);
            currentFragmentRef = new WeakReference<>(fragment);
            // Tagged with the simple class name, while replaceFragment and pushFragment use the
            // fully qualified name.
            ft.replace(R.id.fragment, fragment, clzz.getSimpleName());
            // Animation is skipped only when the arguments set the no-transition flag. Null
            // arguments always animate.
            boolean animate = args != null ? !args.getBoolean("com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", false) : true;
            if (animate) {
                ft.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set);
            }
            ft.commitAllowingStateLoss();
            updateBottomPlayerForFragment(clzz);
        } catch (Exception e) {
            Log.e(logTag, "Error loading feature fragment", e);
        }
    }

    /**
     * Check if a feature is already shown in the current fragment
     *
     * @param i the fragment intent containing the {@link Class} and arguments to compare to
     * @return true if the feature is already shown, otherwise false
     */
    private boolean isFeatureAlreadyShown(FeatureHelper.FragmentIntent i) {
        Fragment f = getCurrentFragment();
        if (f != null) {
            // Both the class and the argument bundle must match. A fragment opened with different
            // arguments, or one whose arguments lack the left-menu flag, counts as not shown.
            return f.getClass().equals(i.clzz) && GCBundleUtils.areBundlesEqual(i.args, f.getArguments());
        }
        return false;
    }

    private int getWindowWidth() {
        // Display size in pixels from Display.getSize. showDeezerPopup uses this and
        // getWindowHeight to measure its view.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        return size.x;
    }

    public int getWindowHeight() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        return size.y;
    }

    //Goes through the current back stack from the front to the bottom in order to refresh the data of the GoFragments that support it.
    private void refreshFragmentsAfterOta() {
        for (int i = getSupportFragmentManager().getBackStackEntryCount() - 1; i >= 0; i--) {
            // Each back-stack entry's name is used as a fragment tag for the lookup. Only
            // GOFragment instances found that way are refreshed.
            String tag = getSupportFragmentManager().getBackStackEntryAt(i).getName();

            Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
            if (f instanceof GOFragment) {
                ((GOFragment) f).refreshAfterOTA();
            }
        }
        // The current fragment is refreshed separately, so if the stack lookup also found it, it
        // is refreshed twice.
        if (currentFragmentRef != null) {
            GOFragment f = currentFragmentRef.get();
            if (f != null) {
                f.refreshAfterOTA();
            }
        }
    }

    @Override
    public Context getDialogOnboardingContext() {
        // Returns the application context, not this activity. getDialogOnboardingActivity supplies
        // the activity.
        return getApplicationContext();
    }

    @Override
    public Fragment replaceFragment(Class<? extends GOFragment> clzz, Bundle args) {
        try {
            GOFragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.onFragmentInactive();
            }

            GOFragment fragment = clzz.getConstructor().newInstance();
            fragment.setHasOptionsMenu(false);
            fragment.setArguments(args);
            fragment.onFragmentActive();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            boolean animate = args != null ? !args.getBoolean("com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", false) : true;
            if (animate) {
                ft.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set);
            }
            currentFragmentRef = new WeakReference<>(fragment);
            ft.replace(R.id.fragment, fragment, clzz.getName());
            ft.commitAllowingStateLoss();
            updateBottomPlayerForFragment(clzz);
            return fragment;
        } catch (Exception e) {
            Log.e(logTag, "Error replacing fragment", e);
        }

        return null;
    }

    private void updateBottomPlayerForFragment(Class<?> fragmentClass) {
        // Visibility starts from text 502101 parsed as a boolean and is forced to false for an
        // excluded class. It is applied only when there is a current track, a Deezer or Spotify
        // partner, or a streaming URL; otherwise the player is left as it was. For example,
        // QuizAudioFragment with a playing track hides the player and sets the margin to 0.
        boolean visible = Boolean.valueOf(GOTextManager.from(this).getString(502101));
        for (Class<?> aClass : bottomPlayerExcludedFragments) {
            if (fragmentClass == aClass) {
                visible = false;
                break;
            }
        }

        if (audioManager.getCurrentTrack() != null || PartnerManager.Companion.getInstance().isDeezerPartner() || PartnerManager.Companion.getInstance().isSpotifyPartner() || hasStreamingUrl()) {
            bottomPlayerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fragmentContainer.getLayoutParams();
            params.bottomMargin = visible ? bottomPlayerHeight : 0;
        }
    }

    private Boolean hasStreamingUrl() {

        // radio_url takes priority: when present, its emptiness decides the result, even if
        // playlist_url is set. A radio_url of "" with a playlist_url of "x" returns false.
        // playlist_url is consulted only when radio_url is null.
        if (GOConfigManager.from(getApplicationContext()).getString("radio_url") != null) {
            return !GOConfigManager.from(getApplicationContext()).getString("radio_url").isEmpty();
        } else if (GOConfigManager.from(getApplicationContext()).getString("playlist_url") != null) {
            return !GOConfigManager.from(getApplicationContext()).getString("playlist_url").isEmpty();
        } else return false;
    }

    @Override
    public View getSplashscreenView() {
        return splashscreenView;
    }

    @Override
    public View inflateSplashscreenView() {
        // Inflated over the whole window through the decor view and padded down by the status bar
        // height. It is kept so getSplashscreenView can return it.
        splashscreenView = getLayoutInflater().inflate(R.layout.go_splashscreen, getDecorContentView(), false);
        splashscreenView.setPadding(0, GCDecorViewHack.getStatusBarHeight(this), 0, 0);
        getDecorContentView().addView(splashscreenView);
        return splashscreenView;
    }

    @Override
    public View getInterstitialAdView() {
        return interstitialAdView;
    }

    @Override
    public View inflateInterstitialAdView() {
        // Placed the same way as the splash screen and kept for getInterstitialAdView.
        interstitialAdView = getLayoutInflater().inflate(R.layout.interstitial_ad, getDecorContentView(), false);
        interstitialAdView.setPadding(0, GCDecorViewHack.getStatusBarHeight(this), 0, 0);
        getDecorContentView().addView(interstitialAdView);
        return interstitialAdView;
    }

    @Override
    public void onAllStateProcessed() {
        // After all startup steps, the left drawer opens if the config asks for it; otherwise the
        // current content fragment is activated. Beacon monitoring and the permission sync then
        // run whatever the onboarding status, unlike in onResume.
        if (GOConfigManager.from(this).getBoolean("left_menu_open")) {
            drawerLayout.openDrawer(Gravity.START);
            leftMenuFragment.activateFragmentIfInactive();
        } else if (currentFragmentRef != null) {
            GOFragment f = currentFragmentRef.get();
            if (f != null)
                f.onFragmentActive();
        }

        GOBeaconManager.from(this).checkPermissionToStartMonitoring(this);
        syncPermissionsToStore();

    }

    @Override
    public MenuBar getMenuBar() {
        return menuBar;
    }

    @Override
    public void resetMenuBar() {
        // Restores the menubar after a fragment has customised it. The centre view is hidden, and
        // this activity's own What's On and audio buttons are put back only where they were
        // replaced.
        View centerView = menuBar.getCenterView();
        if (centerView != null)
            centerView.setVisibility(View.INVISIBLE);

        if (menuBar.getCustomRightButton() != audioPlayerButton)
            menuBar.setCustomRightButton(audioPlayerButton);

        if (menuBar.getCustomLeftButton() != whatsOnButton) {
            menuBar.setCustomLeftButton(whatsOnButton);
        }

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The opened drawer's menu is told it opened, and the content fragment is deactivated
        // while a drawer covers it. onDrawerClosed reverses both steps.
        if (drawerView == leftDrawer) {
            leftMenuFragment.onOpen();
        } else if (drawerView == rightDrawer) {
            rightMenuFragment.onOpen();
        }
        if (currentFragmentRef != null) {
            GOFragment f = getCurrentFragment();
            if (f != null)
                f.onFragmentInactive();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (drawerView == leftDrawer) {
            leftMenuFragment.onClosed();
        } else if (drawerView == rightDrawer) {
            rightMenuFragment.onClosed();
        }
        if (currentFragmentRef != null) {
            GOFragment f = currentFragmentRef.get();
            if (f != null)
                f.onFragmentActive();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onLeftMenuWidthComputed(int widthDp) {
        // The width is applied as pixels and only when below the full-width threshold. For
        // example, 280 with a threshold of 400 sets the drawer to 280, while 450 keeps the layout
        // width.
        if (widthDp < getResources().getDimensionPixelSize(R.dimen.left_menu_full_width_threshold)) {
            ViewGroup.LayoutParams params = leftDrawer.getLayoutParams();
            params.width = widthDp;
            leftDrawer.setLayoutParams(params);
        }
    }

    @Override
    public void onLeftMenuFeatureSelected(String feature) {
        try {
            // Features with a fragment intent are shown in the content area. Other features fall
            // back to an activity intent, which is started for result when it carries a
            // request-code extra. Selecting the feature already shown only closes the drawer.
            FeatureHelper.FragmentIntent fi = FeatureHelper.getFragmentIntentForFeature(getApplicationContext(), feature);
            if (fi == null) {
                Intent intent = FeatureHelper.getIntentForFeature(this, feature);
                if (intent != null) {
                    if (intent.hasExtra("com.allevan.android.goevent.extra.REQUEST_CODE")) {
                        // The default of 0 cannot apply here, because hasExtra was checked just
                        // above.
                        int requestCode = intent.getIntExtra("com.allevan.android.goevent.extra.REQUEST_CODE", 0);
                        startActivityForResult(intent, requestCode);
                    } else {
                        startActivity(intent);
                    }
                } else {
                    Log.e(logTag, "Unknown feature: " + feature);
                }
            } else {
                if (fi.args == null) {
                    fi.args = new Bundle();
                }
                fi.args.putBoolean(MainMobileActivity.EXTRA_OPEN_FROM_LEFTMENU, true);
                if (isFeatureAlreadyShown(fi)) {
                    drawerLayout.closeDrawer(Gravity.START);
                    return;
                }
                showFeatureFragment(fi);
                drawerLayout.closeDrawer(Gravity.START);
                popupHelper.hideVisiblePopup();
                streamingPopupView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error loading feature fragment", e);
        }
    }

    private void showDeezerPopup() {
        // Builds a focusable PopupWindow measured to the window width minus a margin on each side,
        // shows it above the bottom player, and dismisses it after 15 seconds. For a 1080-pixel
        // window with a 24-pixel margin, the popup is 1032 pixels wide. Its height is at most the
        // window height.
        final int m = getResources().getDimensionPixelSize(R.dimen.deezer_popup_margin);
        final LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.deezer_popup, null, false);
        TextView popupText = (TextView) customView.findViewById(R.id.text);
        popupText.setText(GOTextManager.from(this).getString(502307));
        customView.measure(View.MeasureSpec.makeMeasureSpec(getWindowWidth() - (m * 2), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(getWindowHeight(),
                View.MeasureSpec.AT_MOST));

        final PopupWindow popupWindow = new PopupWindow(customView, customView.getMeasuredWidth(), customView.getMeasuredHeight(), true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(GOColorManager.from(this).getColor("black_33")));
        popupWindow.setOutsideTouchable(true);
        drawerLayout.closeDrawers();

        // The y offset adds the bottom player's height, the margin and the system navigation bar
        // height, which is looked up by resource name.
        popupWindow.showAtLocation(bottomPlayerView, Gravity.BOTTOM, 0, bottomPlayerView.getHeight() + m + (getResources().getDimensionPixelSize(getResources().getIdentifier("navigation_bar_height", "dimen", "android"))));

        // A Handler created here uses the calling thread's looper. LocalBroadcastManager delivers
        // to receivers on the main thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }, 15000);

        customView.setOnClickListener(new View.OnClickListener() {
            // The streaming listener is built once, when this click listener is created, not on
            // each click.
            final View.OnClickListener streamingListener =
                    AudioUtils.getStreamingServiceListener(
                            MainMobileActivity.this,
                            GOAudioConstants.AudioType.AudioTypeDeezerPlaylist,
                            new AudioServiceConnectionListener() {
                                @Override
                                public void onError() {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            GCToastUtils.showShortToast(MainMobileActivity.this,
                                                    GOTextManager.from(MainMobileActivity.this)
                                                            .getString(50701),
                                                    "ERROR_DEFAULT");
                                        }
                                    });
                                }

                                @Override
                                public void onComplete(final Bundle result) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                            // When sign-in completes with a status other than 2
                                            // and the Deezer package is not installed, the Deezer
                                            // app dialog is shown after the popup is dismissed.
                                            if (result.getInt("status") != 2 &&
                                                    !GOApps.Companion.isAppInstalled(
                                                            MainMobileActivity.this,
                                                            DEEZER_PACKAGE)) {
                                                DeezerAppDialogBuilder.Companion
                                                        .build(MainMobileActivity.this)
                                                        .show();
                                            }
                                        }
                                    });
                                }
                            });

            @Override
            public void onClick(View v) {
                streamingListener.onClick(v);
                GOMetricsManager.from(MainMobileActivity.this).sendEvent(
                        "partner",
                        "deezer",
                        "/clic/popup_30sec/login",
                        null);
            }
        });
        // The shown flag is stored and a metrics event is sent each time the popup is built.
        prefs.edit().putBoolean(GOUtils.getDeezerPopupShown(), true).apply();
        GOMetricsManager.from(MainMobileActivity.this).sendEvent(
                "partner",
                "deezer",
                "/show/popup_30sec",
                null);
    }

    public void showRightMenu() {
        drawerLayout.openDrawer(Gravity.END);
    }

    public void showLeftMenu() {
        drawerLayout.openDrawer(Gravity.START);
    }

    public void setRightMenuActiveSegment(int segment) {
        if (rightMenuFragment != null) {
            rightMenuFragment.setActiveFragment(segment);
        }
    }

    public void replaceFragment(GOFragment currentFragment, Class<? extends GOFragment> fragmentClass, Bundle args) {
        // Same as pushFragment, but replaces the content instead of adding over it. It still
        // records a back-stack entry.
        pushFragment(currentFragment, fragmentClass, args, true);
    }

    public void pushFragment(GOFragment currentFragment, Class<? extends GOFragment> fragmentClass, Bundle args) {
        pushFragment(currentFragment, fragmentClass, args, false);
    }

    /**
     * Puts the new fragment on a new back-stack entry. The flag makes the resulting
     * onBackStackChanged skip the reference and player update done here. The caller's fragment is
     * deactivated only after the commit is queued.
     */
    public void pushFragment(GOFragment currentFragment, Class<? extends GOFragment> fragmentClass, Bundle args, boolean replace) {
        try {
            Constructor<? extends GOFragment> fragmentConstructor = fragmentClass.getConstructor();
            GOFragment fragment = fragmentConstructor.newInstance();
            fragment.setHasOptionsMenu(false);
            fragment.setArguments(args);
            // The new fragment is activated before it is attached.
            fragment.onFragmentActive();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragmentTransitionPending = true;
            ft.addToBackStack(null);
            boolean animate = args != null ? !args.getBoolean("com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", false) : true;
            if (animate) {
                // Four animations: enter and exit for this change, then pop-enter and pop-exit for
                // when this entry is popped.
                ft.setCustomAnimations(
                        R.animator.fade_in_set, R.animator.fade_out_set,
                        R.animator.fade_in_set, R.animator.fade_out_set);
            }
            currentFragmentRef = new WeakReference<>(fragment);
            if (replace) {
                ft.replace(R.id.fragment, fragment, fragmentClass.getName());
            } else {
                ft.add(R.id.fragment, fragment, fragmentClass.getName());
            }
            ft.commitAllowingStateLoss();
            currentFragment.onFragmentInactive();
            updateBottomPlayerForFragment(fragmentClass);
        } catch (Exception e) {
            Log.e(logTag, "Error pushing fragment", e);
        }
    }

    @Override
    public AppCompatActivity getDialogOnboardingActivity() {
        return this;
    }

    public void onBoardingIsFinished() {
        // Stores the finished flag read by onResume, checkBatteryAlert and syncPermissionsToStore,
        // then advances the State and restarts journey monitoring.
        prefs.edit().putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true).apply();
        state.processNextState();
        resetJourneyMonitoring(false);

    }

    /**
     * Shows at most one low-battery dialog per interval, and only after onboarding, when enabled
     * in config and during the event period. The interval is text 110112 in seconds, and the
     * threshold percentage is text 110113. Non-numeric text throws NumberFormatException.
     */
    private void checkBatteryAlert(final Context context) {
        String batterychardingTitle = GOTextManager.from(context).getString(110114);
        String batterychardingText = GOTextManager.from(context).getString(110115);
        String batterychardingNo = GOTextManager.from(context).getString(110116);
        String batterychardingYes = GOTextManager.from(context).getString(110117);

        boolean batteryEnable = GOConfigManager.from(context).getBoolean("batterycharging_enabled");
        Constants.GOSchedulePeriod period = GOConfigManager.from(context).getCurrentPeriod();
        boolean jetZeDure = period == Constants.GOSchedulePeriod.During;
        if (prefs.getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false) && batteryEnable && jetZeDure) {
            long lastDate = prefs.getLong(GOUtils.getBatteryLastAlertDate(), -1);
            long interval = Long.parseLong(GOTextManager.from(context).getString(110112)) * 1000;
            long today = new GregorianCalendar().getTimeInMillis();
            int threshold = Integer.parseInt(GOTextManager.from(context).getString(110113));
            // With an interval of 3600 seconds (3,600,000 ms), an alert shown 3,000,000 ms ago
            // blocks another one. Once more than 3,600,000 ms have passed, a new alert may show.
            if (lastDate == -1 || (today - lastDate) > interval) {
                Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                int status = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : 0;
                // No alert while charging, full or unknown
                if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL || status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
                    return;
                }

                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // level 15 on scale 100 gives 0.15, rounded to 15, which shows the dialog for a
                // threshold of 20. A level equal to the threshold also shows it.
                float batteryPct = level / (float) scale;
                int batteryLevel = Math.round(batteryPct * 100);

                if (batteryLevel <= threshold) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(batterychardingText)
                            .setTitle(batterychardingTitle)
                            .setNegativeButton(batterychardingNo, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .setPositiveButton(batterychardingYes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    String link = GOConfigManager.from(context)
                                            .getString("batterycharging_link");
                                    try {
                                        if (link.startsWith("internal://")) {
                                            if (GOInternalUrlHelper.isAvailable(context, link)) {
                                                context.startActivity(GOInternalUrlHelper.getIntent(context, link));
                                            }
                                        } else {
                                            context.startActivity(GOIntentHelper.getUrlIntent(context, link));
                                        }
                                        GOMetricsManager.from(context)
                                                .sendEvent("battery_pop_up", "clic", null, null);
                                    } catch (Exception e) {
                                        Log.e(LeftMenuFragment.class.getSimpleName(), "Error opening sponsor link", e);
                                    }
                                }
                            });

                    AlertDialog dialog = builder.create();

                    dialog.show();
                    // The timestamp is written only when the dialog is shown, so a charging or
                    // high battery does not restart the interval.
                    prefs.edit().putLong(GOUtils.getBatteryLastAlertDate(), today).apply();

                }
            }
        }

    }

    private void setupCrashReporting() {
        // Crashlytics is set up only when the application is a GoeventApplication. This is called
        // after OTA updates and on map updates.
        Application app = getApplication();
        if (app instanceof GoeventApplication) {
            ((GoeventApplication) app).setupCrashlytics();
        }
    }

    private void resetJourneyMonitoring(boolean isOTA) {
        // Text 600108 gates the whole feature, and the stored enabled flag defaults to text 600109
        // when it was never set. After an OTA update monitoring is reset; otherwise the festival
        // start is attempted only when the journey is not marked as running.
        if (Boolean.parseBoolean(GOTextManager.from(this).getString(600108))) {
            boolean journeyShouldBeEnabled = Boolean.parseBoolean(GOTextManager.from(this).getString(600109));
            if (prefs.getBoolean(GOUtils.getJourneyIsEnabledKey(), journeyShouldBeEnabled)) {
                if (isOTA) {
                    FanJourneyManager.Companion.from(this).resetMonitoringAfterOTA(this);
                } else {
                    if (!prefs.getBoolean(GOUtils.getJourneyIsRunningKey(), false)) {
                        FanJourneyManager.Companion.from(this).startIfDuringFestival(this);
                    }
                }
            }
        }
    }

    @Override
    public void onUserAddedAFavorite() {
        onFavoriteToggledOn();
    }

    @Override
    public void onMapUpdated() {
        setupCrashReporting();
    }

    /**
     * Always dispatches the current location, notification, camera and Bluetooth states to the
     * store. After onboarding, each one is compared with the last value sent, which is kept in
     * prefs, and metrics and Quantcast events are sent when it changed. The Facebook gender and
     * age range are dispatched at the end.
     */
    private void syncPermissionsToStore(){
        boolean isOnBoardingFinished = prefs.getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);
        boolean locationPermissionEnable = PermissionHelper.with(this).isPermissionGranted(android.Manifest.permission.ACCESS_FINE_LOCATION);
        boolean notificationPermissionEnable = MessagingRegistrationHelper.isRegistered(this, GOLocaleManager.Companion.from(this).getLanguage());
        boolean cameraPermissionEnable = PermissionHelper.with(this).isPermissionGranted(android.Manifest.permission.CAMERA);
        boolean locationPermissionEnableToSend = prefs.getBoolean(GOUtils.getLocationPermissionKey(), false);
        boolean notificationPermissionEnableToSend = prefs.getBoolean(GOUtils.getNotificationPermissionKey(), false);
        boolean cameraPermissionEnableToSend = prefs.getBoolean(GOUtils.getCameraPermissionKey(), false);
        boolean bluetoothPermissionEnableToSend = prefs.getBoolean(GOUtils.getBluetoothActivatedKey(), false);
        boolean locationIsSet = prefs.getBoolean(GOUtils.getLocationIsSetKey(), false);
        boolean notifIsSet = prefs.getBoolean(GOUtils.getNotifcationIsSetKey(), false);
        boolean cameraIsSet = prefs.getBoolean(GOUtils.getCameraIsSetKey(), false);
        boolean bluetoothIsSet = prefs.getBoolean(GOUtils.getBluetoothIsSetKey(), false);

        Store<RootState> store = StoreManager.Companion.from(getApplicationContext()).getStore();
        // A granted fine-location permission maps to ALWAYS, and anything else maps to DENIED.
        store.dispatch(new UpdateLocationPermission(locationPermissionEnable ? Location.ALWAYS : Location.DENIED));
        store.dispatch(new UpdateNotificationPermission(notificationPermissionEnable));
        store.dispatch(new UpdateCameraPermission(cameraPermissionEnable ? Camera.AUTHORIZED : Camera.DENIED));
        store.dispatch(new UpdateBluetoothPermission(isBluetoothEnable() ? Bluetooth.ON : Bluetooth.OFF));

        if (isOnBoardingFinished) {
            // On the first run, locationIsSet is false, so set_location is sent and recorded.
            // Later, a recorded true with a current false sends "denied" and records false.
            if((locationPermissionEnable != locationPermissionEnableToSend && locationIsSet) || !locationIsSet){
                prefs.edit().putBoolean(GOUtils.getLocationIsSetKey(), true).apply();
                prefs.edit().putBoolean(GOUtils.getLocationPermissionKey(), locationPermissionEnable).apply();
                String permLocation;
                if(locationPermissionEnable){
                     permLocation = "always";
                } else {
                     permLocation = "denied";
                }
                GOMetricsManager.from(this).sendEvent(
                        "permissions",
                        "set_location",
                        permLocation,
                        null);
                GOMetricsManager.from(this).sendQuantcastEvent(
                        "permissions",
                        "set_location",
                        permLocation,
                        null);
            }

            if((notificationPermissionEnable != notificationPermissionEnableToSend && notifIsSet) || !notifIsSet){
                prefs.edit().putBoolean(GOUtils.getNotifcationIsSetKey(), true).apply();
                prefs.edit().putBoolean(GOUtils.getNotificationPermissionKey(), notificationPermissionEnable).apply();
                String permNotif;
                if(notificationPermissionEnable){
                    permNotif = "on";
                } else {
                    permNotif = "off";
                }
                GOMetricsManager.from(this).sendEvent(
                        "permissions",
                        "set_notification",
                        permNotif,
                        null);
                GOMetricsManager.from(this).sendQuantcastEvent(
                        "permissions",
                        "set_notification",
                        permNotif,
                        null);
            }

            // Unlike the other three, this requires the camera recorded flag to be set already,
            // and it does not set that flag itself.
            if ((cameraPermissionEnable != cameraPermissionEnableToSend && cameraIsSet)) {
                prefs.edit().putBoolean(GOUtils.getCameraPermissionKey(), cameraPermissionEnable).apply();
                String permCamera;
                if(cameraPermissionEnable){
                    permCamera = "on";
                } else {
                    permCamera = "off";
                }
                GOMetricsManager.from(this).sendEvent(
                        "permissions",
                        "set_camera",
                        permCamera,
                        null);
                GOMetricsManager.from(this).sendQuantcastEvent(
                        "permissions",
                        "set_camera",
                        permCamera,
                        null);
            }

            // Compares the adapter's enabled state, not a permission grant, and records both the
            // state and the recorded flag.
            if (isBluetoothEnable() != bluetoothPermissionEnableToSend || !bluetoothIsSet) {
                prefs.edit().putBoolean(GOUtils.getBluetoothIsSetKey(), true).apply();
                prefs.edit().putBoolean(GOUtils.getBluetoothActivatedKey(), isBluetoothEnable()).apply();
                String permbluetooth;
                if(isBluetoothEnable()){
                    permbluetooth = "on";
                } else {
                    permbluetooth = "off";
                }
                GOMetricsManager.from(this).sendEvent(
                        "permissions",
                        "set_bluetooth",
                        permbluetooth,
                        null);
                GOMetricsManager.from(this).sendQuantcastEvent(
                        "permissions",
                        "set_bluetooth",
                        permbluetooth,
                        null);
            }

            // A separate store named by the Facebook prefs id. It shadows the prefs field for the
            // rest of this block, and missing values default to "" and "-".
            SharedPreferences prefs = new SecureSharedPreferences(GOUtils.getFacebookPrefId(), this);
            String gender = prefs.getString("user_gender", "");
            String age_range = prefs.getString("user_age_range", "-");
            store.dispatch(new SetGender(gender));
            store.dispatch(new SetAgeRange(age_range));

        }

    }

    public boolean isBluetoothEnable() {
        // Returns false on a device without a Bluetooth adapter.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        } else {
            return false;
        }
    }

    @Override
    public String getMetricsViewName() {
        return "NO_ANALYTICS";
    }

    @Override
    public boolean onFastBackgroundDrawingRequested() {
        return false;
    }
}
