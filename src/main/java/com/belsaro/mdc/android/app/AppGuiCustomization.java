package com.belsaro.mdc.android.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.BitmapUtil;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.gui.helper.GuiUtils;
import com.belsaro.mdc.android.gui.smc.R;

import java.io.File;

/**
 * Singleton that applies the configured look to activities. It also serves the customized colours,
 * images and icons, each falling back to app resources.
 */
public class AppGuiCustomization {

	/**
	 * Created lazily by the first getInstance call; later calls return the same instance.
	 */
	private static AppGuiCustomization me = null;
	private Context mContext = null;
	
	
	private AppGuiCustomization(){
		_init(true);
	}

	
	private void _init(boolean create){
		// The application instance is held rather than an activity, so lookups do not depend on
		// which activity is showing.
		mContext = App.getInstance();
	}
	
	
	public static AppGuiCustomization getInstance(){
		if (me==null){
			me = new AppGuiCustomization();
		}
		return me;		
	}

	
	
	/******************************************************************************************************************
	 * Apply gui customizations to the activity
	 */
	public void applyGuiCustomizaztions(Activity act, boolean onCreate){
		
		// Each customization has its own try block so that a failure in one step does not skip the
		// rest. A non-ActionBarActivity fails the casts and only those steps are skipped.
		try{		
			if (getUseDarkActionBarIcon()){
				// setTheme only affects views inflated after it, so it comes before the other
				// steps.
				act.setTheme(R.style.Theme_Mdc);
			}
		}catch (Exception E) {
			Log.printException(this, E);
		}
		
		// Change icon logo..
		try {
			String customIconLogo = StringUtil.trim(AppParams.getInstance().getStringValue("guicustomiconlogoimage"));
			if (customIconLogo.length() > 0){
				((ActionBarActivity)act).getSupportActionBar().setLogo( new BitmapDrawable(act.getResources(), getIconLogoImage().getValue()));
			}
		} catch (Exception E) {			
		}

		
		//*** Change action bar Title
		try{
			String activityTitle = act.getTitle().toString();
			// An empty activity title falls back to the configured title, or to appName.
			if (activityTitle.length() == 0) activityTitle = getActionBarTitle();
			((ActionBarActivity)act).getSupportActionBar().setTitle(activityTitle);
		}
		catch(Exception e){
		}
		

		//*** Change action bar and status bar colors
		try{
			// A colour of 0 leaves the action bar untouched.
			if (getActionBarColor() != 0){
				((ActionBarActivity)act).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getActionBarColor()));
				
	            //Change color of status bar
	            if(Build.VERSION.SDK_INT >= 21){           
	            	// setStatusBarColor exists only from API 21, hence the version check.
	            	int color= ColorHelper.getDarkerColor(getActionBarColor());
		            act.getWindow().setStatusBarColor(color);
	            }
			}
		}
		catch(Exception e){
		}

		
		
		//*** Change color of under-actionbar separator line
		try{
			LinearLayout topColoredSeparatorBar = (LinearLayout)act.findViewById(R.id.topColoredSeparatorBar);
			int separatorBarColor = getSeparatorBarColor(); 
			// Because of the offset in getSeparatorBarColor, a configured "FFFFFF" yields -1 and
			// hides the bar instead of colouring it white.
			if (separatorBarColor != -1){
				topColoredSeparatorBar.setBackgroundColor(separatorBarColor);
			}
			else{
				// -1 means that the customer don't want to show the separator bar
				topColoredSeparatorBar.setVisibility(View.GONE);
			}			
		}
		catch(Exception e){
		}
		
		
		//*** Change color of under question body separator line
		try{
			LinearLayout llQuestionBodySeparator = (LinearLayout)act.findViewById(R.id.llQuestionBodySeparator);
			// This separator takes the action bar colour, not the separator bar colour. If the
			// layout lacks the view, the resulting exception is caught and the step is skipped.
			int separatorBarColor = getActionBarColor();
			if (separatorBarColor != 0){
				llQuestionBodySeparator.setBackgroundColor(separatorBarColor);
			}
		}
		catch(Exception e){
		}


		
	}
	
	
	/**************************************************************************************************************
	 * Use dark icon for actionbar?
	 */
	public boolean getUseDarkActionBarIcon(){
		// A missing parameter reads as 0, so the light icons are the default. Any positive value
		// selects the dark ones.
		return AppParams.getInstance().getIntValue("guicustomdarkactionbaricon", 0)>0; 
	}
	
	
	
	
	
	/**************************************************************************************************************
	 * Get the app splash image (loaded from local file or from resources)
	 */
	public BitmapCustomization getSplashImage(){
		// The bundled splash is decoded first so that it is returned when nothing is configured,
		// the file is absent or loading throws.
		Bitmap splashImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mdc_splash);
		boolean isCustomized = false;
		try {
			String customSplash = StringUtil.trim(AppParams.getInstance().getStringValue("guicustomsplashimage"));
			if (customSplash.length() > 0){
				// Normalizes the configured path to be relative to the download folder. For
				// example, "\img\splash.png" becomes "img/splash.png".
				String relativeResourcePath = StringUtil.replace(customSplash, "\\", "/");
				if (relativeResourcePath.startsWith("/")){
					if (relativeResourcePath.length()>1){
						relativeResourcePath = relativeResourcePath.substring(1);
					}
					else{
						relativeResourcePath = "";
					}
				}
				File customSplashLocalFile = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME+"/"+relativeResourcePath);
				if (customSplashLocalFile.exists()){					
					Bitmap customSplashImage = BitmapFactory.decodeFile(customSplashLocalFile.getAbsolutePath());
					// isCustomized is true only when the configured file exists on disk and decodes.
					if (customSplashImage != null){
						splashImage = customSplashImage;
						isCustomized = true;
					}
				}
			}
		} catch (Exception ESplash) {			
			ESplash.printStackTrace();
		}
		
		BitmapCustomization retValue = new BitmapCustomization(isCustomized, splashImage); 
		return retValue;
	}		
	
	
	
	/**************************************************************************************************************
	 * Get the app icon logo image (loaded from local file or from resources)
	 */
	public BitmapCustomization getIconLogoImage(){
		// The bundled icon is the fallback, as in getSplashImage.
		Bitmap logoIconImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.vf_icon_mdc);
		boolean isCustomized = false;
		try {
			String customIconLogo = StringUtil.trim(AppParams.getInstance().getStringValue("guicustomiconlogoimage"));
			if (customIconLogo.length() > 0){
				// Get local file
				String relativeResourcePath = StringUtil.replace(customIconLogo, "\\", "/");
				if (relativeResourcePath.startsWith("/")){
					if (relativeResourcePath.length()>1){
						relativeResourcePath = relativeResourcePath.substring(1);
					}
					else{
						relativeResourcePath = "";
					}
				}
				File customIconLogoLocalFile = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME+"/"+relativeResourcePath);
				if (customIconLogoLocalFile.exists()){					
					Bitmap customLogoIconImage = BitmapFactory.decodeFile(customIconLogoLocalFile.getAbsolutePath());
					if (customLogoIconImage != null){
						logoIconImage = customLogoIconImage;
						isCustomized = true;
					}
				}
			}
		} catch (Exception ESplash) {		
			ESplash.printStackTrace();
		}
		
		// Check the icon logo size: limit it to a third of the display width
		int displayWidth = GuiUtils.getDisplaySize(mContext).x;
		// The width cap applies to the bundled icon as well as a custom one. For example, a 1080
		// px display limits the logo to 360 px.
		if (logoIconImage.getWidth()>(displayWidth/3)){							
			logoIconImage = BitmapUtil.resizeBitmap(logoIconImage, (displayWidth/3), 0);
			
		}
		
		BitmapCustomization retValue = new BitmapCustomization(isCustomized, logoIconImage); 
		return retValue;
	}		
		

	/**************************************************************************************************************
	 * Get the color of the actionbar separator bar.
	 */
	public int getSeparatorBarColor(){
		int iColor = mContext.getResources().getColor(R.color.def_separator_bar_color);
		try {
			String customColor = StringUtil.trim(AppParams.getInstance().getStringValue("guicustomseparatorbarcolor"));
			if (customColor.length() > 0){
				// The hex string is RGB without alpha, and subtracting 0x1000000 sets the alpha
				// byte to FF. For example, "FF0000" parses to 16711680, and 16711680 - 16777216 =
				// -65536, which is 0xFFFF0000, opaque red. A parse failure keeps the default
				// colour.
				iColor = Integer.parseInt(customColor, 16) - 16777216;
			}
		} catch (Exception E) {
		}
		
		return iColor;
	}
	
	
	/**************************************************************************************************************
	 * Get the color of the thumb selected border.
	 * I use the separator color
	 */
	public int getThumbnailBorderSelectedColor(){
		return getSeparatorBarColor();
	}
	
	
	
	/**************************************************************************************************************
	 * Get the action bar color
	 */
	public int getActionBarColor(){
		int iColor = mContext.getResources().getColor(R.color.def_action_bar_color);
		try {
			String customColor = StringUtil.trim(AppParams.getInstance().getStringValue("guicustomactionbarcolor"));
			if (!customColor.isEmpty()){
				// Same RGB-to-opaque-ARGB conversion as in getSeparatorBarColor.
				iColor = Integer.parseInt(customColor, 16) - 16777216;
			}
		} catch (Exception E) {						
			E.printStackTrace();
		}
		
		return iColor;
	}
	
	
	/**************************************************************************************************************
	 * Get the action bar title
	 */
	public String getActionBarTitle(){
		String activityTitle = mContext.getString(R.string.appName);
		try {
			String customTitle = StringUtil.trim(AppParams.getInstance().getStringValue("guicustomactionbartitle"));
			// Apply the new title if not empty
			if (customTitle.length() > 0){
				activityTitle = customTitle;
			}
		} catch (Exception E) {			
		}
		return activityTitle;
	}
	
	
	

	
	
	/**************************************************************************************************************
	 * Get the action bar item icons.
	 */	
	public Drawable getMenuIconOpen(){
		// Each menu icon getter returns the grey variant when dark action bar icons are enabled,
		// and null if the lookup throws.
		Drawable btnIcon = null;
		try {
			if (getUseDarkActionBarIcon()){
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_open_grey);
			}
			else{
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_open);
			}
		} catch (Exception E) {}
		
		return btnIcon;
	}
	
	
	public Drawable getMenuIconBack(){
		Drawable btnIcon = null;
		try {
			if (getUseDarkActionBarIcon()){
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_back_grey);
			}
			else{
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_back);
			}
		} catch (Exception E) {}
		
		return btnIcon;
	}
	
	
	public Drawable getMenuIconForward(){
		Drawable btnIcon = null;
		try {
			if (getUseDarkActionBarIcon()){
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_forward_grey);
			}
			else{
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_forward);
			}
		} catch (Exception E) {}
		
		return btnIcon;
	}
		
	
	public Drawable getMenuIconShare(){
		Drawable btnIcon = null;
		try {
			if (getUseDarkActionBarIcon()){
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_share_grey);
			}
			else{
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_share);
			}
		} catch (Exception E) {}
		
		return btnIcon;
	}
	
	
	public Drawable getMenuIconCancel(){
		Drawable btnIcon = null;
		try {
			if (getUseDarkActionBarIcon()){
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_cancel_grey);
			}
			else{
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_cancel);
			}
		} catch (Exception E) {}
		
		return btnIcon;
	}
	
		
	public Drawable getMenuIconAbout(){
		Drawable btnIcon = null;
		try {
			if (getUseDarkActionBarIcon()){
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_about_grey);
			}
			else{
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_about);
			}
		} catch (Exception E) {}
		
		return btnIcon;
	}
	
	
	public Drawable getMenuIconChart(){
		Drawable btnIcon = null;
		try {
			if (getUseDarkActionBarIcon()){
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_chart_grey);
			}
			else{
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_chart);
			}
		} catch (Exception E) {}
		
		return btnIcon;
	}
	
	
	public Drawable getMenuIconImagesCrop(){
		Drawable btnIcon = null;
		try {
			if (getUseDarkActionBarIcon()){
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_images_crop_grey);
			}
			else{
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_images_crop);
			}
		} catch (Exception E) {}
		
		return btnIcon;
	}
	
	
	public Drawable getMenuIconImportExport(){
		Drawable btnIcon = null;
		try {
			if (getUseDarkActionBarIcon()){
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_import_export_grey);
			}
			else{
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_import_export);
			}
		} catch (Exception E) {}
		
		return btnIcon;
	}
	
	
	public Drawable getMenuIconSave(){
		Drawable btnIcon = null;
		try {
			if (getUseDarkActionBarIcon()){
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_save_grey);
			}
			else{
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_save);
			}
		} catch (Exception E) {}
		
		return btnIcon;
	}
	
			
	public Drawable getMenuIconSettings(){
		Drawable btnIcon = null;
		try {
			if (getUseDarkActionBarIcon()){
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_settings_grey);
			}
			else{
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_settings);
			}
		} catch (Exception E) {}
		
		return btnIcon;
	}
	

	public Drawable getMenuIconSync(){
		Drawable btnIcon = null;
		try {
			if (getUseDarkActionBarIcon()){
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_sync_grey);
			}
			else{
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_sync);
			}
		} catch (Exception E) {}
		
		return btnIcon;
	}
		

	public Drawable getMenuIconUndo(){
		Drawable btnIcon = null;
		try {
			if (getUseDarkActionBarIcon()){
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_undo_grey);
			}
			else{
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_undo);
			}
		} catch (Exception E) {}
		
		return btnIcon;
	}
	
	
	public Drawable getMenuIconBrowser(){
		Drawable btnIcon = null;
		try {
			if (getUseDarkActionBarIcon()){
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_browser_grey);
			}
			else{
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_browser);
			}
		} catch (Exception E) {}
		
		return btnIcon;
	}
	
	
	public Drawable getMenuIconSaveAsDraft(){
		Drawable btnIcon = null;
		try {
			if (getUseDarkActionBarIcon()){
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_save_draft_grey);
			}
			else{
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_save_draft);
			}
		} catch (Exception E) {}
		
		return btnIcon;
	}
	
	
	public Drawable getMenuIconAddPicture(){
		Drawable btnIcon = null;
		try {
			if (getUseDarkActionBarIcon()){
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_addpicture_grey);
			}
			else{
				btnIcon = mContext.getResources().getDrawable(R.drawable.ab_addpicture);
			}
		} catch (Exception E) {}
		
		return btnIcon;
	}

	
	
	
	
		
	
	/**************************************************************************************************************
	 * Bitmap Object with customization check
	 * 
	 */
	public class BitmapCustomization{
		private boolean customizedValue = false;
		private Bitmap value;
		
		public BitmapCustomization(boolean customizedValue, Bitmap value) {
			this.customizedValue = customizedValue;
			this.value = value;
		}

		public boolean isCustomizedValue() {
			return customizedValue;
		}

		public void setCustomizedValue(boolean customizedValue) {
			this.customizedValue = customizedValue;
		}

		public Bitmap getValue() {
			return value;
		}

		public void setValue(Bitmap value) {
			this.value = value;
		}
		
		
	}

	
	
	
	
}
