package com.belsaro.mdc.android.gui.panel;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.dialog.ProgressDialog;
import com.belsaro.mdc.android.gui.model.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.TabGenExt;
import com.belsaro.mdc.android.model.TabGenFirstSegment;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PanelQuestionAnswerLookupClosedSearch extends PanelQuestion implements View.OnClickListener, GoogleMap.OnInfoWindowClickListener{

	private LinearLayout panelContentSearchBar = null;
	private LinearLayout panelContentSearchResultList = null;
	private LinearLayout panelContentSearchResultMaps = null;
	private ImageView btnSearch = null;
	private ImageView btnSearchBarcode = null;
	private ImageView btnSearchKdc = null;
	private EditText txtSearch = null;
	/**
	 * Radio button currently selected, used to recognise a second tap on the same button.
	 */
	private RadioButton lastChecked = null;
	
	private boolean mIsMap = false;
	private GoogleMap mapView = null;
	private Hashtable<Marker, ViewTag> mapMarkerTag = null;
	
	private TextView txtSelectedRecord = null;
	private TextView txtPositionInfo = null;
	private Geocoder geoCoder = null;
	private Location currentLocation = null;
	private LatLng currentGeoPoint = null;
	
	// Contiene il codice del record selezionato (disgiunzione)
	private Vector<String> vOfAnswerTgKey = null;
	/**
	 * Check boxes and radio buttons of the rows currently listed.
	 */
	private Vector<CompoundButton> vOfCb = null;
	private TabGenDef tgDef = null;
	private boolean mShowSearchPanel = false;
	private boolean mCanUseKdc = false;
	
	
	/**
	 * Lookup in modalita' : ricerca chiusa (il dato deve essere presente nella tabella)
	 */	
	public PanelQuestionAnswerLookupClosedSearch(FrmQuestion frmQuestion, LayoutInflater inflater, Question currentQuestion, boolean showSearchPanel) {
		super(frmQuestion, inflater, currentQuestion);
		mIsMap = currentQuestion.isSingleLookupMapsPresentation();
		mShowSearchPanel = showSearchPanel;
		// Se la domanda e' in sola lettura non gestisco il pulsante di ricerca
		if (currentQuestion.isReadOnly()){
			// Without the search panel, onAddComponents always builds the list up front.
			mShowSearchPanel = false;
		}
		vOfAnswerTgKey = new Vector<String>();		// DisgiunzioneNN
		vOfCb = new Vector<CompoundButton>();
	}

	
	
	@Override
	public boolean setDataFromActivityResult (int requestCode, int resultCode, Intent data){
		// Whenever the search field holds text, the search is rerun as a barcode search, whatever
		// the request or result code, so a single radio result is selected at once. Always reports
		// the result as handled.
		if (txtSearch.getText().toString().length() > 0){
			search(null, true);
		}
		return true;
	}
	
	@Override
	public PanelQuestionComponent onAddComponents() {
		boolean addedRecord = false;
		// Costruisco i pannelli
		panelContentSearchBar = (LinearLayout) inflater.inflate(R.layout.panel_question_lookup_search_bar, null);
		panelContentSearchResultList = (LinearLayout) inflater.inflate(R.layout.panel_question_lookup_search_list_result, null);
		panelContentSearchResultMaps = (LinearLayout)inflater.inflate(R.layout.panel_question_lookup_search_maps_result, null);
		
		//Search Bar
		btnSearch = (ImageView) panelContentSearchBar.findViewById(R.id.btnSearch);		
		btnSearch.setOnClickListener(this);
		btnSearchBarcode = (ImageView) panelContentSearchBar.findViewById(R.id.btnSearchBarcode);		
		btnSearchBarcode.setOnClickListener(this);			//Setto per futura attivazione
		btnSearchKdc = (ImageView) panelContentSearchBar.findViewById(R.id.btnSearchKdc);		
		btnSearchKdc.setClickable(false);					// Disabilitato
		txtSearch = (EditText) panelContentSearchBar.findViewById(R.id.txtSearch);		
		if (currentQuestion.isMasked()){
			txtSearch.setTransformationMethod(new PasswordTransformationMethod());
		}
		
		//Panel Maps Container 
		txtSelectedRecord = (TextView)panelContentSearchResultMaps.findViewById(R.id.txtSelectedRecord);
		txtSelectedRecord.setText(frmQuestion.getResources().getString(R.string.noSelected));
		txtPositionInfo = (TextView)panelContentSearchResultMaps.findViewById(R.id.txtPositionInfo);
		txtPositionInfo.setVisibility(View.INVISIBLE);

		
		// Check ricerca numerica
		if (currentQuestion.isLookupNumberInputType()){			
			// Numeric input that also allows a minus sign.
			txtSearch.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		}
			
		// Gestione Barcode
		// Inizialmente il pulsante ricerca e' off, quindi lo imposto a HIDDEN se necessario
		btnSearchBarcode.setVisibility(View.GONE);

		if (currentQuestion.isBarcodeAcquireMandatory()){
			btnSearch.setVisibility(View.GONE);
			btnSearchBarcode.setVisibility(View.VISIBLE);
		}
		else if (currentQuestion.isBarcodeAcquireOptional()){
			btnSearch.setVisibility(View.VISIBLE);
			btnSearchBarcode.setVisibility(View.VISIBLE);
		}

		// Gestione KDC
		// Inizialmente il pulsante ricerca e' off, quindi lo imposto a HIDDEN se necessario
		btnSearchKdc.setVisibility(View.GONE);
		if (currentQuestion.isKdcAcquireMandatory()){
			btnSearch.setVisibility(View.GONE);
			btnSearchKdc.setVisibility(View.VISIBLE);
		}
		else if (currentQuestion.isKdcAcquireOptional()){
			btnSearch.setVisibility(View.VISIBLE);
			btnSearchKdc.setVisibility(View.VISIBLE);
		}
		
		
		
		
		
		// ===============================================================================
		// GESTIONE RISPOSTA PRECEDENTE
		// ===============================================================================
		// Se l'answer e' presente,
		//   --> richiedo a tabgen un record che abbia la tabella prevista nel lookup
		//   --> richiedo al db un record che abbia l'idd la tabella attuale e il lookup
		// Se l'answer non e' presente verifico se e' previsto un default
		//   --> richiedo al db un record che abbia l'idd, la tabella attuale e il lookup compatibile per il default
		// Comunque vadano le cose, aggiunto l'eventuale record trovato al vettore di
		// righe della domanda chiusa
		// ===============================================================================
		
		
		// ===============================================================================
		// PULIZIA E VERIFICA RISPOSTA PRECEDENTE
		// ===============================================================================
		
		// Verifico che l'answer precedente sia compatibile con la referenza, 
		// Se la referenza e' presente e il vecchio valore non si riferisce allo stesso raggruppamento allora annullo l'answer
		if (currentQuestion.getAnswer() != null){
			// An answer from a different group is cleared before it is loaded, so neither previous
			// keys nor defaults come from another reference.
			if (isCurrentAnswerOfLookupIsCompatibleWithReference(currentQuestion) == false){
				currentQuestion.setAnswer(null);
			}
		}
		
		
		// ===============================================================================		
		//  GESTIONE RISPOSTA PRECEDENTE
		// ===============================================================================		
		try{
			// VERIFICO SE LA DOMANDA HA UN COLLEGAMENTO COMPATIBILE CON UNA VECCHIA ANSWER
			if (currentQuestion.getAnswer() != null){
				// The stored value is mapped to the util separator so it can be split on '|'. Each
				// token is mapped back before it is used as a table key.
				String prevVal = AppDataCollection.replaceLookupSeparatorWithUtilSeparator(currentQuestion.getAnswer().getVal());
				// Ciricolo sulle eventuali chiavi presenti nel separatore standard (|)
				StringTokenizer stk = new StringTokenizer(prevVal, "|");
				while (stk.hasMoreElements()){
					String key = AppDataCollection.replaceUtilSeparatorWithLookupSeparator(stk.nextString());
					// Each key has its own try, so an unreadable key drops only itself and not the
					// other previous selections.
					try{
						TabGen prevTg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(currentQuestion.getLookupTableName(), key);
						addTgToAnswer(prevTg);
					}
					catch(Exception E){
						Log.printException(this, E);
					}
				}
			}
			else{
				try{
					// Eventualmente riudpero il default
					Vector<TabGen> vDefTg = getDefault();
					for (TabGen defTg : vDefTg){
						addTgToAnswer(defTg);
					}
				}
				catch(Exception E){
					Log.printException(this, E);
				}
			}
			
			
			
			// ---------------------------------------------------------------------------------------------
			tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(currentQuestion.getLookupTableName());
			// Previous or default keys exist, so the list is built from them.
			if (vOfAnswerTgKey.size() > 0){
				addedRecord = addRecord(vOfAnswerTgKey, false);
			}
			else{
				// Aggiungo inizialmente una riga vuota
				if (currentQuestion.isLookupExplodeOnStart() || mShowSearchPanel == false){
					addedRecord = addRecord(null, false);
				}
			}
		}
		catch(Exception E){
			Log.printException(this, E);
		}		

		txtSearch.requestFocus();
		
		// The camera starts on its own only when the search field is still empty.
		if ((currentQuestion.isBarcodeAcquireMandatory() || currentQuestion.isBarcodeAcquireOptional()) && currentQuestion.isCameraAutostart()){
			if (txtSearch.getText().length() <= 0){
				onClick(btnSearchBarcode);
			}
		}
		
		// ------------------------------------------------------------------------
		PanelQuestionComponent pqc;
		// Map mode shows only the map panel. The search bar and result list are not part of the
		// component.
		if (mIsMap){
			// Il contenuto viene gestito internamente (lista/mappe), non sono previsti elementi fissi sopra... 
			pqc = new PanelQuestionComponent(null, false);		// NO SCROLL
			pqc.setFixedPanelConent(panelContentSearchResultMaps);
		}
		else{
			if (mShowSearchPanel){
				// Attivo la barra di ricerca come componente fisso (solo in questo modo ha senso con lo scrollbar interno
				// Il contenuto e' caricato nella lista con lo scroll
				pqc = new PanelQuestionComponent(panelContentSearchResultList, false);		// NO SCROLL
				pqc.setFixedPanelConent(panelContentSearchBar);				
			}
			else{
				// Costruisco il componente con la lista (contenuto della lista)
				pqc = new PanelQuestionComponent(panelContentSearchResultList, false);		// NO SCROLL
			}
			
			// Imposto il contenuto della lista come visibile solo se ho presente la ricerca altrimenti non mostro
			// Magari esplodo solo possibili scelte fisse.
			if (addedRecord){
				panelContentSearchResultList.setVisibility(View.VISIBLE);		
			}
			else{
				panelContentSearchResultList.setVisibility(View.GONE);
			}
		}
		
		return pqc;
	}
	
	
	
	
	

	// ----------------------------------------------------------------------------------
	
	/**
	 * 
	 * Imposto il record selezionato in answer
	 * @param tg
	 */
	private void replaceTgToAnswer(TabGen tg){
		if (tg != null){
			String key = tg.getKey();
			// Cleared first because only one record can be selected.
			vOfAnswerTgKey.clear();		// Pulisco perche' e' una singola selezione
			vOfAnswerTgKey.add(key);
		}
	}

	/**
	 * 
	 * Aggiungere il record selezionato
	 * @param tg
	 */
	private void addTgToAnswer(TabGen tg){
		if (tg != null){
			String key = tg.getKey();
			// Verifico l'esistenza del record
			if (vOfAnswerTgKey.contains(key) == false){
				vOfAnswerTgKey.add(key);
			}
		}
	}
	
	/**
	 * 
	 * Rimuovere il record dall'answer
	 * @param tg
	 */
	private void removeTgFromAnswer(TabGen tg){
		if (tg != null){
			String key = tg.getKey();
			// Verifico l'esistenza del record
			if (vOfAnswerTgKey.contains(key) == true){
				vOfAnswerTgKey.remove(key);
			}
		}
	}
	
	
	private Vector<TabGen> getListOfTgFromListOfTgKey(){
		 Vector<TabGen> vOfTg = new Vector<TabGen>();
		 // Records are reloaded per key in "LIST" form. Keys that are missing or fail to load are
		 // left out, so the extensions and summary can list fewer records than there are keys.
		 for(String tgkey : vOfAnswerTgKey){
			 try {
				 TabGen tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(currentQuestion.getLookupTableName(), tgkey, "LIST");
				 if (tg != null){
					 vOfTg.add(tg);
				 }
			} catch (Exception E) {
				Log.printException(this, E);
			}			
		 } 
		 return vOfTg;
	}
	
	
	
	
	
	// ----------------------------------------------------------------------------------

	@Override
	public String getCurrentAnswerValue() {
		// Keys are joined with '|' in selection order. For example, keys "A" and "B" give "A|B".
		// No keys give an empty string.
		StringBuffer sVal = new StringBuffer();
		int count = 0;
		for (String tgKey : vOfAnswerTgKey){
			if (count == 0){
				sVal.append(tgKey);
			}
			else{
				sVal.append("|" + tgKey);
			}
			count ++;
		}
		return sVal.toString();
	}

	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();

		int progressivo = 1;

		Vector<TabGen> vOfAnswerTg = getListOfTgFromListOfTgKey();
		for (TabGen tg : vOfAnswerTg) {
			// Key format is "|table|-|key|". For example, table "T1" and key "K5" give
			// "|T1|-|K5|". progressivo counts from 1 over the records found.
			String key = "|" + tg.getTabName() + "|" + "-" + "|" + tg.getKey() + "|";
			AnswerExt awExt = new AnswerExt(currentQuestion.getIdq(),
					currentQuestion.getIdd(), 0, progressivo, key, "", "", "","", "", "", "", "", "", "", tg);
			vRet.add(awExt);
			progressivo++;
		}		

		return vRet;
	}

	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		boolean hasValue = false;
		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
		AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(currentQuestion, currentQuestion.isHeaderOmittedInSummary());	
		Vector<TabGen> vOfAnswerTg = getListOfTgFromListOfTgKey();
		for (TabGen tg : vOfAnswerTg) {
			if (tg != null){
				hasValue = true;
				try {
					if (tgDef != null){
						summaryRowGenerator.setValTable(tgDef, tg);
					}
					summaryRowGenerator.setVal1(tg.getVal01());
					summaryRowGenerator.addRow();
				} catch (Exception E) {
					Log.printException(this, E);
				}
			}
		}
		// All records feed one generator, so the result holds a single summary row, or none when
		// no record was found.
		if (hasValue){
			vRet.add(summaryRowGenerator.getSummaryRow());
		}		
		return vRet;
	}

	// ----------------------------------------------------------------------------------
	
	private void selectRadioButton(RadioButton srcRb){
		// Tapping the radio button that is already selected clears it and removes its key, so a
		// single selection can be undone.
		if (srcRb == lastChecked) {
			// se e' selezionato lo annullo
			srcRb.setChecked(false);
			removeTgFromAnswer(((ViewTag)srcRb.getTag()).getTg());
			lastChecked = null;
		}
		else {
			lastChecked = srcRb;
			replaceTgToAnswer(((ViewTag)srcRb.getTag()).getTg());
			// Verifico se l'altra radio e' selezionata allora lo annullo
			for (CompoundButton rb : vOfCb){
				if (rb != srcRb){
					if (rb.isChecked()){
						rb.setChecked(false);
						break;
					}
				}
			}					
		}
		
		
	}
	
	
	@Override
	public void onClick(View v) {
		if (v == btnSearch){
			// Il numero non si setta..
			search(null, false);
		}
		else if (v == btnSearchBarcode){
			// Il numero non si setta
			txtSearch.requestFocus();
			frmQuestion.showBarcodeCapture();
		}
		else if (v instanceof RadioButton){
			RadioButton srcRb = (RadioButton)v;			
			selectRadioButton(srcRb);
			
			// Auto-next applies only to radio selections. Check boxes allow more than one choice,
			// so they never advance.
			if (currentQuestion.isAutoNext()){
				frmQuestion.asyncNext();
			}
		}
		else if (v instanceof CheckBox){
			CheckBox chk = (CheckBox)v;						
			if (chk.isChecked()){
				addTgToAnswer(((ViewTag)chk.getTag()).getTg()); 
			}
			else{
				removeTgFromAnswer(((ViewTag)chk.getTag()).getTg());
			}
		}
		else if (v instanceof Button){
			// DETTAGLIO
			Button btnDetail = (Button)v;
			showDetail((ViewTag)btnDetail.getTag());
		}
	}
	
	@Override
	public void onKdcData(String data) {
		if (mCanUseKdc){
			txtSearch.setText(data);
			// Lancio direttamente la ricerca
			search(null, true);
		}
	}
	
	
	
	// GESTIONE MAPPE
	// ---------------------------------------------------------------------------------
	private void placeMarker(String title, String address, LatLng point, ViewTag tag, boolean firstMarker){
		  // The first marker is the device position: green, with zoom 10. It is not stored in
		  // mapMarkerTag, so tapping its info window selects nothing.
		  if (firstMarker){
			  // Setto che posizione io
			  mapView.addMarker(new MarkerOptions()
			  	.position(point)
			  	.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
			  	.title(frmQuestion.getResources().getString(R.string.imHere)));

			  // Sposto la camera sulla posizione corrente
			  CameraPosition cameraPosition = new CameraPosition.Builder()
			        .target(point)      // Sets the center of the map to current
			        .zoom(10f)        	// Sets the zoom
			        .build();           // Creates a CameraPosition from the builder

			  mapView.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));			  
		  }
		  else{
			  // Each record marker is mapped to its tag, so onInfoWindowClick can find the record.
			  Marker mk = mapView.addMarker(new MarkerOptions().position(point).title(title).snippet(address));
			  mapMarkerTag.put(mk, tag);
		  }
	}
	
   
    /** Carica la mappa e vi posiziona i record **/
	private void addRecordMap(final Vector<TabGen> vData){
		try{
			// A new table is made on each call, so markers from a previous load no longer resolve
			// to a record.
			mapMarkerTag = new Hashtable<Marker, ViewTag>();
			  
			txtPositionInfo.setVisibility(View.VISIBLE);
			setGestureDisabled(true);			

			// Prendo la mappa dal fragment container 
	        GoogleMapOptions options = new GoogleMapOptions();
		    // this Fragment add maps to our container view
	        final SupportMapFragment mMapFragment = SupportMapFragment.newInstance(options);
	        FragmentTransaction fragmentTransaction = this.frmQuestion.getSupportFragmentManager().beginTransaction();
	        fragmentTransaction.add(R.id.mapsLayoutContainer, mMapFragment, "map_fragment");
	        fragmentTransaction.commit();
			
			boolean hasPreviousRecord = (currentQuestion.getAnswer() != null) ? true : false;
			if (hasPreviousRecord){
				String prevAnswerValue = currentQuestion.getAnswer().getVal();
				TabGen prevTg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tgDef.getTabName(), prevAnswerValue);
				if (prevTg != null){
					txtSelectedRecord.setText(frmQuestion.getString(R.string.selected) + ": " + prevTg.getVal01() + " - " + prevTg.getAddress());
				}
			}
			
	        // Handler per aggiornare un marker con i dati correnti
	        final Handler handlerPlaceMarker = new Handler(){
        		@Override
               public void handleMessage(Message msg){
        			// Aggiungo al Thread di interfaccia utente il marker
           		 	Bundle paramValue = msg.getData();
           		 	double lat = paramValue.getDouble("latitude");
           		 	double lng = paramValue.getDouble("longitude");
           		 	String title = paramValue.getString("title");
           		 	String address = paramValue.getString("address");
           		 	ViewTag tag = (ViewTag)paramValue.getSerializable("viewtag");
           		 	LatLng point = new LatLng(lat, lng);
           		 	placeMarker(title, address, point, tag, false);		// false il Marker non e' il mio punto iniziale

            }        		
        	};
        	

        	// Handler per attendere che le mappe siano caricate in memoria
	        // 
	        final Handler handlerWaitMap = new Handler(){
        		@Override
               public void handleMessage(Message msg){
        			super.handleMessage(msg);

        			mapView.setOnInfoWindowClickListener(PanelQuestionAnswerLookupClosedSearch.this);
        			txtPositionInfo.setText(frmQuestion.getResources().getString(R.string.updatePosition));
        			txtPositionInfo.bringToFront();
        			
	        		 // #Recupero coordinate con la periferica inizializzo l'helper 
		         	geoCoder = new Geocoder(frmQuestion);
		         	final LocationManager locationManager = (LocationManager)frmQuestion.getSystemService(Context.LOCATION_SERVICE);
		         	// Uses the network provider with a minimum time and distance of 0. The
		         	// listener removes itself on the first fix, so only one position is used as
		         	// the centre and as the reference for distances.
		         	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, new LocationListener(){
	  			           public void onLocationChanged(Location location) {
	  			        	 // #Annullo ascolto della posizione (aggiornata)
		  			          locationManager.removeUpdates(this);
		  			          // # Memorizzo il dato e lo segnalo
		  			          currentLocation = location;		  			          
		  			          txtPositionInfo.setVisibility(View.INVISIBLE);
		  			          
		  			          currentGeoPoint = new LatLng(location.getLatitude(), location.getLongitude());
		  			          placeMarker(frmQuestion.getResources().getString(R.string.imHere), "", currentGeoPoint, null, true); 		// true e' il mio punto iniziale
		  			          
		  			          try{
		  			        	  // Sono disponibili le coordinate corrette i record
		       	                  Thread t = new Thread(){
		       	                     @Override
		       	                     public void run() {            	               
		       			        		for(TabGen tg : vData){
		       			                  	//Se il fragment e' attivo calcolo le posizioni
		       			                  	if (isVisible() == true){
		       			                  		try{
		       			                  			// Only the first geocoder match is used. Records
		       			                  			// whose address resolves to nothing are skipped, and
		       			                  			// a failure on one record is logged without stopping
		       			                  			// the others.
		       			                  			List<Address> addresses = geoCoder.getFromLocationName(tg.getAddress(),1);
		       				                        if (addresses != null){
		       				                        	if (addresses.size() > 0){
		       				                        		Address address = addresses.get(0);
		       				                        		
		       				                        		// Determino la distanza del punto
		       				                        		Location loc = new Location("");
		       				                        		loc.setLatitude(address.getLatitude());
		       				                        		loc.setLongitude(address.getLongitude());
		       				                        		float distance = loc.distanceTo(currentLocation);
		       				                        		
		       				                        		// maxdistance deve essere settata diversa da 0 per avere senso con il controllo
		       				                        		if (distance <= currentQuestion.getMapsPresentationMaxDistanceMeters()){
				       				                        	Bundle paramValue = new Bundle();
				       				                        	paramValue.putString("title", tg.getVal01());				     
				       				                        	paramValue.putString("address", address.getAddressLine(0));         				     
				       				                        	paramValue.putDouble("latitude", address.getLatitude());
				       				                        	paramValue.putDouble("longitude", address.getLongitude());
				       				                        	paramValue.putSerializable("viewtag", new ViewTag(tg));
				       				                        
				       				                        	Message msg = handlerPlaceMarker.obtainMessage();
				       				                        	msg.setData(paramValue);
				       				                        	handlerPlaceMarker.sendMessage(msg);       				                      		
		       				                        		}
		       				                        	}
		       				                        }	
		       			                  		}catch (Exception EAddress){
		       			                  			Log.printException(this, EAddress);
		       			                  		}
		       			                	}
		       			                	else{
		       			                		// Esco per uscita
		       			                		break;
		       			                	}
		       			                }							
		       		          }};
		       		          
		       		          t.start();
	       		        } catch (Exception E){
	       		        	Log.printException(this, E);
	       		        }
		       		          
	  			          }

						@Override
						public void onProviderDisabled(String provider) {
							// RIchiedere attivazionePorvider Disabilitato
							
						}

						@Override
						public void onProviderEnabled(String provider) {
							// Provider abilitato
							
						}

						@Override
						public void onStatusChanged(String provider,
								int status, Bundle extras) {
							// Aggiornamento dello status del provider
							
						}
	  			        });	
            }        		
        	};	        	    	
            
        	// Attendo che la mappa sia disponibile per l'uso
            final Runnable task = new Runnable(){
            	@Override
            	public void run(){
            		// The fragment transaction is committed asynchronously, so getMap() can return
            		// null at first. This runnable re-posts itself every 200 ms until the map
            		// exists, then sends the empty message that runs handleMessage.
            		mapView = mMapFragment.getMap();
                    if (mapView != null) { 
                   	 		// notifiying event to handler
           		 		 		handlerWaitMap.sendMessage(handlerWaitMap.obtainMessage());    				
                    	}
                    else {
                   	 		handlerWaitMap.postDelayed(this, 200);		// rieseguo dopo 200 ms
                    }
            }};
        	handlerWaitMap.postDelayed(task, 200);	// eseguo dopo 200 ms
	        
		}catch (Exception E){
			Log.printException(this, E);
		}
	}
	// ---------------------------------------------------------------------------------
	
	private void enableRecordListButton(boolean enable){
		if (vOfCb != null){
			for (CompoundButton rb : vOfCb){
				if (rb != null){
					rb.setEnabled(enable);
				}
			}
		}
	}
		
	private void addRecordList(final Vector<TabGen> vData, boolean fromBarcode){
		try{
			RadioButton firstRb = null;
			int s = vData.size();
			for (int i=0; i<s; i++){				
				TabGen tg = vData.get(i);
				TabGenFirstSegment tgS1Thumbnail = tg.getTabGenFirstSegment();					
				View rowView = null;								

				// 121 and 125 build check boxes (multiple selection). 12 and 126 build radio
				// buttons (single selection). 130 builds plain text rows.
				switch(currentQuestion.getTipo()){
					case Question.TIPO_RISPOSTA_LOOKUP_RICERCA_MULTI:
					case Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_MULTI:{
						rowView = inflater.inflate(R.layout.row_question_check, null);
						CheckBox chk = (CheckBox)rowView.findViewById(R.id.itemValue);
						chk.setTag(new ViewTag(tg));
						chk.setText(Html.fromHtml(tg.getVal01()));
						chk.setOnClickListener(this);						
						chk.setEnabled(!currentQuestion.isReadOnly());				// Se in readonly non attivo
						if (vOfAnswerTgKey != null){
							if (vOfAnswerTgKey.contains(tg.getKey())){
								chk.setChecked(true);
							}
						}
						ImageView img = (ImageView)rowView.findViewById(R.id.itemImage);
						setLookupRowAppearance(frmQuestion, tgS1Thumbnail, chk, img);
						vOfCb.add(chk);
						break;
					}
					case Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA:
					case Question.TIPO_RISPOSTA_LOOKUP_RICERCA_SINGOLA:{						
						rowView = inflater.inflate(R.layout.row_question_radiobutton, null);
						RadioButton rb = (RadioButton)rowView.findViewById(R.id.itemValue);
						rb.setTag(new ViewTag(tg));
						rb.setText(Html.fromHtml(tg.getVal01()));
						rb.setOnClickListener(this);						
						rb.setEnabled(!currentQuestion.isReadOnly());				// Se in readonly non attivo						
						if (vOfAnswerTgKey != null){
							if (vOfAnswerTgKey.contains(tg.getKey())){
								rb.setChecked(true);
							}
						}						
						ImageView img = (ImageView)rowView.findViewById(R.id.itemImage);
						setLookupRowAppearance(frmQuestion, tgS1Thumbnail, rb, img);
						if (firstRb == null){
							firstRb = rb;		// Mantiene il primo il RB
						}
						vOfCb.add(rb);
						break;						
					}						
					case Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_MESSAGE:{
						rowView = inflater.inflate(R.layout.row_question_textview, null);
						TextView txt = (TextView)rowView.findViewById(R.id.itemValue);
						txt.setTag(new ViewTag(tg));
						txt.setText(Html.fromHtml(tg.getVal01()));
						// In text mode every displayed record becomes part of the answer, once per key.
						addTgToAnswer(tg);
						ImageView img = (ImageView)rowView.findViewById(R.id.itemImage);
						setLookupRowAppearance(frmQuestion, tgS1Thumbnail, txt, img);
						break;
					}
				}
	
				// Controllo se ha piu' di un item setto btnDetail
				if (tgDef != null){
					if (tgDef.hasMoreOneFields()){
						Button btnDetail = (Button)rowView.findViewById(R.id.itemButton);
						btnDetail.setTag(new ViewTag(tg));
						btnDetail.setVisibility(View.VISIBLE);
						btnDetail.setOnClickListener(this);					
					}
				}			
				panelContentSearchResultList.addView(rowView);					
			}

			// Se ho ottenuto un solo RB e ho usato il barcode lo seleziono subito
			if (firstRb != null){
				// Auto-selection happens only for a barcode search that returned exactly one
				// record and only for radio types.
				if (fromBarcode && vData.size() == 1){
					selectRadioButton(firstRb);
				}
			}
			
			// Rows are already disabled one by one when read-only. This pass also covers every
			// button collected in vOfCb.
			if (currentQuestion.isReadOnly()){
				enableRecordListButton(false);
			}
					       
		}
		catch(Exception E){
			Log.printException(this, E);
		}			
	}
	
	
	/**
	 * 
	 * Restituisco TRUE se almeno 1 record e' stato aggiunto a sistema
	 *  
	 * @param vOfPrevTgKey
	 * @param fromBarcode
	 * @return TRUE se almeno 1 record e' stato aggiunto
	 */
	private boolean addRecord(Vector<String> vOfPrevTgKey, boolean fromBarcode){
		boolean retAddedRecord = false;
		Vector<TabGen> vData = new Vector<TabGen>();
		try{
			// Only when previous keys are given and the search panel is shown does the list hold
			// just the answered records. Otherwise a full search runs with the current search
			// text, and previous selections show as checked through vOfAnswerTgKey.
			if (vOfPrevTgKey != null && mShowSearchPanel){
				// Aggiungo solo l'answer
				Vector<TabGen> vOfPrevTg = getListOfTgFromListOfTgKey();
				for(TabGen tg: vOfPrevTg){
					vData.add(tg);
				}
			}
			else{
				String findString = txtSearch.getText().toString();
				String lookupTableName = currentQuestion.getLookupTableName();
				String lookupAlternativeTableName = currentQuestion.getLookupAlternativeTableName();
				String findRef = AppDataCollection.getInstance().getReferenceValueOfLookup(currentQuestion);		
				int searchFieldIndex = currentQuestion.getLookupSearchFieldIndex();
				int orderFieldIndex = currentQuestion.getLookupOrderFieldIndex();
				
				// ----------------------------------------------------------------------
				if (findRef.length() > 0){
					// A non-empty reference value restricts the search to records of that
					// reference. Both searches return at most 300 rows in "LIST" form.
					vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, findRef, searchFieldIndex, findString, orderFieldIndex, AppGlobalConstant.LIMIT_SEARCH_RECORD, "LIST");
				}
				else{
					vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, searchFieldIndex, findString, orderFieldIndex, AppGlobalConstant.LIMIT_SEARCH_RECORD, "LIST");
				}
				
				// Se non ho trovato il dato e ho una tabella alternativa allora uso quella
				if (vData.size() == 0){
					if (lookupAlternativeTableName.length() > 0){
						if (findRef.length() > 0){
							vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, findRef, searchFieldIndex, findString, orderFieldIndex, AppGlobalConstant.LIMIT_SEARCH_RECORD, "LIST");
						}
						// In the alternative table, the referenced search is tried first. It falls
						// back to the unreferenced search when there is no reference or it found
						// nothing.
						if (findRef.length() == 0 || vData.size() == 0){								
							vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, searchFieldIndex, findString, orderFieldIndex, AppGlobalConstant.LIMIT_SEARCH_RECORD, "LIST");
						}						
						// ------------------------------------------------
						if (vData.size() > 0){
							// tgDef switches to the alternative table's definition only when that
							// table gave rows. The duplicate filter, the detail button, the
							// summary and the detail view then use it.
							tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(lookupAlternativeTableName);
						}
					}
				}
				// ---------------------------------------------------------------------
			}
			
			// ----------------------- RICERCA COMPLETATA ------------------------------
			// Se la definizione della tabella prevede il parametro di "non permettere valori gia' presenti allora filtro
			if (tgDef != null){
				// Drops records whose key is already used in answers to this question, so the same
				// record cannot be chosen twice.
				if (tgDef.isNotAcceptMultiAnswerAtSameRecord()){
					// Riduco il vettore con i record vData rimuovendo quelli gia' inseriti
					Vector<String> vKeyAnswer = AppDataCollection.getInstance().getTabgenKeyInAnswerOfQuestion(currentQuestion);
					Iterator<TabGen> iter = vData.listIterator();
			        while(iter.hasNext()){
			        	TabGen tg = iter.next();
			             if(vKeyAnswer.contains(tg.getKey())){
			                 iter.remove();
			             }
			        }
				}
			}
			
			// ----------------------- VISUALIZZO I RISULTATI ---------------------------
			int countRecordFound = vData.size();	
			// 300 is the row limit passed to every search. Exactly 300 rows means the result may
			// have been cut, so the user is warned.
			if (countRecordFound == AppGlobalConstant.LIMIT_SEARCH_RECORD){
				// Ho raggiunto il massimo dei dati disponibile
				frmQuestion.showMessage(String.format(frmQuestion.getString(R.string.msgFoundMoreThan), countRecordFound));					
			}
			if (countRecordFound > 0){
				retAddedRecord = true;
				if (mIsMap){
					addRecordMap(vData);				
				}
				else{
					addRecordList(vData, fromBarcode);
				}
			}
			else {						
				frmQuestion.showMessage(frmQuestion.getString(R.string.noDataFound));
			}	
			
		}
		catch(Exception E){
			Log.printException(this, E);
		}
		
		return retAddedRecord;
	}
	

	/**
	 *
	 * @param vOfPrevTgKey
	 * @param fromBarcode
	 */
	private void search(final Vector<String> vOfPrevTgKey, final boolean fromBarcode){						

		// Mostro la finestra di attesa
		final ProgressDialog waitingDialog = new ProgressDialog(frmQuestion);
		waitingDialog.show();
		
		// Pulisco la lista dei risultati precedenti
		vOfCb.clear();
		panelContentSearchResultList.removeAllViews();
		panelContentSearchResultList.setVisibility(View.GONE);

		// Uso l'handler per lasciare il tempo all'interfaccia video di mostrare waitingDialog
		final Handler handler = new Handler(){ 
			@Override 
			public void handleMessage(Message msg) {
				boolean addedRecord = addRecord(vOfPrevTgKey, fromBarcode);				
				if (addedRecord){
					panelContentSearchResultList.setVisibility(View.VISIBLE);
				}
				waitingDialog.dismiss();
			} 
		};

		// The search runs 300 ms later on this handler rather than directly, which gives the
		// progress dialog time to draw. The handler belongs to the calling thread, so addRecord
		// and all view changes still run on the UI thread.
		handler.sendMessageDelayed(handler.obtainMessage(), 300);		
	}

	
	private void showDetail(ViewTag tag){
		try{
			frmQuestion.showDetail(tgDef, tag.getTg());
		}
		catch(Exception E){
			Log.printException(this, E);
		}
	}
	// --------------------------------------------------------------------------------------------------------------------------------------------
	
	// Serializable perche' viene passato nel Bundle del marker
	private class ViewTag implements Serializable{
		/**
		 * ViewTag travels inside the marker Bundle, so it must be Serializable.
		 */
		private static final long serialVersionUID = 1738920L;
		
		private TabGen tg = null; 
		public ViewTag(	TabGen tg){ 
			this.tg = tg; 
		}
		public TabGen getTg(){
			return tg;
		}
	}
	
	
	
	
	/**
	 * Default records for this question's table and idd, filtered by the reference value when one
	 * is set.
	 */
	private Vector<TabGen> getDefault() throws Exception{
		Vector<TabGen> vTgRet = new Vector<TabGen>();
		TabGen tgRet = null;
		Vector<TabGenExt> vOfTgExt = AppDb.getInstance().getDAOFactory().getDAOTabGenExt().getRecord(currentQuestion.getLookupTableName(), currentQuestion.getIdd());
		if (vOfTgExt.size() > 0){
			String findRef = AppDataCollection.getInstance().getReferenceValueOfLookup(currentQuestion);
			for (TabGenExt tgExt : vOfTgExt){
				String tgExtKey = tgExt.getKey();
				if (findRef.length() > 0){
					// With a reference, only defaults whose key starts with the reference value
					// are used.
					if (tgExtKey.startsWith(findRef)){
						tgRet = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(currentQuestion.getLookupTableName(), tgExtKey);
					}
				}
				else{
					tgRet = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(currentQuestion.getLookupTableName(), tgExtKey);
				}
				
				if (tgRet != null){
					if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_RICERCA_SINGOLA || currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA){
						// Radio types keep a single default: each match clears the list, so the
						// last one found wins.
						vTgRet.clear();		// Se e' RadioButton riduco a 1 singolo Default
					}
					vTgRet.add(tgRet);
				}
			}
		}
		return vTgRet;
	}
	
	/**
	 * 
	 * Beh indica se l'answer corrente appartiene allo stesso raggruppamento selezionato
	 *  
	 */
	private boolean isCurrentAnswerOfLookupIsCompatibleWithReference(Question q){
		boolean bRet = true;
		
		// Controllo se correlata o meno la domanda
		if (q.isReferenced() == true){
			// The check is a case-insensitive prefix match. For example, a reference "AB" accepts
			// the answer "ab01". An empty reference accepts every answer, and a question without a
			// reference is always compatible.
			String findRef = AppDataCollection.getInstance().getReferenceValueOfLookup(q).toLowerCase();	
			Answer aw = q.getAnswer();
			if (aw != null){
				// il lookup e' referenziato
				String aVal = aw.getVal().toLowerCase();
				if (aVal.startsWith(findRef) == false){
					// Ho un incompatibilita' ; annullo il lookup
					bRet = false;
				}            		
			}
		}
		
		return bRet;
	}
	
	
	
	@Override
	/**
	 * Mappe --> Selezione del Marker Singleton
	 */
	public void onInfoWindowClick(Marker marker) {
		// Markers with no entry, such as the own-position marker, give null and are ignored.
		ViewTag tag = mapMarkerTag.get(marker);
		if (tag != null){
			TabGen tg = tag.getTg();
			if (tg != null){
				// Map mode is single selection: the chosen record replaces any earlier one.
				replaceTgToAnswer(tg);		// rispposta singola
				txtSelectedRecord.setText(frmQuestion.getString(R.string.selected) + ": " + tg.getVal01() + " - " + tg.getAddress());
			}
		}
	}

}
