/*
 * Shows the files of the selected project folder as a reorderable grid and lets the user add
 * camera scans or blank text files, edit, OCR, send or delete single files, and compile the whole
 * project into a PDF that is then opened, sent, saved or printed. onCreate reads the workspace
 * path and selected project, onStart wires the views, and onResume lists the folder into a
 * ProjectComponentAdapter. Reordering or adding files sets changesMade, and the next load or
 * onDestroy renames the files with increasing timestamp prefixes so that sorting by name keeps the
 * new order. Menu actions store postProcessAction, run PDFHelper, and act on the finished PDF in
 * its conversion callback. A save without Helios keeps the PDF bytes in tmpExportBytes until the
 * document picker result arrives in onActivityResult.
 */
package com.bravimex.camera.docscan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bravimex.apps.library.AnalyticsHelper;
import com.bravimex.apps.library.HeliosHelper;
import com.bravimex.apps.library.MimeHelper;
import com.bravimex.apps.library.NativeListDialog;
import com.bravimex.apps.library.NativeListItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Displays the contents of a project
 */
public class ProjectDetailFragment extends Fragment {

	static final int REQUEST_FILEBROWSER_SAVE_AS = 205;
	private SharedPreferences preferences;
	/**
	 * Plain filesystem path of the workspace root, joined with File.separator to build project,
	 * compile and .pds paths.
	 */
	private String workspaceUri;
	/**
	 * Helper for the camera, import, OCR or editor request in progress; onActivityResult forwards
	 * results to it, and its capture listeners set it back to null.
	 */
	private PictureCaptureHelper pictureCaptureHelper;
	private PDFApplication application;
	private Project selectedProject;
	private ReorderRecyclerView recyclerView;
	private LinearLayout ll_detail_compiling;
	private int cameraCount;
	private ProjectComponentAdapter adapter;
	private File captureFile;
	private File exportingFile;
	private File printFile;
	/**
	 * Running component id: reset to 0 on each folder listing and continued by addComponent, so
	 * ids stay unique within one adapter.
	 */
	private int fileId;
	private GridLayoutManager gridLayoutManager;
	/**
	 * PDF bytes held between launching the document picker and writing them to the chosen Uri;
	 * null means there is nothing to write.
	 */
	private byte[] tmpExportBytes;
	private String heliosLocation;
	/**
	 * Adapter position remembered for the delete dialog, whose Yes handler removes that row.
	 */
	private int deletePosition;
	private AnalyticsHelper analyticsHelper;
	private ImageView iv_new_component;
	private boolean scrollToBottomWhenDone;
	/**
	 * Pending action after compilation: "open", "print", "save", "send" or null.
	 */
	private String postProcessAction;
	private String deletePath;
	/**
	 * Project name captured at compile time and used as the subject when sending the PDF.
	 */
	private String tmpWorkingName;
	/**
	 * True when the on-disk order must be rewritten from the adapter order; updateProjectOrder
	 * clears it.
	 */
	private boolean changesMade = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {

		// Application lookups run before super.onCreate; they only need the attached activity.
		application = (PDFApplication)getActivity().getApplication();
		analyticsHelper = application.getAnalyticsHelper();
		heliosLocation = application.getHeliosLocation();

		super.onCreate(savedInstanceState);
		cameraCount = Camera.getNumberOfCameras();

		preferences = getActivity().getSharedPreferences("default", Context.MODE_PRIVATE);
		// Falls back to a "PDF Document Scanner" folder on external storage when no workspace has
		// been chosen.
		workspaceUri = preferences.getString("workspace_uri", Environment.getExternalStorageDirectory() + File.separator + "PDF Document Scanner");
		selectedProject = application.getSelectedProject();
		scrollToBottomWhenDone = false;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Called on every start, so the views are looked up and listeners attached again each time
		// the fragment becomes visible.
		setHasOptionsMenu(true);
		linkLayouts();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Relisting on each resume picks up files changed while another activity, such as a text
		// editor, was in front.
		loadProjectFiles();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {

		// Persists a pending reorder before the project record is rewritten below.
		if (changesMade) {
			updateProjectOrder();
		}

		if (selectedProject != null) {
			/** Update the saved project state record when user navigates away from project detail. */
			ProjectConverter projectConverter = new ProjectConverter(getActivity(), workspaceUri);
			// Records the project state in "<workspace>/<project>.pds", built from the folder
			// contents after any renames.
			projectConverter.processProject(selectedProject.getProjectName(), workspaceUri + File.separator + selectedProject.getProjectName() + ".pds");
		}

		super.onDestroy();
	}

	private void finishNonHeliosExportFromUri(Uri uri) {

		// No buffered export, so there is nothing to write.
		if (tmpExportBytes == null) {
			return;
		}

		// try-with-resources closes the stream; any open or write failure only shows a toast.
		try (OutputStream outputStream = getActivity().getContentResolver().openOutputStream(uri)) {
			outputStream.write(tmpExportBytes);
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Unable to save file!", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Every result goes to the active capture helper first, whatever the request code; the
		// helper decides whether the result is its own.
		if (pictureCaptureHelper != null) {
			pictureCaptureHelper.onActivityResult(requestCode, resultCode, intent);
		}

		// Export results are handled only when the user confirmed; a cancelled picker leaves
		// tmpExportBytes unused.
		if (resultCode == Activity.RESULT_OK) {

			/** SAF export activity results */
			if (requestCode == ProjectListFragment.NON_HELIOS_WRITE_REQUEST_CODE_EXPORT && intent != null) {
				/** This works only for non-Helios users. */
				Uri uri = intent.getData();
				if (uri != null) {
					finishNonHeliosExportFromUri(uri);
				}
			}

			/** Helios save activity results */
			if (requestCode == HeliosHelper.REQUEST_SAVE_AS) {
				// Its EXTRA_TEXT is shown as given.
				String location = intent.getStringExtra(Intent.EXTRA_TEXT);
				Toast.makeText(getActivity(), location, Toast.LENGTH_LONG).show();
			}

		}

	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_project, menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {

		// Each menu option compiles the project first; the chosen word is dispatched in
		// onConversionComplete.
		switch (item.getItemId()) {
			case R.id.menu_project_preview:
				launchCompile("open");
				return true;
			case R.id.menu_project_print:
				launchCompile("print");
				return true;
			case R.id.menu_project_save:
				launchCompile("save");
				return true;
			case R.id.menu_project_send:
				launchCompile("send");
				return true;
			default:
				return false;
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_project_detail, container, false);
	}

	private void linkLayouts() {

		// Views are found through the activity, not this fragment's view, so the fragment layout
		// must already be attached when onStart runs.
		iv_new_component = (ImageView)getActivity().findViewById(R.id.iv_new_component);
		iv_new_component.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ArrayList<NativeListItem> nativeListItems = new ArrayList<>();
				// The tag string of each entry, "scan" or "text", selects the action in the
				// listener below.
				nativeListItems.add(new NativeListItem(R.mipmap.ic_launcher, getString(R.string.project_component_new_camera_scan), null, null, null, null, null, "scan"));
				nativeListItems.add(new NativeListItem(R.drawable.logo_file_type_text, getString(R.string.project_component_new_text_document), null, null, null, null, null, "text"));

				NativeListDialog nativeListDialog = NativeListDialog.newInstance(getString(R.string.project_list_create_new), "Cancel", false, "#d01716", false);
				nativeListDialog.setList(nativeListItems);
				nativeListDialog.setOnDialogOptionSelectedListener(new NativeListDialog.onDialogOptionSelectedListener() {
					@Override
					public void onDialogOptionSelected(NativeListItem item) {

						if (item != null && item.getTag() != null) {
							final String tag = item.getTag();
							// Runs the chosen action on the UI thread, because it starts
							// activities and touches views.
							getActivity().runOnUiThread(() -> {

								/** Make a new camera scan for insertion in this project. */
								if (tag.contentEquals("scan")) {
									newCameraScan();
								}

								/** Import an existing image for insertion into this project */
								if (tag.contentEquals("import")) {
									pictureImporter();
								}

								/** Create new text file */
								if (tag.contentEquals("text")) {
									newTextFile();
								}

							});
						}

					}
				});
				nativeListDialog.show(getActivity().getSupportFragmentManager(), "dialog");

			}
		});

		/** The project's file elements are linked to this RecyclerView */
		recyclerView = (ReorderRecyclerView) getActivity().findViewById(R.id.my_recycler_view_detail);
		// Fixed size lets RecyclerView skip a relayout of itself when items change.
		recyclerView.setHasFixedSize(true);

		/** The GridLayout adapts to the device width for good proportional display on landscape and portrait */
		gridLayoutManager = new GridLayoutManager(getActivity(), 3);

		// The span count depends on the measured width, which is only known after the first layout
		// pass.
		final ViewTreeObserver observer = recyclerView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself, so the columns are computed once per linkLayouts
				// call.
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Each column needs at least 130dp, and the width is divided by that size in
				// pixels with integer division. For example, 1080px
				// at density 3 gives 1080 / 390 = 2 columns.
				int spanCount = recyclerView.getMeasuredWidth() / (int) ProjectDetailFragment.pxFromDp(getActivity(), 130);
				// Replaces the initial 3 columns and forces a relayout with the new count.
				gridLayoutManager.setSpanCount(spanCount);
				gridLayoutManager.requestLayout();
			}
		});

		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setLayoutManager(gridLayoutManager);

		ll_detail_compiling = (LinearLayout) getActivity().findViewById(R.id.ll_detail_compiling);
		// The compile progress panel stays hidden until compileImage shows it.
		ll_detail_compiling.setVisibility(View.GONE);
	}

	/**
	 * Builds a new adapter from the project folder: one component per file except page_config.txt,
	 * with ids from 0 and sorted by file name, and it replaces the adapter on the RecyclerView.
	 */
	private void loadProjectFiles() {

		final ArrayList<ProjectComponent> projectComponents = new ArrayList<>();

		if (selectedProject != null) {

			File projectFolder = new File(workspaceUri + File.separator + selectedProject.getProjectName());
			if (!projectFolder.exists()) {
				// An absent project folder is created so that the listing below returns an empty
				// array.
				projectFolder.mkdir();
			}

			// A null listing means the folder cannot be read; the method returns and the current
			// adapter stays in place.
			if (projectFolder.listFiles() == null) {
				return;
			}

			/** First save any changes made to the order of files */
			if (changesMade) {
				// Renames happen before listing so that the names read below carry the new order
				// prefixes.
				updateProjectOrder();
			}

			fileId = 0;

			if (projectFolder.listFiles() == null) {
				return;
			}

			// listFiles gives no defined order; the sort below sets the display order.
			for (File ff : projectFolder.listFiles()) {

				if (ff.getName().contentEquals("page_config.txt")) {
					/** Skip the page config file */
					continue;
				}

				ProjectComponent component = new ProjectComponent();
				component.setId(fileId);
				component.setName(ff.getName());
				component.setUri(Uri.fromFile(ff));
				component.componentTimestamp = ff.lastModified();
				projectComponents.add(component);

				/** Simple display of filename without timestamp prefix */
				component.fileDisplayName = ff.getName();
				// Strips the order prefix for display, e.g. "1002###page.jpg" shows as "page.jpg";
				// names without "###" are shown whole.
				if (ff.getName().contains("###")) {
					component.fileDisplayName = component.fileDisplayName.split("###")[1];
				}

				Log.d("PDF Document Scanner", "File timestamp is " + ff.lastModified() + " for " + ff.getName());

				fileId++;
			}

		}

		/** Sort project components by filename before using them to build the ProjectComponentAdapter */
		Collections.sort(projectComponents, (component1, component2) -> component1.getName().compareTo(component2.getName()));

		adapter = new ProjectComponentAdapter(getActivity(), projectComponents);
		// Stable ids use the component ids set above, which are unique within one listing.
		adapter.setHasStableIds(true);
		adapter.setComponentListener(componentListener);
		recyclerView.setAdapter(adapter);

		// Set by newFileAddedListener, so the next listing after a capture shows the new item at
		// the end; the flag is cleared so later reloads keep the scroll position.
		if (scrollToBottomWhenDone) {
			recyclerView.scrollToPosition(adapter.getItemCount() - 1);
			Log.d("PDF Document Scanner", "Doing Scroll to " + (adapter.getItemCount() - 1));
			scrollToBottomWhenDone = false;
		}

		// An empty project shows a hint about adding files.
		if (projectComponents.size() == 0) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.new_file_hint), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Appends a newly created file to the current adapter without relisting the folder; it takes
	 * the next fileId so that stable ids do not collide.
	 */
	private void addComponent(File file) {

		if (adapter == null || file == null) {
			return;
		}

		ProjectComponent component = new ProjectComponent();
		component.setId(fileId);
		component.setName(file.getName());
		component.setUri(Uri.fromFile(file));
		component.componentTimestamp = file.lastModified();
		adapter.addItem(component);
		fileId++;

	}

	/**
	 * Converts dp to pixels with the display density, e.g. 130dp at density 3 gives 390px; it
	 * returns dp unchanged when resources are null or an exception is thrown.
	 */
	public static float pxFromDp(final Context context, final float dp) {
		try {
			Resources res = context.getResources();

			if (res == null) {
				return dp;
			}

			return dp * res.getDisplayMetrics().density;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return dp;
	}

	/**
	 * Asks for confirmation before deleting; the path goes into a field because the Yes handler
	 * reads it later.
	 */
	private void deleteYesNo(String deletePath) {

		this.deletePath = deletePath;

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(getString(R.string.project_option_delete));
		alert.setCancelable(true);

		alert.setPositiveButton(getString(R.string.workspace_change_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Deletes the path with everything under it, then the matching adapter row is
				// removed at deletePosition.
				ProjectListActivity.recursiveDelete(new File(ProjectDetailFragment.this.deletePath));

				/** Update in-memory adapter list */
				adapter.removeItem(deletePosition);

			}
		});

		alert.setNegativeButton(getString(R.string.workspace_change_no), (dialog, which) -> {
			// Canceled.
		});

		alert.setMessage(getString(R.string.project_option_delete_confirm));
		AlertDialog alert11 = alert.create();

		alert11.show();

	}

	/**
	 * Writes the adapter order to disk by renaming each file to "<timestamp>###<display name>",
	 * with the timestamp rising by one per file, so the name sort in loadProjectFiles gives back
	 * this order. Adapter entries keep their old Uris until the next loadProjectFiles.
	 */
	private void updateProjectOrder() {

		if (adapter == null) {
			return;
		}

		/** Rename files with a timestamp prefix to force save order */
		changesMade = false;

		/** File naming tricks to force the file list order */
		ArrayList<ProjectComponent> items = adapter.getItems();
		long timestamp = System.currentTimeMillis();
		for (ProjectComponent component : items) {

			// Rows with action ids are not files and get no rename.
			if (component.getId() == ProjectComponent.COMPILE_PROJECT_ACTION || component.getId() == ProjectComponent.COMPONENT_IMPORT_IMAGE || component.getId() == ProjectComponent.COMPONENT_NEW_SCAN || component.getId() == ProjectComponent.REORDER_PROJECT_ACTION) {
				continue;
			}

			// Incremented before use, so with a start of 5000 the files become 5001###…, 5002###…
			// in adapter order.
			timestamp += 1;

			/** Prefix the file name with the new timestamp */
			File file = new File(component.getUri().getPath());

			String displayName = component.fileDisplayName;
			// With an empty display name, the current file name minus any "###" marker is used
			// instead.
			if (displayName.length() == 0) {

				if (file.getName().contains("###")) {
					displayName = file.getName().replace("###", "");
				} else {
					displayName = file.getName();
				}

			}

			// New path is the file's folder path followed by the new name.
			String newPath = file.getAbsolutePath().replace(file.getName(), "") + timestamp + "###" + displayName;
			file.renameTo(new File(newPath));

			Log.d("PDF Document Scanner", "Saving file time " + timestamp + " for " + file.getName());

		}

	}

	/**
	 * Creates an empty .txt file with a generated name in the project and opens it for editing
	 * when Helios is installed; any failure while creating it ends the method silently.
	 */
	private void newTextFile() {

		if (selectedProject == null) {
			return;
		}

		/** Write an empty byte array to create a new text file to be edited */
		String filename = ProjectCreator.filenameMakerNoExtension() + ".txt";
		File textFile = new File(selectedProject.getProjectLocation() + File.separator + filename);
		byte[] bytes = "".getBytes();

		try {

			if (!textFile.exists()) {
				textFile.createNewFile();
			}

			FileOutputStream fileOutputStream = new FileOutputStream(textFile);
			fileOutputStream.write(bytes);
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (Exception ignored) {
			return;
		}

		/** Text files are opened in Helios when it is installed */
		if (HeliosHelper.isHeliosInstalled(getActivity())) {
			// A FileProvider content Uri lets the editor app reach a file inside this app's
			// storage.
			openTextFile(FileProvider.getUriForFile(getActivity(), "com.bravimex.camera.docscan.fileProvider", textFile));
		} else {
			HeliosHelper.nagForHelios(getActivity(), getString(R.string.current_platform), "PDF Document Scanner", "Text Editor", analyticsHelper);
		}

	}

	/**
	 * Opened text views will get refreshed onResume() in the list view.
	 */
	private void openTextFile(Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Grants the receiving editor read and write access to the content Uri.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setDataAndType(uri, "text/plain");
		startActivity(intent);
	}

	/**
	 * Makes sure the project folder exists, then starts the camera with a target .jpg file named
	 * by ProjectCreator; the result comes back through onActivityResult to newFileAddedListener.
	 */
	private void newCameraScan() {

		if (selectedProject == null) {
			return;
		}

		File projectFolder = new File(workspaceUri + File.separator + selectedProject.getProjectName());
		if (!projectFolder.exists()) {
			if (projectFolder.mkdirs()) {
				;
			} else {
				Log.d(getActivity().getString(R.string.app_name), "failed to create directory");
				return;
			}
		}

		String filename = ProjectCreator.filenameMakerNoExtension() + ".jpg";
		captureFile = new File(selectedProject.getProjectLocation() + File.separator + filename);

		// Stored in the field so onActivityResult can pass the camera result to this helper.
		pictureCaptureHelper = new PictureCaptureHelper(getActivity(), captureFile);
		pictureCaptureHelper.setCaptureListener(newFileAddedListener);
		pictureCaptureHelper.doCameraIntent(this);

	}

	private void pictureImporter() {

		if (selectedProject == null) {
			return;
		}

		// The helper gets the project folder itself as its target for imported images.
		pictureCaptureHelper = new PictureCaptureHelper(getActivity(), new File(selectedProject.getProjectLocation()));
		pictureCaptureHelper.setCaptureListener(newFileAddedListener);
		pictureCaptureHelper.doImportImageRequest(this);
	}

	/**
	 * Returns true when at least one activity accepts the intent with MATCH_DEFAULT_ONLY; a null
	 * context gives false.
	 */
	public static boolean canOpenFile(Context mContext, Intent fileIntent) {

		if (mContext == null) {
			return false;
		}

		PackageManager packageManager = mContext.getPackageManager();

		int flags = PackageManager.MATCH_DEFAULT_ONLY;
		boolean isIntentSafe = packageManager.queryIntentActivities(fileIntent, flags).size() > 0;

		return isIntentSafe;
	}

	/**
	 * Starts OCR on a picture with a new .txt target file in the project; the new file is added
	 * through newFileAddedListener like a capture.
	 */
	private void doOCRProcedure(File pictureFile) {

		/** Start an Intent to add an OCR picture-to-text file to the current project. */
		String filename = ProjectCreator.filenameMakerNoExtension() + ".txt";
		File textFile = new File(selectedProject.getProjectLocation() + File.separator + filename);

		pictureCaptureHelper = new PictureCaptureHelper(getActivity(), pictureFile);
		pictureCaptureHelper.setCaptureListener(newFileAddedListener);
		pictureCaptureHelper.doOCRIntent(this, textFile);

	}

	/**
	 * Ensures "<workspace>/_compile" exists, reloads the list so pending reorders are written to
	 * disk first, then compiles to "<workspace>/_compile/<project>.pdf".
	 */
	private void launchCompile(final String postProcessAction) {

		/** The pdf is added to this compile folder. */
		File compileFolder = new File(workspaceUri + File.separator + "_compile");
		if (!compileFolder.exists()) {
			compileFolder.mkdir();
		}

		loadProjectFiles();

		if (selectedProject == null) {
			return;
		}

		// Stored in a field because the conversion callback reads it after PDFHelper finishes.
		this.postProcessAction = postProcessAction;
		compileImage(selectedProject.getProjectName(), workspaceUri + File.separator + "_compile" + File.separator + selectedProject.getProjectName() + ".pdf");

	}

	/**
	 * Compile the project into a pdf, then run the pending post-process action
	 */
	private void compileImage(String selectedFile, String markedPdf) {

		// Shows the progress panel; the conversion callback hides it again.
		ll_detail_compiling.setVisibility(View.VISIBLE);
		tmpWorkingName = selectedProject.getProjectName();

		PDFHelper pdfHelper = new PDFHelper(getActivity(), workspaceUri);
		pdfHelper.setConversionListener(new PDFHelper.ConversionListener() {
			@Override
			public void onConversionComplete(File markedPdf) {

				ll_detail_compiling.setVisibility(View.GONE);

				// A finished conversion with no pending action only hides the progress panel.
				if (postProcessAction == null) {
					return;
				}

				if (postProcessAction.contentEquals("open")) {
					ProjectListFragment.openPDF(getActivity(), markedPdf);
				}

				if (postProcessAction.contentEquals("send")) {
					ProjectListFragment.sendFile(getActivity(), Uri.fromFile(markedPdf), tmpWorkingName);
				}

				if (postProcessAction.contentEquals("save")) {
					exportFile(Uri.fromFile(markedPdf));
				}

				if (postProcessAction.contentEquals("print")) {
					printPDF(markedPdf);
				}

				// Cleared so that a later conversion does not repeat this action.
				postProcessAction = null;
			}
		});

		/**
		 * This starts the project conversion process by processing the project into a PDF
		 */
		pdfHelper.processProject(selectedFile, markedPdf);

	}

	/**
	 * With Helios installed, hands the PDF to its save-as dialog; otherwise reads the whole file
	 * into tmpExportBytes and asks the system document picker for a destination.
	 */
	private void exportFile(Uri uri) {

		if (HeliosHelper.isHeliosInstalled(getActivity())) {
			ArrayList<String> extensions = new ArrayList<>();
			extensions.add("pdf");
			// Helios gets the file and the provider authority to build a content Uri, and only
			// "pdf" is offered as an extension.
			HeliosHelper.launchSaveAsDialog(getActivity(), selectedProject.getProjectName(), "#d01716", extensions, new File(uri.getPath()), "com.bravimex.camera.docscan.fileProvider");
		} else {

			File file = new File(uri.getPath());
			String fileName = file.getName();
			// The whole PDF is held in memory until the document picker returns with request code
			// NON_HELIOS_WRITE_REQUEST_CODE_EXPORT. An empty file gives an empty array.
			tmpExportBytes = new byte[(int) file.length()];

			try {
				BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
				// A single read call fills the buffer sized from file.length().
				buf.read(tmpExportBytes, 0, tmpExportBytes.length);
				buf.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			final String mime = MimeHelper.getMime(fileName);
			Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// The MIME type is derived from the file name, so the picker proposes a matching type
			// along with the suggested title.
			intent.setType(mime);
			intent.putExtra(Intent.EXTRA_TITLE, fileName);
			// NON_HELIOS_WRITE_REQUEST_CODE_EXPORT is matched in onActivityResult to write tmpExportBytes to the chosen
			// document.
			startActivityForResult(intent, ProjectListFragment.NON_HELIOS_WRITE_REQUEST_CODE_EXPORT);

		}

	}

	/**
	 * This method is never called.
	 */
	private void completeSave(File file) {

		// Copies exportingFile into the given file in 4 KB chunks, reports the path and opens the
		// copy as a PDF; a null exportingFile or any exception shows the failure toast.
		try {
			if (!file.exists()) {
				file.createNewFile();
			}

			if (exportingFile == null) {
				Toast.makeText(getActivity(), "Unable to save file!", Toast.LENGTH_LONG).show();
				return;
			}

			FileInputStream fis = new FileInputStream(exportingFile);
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesRead);
			}
			fis.close();
			fos.close();

			Toast.makeText(getActivity(), "PDF saved to: " + file.getPath(), Toast.LENGTH_LONG).show();
			ProjectListFragment.openPDF(getActivity(), file);
		} catch (Exception ex) {
			Toast.makeText(getActivity(), "Unable to save file!", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Sends the compiled PDF to the system print service; the file is kept in printFile because
	 * the adapter callbacks run later.
	 */
	private void printPDF(File pdfFile) {

		this.printFile = pdfFile;
		PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
		String jobName = getString(R.string.app_name_localized) + " - " + pdfFile.getName();
		printManager.print(jobName, new PrintDocumentAdapter() {
			@Override
			public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {

				// With no adapter, onLayout returns without calling the layout callback.
				if (adapter == null) {
					return;
				}

				// The page count given to the print framework is the number of project components.
				PrintDocumentInfo info = new PrintDocumentInfo
					.Builder(printFile.getPath())
					.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
					.setPageCount(adapter.getItems().size())
					.build();
				callback.onLayoutFinished(info, true);
			}

			@Override
			public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {

				InputStream in = null;
				OutputStream out = null;

				try {
					in = new FileInputStream(printFile);
					out = new FileOutputStream(destination.getFileDescriptor());

					byte[] buf = new byte[1024];
					int bytesRead;

					// Streams the PDF unchanged to the print destination in 1 KB chunks.
					while ((bytesRead = in.read(buf)) > 0) {
						out.write(buf, 0, bytesRead);
					}

					// Reports every page written, whatever range was requested.
					callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

				} catch (Exception ignored) {
					/** something went wrong */
				} finally {
					// Both streams are closed whether or not the copy succeeded.
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}, null);

	}

	/**
	 * Shared by camera capture, import and OCR: it appends the new file, marks the order for
	 * saving, asks for a scroll to the end, and drops the finished helper.
	 */
	private PictureCaptureHelper.CaptureListener newFileAddedListener = new PictureCaptureHelper.CaptureListener() {
		@Override
		public void onCaptureComplete(File pictureFile) {
			scrollToBottomWhenDone = true;
			changesMade = true;
			pictureCaptureHelper = null;
			addComponent(pictureFile);
			ProjectListFragment.firstScanSendTip(getActivity());
		}
	};

	/**
	 * The editor changes the image in place, so no component is added; the order is still marked
	 * for saving and the helper is dropped.
	 */
	private PictureCaptureHelper.CaptureListener editImageListener = new PictureCaptureHelper.CaptureListener() {
		@Override
		public void onCaptureComplete(File pictureFile) {
			changesMade = true;
			pictureCaptureHelper = null;
		}
	};

	/** RecyclerView component adapter listener for various actions */
	private ProjectComponentAdapter.ComponentListener componentListener = new ProjectComponentAdapter.ComponentListener() {

		@Override
		public void onSendRequested(ProjectComponent component, int position) {
			ProjectListFragment.sendFile(getActivity(), component.getUri(), component.getName());
		}

		// Fired when the user drags items; the renames happen on the next load or on destroy.
		@Override
		public void onOrderChanged() {
			changesMade = true;
		}

		// changesMade is set at once, though the file is only deleted if the user confirms in the
		// dialog.
		@Override
		public void onComponentDeleted(ProjectComponent component, int position) {
			deletePosition = position;
			deleteYesNo(component.getUri().getPath());
			changesMade = true;
		}

		@Override
		public void onOCRrequested(ProjectComponent component, int position) {

			/** Go perform the OCR task ... */
			doOCRProcedure(new File(component.getUri().getPath()));

		}

		@Override
		public void onComponentSelected(ProjectComponent component, int position) {

			// Images go to the picture editor; anything else is treated as text and opened in
			// Helios if present.
			if (ProjectComponentAdapter.isAnImage(component.getUri().getPath())) {
				/** Start the editor here. */
				File captureFile = new File(component.getUri().getPath());
				pictureCaptureHelper = new PictureCaptureHelper(getActivity(), captureFile);
				pictureCaptureHelper.setCaptureListener(editImageListener);
				pictureCaptureHelper.doEditorIntent(ProjectDetailFragment.this);
			} else {

				/** Text components are opened in Helios when it is installed. */
				if (HeliosHelper.isHeliosInstalled(getActivity())) {
					openTextFile(FileProvider.getUriForFile(getActivity(), "com.bravimex.camera.docscan.fileProvider", new File(component.getUri().getPath())));
				} else {
					HeliosHelper.nagForHelios(getActivity(), getString(R.string.current_platform), "PDF Document Scanner", "Text Editor", analyticsHelper);
				}

			}

		}
	};

}
