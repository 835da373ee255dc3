/*
 * Builds the prompt that points users to the Deezer app: a non-cancelable alert with texts looked
 * up by numeric id, a negative button that only closes it, and a positive button that opens the
 * store link and logs a redirect metric.
 */
package com.allevan.android.goevent.modules.base.audio

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog

import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOApps

class DeezerAppDialogBuilder {

    companion object {

        /**
         * The show metric is sent here during build, so it is logged once per call even if the
         * returned dialog is never shown.
         */
        fun build(context: Context): AlertDialog {
            val textManager = GOTextManager.from(context)
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setTitle(textManager.getString(502309))
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setMessage(textManager.getString(502310))
            // A null listener leaves the default AlertDialog behaviour, which dismisses the dialog
            // on tap.
            alertDialogBuilder.setNegativeButton(textManager
                    .getString(502311), null)
            alertDialogBuilder.setPositiveButton(textManager
                    .getString(502312), object: DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    val store = GOApps.getDeezerPlayUtmUrl(context);
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(store));
                    context.startActivity(intent);
                    GOMetricsManager.from(context).sendEvent("partner", "deezer", "/redirect_store/from_popup_firstlogin", null);
                }
            });

            GOMetricsManager.from(context).sendEvent("partner", "deezer", "/show/popup_firstlogin", null);
            // Create the Dialog here
            val alertDialog = alertDialogBuilder.create()
            return alertDialog
        }
    }
}
