/*
 * Shows the day's trains from the saved origin to the saved destination in a WebView, with a
 * banner ad below it. onCreate opens a loading dialog, reads the province and both stations
 * through loadPreferences, builds the timetable page address from them and the date held in
 * Cercanias, and loads it. The WebChromeClient closes the dialog when progress reaches 100, and
 * onDestroy closes it if it is still open. When a station was never saved, the screen shows a
 * message and finishes.
 */
package com.dalratix.cercaniaslite.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dalratix.cercaniaslite.R;
import com.dalratix.cercaniaslite.model.Estacion;
import com.dalratix.cercaniaslite.model.Preferences;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HorariosIda extends SherlockActivity {
	WebView webView = null;
	ProgressDialog progressDialog = null;

	/**
	 * Reads the province and both stations from the "Cercanias_preferences" file. A missing
	 * province becomes -1. An origin or destination is set only when its code was saved, so
	 * otherwise that field is left unset. A saved code with no saved description gives a station
	 * whose description is null.
	 */
	public Preferences loadPreferences(Context context) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences("Cercanias_preferences", Activity.MODE_PRIVATE);
		Preferences p = new Preferences();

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

	@Override
	public void onCreate(Bundle icicle) {
		// The theme is applied before super.onCreate and setContentView so the layout is built
		// with it.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(icicle);

		// The dialog opens before anything else, so each way out of onCreate must end in a
		// dismiss: the progress callback, the catch block or onDestroy.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading));

		setContentView(R.layout.web);
		webView = (WebView) findViewById(R.id.webView1);
		try {
			Preferences prefs = loadPreferences(getApplicationContext());
			int provincia = prefs.provincia;
			// If no origin or destination was saved these dereferences throw into the catch below,
			// which closes the dialog, says so and goes back.
			String codigoOrigen = prefs.origen.codigo;
			String codigoDestino = prefs.destino.codigo;
			// Gives eight digits, year then month then day, which is the form the df parameter
			// carries.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date now = Cercanias.date.getTime();
			String sNow = sdf.format(now);
			// The origin code goes into o and the destination code into d. The province passes
			// through Cercanias.convertirProvinciaNucleo before it goes into nucleo.
			webView.loadUrl("http://horarios.renfe.com/cer/hjcer310.jsp?nucleo=" + Cercanias.convertirProvinciaNucleo(provincia) + "&i=0&cp=SI&o=" + 
					codigoOrigen + "&d=" + codigoDestino + "&df=" + sNow + "&ho=00&hd=26&TXTInfo=");

			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// The dialog is dismissed only once progress reaches 100, so a page that never
					// finishes leaves it showing until the screen is destroyed.
					if ((progress == 100) && (progressDialog.isShowing() == true)) {
						progressDialog.dismiss();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// The dismiss is needed here because an exception before setWebChromeClient means the
			// progress callback was never installed.
			progressDialog.dismiss();
			Toast.makeText(this, R.string.sin_estaciones, Toast.LENGTH_LONG).show();
			// finish only marks the activity to close and onCreate carries on, so the banner below
			// is still added and loaded on this path.
			finish();
		}

		// The banner goes into R.id.linearLayout of the web layout, outside the try, so it is set
		// up whether or not the page load started.
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		linearLayout.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		// A page that never reached 100 % leaves the dialog showing.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

}
