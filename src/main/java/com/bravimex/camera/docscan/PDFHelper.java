/*
 * Compiles one project folder into a single PDF. processProject lists the folder's files (except
 * page_config.txt) sorted by name and reads the page size from page_config.txt. It then starts a
 * background task that turns each file into its own temporary PDF in the workspace's _temp folder:
 * text files become a text page and other files are decoded as images. When the task ends,
 * savePDFfile runs on the main thread. It merges the temporary PDFs into the output path in sorted
 * order, deletes them, and notifies the listener. The fields are shared state that processProject
 * fills before the task reads them.
 */
package com.bravimex.camera.docscan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfCopyFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PDFHelper
{

    /**
     * Shared by processProject, the background task and savePDFfile; set before the task starts.
     */
    private ArrayList<ProjectComponent> projectComponents;
    private Context context;
    private String workspaceUri;
    private String projectName;
    private SharedPreferences app_preferences;
    private String compileMode;
    private String outputLocation;
    /**
     * Temp PDFs produced so far, in merge order; savePDFfile joins and then deletes them.
     */
    private ArrayList<File> compiledFiles;
    private ConversionListener mConversionListener = null;

    public PDFHelper(Context context, String workspaceUri)
    {
        this.context = context;
        this.workspaceUri = workspaceUri;
        this.app_preferences = context.getSharedPreferences("default", Context.MODE_PRIVATE);
    }

    private void loadProjectFiles()
    {
        projectComponents = new ArrayList<ProjectComponent>();
        int count = 0;

        File project_dir = new File(workspaceUri + File.separator + projectName);

        // A missing project folder is created, so a new project gives an empty list; a null
        // listing also leaves the list empty.
        if (!project_dir.exists())
            project_dir.mkdir();

        if (project_dir.listFiles() == null)
            return;

        File[] project_components = project_dir.listFiles();

        for (File component : project_components)
        {
            if (component.getName().contentEquals("page_config.txt")) //exclude page config file
                continue;

            ProjectComponent projectComponent = new ProjectComponent();

            // Ids are given in listing order before the sort below, so after sorting an id need
            // not match its position.
            projectComponent.setId(count);
            projectComponent.setName(component.getName());
            projectComponent.setUri(Uri.fromFile(component));
            projectComponent.componentTimestamp = component.lastModified();
            projectComponents.add(projectComponent);
            projectComponent.fileDisplayName = component.getName();
            // Only the part after the first "###" is shown: "a###b###c" displays as "b".
            if (component.getName().contains("###"))
                projectComponent.fileDisplayName = projectComponent.fileDisplayName.split("###")[1];

            Log.d("PDF Document Scanner", "File timestamp is " + component.lastModified() + " for " + component.getName());

            count++;
        }

        // Sorting by full file name sets page order in the output; the comparison is plain string
        // order, so "page10" comes before "page2".
        Collections.sort(projectComponents, new Comparator<ProjectComponent>()
        {
            @Override
            public int compare(ProjectComponent lhs, ProjectComponent rhs)
            {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
    }

    public void processProject(String project_name, String output)
    {
        projectName = project_name;
        outputLocation = output;

        loadProjectFiles();

        compileMode = app_preferences.getString("compression_mode", "A");

        compiledFiles = new ArrayList<File>();

        int page_width = 595;
        int page_height = 842;
        String page_config_string = "";

        try
        {
            // The config holds "width:height": "612:792" gives 612 by 792, and any fields after a
            // second colon are ignored. A missing file, a single field, or a non-number throws and
            // restores 595 by 842. This includes a trailing newline, because parseInt does not
            // trim.
            page_config_string = readTextFile(workspaceUri + File.separator + projectName + File.separator + "page_config.txt");
            String[] page_data = page_config_string.split(":");
            page_width = Integer.parseInt(page_data[0]);
            page_height = Integer.parseInt(page_data[1]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            page_height = 842;
            page_width = 595;
        }
        MakePDFClass make_pdf_class = new MakePDFClass();
        // Conversion runs off the UI thread and reads projectComponents, workspaceUri and
        // projectName from this object, so they must be set before execute.
        make_pdf_class.execute(page_width, page_height); //width and height are passed through to the class
    }

    /**
     * Returns the whole file as one string, or an empty result when the file is missing or reading
     * fails. The buffer is sized from available() and filled by a single read call, and the bytes
     * are decoded with the platform default charset.
     */
    public static String readTextFile(String path)
    {
        File text_file = new File(path);
        String line = "";

        if (text_file.exists())
        {
            try
            {
                byte[] buffer;

                try (FileInputStream fis = new FileInputStream(text_file))
                {
                    buffer = new byte[fis.available()];
                    fis.read(buffer);
                }

                line = new String(buffer);
            }
            catch (IOException e)
            {

            }
        }
        return line;
    }

    private class MakePDFClass extends AsyncTask<Integer, Integer, String>
    {
        @Override
        protected String doInBackground(Integer... params)
        {
            // params carries width then height, in the order processProject passes them.
            int page_width = params[0];
            int page_height = params[1];

            // count advances only when a temp PDF is made, so temp numbers stay contiguous and a
            // failed file leaves no gap.
            int count = 0;
            File compiledFile;

            for (ProjectComponent component : projectComponents)
            {
                // Components whose id equals any of the ProjectComponent action constants are
                // skipped; the rest are treated as files on disk.
                if (component.getId() != ProjectComponent.COMPILE_PROJECT_ACTION && component.getId() != ProjectComponent.COMPONENT_IMPORT_IMAGE && component.getId() != ProjectComponent.COMPONENT_NEW_SCAN && component.getId() != ProjectComponent.REORDER_PROJECT_ACTION)
                {
                    Log.d("PDF Document Scanner", "Trying File: " + component.getUri().getPath());

                    File source_file = new File(component.getUri().getPath());

                    if (!source_file.exists())
                    {
                        Log.d("PDF Document Scanner", "file doesnt exist!!!");
                    }
                    else
                    {
                        // Any name containing ".txt" anywhere goes to the text path; everything
                        // else is decoded as an image.
                        if (source_file.getName().contains(".txt"))
                            compiledFile = textToPDFiText(source_file, page_width, page_height, count);
                        else
                            compiledFile = buildPDFitext(source_file, page_width, page_height, count);

                        if (compiledFile != null)
                        {
                            compiledFiles.add(compiledFile);
                            Log.d("PDF Document Scanner", "Completed source: " + source_file.getPath());
                            Log.d("PDF Document Scanner", "File " + count + " saved: " + compiledFile.getPath());
                            count++;
                            System.gc();
                        }
                    }
                }
                System.gc();
            }

            return null;
        }

        /**
         * Runs on the main thread after every component has been tried, so the merge and the
         * listener callback happen there.
         */
        @Override
        protected void onPostExecute(String result)
        {
            Runtime.getRuntime().gc();
            savePDFfile();
        }
    }

    /**
     * Zero margins let the image fill the page. A file that does not decode returns null before
     * any temp file is opened.
     */
    private File buildPDFitext(File image, int pageWidth, int pageHeight, int num)
    {
        try
        {
            Bitmap bmp = BitmapFactory.decodeFile(image.getPath());

            if (bmp == null) return null;

            File temp_dir = new File(workspaceUri + File.separator + "_temp");

            if (!temp_dir.exists()) temp_dir.mkdir();

            // Temp files are named temp_<num>_<project>.pdf, for example temp_0_Receipts.pdf; the
            // output stream below overwrites any file already there.
            File pdf = new File(workspaceUri + File.separator + "_temp" + File.separator + "temp_" + num + "_" + projectName + ".pdf");
            pdf.createNewFile();

            Document iText_pdf = new Document(new Rectangle(pageWidth, pageHeight), 0, 0, 0, 0);

            PdfWriter.getInstance(
                    iText_pdf,
                    new FileOutputStream(workspaceUri + File.separator + "_temp" + File.separator + "temp_" + num + "_" + projectName + ".pdf"));

            iText_pdf.open();

            Log.d("PDF Document Scanner", "Image decoded!");

            // The decoded bitmap is re-encoded as JPEG at quality 100 so iText receives encoded
            // image bytes.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            Log.d("PDF Document Scanner", "setting img!");

            Image iText_image = Image.getInstance(stream.toByteArray());

            Log.d("PDF Document Scanner", "Image Created!");
            Log.d("PDF Document Scanner", "Image width: " + iText_image.getWidth());

            // scaleToFit keeps the aspect ratio, so the image fills one page dimension and may
            // leave space along the other.
            iText_image.scaleToFit(pageWidth, pageHeight);
            iText_image.setAlignment(5);

            iText_pdf.add(iText_image);

            // Closing the document finishes writing the PDF; the returned file is complete only
            // after this.
            iText_pdf.close();

            return pdf;
        }
        catch (Exception e)
        {
            Log.d("PDF Document Scanner", "iText Error: " + e.getMessage());
            return null;
        }
    }

    private File textToPDFiText(File source_file, int page_width, int page_height, int num)
    {
        String textData = "";

        try
        {
            BufferedReader br = new BufferedReader(new FileReader(source_file.getPath()));
            try
            {
                StringBuilder sb = new StringBuilder();
                // Each line is re-ended with "\n" so line breaks carry into the chunk. If reading
                // fails, textData stays empty and a page is still produced.
                String line = br.readLine();

                while (line != null)
                {
                    sb.append(line);
                    sb.append("\n");
                    line = br.readLine();
                }
                textData = sb.toString();
            }
            finally
            {
                br.close();
            }
        }
        catch (Exception e)
        {
            Log.e("PDF Document Scanner", "Error reading text file: " + source_file.getPath());
        }

        Log.i("PDF Document Scanner", "Writing Text: " + textData);

        try
        {
            File temp_dir = new File(workspaceUri + File.separator + "_temp");

            if (!temp_dir.exists()) temp_dir.mkdir();

            File pdf = new File(workspaceUri + File.separator + "_temp" + File.separator + "temp_" + num + "_" + projectName + ".pdf");
            pdf.createNewFile();

            // Create a new iText Document
            Document iText_pdf = new Document(new Rectangle(page_width, page_height), 72, 72, 72, 72);

            PdfWriter.getInstance(
                    iText_pdf,
                    new FileOutputStream(workspaceUri + File.separator + "_temp" + File.separator + "temp_" + num + "_" + projectName + ".pdf"));

            iText_pdf.open();

            Paragraph paragraph = new Paragraph();
            Chunk chunk = new Chunk(textData);

            paragraph.add(chunk);

            iText_pdf.add(paragraph);
            iText_pdf.close();

            return pdf;
        }
        catch (Exception e)
        {
            Log.d("PDF Document Scanner", "iText Error: " + e.getMessage());
            return null;
        }

    }

    private void savePDFfile()
    {
        Runtime.getRuntime().gc();
        System.gc();

        // Whatever is already at outputLocation is removed first, so the merge writes a new file.
        ProjectListActivity.recursiveDelete(new File(outputLocation));

        int res_counter;
        ArrayList<PdfReader> mReaders = new ArrayList<PdfReader>();

        try
        {
            // All temp PDFs are opened first, then appended in compiledFiles order, which follows
            // the sorted file names.
            for (res_counter = 0; res_counter < compiledFiles.size(); res_counter++)
                mReaders.add(new PdfReader(compiledFiles.get(res_counter).getPath()));

            PdfCopyFields copy = new PdfCopyFields(new FileOutputStream(outputLocation));

            for (int i = 0; i < mReaders.size(); i++)
                copy.addDocument(mReaders.get(i));
            copy.close();
        }
        catch (Exception e)
        {
            if (e.getMessage() != null)
                Log.e("PDF Document Scanner", e.getMessage());
        }

        // Temp files are deleted whether or not the merge succeeded.
        for (res_counter = 0; res_counter < compiledFiles.size(); res_counter++)
            ProjectListActivity.recursiveDelete(compiledFiles.get(res_counter));

        // The listener receives outputLocation even when the merge failed, and is called only if
        // it was set before this point.
        if (mConversionListener != null)
            mConversionListener.onConversionComplete(new File(outputLocation));

        System.gc();
    }

    /**
     * Must be set before the background task finishes for savePDFfile to report completion.
     */
    public void setConversionListener(ConversionListener listener)
    {
        mConversionListener = listener;
    }

    public interface ConversionListener
    {
        void onConversionComplete(File pdf_file);
    }
}
