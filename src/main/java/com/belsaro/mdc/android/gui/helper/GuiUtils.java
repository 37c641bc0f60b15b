/*
 * Static helpers for screens and views: they read the display size in pixels, convert dp to
 * pixels, and recursively make every TextView inside a picker non-editable. The private
 * constructor prevents instances.
 */
package com.belsaro.mdc.android.gui.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

public class GuiUtils {

	private GuiUtils() {
	}
	
	
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public static Point getDisplaySize(Context ctx) {
		Point screenSize = new Point();

		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		// From API 13 Display.getSize fills the Point directly; older devices fall back to the
		// separate width and height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) { // 13
		    wm.getDefaultDisplay().getSize(screenSize);
		} else {
		    screenSize.set(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
		}
		
		return screenSize;
	}
	
	
	public static int dipToPixel(Context ctx, float dip) {
	   Resources resources = ctx.getResources();
	   // applyDimension multiplies by the display density and the cast truncates, e.g. 10.5 dp at
	   // density 1.5 gives 15.75 and returns 15.
	   int px = (int) TypedValue.applyDimension(
	       TypedValue.COMPLEX_UNIT_DIP,
	       dip,
	       resources.getDisplayMetrics()
	   );
	   return px;
	}	
	
	
    /**
     * Walks the tree depth first: each TextView child loses its cursor, focus and key input, and
     * every other ViewGroup child is searched in turn.
     */
    public static void disableTextViewsInDateTimePicker(ViewGroup dp) {
       
    	int n = dp.getChildCount();
       
    	for (int x=0; x<n; x++) {
    	   
    		View v = dp.getChildAt(x);
    	   
    		if (v instanceof TextView) {
    		   
    			TextView txt = (TextView) v;
    			txt.setCursorVisible(false);
    			txt.setFocusable(false);
    			// A failing setKeyListener is ignored so one child cannot stop the walk over the
    			// rest.
    			try {
    				txt.setKeyListener(null);
    			}catch (Exception e) {

    			}
    		}else{
    		   
	    		if (v instanceof ViewGroup) {
	    			disableTextViewsInDateTimePicker((ViewGroup)v);
	    		}
    		}   
    	}
    }	
}
