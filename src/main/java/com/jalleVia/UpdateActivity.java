/*
 * Shows, with no layout of its own, a dialog that names VersionConf.newVerName. Confirming opens
 * the apk_url string through ACTION_VIEW; either button then finishes the activity.
 */
package com.jalleVia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Asks whether to download the version that the update server announces.
 */
public class UpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setCancelable(false) means back and outside touches leave the dialog open, so each path
		// out runs through one of the two finish() calls.
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.update_msg, VersionConf.newVerName))
				.setPositiveButton(R.string.update_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.apk_url))));
						finish();
					}
				})
				.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}
}
