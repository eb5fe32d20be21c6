/*
 * Lists the scanner's workspace as projects and single-file scans, and runs the quick one-page
 * scan along with the save, send, rename and delete actions on each entry. onCreate loads
 * preferences and checks storage permission, ending in finishInit. onResume marks the view as
 * ready. When both have run, generateProjectList rebuilds the application-wide projectList from
 * the workspace folder and hands it to a ProjectAdapter. Row actions come back through
 * projectCallbacks. Folder projects are first compiled to PDF by compileImage, and
 * postProcessAction tells the conversion callback whether to open, send or save the result.
 */
package com.bravimex.camera.docscan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravimex.apps.library.AnalyticsHelper;
import com.bravimex.apps.library.HeliosHelper;
import com.bravimex.apps.library.MimeHelper;
import com.bravimex.apps.library.NativeListDialog;
import com.bravimex.apps.library.NativeListItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Hosts the project list. Views are looked up through the activity in onStart, so the activity's
 * layout must contain the recycler, the new-project button and the compiling overlay.
 */
public class ProjectListFragment extends Fragment {

    /**
     * Extension of the file being renamed, without the dot, or empty when the name has no dot; the
     * rename dialog's OK handler reads it.
     */
    public String renameExtension;
    /**
     * File chosen in renameComponent; the rename dialog's OK handler reads it after the dialog
     * closes.
     */
    public File renameFile;

    private ImageView iv_new_project;
    private RecyclerView mRecyclerView;
    private ProjectAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private PDFApplication application;
    /**
     * Created again for each quick scan; onActivityResult forwards every result to it so the
     * camera capture can finish.
     */
    private PictureCaptureHelper pch;
    private LinearLayout ll_list_compiling;
    private String quickScanProjectName;
    /**
     * Read only when a conversion completes, then reset to null, so a later conversion does
     * nothing extra unless a new action is set.
     */
    private String postProcessAction; //open, send or save
    /**
     * Stored before the confirm dialog opens because the positive-button handler runs later and
     * needs the path.
     */
    private String deletePath;
    /**
     * Adapter row removed after a confirmed delete; onDeleteRequested must set it before
     * deleteYesNo is called.
     */
    private int deletePosition;
    private SharedPreferences preferences;
    private String workspaceUri;
    private AnalyticsHelper analyticsHelper;
    private String heliosLocation;
    /**
     * Base name used as the share subject and as the suggested save-as name; set by compileImage
     * or by the callbacks' direct-PDF branches.
     */
    private String tmpWorkingName;
    private boolean supportsPDF;
    /**
     * Together these gate generateProjectList until permission handling has finished and the
     * fragment has resumed, in either order.
     */
    private Boolean initDone = false, resumeDone = false;
    /**
     * Tracks the button state so scroll events only start an animation when the state actually
     * changes.
     */
    private boolean newButtonShowing;
    private int cameraCount;

    public static final int PERMISSION_REQUEST_STORAGE = 204;
    static final int REQUEST_FILEBROWSER_SAVE_AS = 205;
    /**
     * Request code for the system create-document picker used by exports done without the Helios
     * helper.
     */
    public static final int NON_HELIOS_WRITE_REQUEST_CODE_EXPORT = 43;
    public static final String MIME_TYPE_PDF = "application/pdf";
    /**
     * Whole contents of the exported file, held between exportFile and the picker result handled
     * in onActivityResult.
     */
    byte[] tmpExportBytes;
    private File exportingFile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The application object and analytics helper are fetched before super.onCreate; the
        // fragment is already attached, so getActivity is available here.
        application = (PDFApplication) getActivity().getApplication();
        analyticsHelper = application.getAnalyticsHelper();
        newButtonShowing = true;
        super.onCreate(savedInstanceState);
        //check for camera
        cameraCount = Camera.getNumberOfCameras();

        //Retrieve preferences
        preferences = getActivity().getSharedPreferences("default", Context.MODE_PRIVATE);

        // Fallback workspace under external storage, used only when the preferences hold no
        // "workspace_uri" yet.
        File defaultStorage = Environment.getExternalStorageDirectory();

        workspaceUri = preferences.getString("workspace_uri", defaultStorage.getPath() + File.separator + "PDF Document Scanner");
        supportsPDF = canDisplayPdf(getActivity());
        heliosLocation = application.getHeliosLocation();

        // Runtime permissions exist from API 23. Below that, storage access is granted at install,
        // so init finishes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // A rationale is shown when the user has denied before. Ok asks again; Deny or
                // cancel continues without the permission.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("External Storage");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
                                        , PERMISSION_REQUEST_STORAGE);
                        }
                    });
                    builder.setNegativeButton("Deny", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finishInit();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            finishInit();
                        }
                    });
                    builder.setMessage(getString(R.string.permission_request));
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {
                    // No rationale needed, so the system prompt is shown directly; its answer
                    // arrives in onRequestPermissionsResult, which calls finishInit.
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
                            , PERMISSION_REQUEST_STORAGE);
                }
            } else {
                // Permission already granted, so initialization can finish straight away.
                finishInit();
            }
        } else {
            finishInit();
        }
    }

    /**
     * Every path out of onCreate ends here, whether permission was granted, denied, cancelled or
     * not needed. The workspace is always switched to the app's private files directory and saved,
     * replacing the external default read in onCreate.
     */
    private void finishInit() {
        workspaceUri = getActivity().getFilesDir().getPath();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("workspace_uri", workspaceUri);
        editor.apply();
        initDone = true;
        // The list needs the recycler view set up in onStart, so it is only built here when
        // onResume has already run; otherwise onResume builds it.
        if (resumeDone) {
            generateProjectList();
        }
    }

    /**
     * Only the storage request code is handled. Denial covers an empty result array, which happens
     * when the request is interrupted, and a refused first permission. Either way finishInit still
     * runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE: {
                if (!((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))) {
                    workspaceUri = getActivity().getFilesDir().getPath();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("workspace_uri", workspaceUri);
                    editor.apply();
                }
                finishInit();
                return;
            }
        }
    }

    /**
     * Every result goes to the capture helper first, whatever its request code, so the camera
     * capture is handled before the two export codes. The export codes are acted on only for
     * RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (application.captureFile != null) {
            Log.d("PDF Document Scanner", "Activity result with result code: " + resultCode + " and captureFile is: " + application.captureFile.getPath());
        } else {
            Log.d("PDF Document Scanner", "Activity result with result code: " + resultCode + " but captureFile is null!");
        }
        if (pch != null) {
            pch.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
			// The system document picker returns the chosen destination Uri, and the buffered
			// bytes are written there.
			if (requestCode == NON_HELIOS_WRITE_REQUEST_CODE_EXPORT) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        finishNonHeliosExportFromUri(uri);
                    }
                }
            }
            // The Helios save-as flow returns the saved location as a string in EXTRA_TEXT, which
            // is simply shown to the user.
            if (requestCode == HeliosHelper.REQUEST_SAVE_AS) {
                String uriString = data.getStringExtra(Intent.EXTRA_TEXT);
                Toast.makeText(getActivity(), uriString, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_project_list, container, false);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // linkLayouts runs on every start, so the layout manager, scroll listener and click
        // handler are recreated each time the fragment becomes visible.
        linkLayouts();
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on each return to the fragment, so once init is done the list is rescanned
        // from disk each time.
        resumeDone = true;
        if (initDone) {
            generateProjectList();
        }
    }

    /**
     * Writes tmpExportBytes to the picked document through the content resolver.
     * try-with-resources closes the stream even when the write throws, and a failure only shows a
     * toast. A null buffer is just logged.
     */
    private void finishNonHeliosExportFromUri(Uri uri) {
        if (tmpExportBytes == null) {
            Log.d("WAC Export", "ITS NULL>>");
        } else {
            try (OutputStream os = getActivity().getContentResolver().openOutputStream(uri)) {
                os.write(tmpExportBytes);
                os.flush();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Unable to save file!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rebuilds application.projectList from the workspace. Folders not on the reserved list become
     * multi-page projects and are kept ahead of loose files. Example: if listFiles returns a.pdf,
     * Trip/, Bills/, the list grows [a.pdf], then [Trip, a.pdf], then [Trip, Bills, a.pdf]. Ids
     * follow discovery order: a.pdf 0, Trip 1, Bills 2.
     */
    private void generateProjectList() {
        application.projectList = new ArrayList<>();

        //Build the list.
        int id = 0;
        int folderCount = 0;
        File workspaceDirectory = new File(workspaceUri);
        // A missing workspace is created so a fresh install shows an empty list rather than
        // failing.
        if (!workspaceDirectory.exists()) {
            workspaceDirectory.mkdirs();
        }
        // listFiles returns null when the path is not a readable directory. The method then stops
        // with projectList already emptied, and the recycler keeps its previous adapter.
        if (workspaceDirectory.listFiles() == null){
            return;
        }
        for (File f : workspaceDirectory.listFiles()) {
            // Temporary export files and .aacfi files are never listed.
            if (f.getName().contentEquals("tmpexport.tmp")) {

            } else if (f.getName().endsWith(".aacfi")) {

            } else {
                Project p = new Project();
                p.setId(id);
                p.setProjectName(f.getName());
                p.setProjectLocation(f.getPath());
                if (f.isDirectory()) {
                    // Working and support folders inside the workspace are not projects and are
                    // skipped.
                    if (f.getName().contentEquals("_compile")) {
                    } else if (f.getName().contentEquals("_quick")) {
                    } else if (f.getName().contentEquals("_temp")) {
                    } else if (f.getName().contentEquals("ocr_langs")) {
                    } else if (f.getName().contentEquals("Raw Scans")) {
                    } else if (f.getName().contentEquals("cache")) {
                    } else if (f.getName().contentEquals("audio")) {
                    } else {
                        // A folder whose contents cannot be listed is left out.
                        if (f.listFiles() == null){

                        } else {
                            p.setSingleScan(false);
                            p.setUri(Uri.fromFile(f));
                            // Page count is the number of entries in the folder, whatever their
                            // type.
                            p.setPageCount(f.listFiles().length);
                            // Inserting at folderCount rather than appending keeps every folder
                            // before every single-file scan while preserving the order among
                            // folders.
                            application.projectList.add(folderCount, p);
                            folderCount++;
                            id++;
                        }
                    }
                } else {
                    //skip the directory metadata files
                    if (f.getName().contentEquals("354_var_package.wvp")) {

                    } else if (f.getName().endsWith(".pds")) {

                    } else if (f.getName().contentEquals("tmp.pdf")) {

                    } else if (f.getName().endsWith(".pdb")) {

                    } else if (f.getName().endsWith(".png")) {

                    } else {
                        // Any remaining file, typically a PDF, becomes a single-scan entry
                        // appended after the folders.
                        p.setSingleScan(true);
                        p.setUri(Uri.fromFile(f));
                        application.projectList.add(p);
                        id++;
                    }

                }
            }
        }
        // An empty workspace gets a hint toast, and the empty adapter is still installed so stale
        // rows disappear.
        if (application.projectList.size() == 0) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_files_plus), Toast.LENGTH_LONG).show();
        }
        // A new adapter is built on each rebuild, so the callbacks must be attached each time.
        mAdapter = new ProjectAdapter(application.projectList, getActivity());
        mAdapter.setOnCallbackListener(projectCallbacks);
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * Hides the new-project button when the last row is fully visible and the first fully visible
     * row is past index 0, meaning a list taller than the screen has been scrolled to the end.
     * Example: 10 rows, last fully visible 9 and first 3, so it hides. With 3 rows that all fit,
     * first is 0, so it stays shown.
     */
    private RecyclerView.OnScrollListener listScrolled = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //Hide the new button once the end of the list is reached.  Otherwise show it.

            int lastPosition = ((LinearLayoutManager) mLayoutManager).findLastCompletelyVisibleItemPosition();
            int firstPosition = ((LinearLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition();


            // With an empty list, size minus one is -1 and matches the lookup's "no position"
            // result, but firstPosition is then -1 too, so the button stays shown.
            if ((lastPosition == application.projectList.size() - 1) && (firstPosition > 0)) {
                if (newButtonShowing) {
                    slideNewButtonAway();
                }
            } else {
                if (!newButtonShowing) {
                    slideNewButtonIn();
                }
            }
        }
    };


    private void linkLayouts() {
        iv_new_project = (ImageView) getActivity().findViewById(R.id.iv_new_project);

        //set up the project list
        mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.my_recycler_view);
        // The scroll listener casts mLayoutManager to LinearLayoutManager, so this must stay a
        // linear layout manager.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setOnScrollListener(listScrolled);

        iv_new_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<NativeListItem> list = new ArrayList<NativeListItem>();
                // The tags "project" and "quick" on these two choices decide what the selection
                // handler does.
                list.add(new NativeListItem(R.drawable.logo_file_type_folder, getString(R.string.project_list_create_new_project), null, null, null, null, null, "project"));
                list.add(new NativeListItem(R.drawable.icon_pdf, getString(R.string.project_list_create_new_single), null, null, null, null, null, "quick"));
                NativeListDialog dialog =
                        NativeListDialog.newInstance(
                                getString(R.string.project_list_create_new),
                                "Cancel", false, "#d01716", false);


                dialog.setList(list);
                dialog.setOnDialogOptionSelectedListener(new NativeListDialog.onDialogOptionSelectedListener() {
                    public void onDialogOptionSelected(final NativeListItem item) {

                        // A null item or tag is treated as a cancelled dialog and ignored.
                        if (item == null) {
                        } else if (item.getTag() == null) {
                        } else {
                            final String tag = item.getTag();

                            // Posts to the UI thread so starting an activity or the camera happens
                            // on the main thread, whatever thread the dialog calls back on.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (tag.contentEquals("project")) {
                                        Intent intent = new Intent(getActivity(), NewProject.class);
                                        startActivity(intent);
                                    }
                                    if (tag.contentEquals("quick")) {
                                        initSingleScan();
                                    }
                                }
                            });
                        }
                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), "dialog");

            }
        });


        // The compiling overlay stays hidden until compileImage shows it.
        ll_list_compiling = (LinearLayout) getActivity().findViewById(R.id.ll_list_compiling);
        ll_list_compiling.setVisibility(View.GONE);
    }


    /**
     * Moves the button 500 pixels down over 100 ms and records that it is hidden.
     */
    private void slideNewButtonAway() {
        Animation translateAnimation = new TranslateAnimation(0, 0, 0, 500);
        translateAnimation.setDuration(100);
        iv_new_project.startAnimation(translateAnimation);
        iv_new_project.setVisibility(View.GONE);
        newButtonShowing = false;
    }

    /**
     * Reverse of slideNewButtonAway: slides the button up from 500 pixels below and marks it as
     * showing.
     */
    private void slideNewButtonIn() {
        Animation translateAnimation = new TranslateAnimation(0, 0, 500, 0);
        translateAnimation.setDuration(100);
        iv_new_project.startAnimation(translateAnimation);
        iv_new_project.setVisibility(View.VISIBLE);
        newButtonShowing = true;
    }


    /**
     * Returns true when at least one activity answers ACTION_VIEW for application/pdf. A missing
     * package manager or a query failure gives false.
     */
    public static boolean canDisplayPdf(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType(MIME_TYPE_PDF);
            int list = 0;
            try {
                list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return list > 0;
        }
    }


    /**
     * Opens a rename dialog prefilled with the current name. The old extension is re-added if the
     * typed name lacks it. Example: "scan.pdf" gives extension "pdf", so typing "invoice" yields
     * "invoice.pdf", while "invoice.pdf" is kept as typed. A folder named "Trip" has no dot, so
     * the typed name is used unchanged.
     */
    public void renameComponent(File f) {
        renameFile = f;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.project_option_rename));

        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(getString(R.string.project_option_rename_sample));
        input.setText(renameFile.getName());
        builder.setView(input);

        if (renameFile.getName().contains(".")) {
            // Only the text after the last dot counts, so "a.b.pdf" gives "pdf".
            renameExtension = renameFile.getName().substring(renameFile.getName().lastIndexOf(".") + 1, renameFile.getName().length());
        } else {
            renameExtension = "";
        }
        builder.setPositiveButton(getString(R.string.workspace_change_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // An empty entry with extension "pdf" becomes ".pdf", since only the extension
                // check is applied.
                String targetName = input.getText().toString().trim();
                if (renameExtension.length() > 0) {
                    if (!targetName.contains("." + renameExtension)) {
                        targetName = targetName.concat("." + renameExtension);
                    }
                }
                //rename the file within its own directory; an existing name is refused, as
                //renameTo would replace that file
                File newFile = new File(renameFile.getParentFile(), targetName);
                // && binds tighter than ||, so renameTo is attempted only when the target is not a
                // different existing file. Keeping the same name reaches renameTo with an
                // identical target.
                if (!newFile.equals(renameFile) && newFile.exists() || !renameFile.renameTo(newFile)) {
                    Toast.makeText(getActivity(), "Unable to rename file!", Toast.LENGTH_SHORT).show();
                }

                //refresh recycler view
                generateProjectList();
            }
        });
        // Cancel closes the dialog without touching the file or the list.
        builder.setNegativeButton(getString(R.string.workspace_change_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Implemented by the host to open projects that are not plain PDF files.
     */
    public interface ProjectListener {
        void onProjectSelected(Project project);
    }

    /**
     * Stays null until setProjectListener is called; until then non-PDF selections are ignored.
     */
    private ProjectListener mProjectListener = null;


    /**
     * Starts a quick scan. It creates the _quick folder, makes a new project named by
     * ProjectCreator in the workspace, and points the capture file inside that project. It then
     * launches the camera from this fragment so the result returns to this fragment's
     * onActivityResult.
     */
    private void initSingleScan() {
        File rootLocation = new File(workspaceUri + File.separator + "_quick");
        if (!rootLocation.exists()) {
            rootLocation.mkdir();
        }
        quickScanProjectName = ProjectCreator.filenameMakerNoExtension();
        String projectFilename = ProjectCreator.createNewProject(getActivity(), quickScanProjectName, workspaceUri, 595, 842);
        // Kept on the application object, where onActivityResult also reads it for logging.
        application.captureFile = new File(projectFilename + File.separator + "IMG_" + quickScanProjectName + ".jpg");
        // A quick scan opens its PDF once conversion finishes.
        postProcessAction = "open";
        pch = new PictureCaptureHelper(getActivity(), application.captureFile);
        pch.setCaptureListener(captureListener);
        pch.doCameraIntent(ProjectListFragment.this);

    }

    /**
     * Once the photo is captured, compiles the quick-scan project into _quick/<name>.pdf; the
     * conversion callback then opens it because postProcessAction is "open".
     */
    private PictureCaptureHelper.CaptureListener captureListener = new PictureCaptureHelper.CaptureListener() {
        @Override
        public void onCaptureComplete(File captureFile) {
            String targetLocation = workspaceUri + File.separator + "_quick" + File.separator + quickScanProjectName + ".pdf";
            compileImage(quickScanProjectName, targetLocation);
        }
    };


    /**
     * Shows the compiling overlay and converts the named project to a PDF at targetLocation.
     * postProcessAction is read when the conversion completes, not when it starts, so the action
     * must be set before calling.
     */
    private void compileImage(String projectName, String targetLocation) {
        ll_list_compiling.setVisibility(View.VISIBLE);
        tmpWorkingName = projectName;
        PDFHelper pdfHelper = new PDFHelper(getActivity(), workspaceUri);
        pdfHelper.setConversionListener(new PDFHelper.ConversionListener() {
            @Override
            public void onConversionComplete(File pdfCreated) {
                ll_list_compiling.setVisibility(View.GONE);
                if (postProcessAction == null) {

                } else {
                    if (postProcessAction.contentEquals("open")) {
                        openPDF(getActivity(), pdfCreated);
                        firstScanSendTip(getActivity());
                    }
                    if (postProcessAction.contentEquals("send")) {
                        sendFile(getActivity(), Uri.fromFile(pdfCreated), tmpWorkingName);
                    }
                    if (postProcessAction.contentEquals("save")) {
                        exportFile(Uri.fromFile(pdfCreated));
                    }
                    postProcessAction = null;
                }
            }
        });
        pdfHelper.processProject(projectName, targetLocation);

    }

    public static void sendFile(Activity activity, Uri fileUri, String filename) {
        if (activity == null) {
            return;
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType(MIME_TYPE_PDF);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, filename);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File reviewFile = new File(fileUri.getPath());
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                Uri contentUri = FileProvider.getUriForFile(activity, "com.bravimex.camera.docscan.fileProvider", reviewFile);
                sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        }
        activity.startActivity(Intent.createChooser(sendIntent, "Send File"));
    }


    /**
     * Opens a PDF in an external viewer, using a FileProvider Uri from API 24 and a file Uri
     * before that. If ProjectDetailFragment.canOpenFile finds no handler, a dialog offers to open
     * a download page for a reader.
     */
    public static void openPDF(final Activity activity, File theFile) {
        if (activity == null) {
            return;
        }
        if (theFile == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri contentUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                contentUri = FileProvider.getUriForFile(activity, "com.bravimex.camera.docscan.fileProvider", theFile);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            contentUri = Uri.fromFile(theFile);
        }
        intent.setDataAndType(contentUri, MIME_TYPE_PDF);
        if (ProjectDetailFragment.canOpenFile(activity, intent)) {
            activity.startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.open_pdf_no_reader_header));
            builder.setCancelable(true);
            builder.setPositiveButton(activity.getString(R.string.workspace_change_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    String targetUrl = "http://www.androidpot.net/download/adobe-acrobat-reader-apk";
                    // The page is chosen by the current_platform string resource. Later matches
                    // override earlier ones, and a value matching none keeps the first address.
                    if (activity.getString(R.string.current_platform).contentEquals("2")) {
                        targetUrl = "https://play.google.com/store/apps/details?id=com.adobe.reader";
                    }
                    if (activity.getString(R.string.current_platform).contentEquals("3")) {
                        targetUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader";
                    }
                    if (activity.getString(R.string.current_platform).contentEquals("7")) {
                        targetUrl = "http://slideme.org/application/kaireader";
                    }
                    i.setData(Uri.parse(targetUrl));
                    activity.startActivity(i);
                }
            });
            builder.setNegativeButton(activity.getString(R.string.workspace_change_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                }
            });
            builder.setMessage(activity.getString(R.string.open_pdf_no_reader_message));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    /**
     * Asks for confirmation and then deletes the path recursively and removes the adapter row at
     * deletePosition. The disk is not rescanned, so the adapter's list must match the row index.
     */
    private void deleteYesNo(String path) {
        deletePath = path;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.project_option_delete));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.workspace_change_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProjectListActivity.recursiveDelete(new File(deletePath));
                mAdapter.removeItem(deletePosition);
            }
        });
        builder.setNegativeButton(getString(R.string.workspace_change_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setMessage(getString(R.string.project_option_delete_confirm));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * With the Helios helper installed, its save-as dialog is launched for PDF only, suggesting
     * tmpWorkingName. Otherwise the file is read fully into memory and the system create-document
     * picker is opened; the bytes are written once the picker returns a Uri.
     */
    private void exportFile(Uri uri) {
        if (HeliosHelper.isHeliosInstalled(getActivity())) {

            ArrayList<String> types = new ArrayList<String>();
            types.add("pdf");
            HeliosHelper.launchSaveAsDialog(getActivity(), tmpWorkingName, "#d01716", types, new File(uri.getPath()), "com.bravimex.camera.docscan.fileProvider");

        } else { //NO HELIOS
            File theFile = new File(uri.getPath());
            String fileName = theFile.getName();
            // The buffer is sized from the file length, and a single read fills it.
            tmpExportBytes = new byte[(int) theFile.length()];
            try {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(theFile));
                bis.read(tmpExportBytes, 0, tmpExportBytes.length);
                bis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String theMime = MimeHelper.getMime(fileName);
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(theMime);
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
            startActivityForResult(intent, NON_HELIOS_WRITE_REQUEST_CODE_EXPORT);
        }
    }

    /**
     * Shows the send tip once per install. The flag lives in the "prefs" file, not the "default"
     * file used for the workspace. It is saved before the dialog shows, so the tip counts as shown
     * even if the dialog is dismissed at once.
     */
    public static void firstScanSendTip(Activity activity) {
        if (activity == null) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int sendTipShown = prefs.getInt("send_tip_shown", 0);
        if (sendTipShown == 1) {
            return;
        }
        editor.putInt("send_tip_shown", 1);
        editor.apply();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.tip_dialog_header));
        builder.setCancelable(true);
        builder.setPositiveButton(activity.getString(R.string.tip_dialog_dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        LayoutInflater inflater = activity.getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.send_file_tip, null));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //Recyclerview Callback stuff
    public ProjectAdapter.Callbacks projectCallbacks = new ProjectAdapter.Callbacks() {

        // A name ending in ".pdf" is exported as is, with the suffix removed for the suggested
        // name, so "report.pdf" becomes "report". Folder projects are compiled to
        // _compile/<name>.pdf first, and the conversion callback saves them.
        @Override
        public void onSaveRequested(Project p, int position) {

            if (p.getProjectName().endsWith(".pdf")) {
                tmpWorkingName = p.getProjectName().replace(".pdf", "");
                exportFile(p.getUri());
            } else {
                File compileFile = new File(workspaceUri + File.separator + "_compile");
                if (!compileFile.exists()) {
                    compileFile.mkdir();
                }
                postProcessAction = "save";
                compileImage(p.getProjectName(), workspaceUri + File.separator + "_compile" + File.separator + p.getProjectName() + ".pdf");
            }
        }


        // Same split as saving. A PDF is shared directly, and a folder is compiled into _compile
        // before the conversion callback sends it.
        @Override
        public void onSendRequested(Project p, int position) {

            if (p.getProjectName().endsWith(".pdf")) {
                tmpWorkingName = p.getProjectName().replace(".pdf", "");
                sendFile(getActivity(), p.getUri(), tmpWorkingName);
            } else {
                File compileFile = new File(workspaceUri + File.separator + "_compile");
                if (!compileFile.exists()) {
                    compileFile.mkdir();
                }
                postProcessAction = "send";
                compileImage(p.getProjectName(), workspaceUri + File.separator + "_compile" + File.separator + p.getProjectName() + ".pdf");
            }
        }

        // Renames the entry's file or folder in place, found from its file Uri.
        @Override
        public void onEditRequested(Project p, int position) {
            renameComponent(new File(p.getUri().getPath()));
        }

        // The row index is stored first because the confirm dialog removes the row only later.
        @Override
        public void onDeleteRequested(Project p, int position) {
            deletePosition = position;
            deleteYesNo(p.getUri().getPath());
        }

        // The length check requires a name longer than ".pdf" itself, and the match ignores case,
        // so "A.PDF" opens in a viewer. The file is looked up by name in the workspace root. Other
        // entries go to the host listener, if one is set.
        @Override
        public void onProjectSelected(Project p, int position) {
            if ((p.getProjectName().length() > 4) && (p.getProjectName().toLowerCase().endsWith(".pdf"))) {
                File targetLocation = new File(workspaceUri + File.separator + p.getProjectName());
                openPDF(getActivity(), targetLocation);
            } else {
                if (null != mProjectListener) {
                    mProjectListener.onProjectSelected(p);
                }
            }
        }
    };


    /**
     * Registers the host that receives non-PDF project selections; passing null turns them off.
     */
    public void setProjectListener(ProjectListener listener) {
        this.mProjectListener = listener;
    }

}
