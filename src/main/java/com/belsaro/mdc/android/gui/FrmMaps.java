/*
 * Lets the user pick a place on a Google map and returns its street address to the calling
 * activity. A pin is placed in one of three ways: the device's first location fix after each
 * resume, a map tap, or a text search through the search button. Each way goes through
 * placeMarker, which clears the map, drops a single marker, reverse-geocodes it into the marker
 * title and moves the camera. Tapping the marker's info window ends the activity with RESULT_OK
 * and that title under KEY_EXTRA_MAPS_ADDRESS_VALUE. The location listener exists only between
 * onResume and onPause, and it unregisters itself on its first callback of any kind.
 */
package com.belsaro.mdc.android.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;

import java.io.IOException;
import java.util.List;

/**
 * The Class FrmMaps.
 */
public class FrmMaps extends FrmModel implements GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener
{
	
	/** The Constant REQUEST_CODE. */
	public static final int REQUEST_CODE = 14362; 
	
	/** The Constant  KEY_EXTRA_MAPS_ADDRESS_VALUE. */
	public static final String KEY_EXTRA_MAPS_ADDRESS_VALUE = "mapsaddress";

    /** The Constant  KEY_EXTRA_FORCE_GPS_PROVIDER. */
    public static final String KEY_EXTRA_FORCE_GPS_PROVIDER = "forcegpsprovider";
	
	/** The m map. */
	private GoogleMap mMap = null;
	
	/** The btn search. */
	private ImageView btnSearch = null;
	
	/** The txt search. */
	private TextView txtSearch = null;
	
	/** The txt message. */
	private TextView txtMessage = null;
	
	/** The mnu satellite. */
	private MenuItem  mnuSatellite = null;

	/** The m gesture detector. */
	private GestureDetector mGestureDetector = null;

	/** Force use GPS provider instead of networks services. */
	private boolean forceGpsProvider = false;

	/** The location listener registered by the current resume. */
	private LocationListener locationListener = null;
	
	
	/**
	 * Sets up the map and the search views only. Location tracking starts later in onResume, so it
	 * can be stopped and restarted with each pause.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.frm_maps);
		// The layout must contain a SupportMapFragment with id map. The activity registers itself
		// for map taps and info-window taps, which drive placeMarker and the result path.
		SupportMapFragment myMapFragment =   (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mMap = myMapFragment.getMap();
        mMap.setOnMapClickListener(this);
        mMap.setOnInfoWindowClickListener(this);

        Intent intent = getIntent();
        // The caller must put KEY_EXTRA_FORCE_GPS_PROVIDER as a Boolean. A missing extra or
        // missing extras bundle fails here, when the value is unboxed or read.
        forceGpsProvider = (Boolean) intent.getExtras().get(KEY_EXTRA_FORCE_GPS_PROVIDER);

        txtSearch = (TextView) findViewById(R.id.txtSearch);

        txtMessage = (TextView) findViewById(R.id.txtMessage);
        // The status line stays hidden until onResume shows the searching text.
        txtMessage.setVisibility(View.GONE);

        btnSearch = (ImageView) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Forward-geocodes whatever text is in txtSearch when the search icon is tapped.
				positionMap();
			}
		});
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

        // Each resume shows the searching text again. The listener's first callback hides it,
        // whatever kind that callback is.
        txtMessage.setVisibility(View.VISIBLE);
        txtMessage.setText("Ricerca della posizione...");

        // Creates handler to show pop up advice
        final Handler handler = new Handler()
        {
            // The handler is built in onResume on the main thread, so it is bound to the main
            // looper. The dialog is therefore shown on the UI thread even though the listener only
            // posts a message.
            public void handleMessage(Message msg)
            {
                int message = msg.arg1;
                switch (message)
                {
                    // Only arg1 == 1, posted when the provider is disabled, triggers the dialog.
                    case 0:
                        // Nothing
                        break;
                    case 1:
                        // The dialog is skipped once the activity is finishing, because it would
                        // have no live window to attach to.
                        if (!FrmMaps.this.isFinishing())
                        {
                            CustomDialogBuilder builder = new CustomDialogBuilder(FrmMaps.this);
                            builder.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());
                            builder.setMessage("Il dispositivo non consente l'accesso alla posizione. Attivare?");
                            // The dialog cannot be cancelled, so the user must either open the
                            // location settings or leave the screen.
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.dismiss();

                                    // Call activity settings
                                    Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // Opens the system location settings. When the user comes
                                    // back, onResume registers a new listener and the lookup
                                    // starts again.
                                    startActivity(gpsOptionsIntent);
                                }
                            });
                            builder.setNegativeButton(com.belsaro.android.lib.R.string.cancel, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // Declining closes the map screen without setting a result.
                                    finish();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        break;
                }
            }
        };



        // Acquire a reference to the system Location Manager
        final LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Define a listener that responds to location updates
        locationListener = new LocationListener()
        {
            // Acts as a one-shot fix. Updates are removed before the marker is placed, so later
            // fixes never move the pin away from where the user put it.
            public void onLocationChanged(Location location)
            {
                locationManager.removeUpdates(this);
                txtMessage.setVisibility(View.GONE);

                double lat = location.getLatitude();
                double lng = location.getLongitude();
                LatLng cursor = new LatLng(lat, lng);
                placeMarker(cursor);
            }

            // A status change also stops updates and hides the status line without placing a
            // marker. The provider and status are logged.
            public void onStatusChanged(String provider, int status, Bundle extras)
            {
                locationManager.removeUpdates(this);
                txtMessage.setVisibility(View.GONE);
                Log.println("onStatusChanged: " + provider + "  - " + status);
            }

            public void onProviderEnabled(String provider)
            {
                locationManager.removeUpdates(this);
                txtMessage.setVisibility(View.GONE);
            }

            // This is the only callback that asks for user action. It posts arg1 = 1 so the
            // handler raises the enable-location dialog.
            public void onProviderDisabled(String provider)
            {
                locationManager.removeUpdates(this);
                txtMessage.setVisibility(View.GONE);

                // send message handler
                Message m = handler.obtainMessage();
                m.arg1 = 1;
                handler.sendMessage(m);
            }
        };
        // Register the listener with the Location Manager to receive location updates
        if (forceGpsProvider)
        {
            // A minimum time and distance of 0 ask for updates as soon as the chosen provider has
            // them. The extra decides between satellite GPS and network positioning.
            locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
        else
        {
            locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Unregisters the listener from this resume and clears the field, so the next onResume
		// starts from a new one.
		if (locationListener != null)
		{
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
			locationListener = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
        // The item title always names the map type the user would switch to, starting with
        // satellite.
        mnuSatellite = menu.add(Menu.NONE, 1, 1, getString(R.string.showSatellite));
        MenuItemCompat.setShowAsAction(mnuSatellite, MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        return super.onCreateOptionsMenu(menu);
    }
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		 if (item.getItemId() == mnuSatellite.getItemId()) 
		 {
			 // Flips between satellite and normal map types and swaps the title to offer the
			 // opposite choice.
			 if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE)
			 {
				 mnuSatellite.setTitle(getString(R.string.showSatellite));
				 mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			 }
			 else
			 {
				 mnuSatellite.setTitle(getString(R.string.showMappa));
				 mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			 }
		 }
		 else if (item.getItemId() == android.R.id.home) 
		 {
		    	back();
		 }
	    // Every item is reported as handled, even ones that match neither branch.
	    return true;
	}
	
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    boolean ret = true;
	    // Back closes the screen through back() without setting a result. Other keys fall through
	    // to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	back();
	    }
	    else ret = super.onKeyDown(keyCode, event);
	    return ret;
	}
	
	/**
	 * Back.
	 */
	private void back()
	{
		finish();
	}
	
	/**
	 * Show confirmation address.
	 *
	 * @param mk the mk
	 */
	private void showConfirmationAddress(Marker mk)
    {
		// Reverse-geocodes the marker position and, if an address is found, writes it into the
		// marker title and opens the info window. The user then taps that window to confirm the
		// address.
		LatLng coord = mk.getPosition();
		
		Geocoder fwdGeocoder = new Geocoder(this);
        try
        {
            // Asks for at most one address. A null or empty list leaves the marker without a title
            // or an open info window.
            List<Address> result = fwdGeocoder.getFromLocation(coord.latitude, coord.longitude, 1);
            if (result != null && result.size()>0)
            {
            	Address currentAddress = result.get(0);
            	String sLine2 = currentAddress.getAddressLine(1);
            	String sAddress = currentAddress.getAddressLine(0) + (sLine2 != null ? " " + sLine2 : "");
            	
            	String s = getString(R.string.msgConfirmAddress) + ":\n" + sAddress;
            	
            	// The title carries the address on to onInfoWindowClick, which returns it as the
            	// result.
            	mk.setTitle(sAddress);
            	mk.showInfoWindow();
            }
        }
        catch (Exception e)
        {
            // Geocoder failures, such as an unavailable service or I/O errors, are only printed;
            // the marker stays on the map untitled.
            e.printStackTrace();
        }
    }
	
	/**
	 * Position map.
	 */
    private void positionMap()
    {
    	Geocoder fwdGeocoder = new Geocoder(this);
        try
        {
            // Forward-geocodes the search text, keeping only the best match.
            List<Address> result = fwdGeocoder.getFromLocationName(txtSearch.getText().toString(), 1);
            // When nothing matches, the map is left as it was.
            if (result != null && result.size()>0)
            {
            	Address currentAddress = result.get(0);
            	double lat = currentAddress.getLatitude();
            	double lng = currentAddress.getLongitude();
            	LatLng cursor = new LatLng(lat, lng);
            	placeMarker(cursor);
            }
        }
        catch (IOException e)
        {
            // I/O failures from the geocoder are printed and the map is left unchanged.
            e.printStackTrace();
        }
	}
    
    /**
     * Place marker.
     *
     * @param cursor the cursor
     */
    private void placeMarker(LatLng cursor)
    {
    	// Clearing first means at most one marker is on the map, since this is the only place
    	// markers are added.
    	mMap.clear();
    	
    	// 120 is the hue in degrees passed to the library's default pin icon.
    	Marker mk = mMap.addMarker(new MarkerOptions()
        .position(cursor)
        .icon(BitmapDescriptorFactory.defaultMarker(120F)));
    	
    	// The address lookup runs before the camera moves, so the info window opens on the new
    	// marker.
    	showConfirmationAddress(mk);
        
    	float zoomLevel = mMap.getCameraPosition().zoom;
    	// Keeps the current zoom but never goes below 10. A map at zoom 4 jumps to 10, while one
    	// at 15 stays at 15.
    	if (zoomLevel < 10) zoomLevel = 10;
        // Centers on cursor
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(cursor)      // Sets the center of the map to current position
                .zoom(zoomLevel)        // Sets the zoom
                .build();            // Creates a CameraPosition from the builder
        // Animates rather than jumping, centring on the new pin.
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
	

	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}

	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {}

	@Override
	public void onNegativeDialogButtonClick(int id) {}

	@Override
	public void onMapClick(LatLng point)
	{
		// Any tap on the map moves the single pin there and looks up its address.
		placeMarker(point);
	}

	@Override
	public void onInfoWindowClick(Marker marker)
	{
		// The title is the address set by showConfirmationAddress. The result is built from it
		// whatever its value.
		String sAddress = marker.getTitle();
		
		final Bundle extras = new Bundle();
		extras.putString(KEY_EXTRA_MAPS_ADDRESS_VALUE, sAddress);
		
		final Intent intentResult = new Intent();
		intentResult.putExtras(extras);
		
		// Hands the address back to the activity that started this screen and closes the map.
		setResult(RESULT_OK, intentResult);
		finish();
	}


}
