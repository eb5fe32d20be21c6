/*
 * Holds one project page as a model: its file URI, id, name, page number, tag, display name and
 * timestamp, mostly through plain getters and setters. Setting a URI whose path ends in ".txt", in
 * any case, also loads that file's text as a preview, falling back to a fixed label if reading
 * throws.
 */
package com.bravimex.camera.docscan;

import android.net.Uri;

public class ProjectComponent {

  /**
   * These negative constants are ids for entries that are not files; the converter leaves any
   * component carrying one of them out of its output.
   */
  public static final int COMPILE_PROJECT_ACTION = -3;
  public static final int REORDER_PROJECT_ACTION = -4;
  
  public static final int COMPONENT_IMPORT_IMAGE = -1;
  public static final int COMPONENT_NEW_SCAN = -2;
  
  private Uri componentUri;
  private int componentId;
  private String componentName;
  private int pageNumber = 0;
  private int tag = 0;
  private String textPreview;
  
  public String fileDisplayName = "";
  
  public Long componentTimestamp = 0L;
  
  // text files also get their contents loaded as a preview
  public void setUri(Uri uri) {
    this.componentUri = uri;
    
    if (uri.getPath().toLowerCase().endsWith(".txt")) {
      this.textPreview = "Text Document";
      try {
        this.textPreview = PDFHelper.readTextFile(uri.getPath());
      } catch (Exception e) {
        this.textPreview = "Text Document";
      }
    }
  }
  
  public int getId() {
    return componentId;
  }
  
  public String getName() {
    return componentName;
  }
  
  public int getPageNumber() {
    return pageNumber;
  }
  
  public int getTag() {
    return tag;
  }
  
  public String getTextPreview() {
    return textPreview;
  }
  
  public Uri getUri() {
    return (this.componentUri);
  }
  
  public void setId(int id) {
    this.componentId = id;
  }
  
  public void setName(String name) {
    this.componentName = name;
  }
  
  public void setPageNumber(int pageNumber) {
    this.pageNumber = pageNumber;
  }
  
  public void setTag(int tag) {
    this.tag = tag;
  }

}
