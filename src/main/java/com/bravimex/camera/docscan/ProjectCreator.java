package com.bravimex.camera.docscan;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProjectCreator {

  /**
   * Returns the new project folder path, or null after a toast when the name is empty, contains
   * "/", or already exists, or the folder or its page config cannot be written. projectName must
   * be non-null.
   */
  public static String createNewProject(Context context, String projectName, String documentsPath,
      int pageWidth, int pageHeight) {

    if (projectName.length() == 0) {
      Toast.makeText(context, "You must supply a project name!", Toast.LENGTH_SHORT).show();
      return (null);
    }

    if ((projectName.contains("/"))) {
      Toast.makeText(context, "Project name contains invalid characters!", Toast.LENGTH_SHORT)
          .show();
      return (null);
    }

    String workingDirectoryName = documentsPath + File.separator + projectName;
    File workingDirectoryFile = new File(workingDirectoryName);
    if (workingDirectoryFile.exists()) {
      Toast.makeText(context, "Project with that name already exists!", Toast.LENGTH_SHORT).show();
      return (null);
    }
    // mkdirs also creates documentsPath itself if it is missing.
    workingDirectoryFile.mkdirs();

    // create a config file for the page
    String pageOptions = pageWidth + ":" + pageHeight;
    File page_options_file = new File(workingDirectoryFile.getPath() + File.separator
        + "page_config.txt");
    try {
      page_options_file.createNewFile();
      try (FileOutputStream fos = new FileOutputStream(page_options_file)) {
        fos.write(pageOptions.getBytes());
        fos.flush();
      }

    } catch (IOException e) {
      e.printStackTrace();
      Toast.makeText(context, "Unable to create project!", Toast.LENGTH_SHORT).show();
      return (null);
    }

    return (workingDirectoryFile.getPath());

  }

  /**
   * The name has second resolution, so two calls within the same second return the same
   * 15-character name.
   */
  public static String filenameMakerNoExtension() {
    SimpleDateFormat dtf = new SimpleDateFormat("yyyyMMdd_HHmmss");
    String dateTime = dtf.format(new Date());

    return dateTime;
  }

}
