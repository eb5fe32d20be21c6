package com.bravimex.apps.library;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Colours a screen in the app's theme colour: the status bar before the window is built, the
 * action bar after.
 */
public class ThemeSetter {

	public static void setTheme(Activity activity, String color) {
		int c = Color.parseColor(color);
		activity.getWindow().setStatusBarColor(Color.rgb(Color.red(c) * 3 / 4, Color.green(c) * 3 / 4, Color.blue(c) * 3 / 4));
	}

	public static void setActionBar(AppCompatActivity activity, String color) {
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
		}
	}
}
