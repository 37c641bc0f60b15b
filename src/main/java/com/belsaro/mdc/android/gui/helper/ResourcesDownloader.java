package com.belsaro.mdc.android.gui.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ResourcesDownloader {

	private String baseUrl = "";
	private String downloadRootFolderName = "";
	
	
	public ResourcesDownloader(Context context){
		
	    // Recupera il path base per la richiesta 
	    String serverUrl = AppParams.getInstance().getStringValue("serverurl");
	    // Keeps everything up to and including the last slash. For example, a server URL ending in
	    // "/app/svc" gives a base ending in "/app/".
	    baseUrl = serverUrl.substring(0, serverUrl.lastIndexOf('/') + 1);
	    
	    // Imposta la cartella di root in cui viene scaricato qualsiasi risorsa
	 	downloadRootFolderName = AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME;

	 	File folder = new File(downloadRootFolderName);
	 	// mkdirs has no effect if the folder already exists.
	 	folder.mkdirs();
	}


	
	/**
	 * Scarica un file remoto, in locale memorizzandolo nel luogo e nome desiderati
	 * @param remoteFileUrl
	 * @param localFile
	 */
    private boolean downloadFile(String remoteFileUrl, File localFile) {
        
    	final int MAX_RETRY_DOWNLOAD = 3;

    	boolean bRet = false;
    	
    	// Tenta 3 scaricamenti fino ad ottenere il file scaricato di dimensioni uguali a quelle espresse dal server
    	for (int idxRetry = 0; idxRetry < MAX_RETRY_DOWNLOAD; idxRetry++) {
	    	InputStream input = null;
	    	OutputStream output = null;
	    	long dataLenght = -1;
	    	
	        try {
	        	// Apre la connessione remota
	        	URL url = new URL(remoteFileUrl);
	        	URLConnection connection = url.openConnection();
	        	connection.setConnectTimeout(3000);
	        	connection.setReadTimeout(3000);
	        	// When the server reports a length, the file is accepted only if its local length
	        	// equals it exactly.
	        	dataLenght = connection.getContentLength();
	        	// Apre l'input e l'output stream
	            input = new BufferedInputStream(connection.getInputStream());
	            output = new FileOutputStream(localFile);
	    
	            // Scrive in locale
	            byte data[] = new byte[1024];
	            int count;
	            while ((count = input.read(data)) != -1) {
	                output.write(data, 0, count);
	            }
	            
	            bRet = true;
	        } catch (Exception e) {
	        	Log.println("Download file " + remoteFileUrl + " error. [" + e.getMessage() + "]");
	        }
	
	        // Chiude l'output e l'input stream
	        try { output.flush(); } catch (Exception e) {}
	        // Each close is guarded on its own, because either stream may still be null if opening
	        // failed.
	        try { output.close(); } catch (Exception e) {}
	        try { input.close();  } catch (Exception e) {}
	        
	        
	        // Se il download è terminato controlla anche che le dimensioni del file locale scaricato corrispondano a quelle rese disponibili dal server
	        if (bRet) {
	        	bRet = false;
	        	try {
	        		long fileLenght = localFile.length();
	        		if (dataLenght < 0 || dataLenght == fileLenght) {
	        			bRet = true;
	        		}else{
	        			Log.println("Downloaded file " + remoteFileUrl + " invalid size: [remote: " + dataLenght + " local: " + fileLenght + "]");
	        		}
	        	}catch (Exception E) {
	        		Log.printException(this, E);
	        	}
	        }
	
	        // Se il download è avvenuto correttamente è inutila fare altre ripetizioni
	        if (bRet) {
	        	break;
	        }else{
	        	// A failed or short file is deleted so that a later non-forced request does not
	        	// serve it from the cache.
	        	boolean deleted = localFile.delete(); 
	        	Log.println("Local file " + localFile.getAbsolutePath() + " deleted " + deleted);
	        }
    	}

        return bRet;
    }	
	
	
    /**
     * Scarica una risorsa (Immagine, icona...) e la memorizza localmente
     * @param relativeResourcePath
     * @param forceDownload
     */
    private Uri getResource(String relativeResourcePath, boolean forceDownload) {

    	if (relativeResourcePath.indexOf("http://") >= 0) {
    		
    		return Uri.parse(relativeResourcePath);
    		
    	}else{
    		String s = StringUtil.replace(relativeResourcePath, "\\", "/");
    	    // A leading slash is removed so that the path is joined under "resources/" and under
    	    // the local root without doubling the separator.
    	    if (s.startsWith("/")) {
    	    	if (s.length() > 1) {
    	    		s = s.substring(1);
    	    	}else{
    	    		s = "";
    	    	}
    	    }
	    
		    
	    	// Recupera il path completo per la richiesta remota
	    	String resourceUrl = baseUrl + "resources/" + s;
	    	
	    	// Only the local path is lowercased. The remote URL keeps the original case.
	    	File localFile = new File(downloadRootFolderName + "/" + s.toLowerCase());
	    	// Paths such as "../x" resolve outside the root after canonicalization and are
	    	// refused, so the method returns null.
	    	if (!isInsideRootFolder(localFile)) {
	    		Log.println("Resource " + relativeResourcePath + " outside download folder");
	    		return null;
	    	}
	    	
	    	// Controlla la presenza della cartella per poterla creare
	    	int lastIdxOfSlash = s.lastIndexOf("/");
	    	// A slash at index 0 cannot remain here, so only real subfolders are created.
	    	if (lastIdxOfSlash > 0) {
	    		File completeLocalFolder = new File(downloadRootFolderName + "/" + s.substring(0, lastIdxOfSlash).toLowerCase() );
	    		if (!completeLocalFolder.exists()) {
	    			boolean mkDir = completeLocalFolder.mkdirs();
	    			Log.println("Creating local folder " + completeLocalFolder.toString() + " : " + mkDir);
	    		}
	    	}
	    	
	    	// Verifica la presenza locale in cache esterna (non condivisa)
	        if (!forceDownload) {
	            try {
	            	if ( localFile.exists() ) {
	            		return Uri.fromFile(localFile);
	            	}
	            }catch (Exception e) {
	            	Log.printException(this, e);
	            }
	        }
	 
	    	// Se non esiste in locale lo scarica
	        try {
	            boolean downloaded = downloadFile(resourceUrl, localFile);
	            if (downloaded) {
	            	return Uri.fromFile(localFile);
	            }
	        } catch (Exception e){
	            Log.printException(this, e);
	        }
    	}
        
        return null;   	
    }
    
    
    private boolean isInsideRootFolder(File file) {
    	try {
    		String root = new File(downloadRootFolderName).getCanonicalPath();
    		String path = file.getCanonicalPath();
    		// The trailing separator stops a sibling folder whose name starts with the root name
    		// from passing the check.
    		String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
    		return path.startsWith(rootPrefix);
    	} catch (IOException e) {
    		return false;
    	}
    }
	
    
    /**
     * Starts a new thread on every call. The handler receives what=1, with obj set to the local
     * Uri or to null on failure.
     */
    public void getMediaOnThread(final String relativeResourcePath, final boolean forceDownload, final Handler handler) {
    	
    	Thread thread = new Thread() {
    		@Override
    		public void run() {
    			Uri media = getResource(relativeResourcePath, forceDownload);
    			Log.println("Return media : " + media);
    			
    			if (handler != null) {
    				Message message = handler.obtainMessage(1, media);
    				handler.sendMessage(message);
    			}
    		}
    	};	
    	
    	thread.start();
    }
    
}
