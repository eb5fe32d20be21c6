/*
 * Holds one scanned project's name, location, page count, id, URI and display tag. The negative
 * constants are ids for special list entries. Naming a project "Raw Scans" also sets its id to
 * RAW_SCANS_FOLDER, and that name changes how the page count is reported.
 */
package com.bravimex.camera.docscan;

import android.net.Uri;

public class Project {

	//Constants
	public static final int RAW_SCANS_FOLDER = -4; 
	public static final int PROJECT_NEW_SINGLE_SCAN = -1;
	public static final int PROJECT_NEW_PDF_PROJECT = -2;
	public static final int PROJECT_COMPLETE_PDF_LISTING = -3;
	
	private int projectId;
	private String projectName;
	private String projectLocation;
	private int projectPages;
	private boolean singleScan;
	private Uri fileUri;
	private int theTag;
	
	public Project(){
		//Reset fields
		projectId = 0;
		projectName = "Project";
		projectLocation = "Location";
		projectPages = 0;
		singleScan = false;
		fileUri = null;
		theTag = 0;
	}
	
	public void setProjectName(String name){
		projectName = name;
		// Only the exact name "Raw Scans" changes the id; any other name leaves the previous id,
		// and a null name throws.
		if (name.contentEquals("Raw Scans"))
			projectId = RAW_SCANS_FOLDER;
	}
	
	public int getPageCount(){
		if (this.projectName.contentEquals("Raw Scans"))
			return this.projectPages;
		// For every other name the stored count is reduced by one, so a count of 3 reports 2 pages
		// and a count of 0 reports -1.
		return this.projectPages - 1;
	}
	
	public int getId() {
		return projectId;
	}

	
	public String getProjectLocation() {
		return projectLocation;
	}
	
	public String getProjectName() {
		return projectName;
	}
	
	public int getTag() {
		return theTag;
	}
	
	public Uri getUri() {
		return fileUri;
	}
	
	public boolean isSingleScan() {
		return singleScan;
	}
	
	public void setId(int id) {
		projectId = id;
	}
	public void setPageCount(int pages) {
		projectPages = pages;
	}
	
	public void setProjectLocation(String location) {
		projectLocation = location;
	}
	
	
	public void setSingleScan(boolean singleScan) {
		this.singleScan = singleScan;
	}
	
	/**
	 * The adapter stores the list position last bound for this project here.
	 */
	public void setTag(int i) {
		theTag = i;
	}
	
	public void setUri(Uri uri){
		fileUri = uri;
	}
	
}
