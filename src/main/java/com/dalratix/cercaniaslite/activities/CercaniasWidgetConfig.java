/*
 * Lets the user pick the stations, colour, train count and title switch for one home-screen
 * widget, stores that choice in the widget config database, and returns the widget id to the
 * widget host. onCreate loads any stored config for the widget id, or seeds a new one from the
 * app's saved preferences, and fills the spinners. It also wires a button that reloads the
 * stations for the chosen province. Station lists come from a local cache, or are fetched from a
 * web page and then cached. The confirm listener reads the controls back by tag, saves the config,
 * refreshes the widget and finishes the activity.
 */
package com.dalratix.cercaniaslite.activities;

import android.appwidget.AppWidgetManager;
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
import com.dalratix.cercaniaslite.database.WidgetsConfigDbAdapter;
import com.dalratix.cercaniaslite.model.Estacion;
import com.dalratix.cercaniaslite.model.Preferences;
import com.dalratix.cercaniaslite.model.WidgetConfig;
import com.dalratix.cercaniaslite.widgets.CercaniasWidget;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jd.http.Browser;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.Switch;

public class CercaniasWidgetConfig extends Activity{
	/**
	 * Name of the private SharedPreferences store that loadPreferences reads; the keys it expects
	 * are provincia, codigoOrigen, descripcionOrigen, codigoDestino and descripcionDestino.
	 */
	public static final String PREFERENCES = "Cercanias_preferences";
	static final int DEFAULTDATESELECTOR_ID = 0;
	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent has no extras; otherwise it holds the
	 * id of the widget being configured, which is used both for the lookup and for saving.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    
    /**
     * Thread policy saved by setPermissiveThreadPolicy so that resetThreadPolicy can restore it;
     * it is static, so it is shared by every caller.
     */
    static StrictMode.ThreadPolicy oldThreadPolicy = null;
	/**
	 * Station cache adapter shared by all instances and opened on first use; callers pass the
	 * application context so it is not tied to one activity.
	 */
	protected static EstacionesDbAdapter edbh = null;
	/**
	 * Widget config database, owned by this activity: it is opened in onCreate and closed in
	 * onDestroy.
	 */
	private WidgetsConfigDbAdapter widgetsConfigDbHelper = null;
	/**
	 * Returns the shared station adapter, creating and opening it only when it does not exist yet;
	 * later calls ignore their context argument.
	 */
	protected static EstacionesDbAdapter getEstacionesDatabaseHelper(Context ctxt ) {
		if (edbh == null) {
			edbh = new EstacionesDbAdapter( ctxt );
			edbh.open();
		}
		return edbh;
	}
	static Calendar date = Calendar.getInstance();

	Button bConfirmar;
	Button bGuardarProvincia;
	Switch cbTitulo;
	ViewGroup.LayoutParams params;
	Spinner sorigen, sdestino, scolor,  strenes;
	Spinner sprovincia;
	
	/**
	 * Config being edited: either the stored row for mAppWidgetId or a new one seeded from
	 * preferences. Both click listeners write into this same object before saving it.
	 */
	WidgetConfig widgetConfig = null;

	
	/**
	 * Builds the screen in order: preferences, config lookup, views, listeners. The
	 * province-dependent controls are filled at once only when a province is known; otherwise they
	 * wait for the save-province button.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Configurar actionbar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getResources().getText(R.string.widgetConfig));

		Preferences preferences = loadPreferences();
		
		widgetsConfigDbHelper = new WidgetsConfigDbAdapter( this );
		widgetsConfigDbHelper.open();
		

		
		// Find the widget id from the intent. 
		Intent intent = getIntent();
		// Widget hosts pass the widget id as an extra; without extras the id keeps its invalid
		// default.
		Bundle extras = intent.getExtras();
		if (extras != null) {
		    mAppWidgetId = extras.getInt(
		            AppWidgetManager.EXTRA_APPWIDGET_ID, 
		            AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		// A failed lookup is only logged, so it ends up in the same branch as a widget that has no
		// stored config.
		try {
			widgetConfig = widgetsConfigDbHelper.fetchWidgetConfigByWidgetId(mAppWidgetId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// New config: province, origin and destination are copied from the saved preferences where
		// present, with no title and three trains.
		if (widgetConfig == null) {
			// No es configuracion previa
			widgetConfig = new WidgetConfig();
			widgetConfig.setWidgetId(mAppWidgetId);
			widgetConfig.setProvincia(preferences.provincia);
			if (preferences.origen != null) {
				widgetConfig.setCodigoOrigen(preferences.origen.codigo);
				widgetConfig.setDescripcionOrigen(preferences.origen.descripcion);
			}
			if (preferences.destino != null) {
				widgetConfig.setCodigoDestino(preferences.destino.codigo);
				widgetConfig.setDescripcionDestino(preferences.destino.descripcion);
			}
			widgetConfig.setTitulo(0);
			widgetConfig.setTrenes(3);
		}
		
		setContentView(R.layout.widgetconfig);

		
		LinearLayout ll0 = (LinearLayout) findViewById(R.id.ll0);
		ll0.setOrientation(LinearLayout.VERTICAL);
		sprovincia = (Spinner) findViewById(R.id.spinner);
		sorigen = (Spinner) findViewById(R.id.sorigen);
		sdestino = (Spinner) findViewById(R.id.sdestino);
		scolor = (Spinner) findViewById(R.id.scolor);
		strenes = (Spinner) findViewById(R.id.strenes);
		bGuardarProvincia = (Button) findViewById(R.id.guardarProvincia); 
		cbTitulo = (Switch) findViewById(R.id.titulo);
		bConfirmar = (Button) findViewById(R.id.confirmar);		

		
		// One adapter backs both the origin and destination spinners, so clearing or filling it
		// changes both lists at once.
		final ArrayAdapter<Estacion> adapterEstaciones = new ArrayAdapter<Estacion>(this,
				R.layout.simple_spinner_item);

		adapterEstaciones.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		
		sorigen.setAdapter(adapterEstaciones);
		sorigen.setTag("origen");
		sdestino.setAdapter(adapterEstaciones);
		sdestino.setTag("destino");
		
		ArrayAdapter adapter = ArrayAdapter.createFromResource(this,
							R.array.provincias, R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

		sprovincia.setAdapter(adapter);
		sprovincia.setTag("provincia");	
		
		// A province of -1 means none is stored, and the spinner keeps its first entry.
		if (widgetConfig.getProvincia() != -1) {
			sprovincia.setSelection(widgetConfig.getProvincia());
		}
		
		bGuardarProvincia.setText(getResources().getString(R.string.guardar_provincia));
		

		// Reloads the stations for the province now selected, then fills colour, train count and
		// title and installs the confirm listener, the same way the startup branch below does.
		bGuardarProvincia.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadPreferences();
				
				LinearLayout ll = (LinearLayout) v.getParent();
				Spinner sprovincia = (Spinner) ll.findViewWithTag("provincia");
				int provincia = sprovincia.getSelectedItemPosition();
				// Empties the shared list before new stations are appended, so the lists never mix
				// stations from two provinces.
				adapterEstaciones.clear();

				List<Estacion> estaciones = obtenerEstaciones(CercaniasWidgetConfig.convertirProvinciaNucleo(provincia));
				// i is the position each station will have in the adapter, because stations are
				// appended in list order; a station whose code matches the stored origin or
				// destination (ignoring case) sets that spinner's selection.
				int i = 0;
				for (Estacion estacion : estaciones) {
					if (estacion.codigo != null && widgetConfig.getCodigoOrigen() != null && estacion.codigo.equalsIgnoreCase(widgetConfig.getCodigoOrigen())) {
						sorigen.setSelection(i);
					}
					if (estacion.codigo != null && widgetConfig.getCodigoDestino() != null && estacion.codigo.equalsIgnoreCase(widgetConfig.getCodigoDestino())) {
						sdestino.setSelection(i);
					}
					
					adapterEstaciones.add(estacion);
					i++;
				}
				
				ArrayAdapter adapter = ArrayAdapter.createFromResource(
						CercaniasWidgetConfig.this, R.array.colores, R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				
				scolor.setAdapter(adapter);
				scolor.setTag("color");
				
				// Maps the stored colour name to its entry: Azul 0, Amarillo 1, Rojo 2, Verde 3;
				// any other name falls back to 0. A null colour leaves the spinner's default
				// selection.
				if (widgetConfig.getColor() != null) {
					if (widgetConfig.getColor().equalsIgnoreCase("Azul")) scolor.setSelection(0); else
					if (widgetConfig.getColor().equalsIgnoreCase("Amarillo")) scolor.setSelection(1); else
					if (widgetConfig.getColor().equalsIgnoreCase("Rojo")) scolor.setSelection(2); else
					if (widgetConfig.getColor().equalsIgnoreCase("Verde")) scolor.setSelection(3); else 
					scolor.setSelection(0);
				}

				adapter = ArrayAdapter.createFromResource(
						CercaniasWidgetConfig.this, R.array.trenes, R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				strenes.setAdapter(adapter);				
				strenes.setTag("trenes");
				
				// The train spinner is zero-based, so a stored count of 3 selects position 2. When
				// no colour is stored, position 2 is selected directly.
				if (widgetConfig.getColor() != null) {
					strenes.setSelection(widgetConfig.getTrenes() - 1);
				} else {
					strenes.setSelection(2);
				}

				
				cbTitulo.setText(getResources().getString(R.string.mostrarTitulo));
				cbTitulo.setTag("titulo");	
				
				// The title is stored as an Integer flag; only the value 1 turns the switch on,
				// and null or 0 leaves it as it is.
				if (widgetConfig.getTitulo() != null && widgetConfig.getTitulo() == 1) {
					cbTitulo.setChecked(true);
				}


				bConfirmar.setText(getResources().getString(R.string.confirmar));
				bConfirmar.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						boolean found = false;
						// Walks up from the clicked button until it reaches a view that contains
						// the origin spinner's tag. The controls below are then found by tag
						// inside that ancestor.
						while (!found) {
							if (v.findViewWithTag("origen") != null) {
								found = true;
							} else {
								found = false;
							}
							if (!found) {
								v = (View) v.getParent();
								continue;
							}
						}
						LinearLayout ll = (LinearLayout) v;

						Spinner sorigen = (Spinner) ll.findViewWithTag("origen");
						Estacion origen = (Estacion) sorigen.getSelectedItem();
						
						Spinner sdestino = (Spinner) ll.findViewWithTag("destino");
						Estacion destino = (Estacion) sdestino.getSelectedItem();
						// With no stations loaded there is nothing to save.
						if (origen == null || destino == null) {
							Toast.makeText(CercaniasWidgetConfig.this, R.string.error_estaciones, Toast.LENGTH_LONG).show();
							return;
						}
						
						Spinner sprovincia = (Spinner) ll.findViewWithTag("provincia");
						int provincia = sprovincia.getSelectedItemPosition();
						
						Spinner scolor = (Spinner) ll.findViewWithTag("color");
						String color = (String) scolor.getSelectedItem();
						
						Switch titulo = (Switch) ll.findViewWithTag("titulo");
						boolean mostrarTitulo = titulo.isChecked();

						Spinner strenes = (Spinner) ll.findViewWithTag("trenes");
						// Train entries are strings, so the selected text is parsed into the
						// count, for example "3" becomes 3.
						Integer ntrenes = new Integer((String) strenes.getSelectedItem());

						widgetConfig.setWidgetId(mAppWidgetId);
						widgetConfig.setProvincia(provincia);
						widgetConfig.setCodigoOrigen(origen.codigo);
						widgetConfig.setCodigoDestino(destino.codigo);
						widgetConfig.setDescripcionOrigen(origen.descripcion);
						widgetConfig.setDescripcionDestino(destino.descripcion);
						widgetConfig.setColor(color);
						// The switch state is saved as 1 or 0, matching the check used when the
						// config is loaded again.
						if (mostrarTitulo) widgetConfig.setTitulo(1); else widgetConfig.setTitulo(0);
						widgetConfig.setTrenes(ntrenes);
						widgetsConfigDbHelper.createWidgetConfig(widgetConfig);
						
						// Ordenamos actualizar las vistas
						new CercaniasWidget().onUpdate(CercaniasWidgetConfig.this, AppWidgetManager.getInstance(CercaniasWidgetConfig.this), new int[] { mAppWidgetId});
						
						// Update the widget and finish this activity
						Intent resultValue = new Intent();
						// The host reads the widget id from the result together with RESULT_OK.
						// The widget has already been refreshed by the direct onUpdate call above,
						// so it shows the new config as soon as the activity finishes.
						resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
						setResult(RESULT_OK, resultValue);
						finish();
					}
					
		        });
			}
        });
		
		// With a province already stored, the stations and the other controls are filled at
		// startup instead of waiting for the save-province button.
		if (widgetConfig.getProvincia() != -1) {
			List<Estacion> estaciones = obtenerEstaciones(CercaniasWidgetConfig.convertirProvinciaNucleo(widgetConfig.getProvincia()));

			int i = 0;
			for (Estacion estacion : estaciones) {
				if (estacion.codigo != null && widgetConfig.getCodigoOrigen() != null && estacion.codigo.equalsIgnoreCase(widgetConfig.getCodigoOrigen())) {
					sorigen.setSelection(i);
				}
				if (estacion.codigo != null && widgetConfig.getCodigoDestino() != null && estacion.codigo.equalsIgnoreCase(widgetConfig.getCodigoDestino())) {
					sdestino.setSelection(i);
				}
				
				adapterEstaciones.add(estacion);
				i++;
			}
			
			adapter = ArrayAdapter.createFromResource(
					CercaniasWidgetConfig.this, R.array.colores, R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			
			scolor.setAdapter(adapter);
			scolor.setTag("color");

			if (widgetConfig.getColor() != null) {
				if (widgetConfig.getColor().equalsIgnoreCase("Azul")) scolor.setSelection(0); else
				if (widgetConfig.getColor().equalsIgnoreCase("Amarillo")) scolor.setSelection(1); else
				if (widgetConfig.getColor().equalsIgnoreCase("Rojo")) scolor.setSelection(2); else
				if (widgetConfig.getColor().equalsIgnoreCase("Verde")) scolor.setSelection(3); else 
					scolor.setSelection(0);
			}

			adapter = ArrayAdapter.createFromResource(
					CercaniasWidgetConfig.this, R.array.trenes, R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			
			strenes.setAdapter(adapter);
			strenes.setTag("trenes");

			if (widgetConfig.getColor() != null) {
				strenes.setSelection(widgetConfig.getTrenes() - 1);
			} else {
				strenes.setSelection(2);
			}

			
			cbTitulo.setText(getResources().getString(R.string.mostrarTitulo));
			cbTitulo.setTag("titulo");	
			
			if (widgetConfig.getTitulo() != null && widgetConfig.getTitulo() == 1) {
				cbTitulo.setChecked(true);
			}


			bConfirmar.setText(getResources().getString(R.string.confirmar));
			// Same confirm logic as the listener installed by the save-province button; whichever
			// one was set last on the button is the one that runs.
			bConfirmar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					boolean found = false;
					while (!found) {
						if (v.findViewWithTag("origen") != null) {
							found = true;
						} else {
							found = false;
						}
						if (!found) {
							v = (View) v.getParent();
							continue;
						}
					}
					LinearLayout ll = (LinearLayout) v;

					Spinner sorigen = (Spinner) ll.findViewWithTag("origen");
					Estacion origen = (Estacion) sorigen.getSelectedItem();
					
					Spinner sdestino = (Spinner) ll.findViewWithTag("destino");
					Estacion destino = (Estacion) sdestino.getSelectedItem();
					// With no stations loaded there is nothing to save.
					if (origen == null || destino == null) {
						Toast.makeText(CercaniasWidgetConfig.this, R.string.error_estaciones, Toast.LENGTH_LONG).show();
						return;
					}
					
					Spinner sprovincia = (Spinner) ll.findViewWithTag("provincia");
					int provincia = sprovincia.getSelectedItemPosition();
					
					Spinner scolor = (Spinner) ll.findViewWithTag("color");
					String color = (String) scolor.getSelectedItem();

					Switch titulo = (Switch) ll.findViewWithTag("titulo");
					boolean mostrarTitulo = titulo.isChecked();

					Spinner strenes = (Spinner) ll.findViewWithTag("trenes");
					Integer ntrenes = new Integer((String) strenes.getSelectedItem());
					
					widgetConfig.setWidgetId(mAppWidgetId);
					widgetConfig.setProvincia(provincia);
					widgetConfig.setCodigoOrigen(origen.codigo);
					widgetConfig.setCodigoDestino(destino.codigo);
					widgetConfig.setDescripcionOrigen(origen.descripcion);
					widgetConfig.setDescripcionDestino(destino.descripcion);
					widgetConfig.setColor(color);
					if (mostrarTitulo) widgetConfig.setTitulo(1); else widgetConfig.setTitulo(0);
					widgetConfig.setTrenes(ntrenes);
					widgetsConfigDbHelper.createWidgetConfig(widgetConfig);
					
					// Ordenamos actualizar las vistas
					new CercaniasWidget().onUpdate(CercaniasWidgetConfig.this, AppWidgetManager.getInstance(CercaniasWidgetConfig.this), new int[] { mAppWidgetId});
					
					// Update the widget and finish this activity
					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
					setResult(RESULT_OK, resultValue);
					finish();
				}
				
	        });
		}
		
		// Create the banner and load a request.
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        ll0.addView(adView);
        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);
	}

	/**
	 * Closes only this activity's widget config database; the static station adapter stays open
	 * for the next caller.
	 */
	@Override
	protected void onDestroy() {
		widgetsConfigDbHelper.close();
		super.onDestroy();
	}

	/**
	 * Turns a province spinner position into the nucleo code used for station lookups; positions 0
	 * to 11 each have a fixed code.
	 */
	public static String convertirProvinciaNucleo(int provincia) {
		String provinciaNucleo = "";
		switch (provincia) {
		case 0: provinciaNucleo="10"; break;
		case 1: provinciaNucleo="20"; break;
		case 2: provinciaNucleo = "30"; break;
		case 3: provinciaNucleo = "31"; break;
		case 4: provinciaNucleo = "32"; break;
		case 5: provinciaNucleo = "40"; break;
		case 6: provinciaNucleo = "41"; break;
		case 7: provinciaNucleo = "50"; break;
		case 8: provinciaNucleo = "60"; break;
		case 9: provinciaNucleo= "61"; break;
		case 10: provinciaNucleo = "62"; break;
		case 11: provinciaNucleo= "70"; break;

		// Any other position, including -1, gets the same code as position 0.
		default:
			provinciaNucleo = "10";
		}
		return provinciaNucleo;
	}
	
	/**
	 * Copies the current policy and adds permission for network and disk access on the calling
	 * thread, so the blocking page fetch can run from a click handler.
	 */
	protected static void setPermissiveThreadPolicy() {
		oldThreadPolicy = StrictMode.getThreadPolicy();
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldThreadPolicy).permitNetwork()
				.permitDiskReads().permitDiskWrites().build());
	}
	
	/**
	 * Does nothing unless setPermissiveThreadPolicy has saved a policy first.
	 */
	protected static void resetThreadPolicy() {
		if (oldThreadPolicy != null) {
            StrictMode.setThreadPolicy(oldThreadPolicy);
		}
	}
	/**
	 * Downloads the station list for a nucleo and stores it in the cache. Any exception is logged
	 * and shown as a toast, and the list built so far is returned, so the result can be empty. The
	 * relaxed thread policy is restored on both paths.
	 */
	public List<Estacion> obtenerEstacionesOnline(String nucleo) {

		setPermissiveThreadPolicy();
		List<Estacion> estaciones = new ArrayList<Estacion>();
		Browser br = new Browser();
		try {
			br.setProxy(null);
			br.getPage("http://horarios.renfe.com/cer/hjcer300.jsp?&CP=SI&NUCLEO="+nucleo);
			// Both patterns run over the same page: the first captures option values as codes, and
			// the second captures the text after each value as the description. Match i of each is
			// taken as one station.
			String[][] codigos = br.getRegex("value='(.*?)'>").getMatches();
			String[][] descripciones = br.getRegex("value='.*?'>(.*?)<").getMatches();
			// The loop reads only the first half of the description matches. For example, 40
			// matches give 20 stations at most.
			for (int i=0;i<descripciones.length/2; ++i) {
				Estacion estacion = new Estacion(codigos[i][0], descripciones[i][0]);
				// Duplicates are skipped according to Estacion.equals, so the cache receives each
				// station only once.
				if (!estaciones.contains(estacion))
					estaciones.add(estacion);
			}
			//Cachear Estaciones
			getEstacionesDatabaseHelper( getApplicationContext() ).createEstaciones(nucleo,estaciones);
		} catch(Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, R.string.error_estaciones, Toast.LENGTH_LONG).show();
		}
		// Runs after the catch block as well, so a failed fetch does not leave the relaxed policy
		// in place.
		resetThreadPolicy();
		return estaciones;
	}
	/**
	 * Tries the cache first. A null result means nothing is cached for this nucleo, which triggers
	 * the online fetch; that fetch fills the cache for the next call.
	 */
	public List<Estacion> obtenerEstaciones(String nucleo) {
		List<Estacion> estaciones = getEstacionesDatabaseHelper( getApplicationContext() ).fetchEstaciones(nucleo);
		if (estaciones == null) {
			estaciones = obtenerEstacionesOnline(nucleo);
		}
		return estaciones;

	}



	/**
	 * Builds a Preferences object from the private store. Origin and destination are set only when
	 * their codes exist, and a missing description becomes null.
	 */
	public Preferences loadPreferences() {
		SharedPreferences mySharedPreferences =  getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);

		Preferences p = new Preferences();

		// -1 marks "no province saved"; onCreate checks for it before selecting a province or
		// loading stations.
		p.setProvincia(mySharedPreferences.getInt("provincia", -1));

		String codigoOrigen = mySharedPreferences.getString("codigoOrigen", null);
		if (codigoOrigen != null) {
			String descripcionOrigen = mySharedPreferences.getString("descripcionOrigen", null);
			Estacion origen = new Estacion(codigoOrigen, descripcionOrigen);
			p.setOrigen(origen);
		}
		String codigoDestino = mySharedPreferences.getString("codigoDestino", null);
		if (codigoDestino != null) {
			String descripcionDestino = mySharedPreferences.getString("descripcionDestino", null);
			Estacion destino = new Estacion(codigoDestino, descripcionDestino);
			p.setDestino(destino);
		}
		
		return p;
	}
}
