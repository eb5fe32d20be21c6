/*
 * Turns one project folder into a single JSON text file. processProject stores the project name
 * and output path, loads the folder's files as components sorted by file name, reads the page size
 * from page_config.txt, and then starts an AsyncTask. The task's background step builds an object
 * with pageSize, name and a pages array: text files go in as raw text, and images are re-encoded
 * as JPEG base64 data URIs. Its onPostExecute step then replaces the output file with that JSON.
 * The task works on fields that processProject sets on the enclosing instance, so processProject
 * returns before the output file exists.
 */
package com.bravimex.camera.docscan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectConverter { // component converter
  
  private String workspaceUri;
  private ArrayList<ProjectComponent> projectComponents;
  private String projectName;
  /**
   * Overwritten in processProject with either "a4" or "letter".
   */
  private String usePageSize = "letter";
  
  private Context context;
  
  private SharedPreferences app_preferences;
  
  private String outputLocation;
  
  public ProjectConverter(Context context, String workspaceUri) {
    
    this.context = context;
    this.workspaceUri = workspaceUri;
    
    app_preferences = context.getSharedPreferences("default", Context.MODE_PRIVATE);
    
  }
  
    /**
     * Rebuilds projectComponents from workspaceUri/projectName and creates the folder if it is
     * missing. Ids count up from 0 in listFiles order and are given before sorting, so after the
     * sort an id need not match its position.
     */
    private void loadProjectFiles() {
      this.projectComponents = new ArrayList<ProjectComponent>();
      
      int componentFileId = 0;
      
      File workspaceDir = new File(workspaceUri + File.separator + projectName);
      if (!workspaceDir.exists()) {
        workspaceDir.mkdir();
      }
      
      // listFiles returns null when the path is not a readable directory; the component list then
      // stays empty.
      if (workspaceDir.listFiles() == null) return;
      File[] files = workspaceDir.listFiles();
      
      for (File f : files) {
        
        // The page config holds project settings, not a page.
        if (f.getName().contentEquals("page_config.txt")) continue;
        
        ProjectComponent component = new ProjectComponent();
        component.setId(componentFileId);
        component.setName(f.getName());
        component.setUri(Uri.fromFile(f));
        
        component.componentTimestamp = f.lastModified();
        this.projectComponents.add(component);
        
        component.fileDisplayName = f.getName();
        // The part after the "###" marker is what gets displayed. For example,
        // "0001###receipt.jpg" shows "receipt.jpg".
        if (f.getName().contains("###")) {
          component.fileDisplayName = component.fileDisplayName.split("###")[1];
        }
        
        Log.d("PDF Document Scanner", "File timestamp is "+f.lastModified()+" for "+f.getName());
        
        componentFileId ++;
      }
      
      // sort project components by file name
      Collections.sort(projectComponents, new Comparator<ProjectComponent>() {
          @Override
          public int compare(final ProjectComponent lhs, final ProjectComponent rhs) {
              // String.compareTo compares case-sensitively, character by character, so "10.jpg"
              // sorts before "2.jpg".
              return lhs.getName().compareTo(rhs.getName());
          }
      });
      
    }
    
  public void processProject(String projectName, String filenameOutput) { // load a saved project
    this.projectName = projectName;
    this.outputLocation = filenameOutput;
    
    loadProjectFiles();

    
    // The config text is "width:height", as ProjectCreator writes it. For example, "612:792" gives
    // 612 by 792. These defaults apply when the file is missing or cannot be parsed.
    int pageWidth = 595;
    int pageHeight = 842;
    
    try {
      String pageConfigString = ProjectConverter.readTextFile(workspaceUri
          + File.separator + this.projectName + File.separator
          + "page_config.txt");
      pageWidth = Integer.parseInt(pageConfigString.split(":")[0]);
      pageHeight = Integer.parseInt(pageConfigString.split(":")[1]);
    } catch (Exception e) {
      
      e.printStackTrace();
      
      // Both values are reset here because the width may already have been parsed when the height
      // fails. For example, "612:" sets the width to 612 and then throws on the missing second
      // field.
      pageWidth = 595;
      pageHeight = 842;
      
    }
    
    // Only an exact 595 by 842 size selects "a4"; every other size is "letter".
    usePageSize = (pageHeight == 842 && pageWidth == 595) ? "a4" : "letter";
    
    // This runs asynchronously, so the output file is written only after processProject has
    // returned.
    MakePDSProject makeProject = new MakePDSProject();
    String[] args = new String[1];
    args[0] = usePageSize;
    makeProject.execute(args);
    
  }
  
  /**
   * Set by the background task on each run, and it holds the structure that was built most
   * recently.
   */
  JSONObject baseProjectStructure;
  
  private class MakePDSProject extends AsyncTask<String, Integer, String> {
    
    @Override
    protected String doInBackground(String... args) {
      
      // create the template for a new PDS project
      String pageSize = args[0];
      
      try {
      
        JSONArray jsonPages = new JSONArray();
        
        baseProjectStructure = new JSONObject();
        baseProjectStructure.put("pageSize", pageSize);
        baseProjectStructure.put("name", projectName);
        
        Iterator<ProjectComponent> iter = projectComponents.iterator();
        while (iter.hasNext()) {
          ProjectComponent current = iter.next();
          // Components that carry one of the reserved negative ids are not files, so they add no
          // page.
          if (current.getId() != ProjectComponent.COMPILE_PROJECT_ACTION
              && current.getId() != ProjectComponent.COMPONENT_IMPORT_IMAGE
              && current.getId() != ProjectComponent.COMPONENT_NEW_SCAN
              && current.getId() != ProjectComponent.REORDER_PROJECT_ACTION) {
          
            File currentFile = new File(current.getUri().getPath());
            
            JSONObject jItem = new JSONObject();
            
            // Any name that contains ".txt" anywhere counts as text. For example, "notes.txt.jpg"
            // would be embedded raw rather than decoded as an image.
            if (currentFile.getName().contains(".txt")) {
              // it's text
              jItem.put("type", "text");
              jItem.put("rawData", readTextFile(currentFile.getPath()));
              
            } else {
              jItem.put("type", "image");
              
              // it's an image
              
              // load image the way we want it.
              BitmapFactory.Options bmo = new BitmapFactory.Options();
              bmo.inPreferredConfig = Bitmap.Config.ARGB_8888; // ensure RGBA and not supposed indexed + alpha
              
              // decodeFile returns null when the file cannot be decoded.
              Bitmap img = BitmapFactory.decodeFile(currentFile.getPath(), bmo);
              
              // an undecodable image is still added, just without data
              if (img != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Every image is re-encoded as a JPEG at quality 80, whatever its source format.
                img.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                String base64data = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                try {
                  // The base64 text is URL-encoded, so "+", "/", "=" and the line breaks that
                  // Base64.DEFAULT inserts all become percent escapes inside the data URI.
                  jItem.put("rawData", "data:image/jpeg;base64," + URLEncoder.encode(base64data, "UTF-8"));
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
              
            }
            
            jsonPages.put(jItem);
          }
          
          // A collection is requested after each component, once that page's decoded bitmap is no
          // longer referenced.
          System.gc();
          
        }
        
        baseProjectStructure.put("pages", jsonPages);
        
        Log.d("PDF Scanner", baseProjectStructure.toString());
        
        return (baseProjectStructure.toString());
        
      } catch (Exception e) {
        e.printStackTrace();
        
        // Any exception while building the JSON yields null, and onPostExecute then writes
        // nothing.
        return (null);
      }
      
    }
    
    @Override
    protected void onPostExecute(String result) {
      
      // onPostExecute runs on the main thread, after the background step has finished.
      java.lang.Runtime.getRuntime().gc();
      
      // A failed conversion leaves the earlier record as it was.
      if (result == null) return;
      
      // The old output is deleted before the write, so an IOException after this point leaves no
      // output file or a partial one.
      ProjectListActivity.recursiveDelete(new File(outputLocation));
      
      File outputFile = new File(outputLocation);
      try {
        outputFile.createNewFile();
        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
          // getBytes encodes with the platform default charset, which is UTF-8 on Android.
          fos.write(result.getBytes());
          fos.flush();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

  }
  
  /**
   * Returns "" when the file is missing or cannot be read. Otherwise it makes a single read into a
   * buffer sized by available() and decodes it with the default charset.
   */
  public static String readTextFile(String fileLocation) {
    String returnText = "";
    
    File textFile = new File(fileLocation);
    if (!textFile.exists()) return ("");
    try (FileInputStream fin = new FileInputStream(textFile)) {
      byte[] data = new byte[fin.available()];

      fin.read(data);

      returnText = new String(data);
      return (returnText);
   
    } catch (IOException e) {
      e.printStackTrace();
    }

    return (returnText);

  }

}
