/*
 * Launcher activity that colours its bars with #d01716, reuses the list fragment after a
 * recreation, and stores a chosen project in PDFApplication before opening ProjectDetailActivity.
 * It also holds two static helpers, recursive file deletion and an installed-package check.
 */
package com.bravimex.camera.docscan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bravimex.apps.library.ThemeSetter;

import java.io.File;

/**
 * The launcher screen: hosts the project list and opens a chosen project in ProjectDetailActivity.
 */
public class ProjectListActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeSetter.setTheme(this, "#d01716");
		super.onCreate(savedInstanceState);
		// setActionBar skips its work when getSupportActionBar returns null, so it runs after
		// super.onCreate.
		ThemeSetter.setActionBar(this, "#d01716");

		// After a configuration change the fragment manager restores the old fragment, so it is
		// looked up first rather than adding a second copy.
		ProjectListFragment fragment = (ProjectListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new ProjectListFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
		// Set on every onCreate, for a new or restored fragment alike, so the lambda refers to the
		// current activity.
		fragment.setProjectListener(project -> {
			((PDFApplication) getApplication()).setSelectedProject(project);
			startActivity(new Intent(this, ProjectDetailActivity.class));
		});
	}

	/** Results of activities started by the activity itself (Helios) go on to the list. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every fragment receives the same request code and must check that the result is its own.
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Depth first: children go before their folder, since File.delete fails on a non-empty
	 * directory. listFiles returns null for a plain file, which ends the recursion.
	 */
	public static void recursiveDelete(File fileOrDirectory) {
		File[] children = fileOrDirectory.listFiles();
		if (children != null) {
			for (File child : children) {
				recursiveDelete(child);
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is not found, which becomes
	 * false.
	 */
	public static boolean appInstalledOrNot(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
