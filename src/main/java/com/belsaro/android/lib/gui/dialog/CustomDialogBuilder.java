package com.belsaro.android.lib.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.R;

/** 
 * Custom AlertDialog builder that allow developer 
 * to change AlertDialog window's layout and classic dialog buttons behaviour. 
 */

public class CustomDialogBuilder extends AlertDialog.Builder {

	/**
	 * The content view for the dialog window.
	 */
	private LinearLayout mDialogView = null;
	private TextView mTitle = null;
	private ImageView mIcon = null;
	private TextView mMessage = null;
	private LinearLayout mConentPanel = null;
	private View mDivider = null;
	
	/**
	 * The context in which the dialog is running.
	 */
	private Context mContext;
	
	/**
	 * Construct a new Builder.
	 * 
	 * @param context
	 *            the parent context
	 */
	public CustomDialogBuilder(Context context) {
		// On API 21 and later no custom layout is inflated, so every view field stays null and
		// each override below hands its call to the platform builder.
		super(context);
		
    	mContext = context;
    	// API 21 itself counts as "not before".
    	boolean BEFORE_SDK_21 = (Build.VERSION.SDK_INT >= 21) ? false : true;

		/* Visible ONLY BEFORE SDK 21 */
    	if (BEFORE_SDK_21)
    	{
    		/* Inflate the custom dialog layout */
			mDialogView = (LinearLayout) View.inflate(
					context,
					R.layout.custom_dialog_layout,
					null);
			
			/* Before API 11 - Set the background of the dialog window */
			if (Build.VERSION.SDK_INT < 11)
				mDialogView.setBackgroundColor(Color.WHITE);
			
			// These lookups decide the mode: each setter writes into its view when the field is
			// non-null and falls back to super otherwise.
			mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
			mConentPanel = (LinearLayout) mDialogView.findViewById(R.id.contentPanel);
			mMessage = (TextView) mDialogView.findViewById(R.id.message);
			mIcon = (ImageView) mDialogView.findViewById(R.id.icon);			
			mDivider = mDialogView.findViewById(R.id.titleDivider);
    	}
    	
	}
	
	/**
	 * Returns {@link AlertDialog#THEME_TRADITIONAL},
	 * {@link AlertDialog#THEME_HOLO_LIGHT} or {@link AlertDialog#THEME_DEVICE_DEFAULT_DARK}
	 * based on the running SDK version.
	 */
	@SuppressWarnings("unused")
	private static int resolveTheme() {
		int theme = 	AlertDialog.THEME_TRADITIONAL;
		
		// Comparisons are strict, so API 11 keeps THEME_TRADITIONAL, 12 to 14 get THEME_HOLO_LIGHT
		// and 15 or higher get THEME_DEVICE_DEFAULT_DARK.
		if (Build.VERSION.SDK_INT > 11) {
			theme = AlertDialog.THEME_HOLO_LIGHT;
		}
  
		if (Build.VERSION.SDK_INT > 14) {
			theme = AlertDialog.THEME_DEVICE_DEFAULT_DARK;
		}
  
		return theme;
	}

	/**
	 * Returns the {@link TextView} with the title of the dialog.
	 * 
	 * @see AlertDialog.Builder#setTitle(int)
	 * @see AlertDialog.Builder#setTitle(CharSequence)
	 */
	public TextView getTitleView()
	{
		// Null on API 21 and later; callers must check before using it.
		return mTitle;
	}

	/** 
	 * Set the color of the divider between title and message in HEX format
	 * 
	 * @param colorString Color to set to the divider
	 * 
	 * @return The custom dialog builder.
	 */
	public CustomDialogBuilder setDividerColor(String colorString) 
	{
		// On API 21 and later this does nothing, so the string is never parsed there.
		// Color.parseColor throws IllegalArgumentException for an unrecognised string, but only
		// when the custom layout exists.
		if (mDivider != null)
		{
			mDivider.setBackgroundColor(Color.parseColor(colorString));
		}
		return this;
	}

	/** 
	 * Set the color of the divider between title and message 
	 * 
	 * @param color Color to set to the divider
	 * 
	 * @return The custom dialog builder.
	 */
	public CustomDialogBuilder setDividerColor(int color)
	{
		if (mDivider != null)
		{
			mDivider.setBackgroundColor(color);
		}
		return this;
	}
	

	/** 
	 * Set the the text to display in the title.
	 * 
	 * @param text The string to use in the title.
	 * 
	 * @return The custom dialog builder.
	 * 
	 * @see android.app.AlertDialog.Builder#setTitle(CharSequence)
	 */
	@Override
	public CustomDialogBuilder setTitle(CharSequence text) 
	{
		if (mTitle != null)
		{
			// Text goes only into the custom title view, which AlertDialog.setTitle on the built
			// dialog does not reach.
			mTitle.setText(text);
		}
		else
		{
			super.setTitle(text);
		}
		return this;
	}

	/** 
	 * Set the title using the given resource id.
	 * 
	 * @param resId The resource id of the string to use in the title.
	 * 
	 * @return The custom dialog builder.
	 * 
	 * @see android.app.AlertDialog.Builder#setTitle(int)
	 */
	@Override
	public CustomDialogBuilder setTitle(int resId) 
	{
		if (mTitle != null)
		{
			mTitle.setText(resId);
		}
		else
		{
			super.setTitle(resId);
		}
		return this;
	}

	/** 
	 * Set the the text color to display in the title in HEX format
	 * 
	 * @param colorString Color to set to the text
	 * 
	 * @return The custom dialog builder.
	 * 
	 * @see android.app.AlertDialog.Builder#setTitle(CharSequence)
	 */
	public CustomDialogBuilder setTitleColor(String colorString) 
	{
		// No effect on API 21 and later, where the platform title is used.
		if (mTitle != null)
		{
			mTitle.setTextColor(Color.parseColor(colorString));
		}
		return this;
	}
	
	/** 
	 * Set the the text color to display in the title.
	 * 
	 * @param color Color to set to the text
	 * 
	 * @return The custom dialog builder.
	 * 
	 * @see android.app.AlertDialog.Builder#setTitle(CharSequence)
	 */

	public CustomDialogBuilder setTitleColor(int color) 
	{
		if (mTitle != null)
		{
			mTitle.setTextColor(color);
		}
		return this;
	}
	
	/** 
	 * Set the message to display using the given resource id.
	 * 
	 * @param resId The resource id of the string to use as the message
	 * 
	 * @return The custom dialog builder.
	 *  
	 *  @see android.app.AlertDialog.Builder#setMessage(CharSequence)
	 */
    @Override
    public CustomDialogBuilder setMessage(int resId) 
    {
		if (mMessage != null)
		{
			mMessage.setText(resId);
		}
		else
		{
			super.setMessage(resId);
		}
        return this;
    }

    /** 
	 * Set the message to display.
	 * 
	 * @param text The string to use as the message
	 * 
	 * @return The custom dialog builder.
	 *  
	 *  @see android.app.AlertDialog.Builder#setMessage(CharSequence)
	 */
    @Override
    public CustomDialogBuilder setMessage(CharSequence text) 
    {
		if (mMessage != null)
		{
			mMessage.setText(text);
		}
		else
		{
			super.setMessage(text);
		}
        return this;
    }
    
    /** 
	 * Set the resource id of the {@link Drawable} to be used in the title.
	 * 
	 * @param resId The resource id of the drawable to use as the icon or 0 if you don't want an icon.
	 * 
	 * @return The custom dialog builder.
     * 
     * @see android.app.AlertDialog.Builder#setIcon(Drawable)
     */
    @Override
    public CustomDialogBuilder setIcon(int resId) 
    {
		if (mIcon != null)
		{
			mIcon.setImageResource(resId);
		}
		else
		{
			super.setIcon(resId);
		}
        return this;
    }
    
        /** 
	 * Set the Drawable to be used in the title.
	 * 
	 * @param icon the Drawable to use as the title icon.
	 * @return This Builder object to allow for chaining of calls to set methods
     * 
     * @see android.app.AlertDialog.Builder#setIcon(int)
     */
    @Override
    public CustomDialogBuilder setIcon(Drawable icon) {
		if (mIcon != null)
		{
			mIcon.setImageDrawable(icon);
		}
		else
		{
			super.setIcon(icon);
		}
        return this;
    }
    
    /** 
	 * Set a custom view resource to be the contents of the Dialog. 
	 * 
	 * @param resId Resource of the view to set to the dialog
	 * 
	 * @return The custom dialog builder.
	 */
	@Override
	public CustomDialogBuilder setView(int resId) 
	{
		if (mDialogView != null)
		{
			// Each call adds another child to customPanel, so calling setView twice stacks both
			// views.
			View customView = View.inflate(mContext, resId, null);
			FrameLayout custom = (FrameLayout) mDialogView.findViewById(R.id.customPanel);
			custom.addView(customView);
		}
		else
		{
			super.setView(resId);
		}
		return this;
	}
	
	@Override
	public CustomDialogBuilder setView(View v) 
	{
		if (mDialogView != null)
		{
			// The view must not already have a parent, or addView throws IllegalStateException.
			FrameLayout custom = (FrameLayout) mDialogView.findViewById(R.id.customPanel);
			custom.addView(v);
		}
		else
		{
			super.setView(v);
		}
		return this;
	}
    

	/**
	 * Hide the title and message panels when they are empty.
	 */
	private void compact()
	{
		// Panels are only ever set to GONE, never back to VISIBLE, so a later create or show keeps
		// them hidden.
		if (mDialogView != null)
		{
			/**
	    	 * - Remove topPanel if title is empty.
	    	 */
			if (mTitle.getText().equals("")) {
				mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);
				mDivider.setVisibility(View.GONE);
			}
			
			/**
	    	 * - Remove contentPanel if message is empty.
	    	 */
			if (mMessage.getText().equals("")) {
				mConentPanel.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Creates an {@link AlertDialog} with the arguments supplied to this
	 * builder and immediately displays the dialog.
	 * <p>
	 * Calling this method is functionally identical to:
	 * 
	 * <pre>
	 * AlertDialog dialog = builder.create();
	 * dialog.show();
	 * </pre>
	 */
	@Override
	public AlertDialog show () 
	{
		// Must run before the dialog is built so empty panels do not take space.
		compact();
		
		// create dialog
		final AlertDialog ad = super.create();
		if (mDialogView != null)
		{
			if (mDialogView.getParent() instanceof ViewGroup)
				((ViewGroup) mDialogView.getParent()).removeView(mDialogView);
			// Zero spacing lets the custom layout fill the dialog window with no extra padding.
			ad.setView(mDialogView, 0, 0, 0, 0);
		}
		// Buttons exist only once the dialog is shown; getButton before this returns null.
		ad.show();

		// Buttons click listeners
		if (!mPositiveButtonDismiss)
		{
			// Replacing the click listener removes AlertDialog's built-in handling, so the dialog
			// stays open and only the stored listener runs.
			Button positiveButton = ad.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mPositiveButtonListener != null)
						mPositiveButtonListener.onClick(ad, AlertDialog.BUTTON_POSITIVE);
				}
			  });		
		}

		if (!mNegativeButtonDismiss)
		{
			Button negativeButton = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mNegativeButtonListener != null)
						mNegativeButtonListener.onClick(ad, AlertDialog.BUTTON_NEGATIVE);
				}
			  });		
		}
		// When a dismiss flag is true the framework handler stays in place: it calls the listener
		// and then dismisses.
		return ad;
	}
	
	/**
	 * Creates an {@link AlertDialog} with the arguments supplied to this
	 * builder.
	 */
	@Override
	public AlertDialog create () 
	{
		compact();
		
		// get dialog
		final AlertDialog ad = super.create();
		if (mDialogView != null)
		{
			if (mDialogView.getParent() instanceof ViewGroup)
				((ViewGroup) mDialogView.getParent()).removeView(mDialogView);
			ad.setView(mDialogView, 0, 0, 0, 0);
		}
		return ad;
	}	

	/**
	 * Defaults to the framework behaviour; only the overloads that take a dismiss flag change it.
	 * The two-argument setPositiveButton leaves any earlier value unchanged.
	 */
	private boolean mPositiveButtonDismiss = true;
	private android.content.DialogInterface.OnClickListener mPositiveButtonListener = null;
	
	/**
	 * Set a listener to be invoked when the positive button of the dialog is
	 * pressed.
	 * 
	 * @param textId The resource id of the text to display in the positive 
	 * 				 button. 
     * @param isDissmiss Indicate if the dialog has to dismissed
	 * @param listener
	 *            The
	 *            {@link android.content.DialogInterface.OnClickListener} to
	 *            use.
	 *            
	 * @return The custom dialog builder.
	 *  
	 * @see android.app.AlertDialog.Builder#setPositiveButton(int, android.content.DialogInterface.OnClickListener)
	 */
	public CustomDialogBuilder setPositiveButton (int textId, boolean isDissmiss,
			DialogInterface.OnClickListener listener) 
	{
        // Still registered with super so the button is created with its text, and so the framework
        // can call the listener when dismissing.
        super.setPositiveButton(textId, listener);
        mPositiveButtonDismiss = isDissmiss;
        mPositiveButtonListener = listener;
        return this;
	}

	/**
	 * Set a listener to be invoked when the positive button of the dialog is
	 * pressed.
	 * 
	 * @param text The text to display in the positive button. 
     * @param isDissmiss Indicate if the dialog has to dismissed
	 * @param listener
	 *            The
	 *            {@link android.content.DialogInterface.OnClickListener} to
	 *            use.
	 *            
	 * @return The custom dialog builder.
	 *  
	 * @see android.app.AlertDialog.Builder#setPositiveButton(CharSequence, android.content.DialogInterface.OnClickListener)
	 */
	public CustomDialogBuilder setPositiveButton (CharSequence text, boolean isDissmiss,
			DialogInterface.OnClickListener listener) 
	{
        super.setPositiveButton(text, listener);
        mPositiveButtonDismiss = isDissmiss;
        mPositiveButtonListener = listener;
        return this;
	}
		
	/**
	 * Same default and rules as the positive-button flag.
	 */
	private boolean mNegativeButtonDismiss = true;
	private android.content.DialogInterface.OnClickListener mNegativeButtonListener = null;
	
	/**
	 * Set a listener to be invoked when the negative button of the dialog is
	 * pressed.
	 * 
	 * @param textId The resource id of the text to display in the negative 
	 * 				 button. 
     * @param isDissmiss Indicate if the dialog has to dismissed
	 * @param listener
	 *            The
	 *            {@link android.content.DialogInterface.OnClickListener} to
	 *            use.
	 *            
	 * @return The custom dialog builder.
	 *  
	 * @see android.app.AlertDialog.Builder#setNegativeButton(int, android.content.DialogInterface.OnClickListener)
	 */
	public CustomDialogBuilder setNegativeButton (int textId, boolean isDissmiss,
			DialogInterface.OnClickListener listener) 
	{
        super.setNegativeButton(textId, listener);
        mNegativeButtonDismiss = isDissmiss;
        mNegativeButtonListener = listener;
        return this;
	}

	
	/**
	 * Set a listener to be invoked when the negative button of the dialog is
	 * pressed.
	 * 
	 * @param text The text to display in the negative button. 
     * @param isDissmiss Indicate if the dialog has to dismissed
	 * @param listener
	 *            The
	 *            {@link android.content.DialogInterface.OnClickListener} to
	 *            use.
	 *            
	 * @return The custom dialog builder.
	 *  
	 * @see android.app.AlertDialog.Builder#setNegativeButton(CharSequence, android.content.DialogInterface.OnClickListener)
	 */
	public CustomDialogBuilder setNegativeButton (CharSequence text, boolean isDissmiss,
			DialogInterface.OnClickListener listener) 
	{
        super.setNegativeButton(text, listener);
        mNegativeButtonDismiss = isDissmiss;
        mNegativeButtonListener = listener;
        return this;
	}

}
