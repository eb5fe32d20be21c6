package com.bravimex.camera.docscan;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.bravimex.apps.library.AnalyticsHelper;
import com.bravimex.apps.library.HeliosHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds what the scanner's screens share: the project list, the project being shown, the file a
 * camera capture goes to, and the analytics helper. Starts the image loader the page grid uses.
 * Gives WorkManager its configuration, so it starts on first use (the SMB transfers of the shell).
 */
public class PDFApplication extends Application implements Configuration.Provider {

	public ArrayList<Project> projectList;
	public File captureFile;
	private Project selectedProject;
	private AnalyticsHelper analyticsHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		analyticsHelper = new AnalyticsHelper(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	@NonNull
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}

	public AnalyticsHelper getAnalyticsHelper() {
		return analyticsHelper;
	}

	/** Where Helios is installed, or null when it is not. */
	public String getHeliosLocation() {
		return HeliosHelper.isHeliosInstalled(this) ? HeliosHelper.HELIOS_PACKAGE : null;
	}

	public Project getSelectedProject() {
		return selectedProject;
	}

	public void setSelectedProject(Project project) {
		selectedProject = project;
	}
}
