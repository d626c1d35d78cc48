/*
 * Lets the user pick a province from a fixed list, then origin and destination stations in that
 * province, and saves those choices in a private preference file; buttons open the outbound and
 * return timetable screens. Station lists come from a local database through one static adapter.
 * If the database has none, the list is downloaded, parsed from a web page and stored. Each save
 * button reloads the stored preferences, changes only its own fields and writes them back. A date
 * chosen in a slider dialog is kept in a static Calendar shared by the class.
 */
package com.dalratix.cercaniaslite.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.dalratix.cercaniaslite.R;
import com.dalratix.cercaniaslite.database.EstacionesDbAdapter;
import com.dalratix.cercaniaslite.model.Estacion;
import com.dalratix.cercaniaslite.model.Preferences;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.googlecode.android.widgets.DateSlider.DefaultDateSlider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import jd.http.Browser;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.TextView;

public class Cercanias extends Activity {
	/**
	 * Name of the private SharedPreferences file that loadPreferences reads and savePreferences
	 * writes.
	 */
	public final static String PREFERENCES = "Cercanias_preferences";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		final ActionBar aActionBar = getSupportActionBar();
		aActionBar.setTitle(getResources().getText(R.string.app_name_horarios));

		final Preferences prefs = loadPreferences();

		setContentView(R.layout.main);

		
		LinearLayout ll0 = (LinearLayout) findViewById(R.id.ll0);
		ll0.setOrientation(LinearLayout.VERTICAL);
			    
		sprovincia = (Spinner) findViewById(R.id.spinner);
		sorigen = (Spinner) findViewById(R.id.sorigen);
		sdestino = (Spinner) findViewById(R.id.sdestino);
		
		dateText = (TextView) findViewById(R.id.selectedDateLabel);		
		// date is static, so a date picked earlier in the process is shown again when the activity
		// is recreated; the format gives day, full month name and year.
		dateText.setText(String.format("%te de %tB de %tY", date, date, date));
		
		bGuardarProvincia = (Button) findViewById(R.id.guardarProvincia);
		bGuardarEstaciones = (Button) findViewById(R.id.guardarEstaciones);
		defaultButton = (Button) findViewById(R.id.defaultDateSelectButton);
		bVerHorariosIda = (Button) findViewById(R.id.horariosIda);
		bVerHorariosVuelta = (Button) findViewById(R.id.horariosVuelta);


		// One adapter feeds both the origin and destination spinners, so they always list the same
		// stations; the tags let the click handlers find each spinner by searching the view tree.
		final ArrayAdapter<Estacion> adapterEstaciones = new ArrayAdapter<Estacion>(this, R.layout.simple_spinner_item);
		adapterEstaciones.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		sorigen.setAdapter(adapterEstaciones);
		sorigen.setTag("origen");
		sdestino.setAdapter(adapterEstaciones);
		sdestino.setTag("destino");
		
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.provincias, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        sprovincia.setAdapter(adapter);
        sprovincia.setTag("provincia");

        // A stored province of -1 means none has been saved yet; position 0 is then selected and
        // persisted, which makes the later station-filling block always run.
        if (prefs.getProvincia() != -1) {
        	sprovincia.setSelection(prefs.getProvincia());
        }
        else
        {
        	sprovincia.setSelection(0);
        	prefs.setProvincia(0);
        	savePreferences(prefs);
        }

        bGuardarProvincia.setText(getResources().getString(R.string.guardar_provincia));
        bGuardarProvincia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		Preferences p = loadPreferences();
        		// Finds the province spinner through its tag in the button's parent, which
        		// requires both to sit in the same LinearLayout.
        		int provincia = ((Spinner) ((LinearLayout) v.getParent()).findViewWithTag("provincia")).getSelectedItemPosition();
        		p.setProvincia(provincia);
        		savePreferences(p);
        		
        		// Clearing the shared adapter empties both station spinners before the new
        		// province's stations are added.
        		adapterEstaciones.clear();
        		
        		int i = 0;
        		List<Estacion> estaciones = obtenerEstaciones(convertirProvinciaNucleo(provincia));
        		for(final Iterator<Estacion> itEstacion = estaciones.iterator(); itEstacion.hasNext( );)
        		{
        			final Estacion estacion = itEstacion.next();
        			// i is the position this station will take once added, so a case-insensitive
        			// match with the saved origin code selects it; stations with a null code are
        			// never matched.
        			if (estacion.codigo != null && p.getOrigen() != null && estacion.codigo.equalsIgnoreCase(p.getOrigen().codigo))
        			{
        				sorigen.setSelection(i);
        			}
        			if (estacion.codigo != null && p.getDestino() != null && estacion.codigo.equalsIgnoreCase(p.getDestino().codigo))
        			{
        				sdestino.setSelection(i);
        			}
        			adapterEstaciones.add(estacion);
        			i++;
        		}
    			// These listeners are set again after every province change; setting one replaces
    			// the listener the button had before.
    			bGuardarEstaciones.setText(getResources().getString(R.string.guardar_estaciones));
    			bGuardarEstaciones.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					Preferences p = loadPreferences();
    					// Sube por la jerarquía hasta el LinearLayout que contiene los spinners de origen y destino
    					boolean found = false;
    					// findViewWithTag also checks the view itself, so the loop stops at the
    					// first view, starting from the clicked button, that is or contains the
    					// origin spinner; that view is then cast to LinearLayout.
    					while (!found)
    					{
    						if (v.findViewWithTag("origen") != null)
    							found = true;
    						else
    							found = false;
    						
    						if (!found)
    							v = (View)v.getParent();
    					}
    					
    					LinearLayout ll = (LinearLayout) v;
    					// The selected stations are stored as whole objects, but savePreferences
    					// keeps only their codigo and descripcion.
    					p.setOrigen((Estacion) (((Spinner) ll.findViewWithTag("origen")).getSelectedItem()));
    					p.setDestino((Estacion) (((Spinner) ll.findViewWithTag("destino")).getSelectedItem()));
    					savePreferences(p);
    				}
    			});

    			bVerHorariosIda.setText(getResources().getString(R.string.ver_horarios_ida));
    			bVerHorariosIda.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					Intent horariosIntent = new Intent(getApplicationContext(), HorariosIda.class);
    					startActivity(horariosIntent);
    				}
    			});
    				
    			bVerHorariosVuelta.setText(getResources().getString(R.string.ver_horarios_vuelta));
    			bVerHorariosVuelta.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					Intent horariosIntent = new Intent(getApplicationContext(), HorariosVuelta.class);
    					startActivity(horariosIntent);
    				}
    			});
            }
        });        


        
		// Same filling as in the province button's handler, run once at creation with the stored
		// province.
		if (prefs.getProvincia() != -1) {
    		int i = 0;
    		List<Estacion> estaciones = obtenerEstaciones(convertirProvinciaNucleo(prefs.getProvincia()));
    		for(final Iterator<Estacion> itEstacion = estaciones.iterator(); itEstacion.hasNext( );)
    		{
    			final Estacion estacion = itEstacion.next();
    			
    			if (estacion.codigo != null && prefs.getOrigen() != null && estacion.codigo.equalsIgnoreCase(prefs.getOrigen().codigo))
    			{
    				sorigen.setSelection(i);
    			}
    			if (estacion.codigo != null && prefs.getDestino() != null && estacion.codigo.equalsIgnoreCase(prefs.getDestino().codigo))
    			{
    				sdestino.setSelection(i);
    			}    		
    			adapterEstaciones.add(estacion);
    			i++;
    		}
			bGuardarEstaciones.setText(getResources().getString(R.string.guardar_estaciones));
			bGuardarEstaciones.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Preferences p = loadPreferences();
					// Sube por la jerarquía hasta el LinearLayout que contiene los spinners de origen y destino
					boolean found = false;
					while (!found)
					{
						if (v.findViewWithTag("origen") != null)
							found = true;
						else
							found = false;
						
						if (!found)
							v = (View)v.getParent();
					}
					
					LinearLayout ll = (LinearLayout) v;
					p.setOrigen((Estacion) (((Spinner) ll.findViewWithTag("origen")).getSelectedItem()));
					p.setDestino((Estacion) (((Spinner) ll.findViewWithTag("destino")).getSelectedItem()));
					savePreferences(p);
				}
			});

			// Opens the slider built by onCreateDialog; the chosen date arrives in
			// mDateSetListener.
			defaultButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(DEFAULTDATESELECTOR_ID);
				}
			});

			bVerHorariosIda.setText(getResources().getString(R.string.ver_horarios_ida));
			bVerHorariosIda.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent horariosIntent = new Intent(getApplicationContext(), HorariosIda.class);
					startActivity(horariosIntent);
				}
			});
				
			bVerHorariosVuelta.setText(getResources().getString(R.string.ver_horarios_vuelta));
			bVerHorariosVuelta.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent horariosIntent = new Intent(getApplicationContext(), HorariosVuelta.class);
					startActivity(horariosIntent);

				}
			});
		}

		// The banner is appended at the end of the vertical ll0 layout and loaded with a default
		// request.
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	    ll0.addView(adView);
	    AdRequest request = new AdRequest();
	    adView.loadAd(request);
	}
	
	/**
	 * Dialog id that onCreateDialog handles.
	 */
	final static int DEFAULTDATESELECTOR_ID = 0;

	protected static EstacionesDbAdapter edbh;
	/**
	 * Lazily creates and opens one adapter shared through the static field; later calls ignore
	 * ctxt and return the same open adapter.
	 */
	protected static EstacionesDbAdapter getEstacionesDatabaseHelper(final Context ctxt) {
		if (edbh == null) {
			edbh = new EstacionesDbAdapter(ctxt);
			edbh.open();
		}  
		return edbh;
	}

	Button bVerHorariosIda;
	Button bVerHorariosVuelta;
	Spinner sprovincia;
	Spinner sorigen;
	Spinner sdestino;
	Button bGuardarProvincia;
	ViewGroup.LayoutParams params;
	Button bGuardarEstaciones;
	private TextView dateText;
	private Button defaultButton; 
	/**
	 * Policy saved by setPermissiveThreadPolicy so that resetThreadPolicy can put it back.
	 */
	static StrictMode.ThreadPolicy oldThreadPolicy = null;
	static Calendar date = Calendar.getInstance();


	/**
	 * Replaces the static date and refreshes the label, using the same format as onCreate.
	 */
	private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() {
	   public void onDateSet(DateSlider view, Calendar selectedDate) {
		   //update the dateText view with the corresponding date
		   date = selectedDate;
	       dateText.setText(String.format("%te de %tB de %tY", selectedDate, selectedDate, selectedDate));
	      }
	   };
	   
	/**
	 * Maps a position in the provincias array to the nucleo string used as the query parameter and
	 * the database key; for example, position 3 gives "31", and any position outside 0 to 11 falls
	 * back to "10", the same value as position 0.
	 */
	public static String convertirProvinciaNucleo(int provincia)
	{
		switch(provincia)
		{
			case 0:
				return "10";
			case 1:
				return "20";
			case 2:
				return "30";
			case 3:
				return "31";
			case 4:
				return "32";
			case 5:
				return "40";
			case 6:
				return "41";
			case 7:
				return "50";
			case 8:
				return "60";
			case 9:
				return "61";
			case 10:
				return "62";
			case 11:
				return "70";
		}
		return "10";
	}

	protected static void setPermissiveThreadPolicy()
	{
		// Permite acceso a red y disco en el hilo actual
	    oldThreadPolicy = StrictMode.getThreadPolicy();
	    // Builds on the current policy and loosens only the network and disk checks, because the
	    // station download runs on the UI thread from onCreate and from click handlers.
	    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldThreadPolicy).
				   permitNetwork().permitDiskReads().permitDiskWrites().build());

	}

	protected static void resetThreadPolicy()
	{
		// Restaura la política de hilos anterior
		if (oldThreadPolicy != null)
			StrictMode.setThreadPolicy(oldThreadPolicy);
	}
	
	public List<Estacion> obtenerEstacionesOnline(String nucleo) {
		setPermissiveThreadPolicy();  
		final List<Estacion> estaciones = new ArrayList<Estacion>();
		final Browser br = new Browser();
		try {
			br.setProxy(null);
			// The request runs synchronously on the calling thread, with nucleo appended as the
			// NUCLEO query parameter.
			br.getPage("http://horarios.renfe.com/cer/hjcer300.jsp?&CP=SI&NUCLEO=" + nucleo);
			// Two regexes run over the same options: codigos holds each value attribute and
			// descripciones holds the text after it, so the two arrays line up by index.
			String[][] codigos = br.getRegex("value='(.*?)'>").getMatches();
			String[][] descripciones = br.getRegex("value='.*?'>(.*?)<").getMatches();

			// Only the first half of the description matches is read; codigos[i] is paired with
			// descripciones[i], and entries for which contains reports a match are skipped.
			for (int i = 0; i < descripciones.length / 2; i++) {
				Estacion estacion = new Estacion(codigos[i][0], descripciones[i][0]);
				if (!estaciones.contains(estacion)) {
					estaciones.add(estacion);
				}
			}
			// The list is stored under nucleo, so the next obtenerEstaciones call finds it in the
			// database.
			getEstacionesDatabaseHelper(getApplicationContext()).createEstaciones(nucleo, estaciones);
		} catch (final Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, R.string.error_estaciones, Toast.LENGTH_LONG).show();
		}

		// Runs after both success and a caught exception, restoring the policy saved above.
		resetThreadPolicy();
		return estaciones;

	}
	
	public List<Estacion> obtenerEstaciones(String nucleo) {
		// Only a null result starts a download; an empty list from the database is returned as it
		// is.
		List<Estacion> estaciones = getEstacionesDatabaseHelper(getApplicationContext()).fetchEstaciones(nucleo);
		if (estaciones == null)
			estaciones = obtenerEstacionesOnline(nucleo);
		return estaciones;
	}

	public Preferences loadPreferences() {
		SharedPreferences mySharedPreferences = getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		Preferences p = new Preferences();
		// -1 marks a province that was never saved; origin and destination stay null unless their
		// codigo key exists.
		p.setProvincia(mySharedPreferences.getInt("provincia", -1));
		String codigoOrigen = mySharedPreferences.getString("codigoOrigen",
				null);
		if (codigoOrigen != null) {
			String descripcionOrigen = mySharedPreferences.getString(
					"descripcionOrigen", null);
			Estacion origen = new Estacion(codigoOrigen, descripcionOrigen);
			p.setOrigen(origen);
		}
		String codigoDestino = mySharedPreferences.getString("codigoDestino",
				null);
		if (codigoDestino != null) {
			String descripcionDestino = mySharedPreferences.getString(
					"descripcionDestino", null);
			Estacion destino = new Estacion(codigoDestino, descripcionDestino);
			p.setDestino(destino);
		}
		return p;
	}

	public void savePreferences(Preferences preferences) {
		SharedPreferences mySharedPreferences = getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Station keys are written only for non-null stations, so a null origin or destination
		// leaves the values stored before in place.
		editor.putInt("provincia", preferences.getProvincia());
		if (preferences.getOrigen() != null) {
			editor.putString("codigoOrigen", preferences.getOrigen().codigo);
			editor.putString("descripcionOrigen",
					preferences.getOrigen().descripcion);
		}
		if (preferences.getDestino() != null) {
			editor.putString("codigoDestino", preferences.getDestino().codigo);
			editor.putString("descripcionDestino",
					preferences.getDestino().descripcion);
		}
		// commit writes the edits synchronously before returning.
		editor.commit();
	}
	
    protected Dialog onCreateDialog(int id) {
        // The slider opens on the current time, not on the date chosen before.
        Calendar c = Calendar.getInstance();
        switch (id) {
        case DEFAULTDATESELECTOR_ID:
            return new DefaultDateSlider(this,mDateSetListener,c);
         
        }
         
        // Any other id yields no dialog.
        return null;
    }


}
