/*
 * Starts one launcher activity under Robolectric with native graphics and saves a PNG picture of
 * its window. Each test method passes an activity class name to launch(). launch() grants storage
 * permissions and confirms that the manifest lists that class as a launcher entry of this app's
 * package. It then builds and sets up the activity with that same launcher intent and drains the
 * main looper. Last, it draws the decor view into a bitmap and writes it to target/screens/, named
 * by the activity's simple class name.
 */
package com.bravimex.camera.docscan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start of each program under Robolectric, as the launcher starts it: the launcher entry of
 * the manifest is resolved, the activity is started, and its screen is written to target/screens/.
 * Not a test; run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void projectList() throws Exception {
		launch("com.bravimex.camera.docscan.ProjectListActivity");
	}

	@Test
	public void webShell() throws Exception {
		launch("com.bravimex.apps.apeappscore.MainActivity");
	}

	/**
	 * Precondition: className must both load through Class.forName and resolve as a MAIN/LAUNCHER
	 * activity of this package; otherwise an AssertionError or ClassNotFoundException ends the run
	 * before anything is drawn.
	 */
	private static void launch(String className) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The user allows storage when the app asks.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// setPackage limits the query to this app's own activities, so a launcher entry of another
		// installed package can never match.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		Intent intent = null;
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			if (info.activityInfo.name.equals(className)) {
				// Copying the launcher intent keeps ACTION_MAIN and CATEGORY_LAUNCHER, so the
				// activity receives the same intent a home screen would send; NEW_TASK matches a
				// start from outside any task.
				intent = new Intent(launcher).setClassName(app, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		if (intent == null) throw new AssertionError(className + " is not a launcher in the manifest");
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(className), intent).setup().get();
		// Work the activity posted during setup runs here, so the picture shows its state after
		// those callbacks.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// The size comes from the laid-out decor view; a zero width or height makes createBitmap
		// throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		// mkdirs creates target/screens relative to the working directory and does nothing when it
		// already exists.
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Started " + className + "; screen written to " + out.getAbsolutePath());
	}
}
