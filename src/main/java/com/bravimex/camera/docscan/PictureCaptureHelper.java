package com.bravimex.camera.docscan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bravimex.apps.library.HeliosHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 *	  File Cropping, Image Captures, Image Importing, and OCR
 * 	  helper methods.
 */
public class PictureCaptureHelper {
	//Private Activity Variables
	private Activity activity;
	private Activity workingActivity;
	private Fragment workingFragment;
	private boolean fromFragment;
	private SharedPreferences preferences;
	//Pic Capture
	private File captureFile;
	private File ocrTarget;
	private Uri contentURI;
	private boolean createTargetFile = false;
	private String ocrProDownloadLocation = "https://market.ape-apps.com/ocr-pro.html";
	
	 //Public Image Request Variables
    public static final int CAMERA_PIC_REQUEST = 207;
    public static final int EDIT_IMAGE_REQUEST = 206;
    public static final int REQUEST_OCR_PRO_CONVERSION = 208;
    public static final int IMAGE_IMPORT_REQUEST = 209;
    private CaptureListener mCaptureListener = null;
    
	
	/**
	 * The order matters: setCaptureFile must run first because it sets this.activity, which the
	 * preference lookup and the platform checks below read. A null activity therefore ends in a
	 * NullPointerException here.
	 */
	public PictureCaptureHelper(Activity activity, File f){
		//Set the Private Variables
		setCaptureFile(activity, f);
		this.createTargetFile = false;
		
		//Set the shared preferences
		preferences = this.activity.getSharedPreferences("default",Context.MODE_PRIVATE);
		
		// The current_platform resource picks the OCR Pro link. "2" and "3" switch to a store
		// link, and any other value keeps the web page set on the field.
		if (this.activity.getString(R.string.current_platform).contentEquals("2"))
			this.ocrProDownloadLocation = "market://details?id=com.bravimex.ocr.pro";
		
		if (this.activity.getString(R.string.current_platform).contentEquals("3"))
			this.ocrProDownloadLocation = "amzn://apps/android?p=com.bravimex.ocr.pro";
	}
    
	/**
	 * Set the File to use for capturing the Camera Image... Also set the private variables
	 * @param activity - the working activity.
	 * @param f - the file location to store the camera image, or the image to edit.
	 */
	public void setCaptureFile(Activity activity, File f){
		// Both fields are assigned before the null check, so a null argument still replaces them.
		// contentURI is left as it was when either argument is null.
		this.captureFile = f;
		this.activity = activity;
		
		//Precheck the file
    	if (this.activity == null || f == null)
    		return;
    	
    	//File may not exist.. might be waiting for the user to create the new image.. might not... so chjeck it..
		try {
			//Set the Content URI
		   this.contentURI =  FileProvider.getUriForFile(this.activity,
					  "com.bravimex.camera.docscan.fileProvider",
					  f);
		} catch (Exception e) {
		 	e.printStackTrace();
		 	// Clearing captureFile on failure makes the pre-N camera path, fixOrientation and
		 	// doFileCopyProcedure return early, and makes sendComplete report null.
		 	captureFile = null;
		}
	}
	
	public void setCaptureListener(CaptureListener listener){
		Log.d("PDF Document Scanner", "PictureCaptureHelper setCaptureListener");
		mCaptureListener = listener;
	}
    
    /**
     * Set the output from the Image Request / Image Creation Intent.
     * 
     * @param requestCode - int of calling activity request code.
     * @param resultCode - result code from caller.
     * @param data - intent data to process.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	Log.d("PDF Document Scanner", "PictureCaptureHelper onActivityResult");
    	
    	// Only a cancelled edit still reports completion, with the
    	// unchanged file. A cancelled camera shot or import reports nothing.
    	if (resultCode == Activity.RESULT_CANCELED){
    		if (requestCode == EDIT_IMAGE_REQUEST )
    			sendComplete();
    	}
    	
    	if (resultCode == Activity.RESULT_OK){
	    	
	    	switch (requestCode) {
	    	
	    	case IMAGE_IMPORT_REQUEST:
	    		// This must be set before the copy. With it set, doFileCopyProcedure treats
	    		// captureFile as a folder and repoints it at a new file inside it, and
	    		// sendComplete then reports that new file.
	    		this.createTargetFile = true;
	    		doFileCopyProcedure(data);
	    		sendComplete();
	    		break;
	    		
	    	case EDIT_IMAGE_REQUEST:
	    		//We now have an Image to crop.
	    		
	    		if (data != null && data.getData() != null) 
	    			doFileCopyProcedure(data);
	    			
	    		
	    		sendComplete();
	    		break;
	    		
	    	case CAMERA_PIC_REQUEST:
	    		//We now have a picture to crop
	    		
	    		Log.d("PDF Document Scanner", "PictureCaptureHelper pic request");
	    		
	    		// Camera apps given EXTRA_OUTPUT write straight to captureFile and often return no
	    		// data Uri, so the copy runs only when one comes back.
	    		if (data != null && data.getData() != null) 
	    			doFileCopyProcedure(data);
	    		
	    		Log.d("PDF Document Scanner", "PictureCaptureHelper call fix orientation");	
	    		// The rotation is written to disk before listeners hear of the capture, so they
	    		// always receive the corrected file.
	    		fixOrientation();
	    		sendComplete();
	    		break;
	    		
	    	case REQUEST_OCR_PRO_CONVERSION:
	    		
	    		// The OCR result goes to ocrTarget, not captureFile. If there are no extras, no
	    		// target or no text, nothing is written and no listener is called.
	    		if (data != null){
	    			if (data.getExtras() != null && ocrTarget != null) {
						// Without text, or when the write fails, no page is reported.
						if (stringToTextFile(data.getExtras().getString("converted_text"), ocrTarget) && mCaptureListener != null)
							mCaptureListener.onCaptureComplete(ocrTarget);
					}
	    		}
	    		break;
	    	}
    	}
    }
    
    /**
     * Reports whatever captureFile is at this moment, which may be null or a file created by an
     * import.
     */
    private void sendComplete(){
    	if (mCaptureListener != null)
			mCaptureListener.onCaptureComplete(captureFile);
    }
    
    /**
     * Do an OCR Intent to convert picture to text.
     * This requires the installed edition of OCR Professional.  This method
     * uses its own Intent and passes the Uri to the OCR Professional application. 
     * 
     * @param fragment - the working fragment performing the intent.
     * @param theTarget - the file the converted text is written to.
     */
    public void doOCRIntent(Fragment fragment, File theTarget){
    	// The image sent for OCR is the one from the last setCaptureFile call. theTarget only
    	// receives the returned text.
    	workingFragment = fragment;
    	ocrTarget = theTarget;
    	fromFragment = true;
    	
    	if (ProjectListActivity.appInstalledOrNot(this.activity, "com.bravimex.ocr.pro")){
    		Intent ocrIntent = new Intent();
    		ocrIntent.setComponent(new ComponentName("com.bravimex.ocr.pro","com.bravimex.ocr.pro.ProjectListActivity"));  
    		
    		//Set the Theme Colors to Match current look and feel.
    		Bundle b = new Bundle();
    		b.putString("theme_color", "#d01716");
    		
    		//Set the OCR Layout Colors
    		ocrIntent.putExtras(b);
    		
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        		ocrIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        		ocrIntent.setData(contentURI);
        	} else {
        		ocrIntent.setData(Uri.fromFile(captureFile));
        	}
    		workingFragment.startActivityForResult(ocrIntent, REQUEST_OCR_PRO_CONVERSION);
    	}else{
    		//Make the Nag Dialog quickly!
    		AlertDialog.Builder nagDialogBuilder = new AlertDialog.Builder(activity);
    		nagDialogBuilder.setTitle("OCR Pro");
    		nagDialogBuilder.setCancelable(true);
    		// Opens the store or web link chosen in the constructor.
    		nagDialogBuilder.setPositiveButton(activity.getString(R.string.workspace_change_yes),
    			new DialogInterface.OnClickListener() {
    			    public void onClick(DialogInterface dialog, int id) {
    			    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ocrProDownloadLocation));
    			    	workingFragment.startActivity(browserIntent);
    		        }
    			});
    		nagDialogBuilder.setNegativeButton(activity.getString(R.string.workspace_change_no),
        			new DialogInterface.OnClickListener() {
        			    // Both "no" and cancel simply close the dialog. Nothing is recorded, so
        			    // the dialog appears again on the next request.
        			    public void onClick(DialogInterface dialog, int id) {}
        			});
    		nagDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
    			@Override
    			public void onCancel(DialogInterface dialog) {
    			}
    		});
    		nagDialogBuilder.setMessage(activity.getString(R.string.ocr_pro_nag));
    		AlertDialog nagDialog = nagDialogBuilder.create();
    		nagDialog.show();
    	}
    }
     
    /**
     * Launch an image capture event.
     * @param fragment - calling fragment to send the Intent.
     */
    public void doCameraIntent(Fragment fragment) {

    	//Precheck the Fragment Instance.
    	if (fragment == null)
    		return;
    	
		fromFragment = true;
		workingFragment = fragment;
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
	   	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	   		// Returning here sends no intent, so no result ever comes back and no listener is
	   		// called.
	   		if (contentURI == null)
	   			return;
	   		cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	   		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentURI);
	   	} else {
	   		if (captureFile == null)
	   			return;
	   		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
	   	}
	   	fragment.startActivityForResult(cameraIntent,CAMERA_PIC_REQUEST);
    }
    
    /**
     * Dispatch an Image Editor for the current Image File.
     * 
     * @param fragment - the calling fragment.
     */
    public void doEditorIntent(Fragment fragment) {
		fromFragment= true;
		workingFragment = fragment;
    	launchSystemEditor();
   	}
    
    /**
	 * Launch an Intent to edit the picture.. i.e. crop, etc...
	 */
	private void launchSystemEditor() {
		Intent editIntent = new Intent();
		editIntent.setAction(Intent.ACTION_EDIT);
		editIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (activity == null)
        	return;

       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (this.contentURI == null)
            	return;
		    editIntent.setDataAndType(this.contentURI, "image/*");
            editIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.contentURI);

            // Each app that can handle the edit intent gets an explicit read and write grant. The
            // intent flag alone gives read only, and an editor needs write access to save over the
            // file.
            List<ResolveInfo> infoList = this.activity.getPackageManager().queryIntentActivities(editIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : infoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    this.activity.grantUriPermission(packageName,
                    		this.contentURI,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	}
       	} else {
       		if (this.captureFile == null)
       			return;
       		editIntent.setDataAndType(Uri.fromFile(this.captureFile), "image/*");
	   		editIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(this.captureFile));
       	}
		
		
		// Every public entry point sets fromFragment to true, so results come back through
		// workingFragment.onActivityResult.
		if(HeliosHelper.isIntentAvailable(this.activity, editIntent)){
			if (fromFragment)
				this.workingFragment.startActivityForResult( editIntent, EDIT_IMAGE_REQUEST);
			else
				this.workingActivity.startActivityForResult( editIntent, EDIT_IMAGE_REQUEST);
		}else{
			String msg = "No Image Editor Found!";
			if (this.activity.getString(R.string.current_platform).contentEquals("2")){
				msg = "No Image Editor Found!  Try Installing Google Photos.";
			}
			Toast.makeText(this.activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	public void doImportImageRequest(Fragment fragment){
		workingFragment = fragment;
		fromFragment= true;
		// Set before the pick starts: the import result treats captureFile as the folder that will
		// receive the picked image.
		this.createTargetFile = true;
		
		Intent intent = new Intent(Intent.ACTION_PICK,
		        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setAction(Intent.ACTION_PICK);
		workingFragment.startActivityForResult(Intent.createChooser(intent, "Select Picture"), IMAGE_IMPORT_REQUEST);
	}
	
	/**
	 * Re-Compile the captured image correctly, if the camera saves the image orientation wrong.
	 */
	private void fixOrientation(){
		if (captureFile == null)
			return;
		
		Bitmap myBitmap;
		FileInputStream in;
		Matrix matrix = new Matrix();
    	// RGB_565 uses 2 bytes per pixel instead of 4. A 4000x3000 photo decodes to about 24 MB
    	// instead of 48 MB, but it loses alpha and some color depth.
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	//Set color to RGB_565 to save on memory
    	options.inPreferredConfig = Bitmap.Config.RGB_565;
    	Bitmap newImage;
    	Log.d("PictureCaptureHelper", "fixOrientation");
    	try {
    		in = new FileInputStream(captureFile);
			myBitmap = BitmapFactory.decodeStream(in, null, options); 
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// A file that is no image is left as it is.
		if (myBitmap == null)
			return;
    	//this code fixes the orientation after taking a picture
    	try {
			ExifInterface exif = new ExifInterface(captureFile.getPath());
			// Mirrored codes, a missing tag and normal leave the
			// image as decoded.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_180:
					newImage = rotateImage(myBitmap, 180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					newImage = rotateImage(myBitmap, 270);
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					newImage = rotateImage(myBitmap, 90);
					break;
				default:
					newImage = myBitmap;
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	     
		FileOutputStream fileOutput = null;
		try{
            
            fileOutput = new FileOutputStream(captureFile);
            // The file is overwritten even when no rotation was needed. Bitmap.compress writes no
            // EXIF, so the rewritten file has no orientation tag and a second pass will not rotate
            // it again.
            newImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutput); 
        }catch(Exception e){
            e.printStackTrace();
        }finally {
			if (fileOutput != null){
				try {
					fileOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		Log.d("PictureCaptureHelper", "fixOrientation done");
	}
	
	/**
	 * Generic method of rotating a bitmap and returning re-drawn version
	 * 
	 * @param bitmap - bitmap to rotate
	 * @param degrees - int for degrees to rotate image
	 * @return Bitmap - the modified full size version of the original bitmap
	 */
	public static Bitmap rotateImage(Bitmap bitmap, float degrees){
		// Returns a new bitmap. At 90 or 270 degrees the sides swap, so 4000x3000 becomes
		// 3000x4000.
		Matrix matrix = new Matrix();
	    matrix.postRotate(degrees);
	    Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	    return bmRotated;
	}
	
	/**
	 * Perform a file copy from one file to destination(s)
	 */
	private void doFileCopyProcedure(Intent data) {

		// The picked Uri is turned into a file path through the MediaStore DATA column. If there
		// is no cursor or no such column, the method returns without any message.
		if(data == null || data.getData() == null)
			return;
		
    	Uri selectedImage = data.getData();
    	Log.d("PictureCaptureHelper", "selectedImage: " + selectedImage);
    	
    	String[] filePathColumn = { MediaStore.Images.Media.DATA };
    	Cursor cursor;
    	int columnIndex;
    	String picPath;
    	
    	//Gets the camera image
    	cursor = activity.getContentResolver().query(
                selectedImage, filePathColumn, null, null, null);
    	if (cursor == null)
    		return;
        cursor.moveToFirst();

        columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        if (columnIndex == -1) {
        	cursor.close();
        	return;
        }
        
        picPath = cursor.getString(columnIndex);
        cursor.close();
    	
    	if (captureFile != null && picPath != null){
    		
    		//First File
            File camPic = new File(picPath);
            
    		//Verify the Target File..
            File pageFile = captureFile;
            
            //Check if a neew page is being created
            if (createTargetFile){
            	// Example: captureFile "/x/Proj" and a picked "/dcim/IMG_1.jpg" give
            	// "/x/Proj/IMG_1.jpg". captureFile keeps this new value afterwards, so a later
            	// result edits that page, and a later import goes into the page's folder.
            	createTargetFile = false;
            	File folder = captureFile.isFile() ? captureFile.getParentFile() : captureFile;
            	String newPath = folder.getPath() + File.separator + camPic.getName();
            	captureFile = new File(newPath);
            	pageFile = captureFile;
            }
            
            //Abort if the one and the same... (may be problem with new page creation here)
            if (camPic.getPath().contentEquals(pageFile.getPath()))
            	return;
    		
            Bitmap bitmap = getImageResized(activity,selectedImage);
            if (bitmap == null) {
            	Toast.makeText(activity, "Unable to open file!", Toast.LENGTH_SHORT).show();
            	return;
            }
	        // With isCamera false, the rotation comes from the MediaStore ORIENTATION column
	        // queried on pageFile's content Uri.
	        int rotation = getRotation(activity, FileProvider.getUriForFile(activity, "com.bravimex.camera.docscan.fileProvider", pageFile), false);
	        bitmap = rotate(bitmap, rotation);
	        try (FileOutputStream out = new FileOutputStream(pageFile)) {
	        	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
    	
        }else{
        	Toast.makeText(activity, "Unable to open file!", Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
     * Get the rotation of the last image added.
     *
     * @param context - the context used to resolve the image.
     * @param imageUri - the image to inspect.
     * @param isCamera - true to read the rotation from the EXIF data, false to query the gallery.
     * @return the rotation in degrees.
     */
    private static int getRotation(Context context, Uri imageUri, boolean isCamera) {
        // Any failure in either lookup gives 0, so callers never see an exception.
        int rotation = 0;
		try {
	        if (isCamera) {
	            rotation = getRotationFromCamera(context, imageUri);
	        } else {
	            rotation = getRotationFromGallery(context, imageUri);
	        }
		} catch (Exception e) {
			e.printStackTrace();
			rotation = 0;
		}
        Log.d("PictureCaptureHelper", "Image rotation: " + rotation);
        return rotation;
    }
	
	/**
     * Get the current rotation from the camera roll.
     *
     * @return rotation int;
     */
    private static int getRotationFromCamera(Context context, Uri imageUri) {
        int rotate = 0;
        try {

            context.getContentResolver().notifyChange(imageUri, null);
            
            ExifInterface exifInterfaceMarshMallow = null;
            // ExifInterface(InputStream) exists only from API 24. Older versions read by path,
            // which works only for Uris whose path is a real file path.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
               InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
               exifInterfaceMarshMallow = new ExifInterface(inputStream);
            }
            else
            {
               exifInterfaceMarshMallow = new ExifInterface(imageUri.getPath());
            }

            // Unknown and mirrored orientations fall through and give 0.
            int orientation = exifInterfaceMarshMallow.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return rotate;
    }
    
    /**
     * Get rotation from gallery image set
     */
    public static int getRotationFromGallery(Context context, Uri imageUri) {
        // Returns 0 when the query gives no row or throws. A missing column makes getInt throw,
        // which is caught, so that also gives 0.
        int result = 0;
        String[] columns = {MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(imageUri, columns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int orientationIndex = cursor.getColumnIndex(columns[0]);
                result = cursor.getInt(orientationIndex);
            }

        } catch (Exception e) {
        	return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return result;
    }
    
    private static Bitmap rotate(Bitmap inputBitmap, int rotate) {
        // A rotation of 0 returns the same instance without making a copy.
        if (rotate == 0) {
            return inputBitmap;
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            return Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(),
                    inputBitmap.getHeight(), matrix, true);
        }
    }
	
	/**
	 * Decodes the image with decreasing sample sizes until it is
	 * at least 400 pixels wide or the full size is reached; null when it cannot be read.
	 * 
	 * @param cxt
	 * @param selectedImage
	 */
	private static Bitmap getImageResized(Context cxt, Uri selectedImage){
	
		Bitmap bitmap = null;
		// BitmapFactory rounds inSampleSize down to a power of two, so 5 acts as 4 and 3 as 2. A
		// 3000 px wide image stops at 750 px on the first try. A 1200 px image gives 300 px, then
		// 600 px. An image under 400 px wide ends at full size, and the last result is returned
		// even if it is under 400 px.
		final int[] inSampleSize = { 5,3,2,1 };
        int count = 0;
        do {
        		bitmap = decodeBitmap(cxt, selectedImage, inSampleSize[count]);
        		if (bitmap == null)
        			return null;
                Log.d("PictureCaptureHelper", "resizer: new bitmap width = " + bitmap.getWidth());
                count++;
        } while (bitmap.getWidth() < 400 && count < inSampleSize.length);
		
		return bitmap;
	}

	private static Bitmap decodeBitmap(Context cxt, Uri selectedImage,int inSample) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// Each pass reopens and decodes the whole stream at the new sample size.
		bitmapOptions.inSampleSize = inSample;
        Bitmap bitmap = null;
        // The descriptor is closed after each pass; an image that cannot be opened or decoded gives null.
        try (AssetFileDescriptor assetFile = cxt.getContentResolver().openAssetFileDescriptor(selectedImage, "r")) {
            bitmap = BitmapFactory.decodeFileDescriptor(assetFile.getFileDescriptor(), null, bitmapOptions);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null)
            return null;
        Log.d("PictureCaptureHelper", bitmapOptions.inSampleSize+" sample method bitmap ... " + bitmap.getWidth()+" " + bitmap.getHeight());
		return bitmap;
	}
	
	  
	  /**
	   * Copy a file from source directory to destination
	   * 
	   * @param src
	   * @param dst
	   * @throws IOException
	   */
	  public void copy(File src, File dst) throws IOException {
	    // The destination is truncated and overwritten. Bytes move in 1 KB chunks until read
	    // returns -1.
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);
	
	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}
	
	/**
	 * Write string to a text file
	 * 
	 * @param data - the string to write
	 * @param theFile - the file to write to
	 * @return false when there is no string or the write fails; no file is then left
	 */
	public static boolean stringToTextFile(String data, File theFile) {
		//Create a new file
	   //creat a file for writing into the file
	   try (FileOutputStream fout= new FileOutputStream(theFile)) {
	         
	         //writing the byte; getBytes uses the platform default charset
	         fout.write(data.getBytes());

	         //flush the file, which is closed on every path
	         fout.flush();
	         return true;
	   	   }
	   catch (Exception e){
	   	   theFile.delete();
	   	   return false;
	   }
	}
	
	/**
     * Receive Notice when the camera pic is created and
     * stored in the current Project.  
     */
    public static interface CaptureListener{
    	
    	/**
    	 * Action called when a capture or conversion completes. 
    	 * 
    	 * @param f - the resulting file
    	 */
    	public void onCaptureComplete(File f);
    }
}
