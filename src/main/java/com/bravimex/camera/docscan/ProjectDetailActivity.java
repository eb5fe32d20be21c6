package com.bravimex.camera.docscan;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bravimex.apps.library.ThemeSetter;

/**
 * Shows the selected project's pages; its action bar carries the project menu.
 */
public class ProjectDetailActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeSetter.setTheme(this, "#d01716");
		super.onCreate(savedInstanceState);
		ThemeSetter.setActionBar(this, "#d01716");
		Project project = ((PDFApplication) getApplication()).getSelectedProject();
		if (project != null) {
			setTitle(project.getProjectName());
		}
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProjectDetailFragment()).commit();
		}
	}

	/** Results of activities started by the activity itself (Helios) go on to the page list. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}
}
