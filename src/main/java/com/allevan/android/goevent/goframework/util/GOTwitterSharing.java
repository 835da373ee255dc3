/*
 * Shares a plain-text message through Twitter apps only. The constructor wraps the message in an
 * ACTION_SEND intent and a GOIntentChooser limited to the GOApps Twitter app list.
 * doShareOnTwitter and TwitterDialogFragment each build their own chooser with the same filter
 * from that intent, while processOptionPressed sends metrics and then reuses the stored chooser.
 * Every path branches on how many apps the chooser offers: with none, the store page for the
 * Twitter app opens; with one, that app starts directly; with several, a chooser dialog appears.
 */
package com.allevan.android.goevent.goframework.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.share.GOIntentChooser;

public class GOTwitterSharing {

    /**
     * Built once in the constructor and reused by every share path, so all of them send the same
     * message text.
     */
    private Intent shareIntent;
    /**
     * Read only by processOptionPressed; doShareOnTwitter and the fragment each build their own
     * chooser with the same filter.
     */
    private GOIntentChooser chooser;

    public GOTwitterSharing(Context context, String message) {
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        GOIntentChooser chooser = new GOIntentChooser(context, shareIntent);
        chooser.setFilterPolicy(new GOIntentChooser.RestrictFilterPolicy(GOApps.Companion.buildTwitterApps()));
        this.chooser = chooser;
    }

    public void doShareOnTwitter(Context context, FragmentManager fragmentManager) {
        GOIntentChooser chooser = new GOIntentChooser(context, this.shareIntent);
        chooser.setFilterPolicy(new GOIntentChooser.RestrictFilterPolicy(GOApps.Companion.buildTwitterApps()));
        // With no matching app, the market URI sends the user to the store. If no activity handles
        // that URI either, a short toast shows the localized text with id 51602 instead.
        if (chooser.getChoiceCount() == 0) {
            //No apps found (or all black listed) :(
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android"));
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                GCToastUtils.showShortToast(
                        context,
                        GOTextManager.from(context).getString(51602),
                        "DEFAULT_BACKGROUND");
            }
        } else {
            // The intent travels in the fragment arguments rather than a field, so a
            // DialogFragment that the FragmentManager recreates can still rebuild its chooser in
            // onCreateDialog.
            DialogFragment dialogFragment = TwitterDialogFragment.newInstance(this.shareIntent);
            dialogFragment.show(fragmentManager, "ALERT_TWEET_DIALOG");
        }
    }

    public void processOptionPressed(FragmentActivity activity) {
        // Both metrics calls run before the redirection, so the share is recorded even when no app
        // is found or launching fails.
        GOMetricsManager.from(activity).sendSocial("twitter", "tweet", null);

        // User metric
        Bundle bundle = new Bundle();
        bundle.putString("event_service", "twitter");
        bundle.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction("tweet"));
        bundle.putString("event_identifier", null);
        GOMetricsManager.from(activity).sendUserEvent("share", bundle);

        // Redirection
        int choiceCount = this.chooser.getChoiceCount();
        // Example: with exactly one Twitter app the count is 1 and that app starts without a
        // dialog; with two, the chooser dialog lets the user pick.
        if (choiceCount == 0) {
            //No apps found (or all black listed) :(
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android"));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                GCToastUtils.showShortToast(
                        activity,
                        GOTextManager.from(activity).getString(51602),
                        "DEFAULT_BACKGROUND");
            }
        } else if (choiceCount == 1) {
            try {
                // The choice's launch strategy turns the shared intent into the concrete intent to
                // start; a missing activity falls back to the same toast as the store case.
                activity.startActivity(chooser.getChoiceAt(0).launchStrategy.getTarget(this.shareIntent));
            } catch (ActivityNotFoundException anfe) {
                GCToastUtils.showShortToast(
                        activity,
                        GOTextManager.from(activity).getString(51602),
                        "DEFAULT_BACKGROUND");
            }
        } else if (choiceCount > 1) {
            this.chooser.createDialog(activity).show();
        }
    }

    public static class TwitterDialogFragment extends DialogFragment {

        /**
         * Stores the intent under "EXTRA_INTENT", the key that onCreateDialog reads back.
         */
        public static TwitterDialogFragment newInstance(Intent intent) {
            TwitterDialogFragment fragment = new TwitterDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable("EXTRA_INTENT", intent);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            GOIntentChooser chooser = new GOIntentChooser(getActivity(), (Intent) getArguments().getParcelable("EXTRA_INTENT"));
            chooser.setFilterPolicy(new GOIntentChooser.RestrictFilterPolicy(GOApps.Companion.buildTwitterApps()));
            return chooser.createDialog(getActivity());
        }
    }

}
