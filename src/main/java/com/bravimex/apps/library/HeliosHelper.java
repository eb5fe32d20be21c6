package com.bravimex.apps.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands files to the Helios file manager (save as, text editing) when it is installed, and
 * otherwise offers to get it.
 */
public class HeliosHelper {

	public static final String HELIOS_PACKAGE = "com.bravimex.helios";
	/** Helios answers a save with this request code and the saved location in EXTRA_TEXT. */
	public static final int REQUEST_SAVE_AS = 9411;

	public static boolean isHeliosInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(HELIOS_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	/** Asks Helios to save a copy of file under a folder the user picks there. */
	public static void launchSaveAsDialog(Activity activity, String suggestedName, String themeColor,
			ArrayList<String> extensions, File file, String authority) {
		Uri uri = FileProvider.getUriForFile(activity, authority, file);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(HELIOS_PACKAGE);
		intent.setType(MimeHelper.getMime(file.getName()));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_TITLE, suggestedName);
		intent.putExtra("theme_color", themeColor);
		intent.putStringArrayListExtra("extensions", extensions);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_SAVE_AS);
	}

	/** Tells the user that feature needs Helios and offers its store page. */
	public static void nagForHelios(final Activity activity, final String platform, String appName, String feature,
			AnalyticsHelper analyticsHelper) {
		analyticsHelper.trackScreen("Helios nag: " + feature, false);
		new AlertDialog.Builder(activity)
				.setTitle(feature)
				.setMessage(appName + " uses the free Helios app for " + feature + ". Get Helios now?")
				.setCancelable(true)
				.setPositiveButton("Yes", (dialog, which) -> {
					String target = "https://play.google.com/store/apps/details?id=" + HELIOS_PACKAGE;
					if (platform.contentEquals("3")) {
						target = "amzn://apps/android?p=" + HELIOS_PACKAGE;
					}
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
				})
				.setNegativeButton("No", null)
				.show();
	}
}
