/*
 * Drives the Facebook onboarding step through a login round trip without reaching Facebook.
 * Clicking yes must start FacebookActivity with a login request. The test then builds the SDK's
 * own token result by reflection and hands it back as the SDK would. AsyncTask work is diverted
 * into a list, so the Graph calls are queued but never run. Later phases check that logout clears
 * the stored id and the sharing flag, and that an expired token met by the main screen disconnects
 * the user and shows the step again as a dialog. Each phase relies on the state the one before
 * left.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.allevan.android.goevent.AppTestRunner;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.favorites.FavoritesSyncService;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyHelper;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.goevent.testutil.AudioOnboardingFixtures;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The Facebook step hands the login to the Facebook SDK; what the app does with the token it
 * is handed back, at logout, and with an expired token. Facebook itself is out of reach: the Graph
 * calls the app then makes are held, not run.
 */
@RunWith(AppTestRunner.class)
public class FacebookOnboardingStepFragmentTest {

    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86400000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * A token for user 10150001 with the given permissions. The expiry time is used for both
     * expiry dates, and the refresh time is now.
     */
    private static AccessToken token(Collection<String> permissions, long expires) {
        return new AccessToken("EAAtoken", FacebookSdk.getApplicationId(), "10150001", permissions, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(expires), new Date(), new Date(expires));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginIsKeptAndLogoutOrExpiryDropsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The extra pairs turn on web_deployed and feature_fav_sync along with the texts.
        AudioOnboardingFixtures.data(app, "{\"106905\": \"Connectez-vous\", \"108003\": \"Facebook\", \"108004\": \"Non merci\"}",
                "web_deployed", "1", "feature_fav_sync", "1");
        // With location granted and privacy accepted, the Facebook step is the first one shown, as
        // the assertion below confirms.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrivacyHelper.accept(app);
        // FacebookActivity comes with the SDK's own manifest, which is not merged here.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, "com.facebook.FacebookActivity"));
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask runnable is added to held and never run until
        // ShadowPausedAsyncTask.reset at the end.
        ShadowPausedAsyncTask.overrideExecutor(held::add);

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        Fragment step = onboarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_fragment_container);
        assertTrue(step instanceof FacebookOnboardingStepFragment);

        // "Yes" opens the Facebook login for the app's permissions.
        step.getView().findViewById(R.id.onboarding_positive_button).performClick();
        ShadowActivity.IntentForResult login = shadowOf(onboarding).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        // The request is read from the extras under the SDK's keys. getPermissions is not public,
        // so it is reached by reflection.
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method permissionsOf = request.getClass().getDeclaredMethod("getPermissions");
        permissionsOf.setAccessible(true);
        Collection<String> asked = (Collection<String>) permissionsOf.invoke(request);
        // containsAll also passes if the app asks for more permissions than these.
        assertTrue(asked.containsAll(Arrays.asList("public_profile", "user_friends", "email", "user_likes", "user_gender", "user_age_range")));

        // The SDK hands back a token: the user id is kept, the profile load queued, favourites
        // sharing turned on and synced, and the onboarding goes on (here, to its end).
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        // createTokenResult is static, so it is invoked with a null receiver. The token is valid
        // for 60 days.
        tokenResult.setAccessible(true);
        Parcelable result = (Parcelable) tokenResult.invoke(null, request, token(asked, System.currentTimeMillis() + 60 * DAY));
        // The result goes back as RESULT_OK under the SDK's result key, as FacebookActivity would
        // return it.
        shadowOf(onboarding).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", result));
        SecureSharedPreferences facebookPrefs = new SecureSharedPreferences(GOUtils.getFacebookPrefId(), app);
        assertEquals("10150001", facebookPrefs.getString("id", null));
        // At least one async task was queued, and it was never run.
        assertFalse(held.isEmpty());
        assertTrue(GOAccountManager.from(app).isFavoriteSharingActivated());
        assertNotNull(AudioOnboardingFixtures.startedService(app, FavoritesSyncService.class));
        assertNotNull(AudioOnboardingFixtures.lastEvent(app, "user_fb"));
        assertTrue(AudioOnboardingFixtures.wentOn(onboarding));

        // Logout forgets the user.
        GOFacebook.from(app).disconnect(app);
        assertFalse(GOFacebook.from(app).isConnected());
        // contains is used so that the key must be gone, not just mapped to null.
        assertFalse(facebookPrefs.contains("id"));
        assertFalse(GOAccountManager.from(app).isFavoriteSharingActivated());
        assertEquals("logout", AudioOnboardingFixtures.lastEvent(app, "user_fb").getString("action"));

        // An expired token met by the main screen is dropped and the step asked again, as a dialog.
        MainMobileActivity main = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
        // The current token is replaced only after the main screen is built, with a token that
        // expired a day ago.
        AccessToken.setCurrentAccessToken(token(asked, System.currentTimeMillis() - DAY));
        // This playback-state broadcast, with both categories, is how the test makes the main
        // screen notice the token.
        app.sendBroadcast(new Intent("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED")
                .addCategory(app.getPackageName())
                .addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE")
                .putExtra("com.allevan.android.goevent.gcframework.audio.STATUS", 0)
                .putExtra("com.allevan.android.goevent.gcframework.audio.BUNDLE", new Bundle()));
        // Idling delivers the broadcast and runs what it triggers.
        ShadowLooper.idleMainLooper();
        assertFalse(GOFacebook.from(app).isConnected());
        // The tag is read through the Kotlin companion getter, so it must match the one the main
        // screen uses when it shows the step as a dialog.
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag(FacebookOnboardingStepFragment.Companion.getTAG());
        assertTrue(dialog instanceof FacebookOnboardingStepFragment);
        // Restores the AsyncTask executor so that the held list does not carry over into other
        // tests.
        ShadowPausedAsyncTask.reset();
    }
}
