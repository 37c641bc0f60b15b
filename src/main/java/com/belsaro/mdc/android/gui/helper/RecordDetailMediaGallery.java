/*
 * Builds a thumbnail strip for the media attached to a TabGenFirstSegment record and shows the
 * selected item full size, as a zoomable image or a playing video. The constructor collects remote
 * paths from the record's fields. populateGallery inflates one thumbnail per path and has
 * ResourcesDownloader fetch or reuse each file on a background thread. Each Handler callback
 * counts mediaToShow down to hide the progress bar and stores the local Uri at the same index. The
 * first item is selected automatically. remoteMediaNames and localMediaNames stay index-aligned,
 * and the index captured per thumbnail ties clicks and download results to the right slot.
 */
package com.belsaro.mdc.android.gui.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.belsaro.android.lib.gui.helper.imageview.PhotoViewAttacher;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.BitmapUtil;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.TabGenFirstSegment;

import java.util.Locale;
import java.util.Vector;

public class RecordDetailMediaGallery {

	private final static int THUMB_WIDTH = 100;
	private final static int THUMB_HEIGHT = 100;

	/**
	 * An UNDEFINED type matches no switch case, so neither the detail view nor the thumbnail
	 * changes.
	 */
	private final static int MEDIA_TYPE_UNDEFINED = 0;
	private final static int MEDIA_TYPE_IMG = 1;
	private final static int MEDIA_TYPE_VIDEO = 2;


	private Context context = null;
	private ProgressBar progressBar = null;
	
	private LinearLayout linearLayoutThumbnailContent = null;
	private ImageView detailImage = null;
	private PhotoViewAttacher detailImageAttacher = null;
	private FrameLayout detailVideoContainer = null;
	private VideoView detailVideo = null;	

	private LayoutInflater mInflater = null;
	private Vector<Uri> localMediaNames = null;
	private Vector<String> remoteMediaNames = null;
	private TabGenFirstSegment tgS1DetailImages = null;
	private boolean forceDownload = false;
	private Vector<LinearLayout> thumbBorderLayout = null;
	private ImageView lastSelectedImgThumb = null;
	
	private int mediaToShow = 0;
	
	
	public RecordDetailMediaGallery(Context context, 
									LinearLayout linearLayoutThumbnailContent,
									ProgressBar progressBar,
									ImageView detailImage,
									FrameLayout detailVideoContainer,
									VideoView detailVideo,
									TabGenFirstSegment tgS1DetailImages) {
		
		this.context = context;
		this.linearLayoutThumbnailContent = linearLayoutThumbnailContent;
		this.progressBar = progressBar;
		this.detailImage = detailImage;
		this.detailVideoContainer = detailVideoContainer;
		this.detailVideo = detailVideo;
		this.tgS1DetailImages = tgS1DetailImages;
		
		// When the record is flagged as updated, cached files are skipped and every item is
		// downloaded again.
		forceDownload = tgS1DetailImages.getIsUpdated() > 0;
		
		
		// Crea il layout dei thumbnails
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		thumbBorderLayout = new Vector<LinearLayout>();
		localMediaNames = new Vector<Uri>();
		remoteMediaNames = new Vector<String>();

		// Crea il gestore di attacco la detail image per gestire (se attivo) il pinch to zoom
		detailImageAttacher = new PhotoViewAttacher(detailImage);
		
		// Popola il vettore dei remoteMediaNames
		for (int i = 0; i < TabGenFirstSegment.MAX_FIELD_COUNT; i++) {
			// Fields are read in order up to the first empty one, and later fields are ignored.
			// Each path is the record type, a slash and the value, e.g. a value "7.jpg" gives
			// "<rectype>/7.jpg".
			String val = tgS1DetailImages.getVal(i);
			if (val.length() > 0) {
				remoteMediaNames.add(tgS1DetailImages.getRectype() + "/" + val);
				// The placeholder path matches no extension, so clicking a thumbnail before its
				// download finishes shows nothing.
				localMediaNames.add(Uri.EMPTY);
			}else{
				break;
			}				
		}

		// Counts the callbacks still expected before the progress bar can be hidden.
		mediaToShow = remoteMediaNames.size();
		
	}
	
	
	public void populateGallery() {
		// Attiva la barra di loading e rimane visibile fino che non sono state caricate le immagini
		progressBar.setVisibility(View.VISIBLE);

		// Attiva presenza allegati (img)
		int s = remoteMediaNames.size();
		// Downloads start in index order but each runs on its own thread, so results may arrive in
		// any order.
		for (int i = 0; i < s; i++) {
			addThumbnamil(remoteMediaNames.get(i), i);
		}
	}

	
	private void notifyImageShowed() {
		mediaToShow--;
		// Using <= instead of == keeps the bar hidden if more callbacks arrive than were counted.
		if (mediaToShow <= 0) {
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Every border is reset to gray before the chosen one is highlighted, so only one thumbnail
	 * looks selected at a time.
	 */
	private void thumbnailClick(LinearLayout borderLayout, ImageView imgThumb, int idx) {

		lastSelectedImgThumb = imgThumb;

		int s = thumbBorderLayout.size();
		for (int i = 0; i < s; i++) {
			thumbBorderLayout.get(i).setBackgroundColor(context.getResources().getColor(R.color.gray));
		}
		AppGuiCustomization vc = AppGuiCustomization.getInstance();
		borderLayout.setBackgroundColor(vc.getThumbnailBorderSelectedColor());

		int mediaType = getMediaType(localMediaNames.get(idx));

		switch (mediaType) {
		case MEDIA_TYPE_IMG:
			detailVideoContainer.setVisibility(View.GONE);
			detailVideo.setVisibility(View.GONE);
			// Playback is stopped when an image is chosen, so a video left running does not keep
			// playing behind it.
			detailVideo.stopPlayback();

			detailImage.setVisibility(View.VISIBLE);
			detailImage.setImageURI(localMediaNames.get(idx));
			// The scale type is set through the attacher, and update() recomputes its zoom state
			// for the new drawable.
			detailImageAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
			detailImageAttacher.update();
			
			break;
		case MEDIA_TYPE_VIDEO:
			detailImage.setVisibility(View.GONE);
			detailVideoContainer.setVisibility(View.VISIBLE);
			detailVideo.setVisibility(View.VISIBLE);
			detailVideo.setVideoURI(localMediaNames.get(idx));
			detailVideo.start();
			break;
		}

	}

	
	/**
	 * Aggiunge un thumbnail alla riga di thumbnails e avvia il thread per la ricerca locale (cache) 
	 * o esterna dello stesso
	 * @param remoteMediaName = path relativo al server (es: /1234.jpg)
	 */
	private void addThumbnamil(String remoteMediaName, final int idx) {
		View panelThumb = mInflater.inflate(R.layout.panel_record_detail_thumbnail, null);
		final LinearLayout borderLayout = (LinearLayout) panelThumb.findViewById(R.id.thumbBorderLayout);
		final ImageView imgThumb = (ImageView) panelThumb.findViewById(R.id.thumbImage);

		borderLayout.setBackgroundColor(context.getResources().getColor(R.color.gray));

		imgThumb.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				thumbnailClick(borderLayout, imgThumb, idx);
			}
		});

		
		// Lancia il threada per scaricare o recuperare in cache l'immagine.
		ResourcesDownloader rmg = new ResourcesDownloader(context);
		// new Handler() binds to the calling thread's Looper, so populateGallery must run on the
		// UI thread for the callback to touch views.
		rmg.getMediaOnThread(remoteMediaName, forceDownload, new Handler(){
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message message) {
				
				// Notifica la mostra dell'immagine
				notifyImageShowed();

				// Recupera l'immagine
				Uri media = (Uri)message.obj;									
				// A null Uri means the resource could not be fetched; the thumbnail stays blank,
				// but the counter was already decremented.
				if (media != null) {

					try {
						// Setta a 0 il flag di force_update in TBGENS1.isUpdated (provoca el disattivazione dell'icona GetAttach Enabled)
						tgS1DetailImages.setIsUpdated(0);				
						// After any successful fetch the update flag is cleared and saved, so the
						// next opening reads from the local cache.
						AppDb.getInstance().getDAOFactory().getDAOTabGenFirstSegment().updateRecord(tgS1DetailImages, true);
					}catch (Exception e) {
						Log.printException(this, e);
					}
						
					int mediaType = getMediaType(media);
					switch (mediaType) {
					case MEDIA_TYPE_IMG:
						// Images are decoded downsampled to the 100x100 thumbnail size instead of
						// full resolution.
						imgThumb.setImageBitmap( BitmapUtil.decodeSampledBitmapFromPath(media.getEncodedPath(), THUMB_WIDTH, THUMB_HEIGHT) );
						break;
					case MEDIA_TYPE_VIDEO:
						imgThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.thumb_play));
						break;						
					}
					// The Uri is stored before the automatic selection below, because
					// thumbnailClick reads it from localMediaNames.
					localMediaNames.set(idx, media);
					
					// Se è il primo di visualizzarlo
					if (idx == 0){
						thumbnailClick(borderLayout, imgThumb, idx);
					}
				}
			}
		});
		
		// Aggiunge il layout alla riga dei thumbnails
		thumbBorderLayout.add(borderLayout);
		linearLayoutThumbnailContent.addView(panelThumb);	
	}

	
	/**
	 * Classifies by extension substring in the lowercased path, checking images before mp4, e.g.
	 * "/r/a.PNG" becomes "/r/a.png" and is an image.
	 */
	private int getMediaType(Uri media) {
		int iType = MEDIA_TYPE_UNDEFINED;

		String mediaName = "";
		try {
			// A path that cannot be read leaves mediaName empty, which yields UNDEFINED.
			mediaName = media.getEncodedPath().toLowerCase(Locale.US);
		}catch (Exception e) {
		}
		Log.println("MEDIA TYPE NAME : " + mediaName);
		
		if (mediaName.indexOf(".jpg") > 0 || 
		    mediaName.indexOf(".jpeg") > 0 ||
			mediaName.indexOf(".png") > 0 ||
			mediaName.indexOf(".gif") > 0 ||
			mediaName.indexOf(".bmp") > 0) {
		    
			iType = MEDIA_TYPE_IMG;
			
		}else if (mediaName.indexOf(".mp4") >= 0) {
			
			iType = MEDIA_TYPE_VIDEO;

		}
		
		return iType;
	}
	
}
