/*
 * Collects a project name and a page-size choice, checks the name, and creates the project through
 * ProjectCreator in the workspace folder saved under the "workspace_uri" preference. On success it
 * adds a new Project to the application's shared projectList and marks it selected. It then opens
 * ProjectDetailActivity and finishes this screen, so Back does not return to the form.
 */
package com.bravimex.camera.docscan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravimex.apps.library.AnalyticsHelper;
import com.bravimex.apps.library.ThemeSetter;

import java.io.File;
import java.util.ArrayList;

public class NewProject extends AppCompatActivity
{
    /**
     * Set in onCreate; createNewProject reads its projectList and selected project, so onCreate
     * must have run first.
     */
    private PDFApplication application;
    private String workspaceUri;
    private AnalyticsHelper analyticsHelper;

    private View.OnClickListener projectSubmission = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            createNewProject();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        application = (PDFApplication) getApplication();
        analyticsHelper = application.getAnalyticsHelper();
        // ThemeSetter.setTheme runs before super.onCreate and setActionBar after it; keep that
        // order when adding setup steps.
        ThemeSetter.setTheme(this, "#d01716");
        super.onCreate(savedInstanceState);
        ThemeSetter.setActionBar(this, "#d01716");

        analyticsHelper.trackScreen(getClass().getSimpleName(), false);

        //Shared Preferences declarations
        SharedPreferences app_preferences = this.getSharedPreferences("default", Context.MODE_PRIVATE);

        // Falls back to a "PDF Document Scanner" folder on external storage when no workspace is
        // saved; project folders are built as workspace plus separator plus project name.
        workspaceUri = app_preferences.getString("workspace_uri", Environment.getExternalStorageDirectory() + File.separator + "PDF Document Scanner");

        setContentView(R.layout.activity_new_project);

        Button submit_project = findViewById(R.id.btn_submit_new_project);
        submit_project.setOnClickListener(projectSubmission);
    }

    private void createNewProject()
    {
        if (application == null) return;

        EditText new_project_name = findViewById(R.id.new_project_name);
        String project_name = new_project_name.getText().toString().trim();

        // The name was trimmed above, so a name made only of spaces is rejected here as empty.
        if(!(project_name.length() > 0))
        {
            Toast.makeText(this, "You must supply a project name!", Toast.LENGTH_SHORT).show();
            return;
        }
        else if(project_name.contains("/"))
        {
            Toast.makeText(this, "Project name contains invalid characters!", Toast.LENGTH_SHORT).show();
            return;
        }

        // A slash is refused because the name becomes a single folder under the workspace; this
        // folder is used both for the existence check and as the stored project location.
        File project_dir = new File(workspaceUri + File.separator + project_name);

        if(project_dir.exists())
        {
            Toast.makeText(this, "Project with that name already exists!", Toast.LENGTH_SHORT).show();
            return;
        }

        // 595 by 842 is kept when none of the listed size buttons is checked. The checks are
        // separate ifs with no else, so if more than one were checked the last match would win;
        // for example, B5 and tabloid both checked gives 792 by 1224.
        int page_width = 595;
        int page_height = 842;

        if(((RadioButton) findViewById(R.id.new_project_size_standard_b5)).isChecked())
        {
            page_width = 499;
            page_height = 709;
        }

        if(((RadioButton) findViewById(R.id.new_project_size_us_executive)).isChecked())
        {
            page_width = 540;
            page_height = 720;
        }

        if(((RadioButton) findViewById(R.id.new_project_size_us_ledger)).isChecked())
        {
            page_width = 1224;
            page_height = 792;
        }

        if(((RadioButton) findViewById(R.id.new_project_size_us_legal)).isChecked())
        {
            page_width = 612;
            page_height = 1008;
        }

        if(((RadioButton) findViewById(R.id.new_project_size_us_letter)).isChecked())
        {
            page_width = 612;
            page_height = 792;
        }

        if(((RadioButton) findViewById(R.id.new_project_size_us_tabloid)).isChecked())
        {
            page_width = 792;
            page_height = 1224;
        }

        // The creator has told the user why a project could not be made.
        if (ProjectCreator.createNewProject(this, project_name, workspaceUri, page_width, page_height) == null)
            return;

        if(application.projectList == null)
            application.projectList = new ArrayList<Project>();

        Project project = new Project();

        // The id comes from the list length: with 3 projects already listed, the new one gets 8.
        project.setId(application.projectList.size() + 5);
        project.setProjectName(project_name);
        project.setProjectLocation(project_dir.getPath());
        project.setSingleScan(false);
        project.setPageCount(0);

        application.projectList.add(project);
        // The project is selected before ProjectDetailActivity is launched, so the selection is in
        // place when that screen starts.
        application.setSelectedProject(project);

        Intent intent = new Intent(NewProject.this, com.bravimex.camera.docscan.ProjectDetailActivity.class);
        // finish removes this form from the back stack once the detail screen is started.
        startActivity(intent);
        finish();
    }
}
