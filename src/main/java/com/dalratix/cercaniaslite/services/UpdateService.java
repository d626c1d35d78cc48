/*
 * Builds the contents of a home-screen widget showing the next trains in both directions between
 * two stations. onHandleIntent reads the widget id and calls buildUpdate, which loads the widget's
 * stored config (or falls back to shared preferences). buildUpdate then calls obtenerHorario once
 * for each direction. obtenerHorario reads today's timetable page from a cache database and calls
 * obtenerHorarioOnline to download and store it only when no entry for today exists. It then
 * parses the page's HTML tables into upcoming departure times. The two database adapters are
 * static, so every service instance in the process shares them.
 */
package com.dalratix.cercaniaslite.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalratix.cercaniaslite.R;
import com.dalratix.cercaniaslite.activities.Cercanias;
import com.dalratix.cercaniaslite.database.CacheDbAdapter;
import com.dalratix.cercaniaslite.database.WidgetsConfigDbAdapter;
import com.dalratix.cercaniaslite.model.Cache;
import com.dalratix.cercaniaslite.model.Estacion;
import com.dalratix.cercaniaslite.model.Preferences;
import com.dalratix.cercaniaslite.model.WidgetConfig;
import com.dalratix.cercaniaslite.widgets.CercaniasWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jd.http.Browser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UpdateService extends IntentService {
	protected static WidgetsConfigDbAdapter dbh;
	protected static CacheDbAdapter cdbh;
	
	/**
	 * Lazily creates and opens the adapter on first use; later calls return the same open
	 * instance, whatever context they pass.
	 */
	protected static WidgetsConfigDbAdapter getDatabaseHelper(Context ctxt)
	{
		if (dbh==null)
		{
			dbh = new WidgetsConfigDbAdapter(ctxt);
			dbh.open();
		}
		return(dbh);
	}
	
	/**
	 * Same lazy open-once pattern as getDatabaseHelper, for the cache database that obtenerHorario
	 * and obtenerHorarioOnline both use.
	 */
	protected static CacheDbAdapter getCacheDatabaseHelper(Context ctxt)
	{
		if (cdbh==null)
		{
			cdbh = new CacheDbAdapter(ctxt);
			cdbh.open();
		}
		return(cdbh);
	}
	
	public UpdateService() {
		super("UpdateService");
	}

	  @Override
	  public void onCreate() {
	    super.onCreate();  
	  }

	  @Override
	  public void onHandleIntent(Intent intent) {
		// getInt returns 0 when the extra is absent, so callers must put EXTRA_APPWIDGET_ID in the
		// intent.
		int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID); 
		    		
		AppWidgetManager mgr = AppWidgetManager.getInstance(this);
		
		// IntentService runs onHandleIntent on a worker thread, which is why the network fetch and
		// database work inside buildUpdate can happen here.
		mgr.updateAppWidget(appWidgetId, buildUpdate(this, appWidgetId));
	  }
	 
	  public RemoteViews buildUpdate(Context context, int appWidgetId) {
		  RemoteViews updateViews = null;
		  WidgetConfig widgetConfig = null;
		  try {			  			 
				// A failed lookup is only printed, so it takes the same preferences fallback as a
				// missing config.
				widgetConfig = getDatabaseHelper(context).fetchWidgetConfigByWidgetId(appWidgetId);		  			
		  			
		  } catch (Exception e)
		  {
			  e.printStackTrace();
			  
		  }
			
		  if (widgetConfig==null)
		  {
				// With no stored widget config the shared preferences are used; an origin or
				// destination not saved there stays null.
				Preferences prefs = loadPreferences(context);
				widgetConfig = new WidgetConfig();
				widgetConfig.setWidgetId(appWidgetId);
				widgetConfig.setProvincia(prefs.provincia);
				if (prefs.origen != null) {
					widgetConfig.setCodigoOrigen(prefs.origen.codigo);
					widgetConfig.setDescripcionOrigen(prefs.origen.descripcion);
				}
				if (prefs.destino != null) {
					widgetConfig.setCodigoDestino(prefs.destino.codigo);
					widgetConfig.setDescripcionDestino(prefs.destino.descripcion);
				}
				// A title value of 0 makes the widget show the app's widget name instead of the
				// route; the fallback asks for 3 trains per direction.
				widgetConfig.setTitulo(0);
				widgetConfig.setTrenes(3);	  						  	    
		  }		
		  int provincia = widgetConfig.getProvincia();
		  				
		  String codigoOrigen = widgetConfig.getCodigoOrigen();
		  String codigoDestino = widgetConfig.getCodigoDestino();			  		
		  List<String> horariosida = obtenerHorario(Cercanias.convertirProvinciaNucleo(provincia), codigoOrigen, codigoDestino, widgetConfig.getTrenes());
		  // The return trip swaps origin and destination, so each call gets its own cache entry
		  // and its own list of times.
		  List<String> horariosvuelta = obtenerHorario(Cercanias.convertirProvinciaNucleo(provincia),codigoDestino, codigoOrigen, widgetConfig.getTrenes());		    	  	    	  
	
		  // Either direction having times is enough to show the schedule; the other direction then
		  // shows just its heading.
		  if ((horariosida.size() > 0)||(horariosvuelta.size() > 0)) {			  			 
			  
			  if (widgetConfig.getColor()==null) {
				  updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_word);
			  } else if (widgetConfig.getColor().equalsIgnoreCase("Azul")) {
				  updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_word_blue);
			  } else if (widgetConfig.getColor().equalsIgnoreCase("Amarillo")) {
				  updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_word_yellow);
			  } else if (widgetConfig.getColor().equalsIgnoreCase("Rojo")) {
				  updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_word_red);
			  } else if (widgetConfig.getColor().equalsIgnoreCase("Verde")) {
				  updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_word_green);
			  }
			  		  
			  // Any nonzero title value shows the route as origin and destination on two lines.
			  if (widgetConfig.getTitulo()==0) {
				  updateViews.setTextViewText(R.id.word_title,context.getText(R.string.widget_name));
			  } else {
				  updateViews.setTextViewText(R.id.word_title, widgetConfig.getDescripcionOrigen() + "-" + "\n" + widgetConfig.getDescripcionDestino());
			  }	
			  
			  String ida = "Ida" + "\n";
			  // Times are joined with newlines and no trailing newline, e.g. ["08:10","08:40"]
			  // gives "Ida\n08:10\n08:40".
			  Iterator<String> itTrenesIda = horariosida.iterator();			  		  		    	  						  
			  while (itTrenesIda.hasNext()) {			    				  
				  ida = ida + itTrenesIda.next();
				  if (itTrenesIda.hasNext()) {
					  ida = ida + "\n";
				  }
			  }
			  
			  String vuelta = "Vuelta" + "\n";
			  Iterator<String> itTrenesVuelta = horariosvuelta.iterator();
			  while (itTrenesVuelta.hasNext()) {
				  vuelta = vuelta + itTrenesVuelta.next();
				  if (itTrenesVuelta.hasNext()) {
					  vuelta = vuelta + "\n";
				  }
			  }			  	    	  				  
			  
			  updateViews.setTextViewText(R.id.ida , ida);
			  updateViews.setTextViewText(R.id.vuelta , vuelta);
		  } else
		  {
			  if (widgetConfig.getColor()==null) {
				  updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_word);
			  } else if (widgetConfig.getColor().equalsIgnoreCase("Azul")) {
				  updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_word_blue);
			  } else if (widgetConfig.getColor().equalsIgnoreCase("Amarillo")) {
				  updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_word_yellow);
			  } else if (widgetConfig.getColor().equalsIgnoreCase("Rojo")) {
				  updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_word_red);
			  } else if (widgetConfig.getColor().equalsIgnoreCase("Verde")) {
				  updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_word_green);
			  }
			  updateViews.setTextViewText(R.id.word_title,context.getText(R.string.widget_name));
			  // With no times in either direction, each column shows a dash under its heading.
			  updateViews.setTextViewText(R.id.ida , "Ida\n-");
			  updateViews.setTextViewText(R.id.vuelta , "Vuelta\n-");
		  }
		  
		  // A per-widget data URI makes each widget's intents differ in Intent equality, so
		  // request code 0 with FLAG_UPDATE_CURRENT still yields separate PendingIntents per
		  // widget.
		  Uri data = Uri.withAppendedPath(Uri.parse(getResources().getText(R.string.app_name_) + "://widget/id/"), String.valueOf(appWidgetId));	    		
		  		    	 	    		
		  Intent configIntent = new Intent(context, CercaniasWidget.class);
		  configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		  configIntent.setData(data);
		  // The action string is what CercaniasWidget receives to tell a tap on the whole widget
		  // ("config") from the button ("refresh").
		  configIntent.setAction("config");
		  
		  PendingIntent piConfig = PendingIntent.getBroadcast(getApplicationContext(),0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  		  updateViews.setOnClickPendingIntent(R.id.widget, piConfig);

  		  Intent refreshIntent = new Intent(context, CercaniasWidget.class);
		  refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		  refreshIntent.setData(data);
		  refreshIntent.setAction("refresh");
		  
		  
		  // Same data as the config intent but a different action, so this PendingIntent stays
		  // distinct from piConfig.
		  PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(),0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		  
		  
		  updateViews.setOnClickPendingIntent(R.id.button, pi);
		  return(updateViews);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public Preferences loadPreferences(Context context)
	{
		SharedPreferences mySharedPreferences = context.getSharedPreferences("Cercanias_preferences", Context.MODE_PRIVATE);
		Preferences p = new Preferences();
		// Provincia defaults to -1 when never saved; origin and destination are set only when
		// their codes were saved.
		p.setProvincia( mySharedPreferences.getInt("provincia", -1));
		String codigoOrigen = mySharedPreferences.getString ("codigoOrigen",null);
		if (codigoOrigen!=null)
		{
			String descripcionOrigen = mySharedPreferences.getString ("descripcionOrigen",null);
			
			Estacion origen = new Estacion(codigoOrigen, descripcionOrigen);
			p.setOrigen(origen);		
		}
		String codigoDestino = mySharedPreferences.getString ("codigoDestino",null);
		if (codigoDestino!=null)
		{
			String descripcionDestino = mySharedPreferences.getString ("descripcionDestino",null);
			
			Estacion destino = new Estacion(codigoDestino, descripcionDestino);
			p.setDestino(destino);	
		}							
		return p;
	}	
	
	public Cache obtenerHorarioOnline(String nucleo, String origen, String destino) throws Exception {
		Browser br = new Browser();
		br.setProxy(null);
		// The date string serves both as the request's date parameter and as the cache key. This
		// lets fetchCache in obtenerHorario find this entry on later updates that same day.
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");
		Date now = new Date();
		
		String sNow = sdf3.format(now);
		
		String result = br.getPage("http://horarios.renfe.com/cer/hjcer310.jsp?" +
		  	    	"nucleo=" + nucleo + "&i=0&cp=SI&o=" + origen +
		  	    	"&d=" + destino + "&df=" + sNow + "&ho=00&hd=26&TXTInfo=");
		
		Cache cache = new Cache();
		cache.setProvincia(nucleo);
		cache.setCodigoOrigen(origen);
		cache.setCodigoDestino(destino);
		cache.setFecha(sNow);
		cache.setResultado(result);		
		// The raw page is stored before parsing, so later updates that day reuse it even if
		// parsing yields no times.
		getCacheDatabaseHelper(getApplicationContext()).createCache(cache);
		
		return cache;
	}
	
	/**
	 * Returns up to trenes distinct "HH:mm" times later than now, in page order. Any exception is
	 * logged and the times gathered so far are returned, which may be an empty list.
	 */
	public List<String> obtenerHorario(String nucleo, String origen, String destino, int trenes) {			
		Log.v("Cercanias","Actualizando horarios " + nucleo + " " + origen + " " + destino);	
		List<String> ret = new ArrayList<String>();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH.mm");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		try {
			
			SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");
			Date now = new Date();
			
			String sNow = sdf3.format(now);
			
			Cache cache = getCacheDatabaseHelper(getApplicationContext()).fetchCache(nucleo, origen, destino, sNow);
			if (cache==null) {							
				cache= obtenerHorarioOnline(nucleo,origen,destino);
			}
						
	    	Document doc = Jsoup.parse(cache.getResultado());
	    	Elements elementos = doc.select("table");	
	    	for (Element table : elementos) {	    		
	    		// The departure column index is reset for each table and stays 0 until a header
	    		// row naming "salida" is seen.
	    		int salida = 0;
	    		for (Element row : table.select("tr")) {
	    			Elements tds = row.select("td");
	    			// Header rows tell which column holds the departure time
	    			for (int i=0;i<tds.size();i++) {	    				
	    				if (((tds.get(0).className().equalsIgnoreCase("cabe"))||(tds.get(0).hasAttr("colspan")))&&(tds.get(i).text().toLowerCase().indexOf("salida")>=0)) {	    					
	    					salida = i;
	    					break;
	    				}
	    			}	    			    					    			
	    			
	    			// Header rows are found by a first cell of class "cabe" or with a colspan.
	    			// They only set the column and are never parsed as times.
	    			if (((tds.get(0).className().equalsIgnoreCase("cabe"))||(tds.get(0).hasAttr("colspan")))) {
	    				continue;
	    			}
	    			
	    			String s = sdf.format(now);	    			
	    			if ((tds.get(salida).text()!=null)&&(tds.get(salida).text().trim().length()>0)) {	    				
	    				// Today's date is prefixed to the cell text to match sdf's pattern. E.g. a
	    				// cell "18.40" parses as 18:40 today and becomes "18:40" if still ahead. A
	    				// cell in any other format throws, which ends parsing of every remaining
	    				// row.
	    				Date d = sdf.parse(s.substring(0,s.indexOf(" ")) + " " + tds.get(salida).text());		    			
		    			if (d.after(now)) {			    													
							// Once trenes times are collected, later rows are still scanned but
							// nothing more is added; a time listed twice is kept once.
							if ((ret.size()<trenes)&&(!ret.contains(sdf2.format(d)))) {
								ret.add(sdf2.format(d));	    								    			  												
							}				    			
						}
	    			}				
	    		}
	    	}	    	
	    } catch (Exception e) {
	    	Log.e("Cercanias",Log.getStackTraceString(e));
	    }	
	    return ret;	 
	}
	
}
