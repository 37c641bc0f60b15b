/*
 * Lets the user answer a question with a photo, taken by the camera or picked from the gallery,
 * and keeps a resized JPEG copy in the app's private files folder. Tapping the button (or
 * autostart) calls resetPhotoFile for a new name, then starts the camera or picker activity.
 * setDataFromActivityResult decodes the result, resizes it (and for the camera, rotates it) and
 * saves it. The bare file name becomes the answer once photoDone is set. The fields photoFile,
 * photoFileName and photoDone are shared between onClick, the activity result and the answer
 * getters, so the activity result must come after the click that prepared them.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.BitmapUtil;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDataCollectionSummary.SummaryRow;
import com.belsaro.mdc.android.app.AppDataCollectionSummary.SummaryRowGenerator;
import com.belsaro.mdc.android.app.AppDateTime;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.model.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Vector;

public class PanelQuestionAnswerPhoto extends PanelQuestion implements View.OnClickListener {

	// Constants
	private static final int CAMERA_PICK_REQUEST = 1337;
	/**
	 * The two request codes let setDataFromActivityResult tell a camera result from a gallery
	 * result when the host form passes it back.
	 */
	private static final int GALLERY_PICK_REQUEST = 33647; 
	/**
	 * Sub-folder under the public download root where the camera writes its full-size picture
	 * before it is resized and copied.
	 */
	private static final String PHOTO_SUB_FOLDER_NAME = "camera";

	// Gui Components
	private ImageView imgTakePhoto	= null;
	
	// Member
	private File photoFile    	= null;
	/**
	 * Bare file name, with no folder, used both for the temporary camera file (photoFile) and for
	 * the resized copy in the app's files folder; it is stored as the answer value.
	 */
	private String photoFileName= "";
	/**
	 * True only once a resized photo has been saved or a stored one was found; it gates every
	 * answer getter.
	 */
	private boolean photoDone   = false;
	
	public PanelQuestionAnswerPhoto(FrmQuestion _frmFrameQuestion, LayoutInflater _inflater, Question _currentQuestion) {
		super(_frmFrameQuestion, _inflater, _currentQuestion) ;
	}


	/**
	 * Rebuilds the panel, restoring a stored photo when the saved answer names a file that still
	 * exists in the app's files folder, and otherwise shows the camera or gallery button.
	 */
	@Override
	public PanelQuestionComponent onAddComponents() {
		
		// search for preloaded photo file
		File savedPhotoFile=null;
		// A stored answer value is resolved against getFilesDir(), the same folder the resized
		// photo is written to, so only the bare name needs to be stored.
		if (currentQuestion.getAnswer() != null){
			String av = currentQuestion.getAnswer().getVal();
			if (av.length() > 0){
				savedPhotoFile = new File(frmQuestion.getFilesDir(),av);
				if (savedPhotoFile.exists()){
					photoFileName = av;
					photoDone = true;
				}
			}			
		}

		
		// create the panel and add the component
		LinearLayout panelContent = (LinearLayout)inflater.inflate(R.layout.panel_question_photo, null);

		imgTakePhoto = (ImageView)panelContent.findViewById(R.id.imgTakePhoto);
		// The button icon depends on whether the question takes its picture from the gallery or
		// from the camera.
		if (currentQuestion.isPhotoPickFromGallery()){
			imgTakePhoto.setImageResource(R.drawable.panel_bigbtn_touch_gallery);
			imgTakePhoto.setBackgroundResource(com.belsaro.android.lib.R.color.transparent);
			imgTakePhoto.setScaleType(ScaleType.FIT_CENTER);
		} else {
			imgTakePhoto.setImageResource(R.drawable.panel_bigbtn_touch_photo);
			imgTakePhoto.setBackgroundResource(com.belsaro.android.lib.R.color.transparent);
			imgTakePhoto.setScaleType(ScaleType.FIT_CENTER);
		}
		imgTakePhoto .setOnClickListener(this);		
		imgTakePhoto.setScaleType(ScaleType.FIT_CENTER);
		
		
		// set last photo
		if (photoDone){
			// Shows the stored photo as the preview. The close in the finally block covers the
			// case where decoding throws before the first close, and its own errors are ignored.
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(savedPhotoFile);
				Bitmap mBitmap = BitmapFactory.decodeStream(fis);
				fis.close();
				imgTakePhoto.setImageBitmap(mBitmap);
				imgTakePhoto.setBackgroundDrawable(new ColorDrawable(AppGuiCustomization.getInstance().getSeparatorBarColor()));
				imgTakePhoto.setScaleType(ScaleType.FIT_XY);
			} catch (Exception ex) {
				Log.printException(this, ex);
			} finally {
				//Clean Up
				try {fis.close(); } catch(Exception utEx){};
			}
		}
		
		// If photo not done ...
		if ((!photoDone) && (currentQuestion.isCameraAutostart()) ){
			// With autostart on and no photo yet, the click handler is called directly so the
			// capture activity opens as soon as the panel is built.
			onClick(imgTakePhoto);
		}
		
		PanelQuestionComponent pqc = new PanelQuestionComponent(panelContent, false);
		return pqc;
	}

	

	/**
	 * Handles both request codes with one shared resize-and-save step, and always returns true,
	 * even for codes it does not handle.
	 */
	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		if((requestCode == CAMERA_PICK_REQUEST) || (requestCode == GALLERY_PICK_REQUEST)){
			int rotate=0;
			int tmpWidth = AppGlobalConstant.DEF_CAPTURE_PHOTO_WIDTH;
			int tmpHeight = AppGlobalConstant.DEF_CAPTURE_PHOTO_HEIGHT;
			Bitmap mBitmap   = null;
			int imgW = 0;
			int imgH = 0;
			File savedFile = null;

			if (requestCode == GALLERY_PICK_REQUEST) {
				// The picked content Uri is turned into a file path through the MediaStore DATA
				// column, and the path stays empty if the cursor is null or has no row.
				if (resultCode == frmQuestion.RESULT_OK && null != data) {					
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = frmQuestion.getContentResolver().query(selectedImage,  filePathColumn, null, null, null);
					String picturePath = "";
					if (cursor != null) {
						try {
							if (cursor.moveToFirst()) {
								int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
								String path = cursor.getString(columnIndex);
								if (path != null) picturePath = path;
							}
						} finally {
							cursor.close();
						}
					}
					// When the path does not exist a message is shown, but decoding is still
					// tried. Opening the stream then throws and is logged, and mBitmap stays null.
					File tFile = new File(picturePath);
					if (!tFile.exists()){
						frmQuestion.showMessage("Elemento non selezionabile.");
					}
					// load the bitmap from stream
					FileInputStream fis = null;
					try {
						// The destination is the app's files folder under the name chosen by
						// resetPhotoFile in onClick.
						savedFile = new File(frmQuestion.getFilesDir(),photoFileName);
						fis   = new FileInputStream(picturePath);
						mBitmap  = BitmapFactory.decodeStream(fis);
						fis.close();
					} catch (Exception ex){
						Log.printException(this, ex);
					}
				}
			} else if (requestCode == CAMERA_PICK_REQUEST) {
				// load the bitmap from stream
				FileInputStream fis = null;
				try {
					// The camera wrote its picture to photoFile through EXTRA_OUTPUT. After
					// decoding, that public copy is deleted, so only the resized private copy
					// remains.
					savedFile = new File(frmQuestion.getFilesDir(),photoFileName);
					fis   = new FileInputStream(photoFile);
			         mBitmap  = BitmapFactory.decodeStream(fis);
					fis.close();
					// If the camera was cancelled and no file was written, opening the stream
					// throws, and the exception is logged before this line is reached.
					photoFile.delete();  // Remove the file
				} catch (Exception ex){
					Log.printException(this, ex);
				}
			}
			
			//Resize and Save
			if (photoFile != null){
				try {
					// Target size and rotation come from a query-style parameter, e.g.
					// "width=640&height=480&rotate=90": "width=" is found at index 0, so start is
					// 6 and the next '&' is at 9, giving "640". A key without a following '&'
					// reads to the end of the string.
					String captureUri = AppParams.getInstance().getStringValue("mediacaptureurispecs");
					if (captureUri.length() > 0 ){
						// read width, height and rotation from the capture specs
						int start = captureUri.indexOf("width=") + "width=".length();
						int end   = captureUri.indexOf("&",start);
						if(end < 0) end = captureUri.length();
						tmpWidth = NumberUtil.convertStringToInteger(captureUri.substring(start, end));
						start = captureUri.indexOf("height=") + "height=".length();
						end   = captureUri.indexOf("&",start);
						if(end < 0) end = captureUri.length();
						tmpHeight = NumberUtil.convertStringToInteger(captureUri.substring(start, end));
						start = captureUri.indexOf("rotate=") + "rotate=".length();
						end   = captureUri.indexOf("&",start);
						if(end < 0) end = captureUri.length();
						rotate = NumberUtil.convertStringToInteger(captureUri.substring(start, end));
						start = captureUri.indexOf("rotateland=") + "rotateland=".length();
						end   = captureUri.indexOf("&",start);
						if(end < 0) end = captureUri.length();
						NumberUtil.convertStringToInteger(captureUri.substring(start, end));
						// A zero or negative width or height from the spec falls back to both
						// default capture dimensions together.
						if((tmpWidth <= 0) || (tmpHeight <= 0)){
							tmpWidth = AppGlobalConstant.DEF_CAPTURE_PHOTO_WIDTH;
							tmpHeight = AppGlobalConstant.DEF_CAPTURE_PHOTO_HEIGHT;
						}
					}
	
					Log.println("Resizing bitmap: w=" + tmpWidth + " h=" + tmpHeight);
					
					imgH = mBitmap.getHeight();
					imgW = mBitmap.getWidth();
					
					// The spec's larger value goes to the image's longer side. With a 640x480
					// spec, a 4000x3000 picture is scaled with 640 first, and a 3000x4000 picture
					// with 480 first, so the orientation is kept. If mBitmap is null, getHeight
					// throws and the Throwable handler leaves photoDone false.
					if(imgW > imgH) {
						if(tmpWidth > tmpHeight){
							mBitmap = BitmapUtil.createScaledBitmap(mBitmap, tmpWidth, tmpHeight, 1);
						} else {
							mBitmap = BitmapUtil.createScaledBitmap(mBitmap, tmpHeight, tmpWidth, 1);
						}
					} else {
						if(tmpWidth > tmpHeight){
							mBitmap = BitmapUtil.createScaledBitmap(mBitmap, tmpHeight, tmpWidth, 1);
						} else {
							mBitmap = BitmapUtil.createScaledBitmap(mBitmap, tmpWidth, tmpHeight, 1);
						}
				  	}
					
					
					if (requestCode == CAMERA_PICK_REQUEST){
						// Rotate the image (Only Camera Pict)	
						if(rotate != 0){
							// Only camera pictures are rotated, by the spec's rotate value. At 90
							// or 270 degrees the width and height swap.
							mBitmap = rotateBmp(mBitmap, rotate);
						}
					}
					// Saved as JPEG at quality 80 over the destination name. photoDone is set only
					// after the write succeeds.
					FileOutputStream out = new FileOutputStream(savedFile);
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.close();
					
					imgTakePhoto.setImageBitmap(mBitmap);
					imgTakePhoto.setBackgroundDrawable(new ColorDrawable(AppGuiCustomization.getInstance().getSeparatorBarColor()));
					imgTakePhoto.setScaleType(ScaleType.FIT_XY);
					photoDone = true;
				} catch (Throwable t){
					Log.printException(this, t);
				}
			}
			
			// Any failure above, or a cancelled picker, leaves photoDone false, because onClick
			// cleared it first. The button icon is then put back.
			if (!photoDone){
				if (currentQuestion.isPhotoPickFromGallery()){
					imgTakePhoto.setImageResource(R.drawable.panel_bigbtn_touch_gallery);
					imgTakePhoto.setBackgroundResource(com.belsaro.android.lib.R.color.transparent);
					imgTakePhoto.setScaleType(ScaleType.FIT_CENTER);
				} else {					
					imgTakePhoto.setImageResource(R.drawable.panel_bigbtn_touch_photo);
					imgTakePhoto.setBackgroundResource(com.belsaro.android.lib.R.color.transparent);
					imgTakePhoto.setScaleType(ScaleType.FIT_CENTER);
				}
			}		
		}
		return true;
	}

	/**
	 * Returns the bare file name only while photoDone is true, and an empty string otherwise.
	 */
	@Override
	public String getCurrentAnswerValue() {
		String vRet = "";

		if (photoDone){
			// if photo has been added
			vRet = photoFileName;
		} else {
			// if not photo has been added
			vRet = "";
		}
		return vRet;
	}

	/**
	 * Returns one extended answer carrying the photo file name when a photo is done, and an empty
	 * vector otherwise.
	 */
	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();
		if (photoDone){
			AnswerExt awExt = new AnswerExt(currentQuestion.getIdq(), currentQuestion.getIdd(), 0, 1, "", photoFileName, "","", "", "", "", "", "", "", "");
			vRet.addElement(awExt);
		}
		return vRet;
	}

	@Override
	public Vector<SummaryRow> getCurrentAnswerSummaryValue() {
		Vector<SummaryRow> vRet = new Vector<SummaryRow>();

		String absoluteFileName = "";
		if (photoDone){
			try{
				// getFileStreamPath resolves the bare name inside the app's files folder, which is
				// where the resized photo was saved. A row is added only when that path is
				// non-empty.
				absoluteFileName = frmQuestion.getFileStreamPath(this.photoFileName).getAbsolutePath();
			} catch (Exception ex){}
			Log.println("photoFileName : " + photoFileName);
			Log.println("absoluteFileName : " + absoluteFileName);
			if (absoluteFileName.length()>0){
				SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(currentQuestion, currentQuestion.isHeaderOmittedInSummary());
				summaryRowGenerator.setVal1(absoluteFileName);
				summaryRowGenerator.addRow();
				vRet.add(summaryRowGenerator.getSummaryRow());				
			}
		}
		return vRet;
	}
	

	/**
	 * Each tap discards the previous photo state through resetPhotoFile before the camera or
	 * gallery activity starts, so the old answer is gone even if the new capture is cancelled.
	 */
	@Override
	public void onClick(View v) {
		if (v == imgTakePhoto){
			// Reload a new filename
			resetPhotoFile();
			// Launch take photo or gallery activity
			if (currentQuestion.isPhotoPickFromGallery()){
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);			
				i.setType("image/*");
				frmQuestion.startActivityForResult(i, GALLERY_PICK_REQUEST);	
			} else {
				try {
					Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its full-size picture to the public photoFile path.
					// setDataFromActivityResult later reads that file from the same field.
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					frmQuestion.startActivityForResult(cameraIntent, CAMERA_PICK_REQUEST);
				} catch (Exception ex){
					Log.printException(this, ex);
				}	
			}
		}
	}
	
	/**
	 * Maps the EXIF orientation tag of a file to degrees, giving 90, 180 or 270. Any other tag
	 * value, a missing tag or a read error gives 0.
	 */
	public int getCameraPhotoOrientation(File imageFile){
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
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
	 * Clears the done flag, makes sure the public camera folder exists, and picks a fresh name for
	 * both the camera file and the saved copy.
	 */
	private void resetPhotoFile(){
		photoDone = false;
		photoFileName = "";
		File completePath = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME, PHOTO_SUB_FOLDER_NAME);
		completePath.mkdirs(); //Make the directory if it doesnt exist
		photoFileName = getPhotoFileName();
		photoFile = new File(completePath, photoFileName);
	}
	
	/**
	 * The name is built as idq-idd-group, then "_", then the date and time to the second, then
	 * ".jpg". For example, idq 12, idd 3 and group 7 give a name starting with "12-3-7_".
	 */
	private String getPhotoFileName() {
		Date dt 		= new Date();
		String prefix   = currentQuestion.getIdq() +"-"+currentQuestion.getIdd()+"-"+AppDataCollection.getInstance().getCurrentIdgr();
		String fileName = AppDateTime.convertDateToString(dt, AppDateTime.DATETYPE_YYYYMMDD) + "-" + AppDateTime.convetTimeToString(dt, AppDateTime.TIMETYPE_HHMMSS);
		fileName = fileName + ".jpg";
		return prefix +"_"+ fileName;
	}
	
	/**
	 * Rotates the whole bitmap about its origin with a post-rotate matrix and filtering on.
	 * Bitmap.createBitmap returns a new bitmap sized to hold the rotated image.
	 */
	private Bitmap rotateBmp(Bitmap bmp, int degree) {
	      int w = bmp.getWidth();
	      int h = bmp.getHeight();

	      Matrix mtx = new Matrix();
	      mtx.postRotate(degree);

	      return Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
	}


}
