/*
 * Exercises the main screen against stations seeded for Madrid (núcleo 10) and Barcelona (núcleo
 * 50). It covers the first start, saving the provincia and the stations to shared preferences,
 * choosing a date, and opening the outward and return timetable screens. The static adapters are
 * cleared before seeding, so every test works on its own database. The timetable tests go through
 * horario, which saves preferences and a date, clicks a button, builds the activity that was
 * started, then drives its WebView progress to check the loading dialog and read the URL it
 * loaded.
 */
package com.dalratix.cercaniaslite.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.dalratix.cercaniaslite.R;
import com.dalratix.cercaniaslite.TestData;
import com.dalratix.cercaniaslite.model.Estacion;
import com.google.ads.AdView;
import com.googlecode.android.widgets.DateSlider.DefaultDateSlider;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dalratix.cercaniaslite.TestData.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CercaniasTest {

	@Before
	public void setUp() throws Exception {
		TestData.clearStatics();
		TestData.madridYBarcelona();
	}

	private static Cercanias abrir() {
		return Robolectric.buildActivity(Cercanias.class).setup().get();
	}

	private static SharedPreferences preferencias() {
		return app().getSharedPreferences(Cercanias.PREFERENCES, 0);
	}

	@Test
	public void firstStartShowsTitleProvinciasStationsDateAndBanner() {
		// Stations saved, provincia not yet: the first start stores provincia 0.
		preferencias().edit().putString("codigoOrigen", "s1").putString("descripcionOrigen", "Sol")
				.putString("codigoDestino", "C1").putString("descripcionDestino", "Chamartín").commit();
		// The origin is saved as code "s1" with the name "Sol", yet the assert below expects S1 to
		// be selected. Changing how a saved station is matched can break this test.
		Cercanias activity = abrir();

		assertEquals("Horarios Cercanías", activity.getSupportActionBar().getTitle().toString());
		// There are 12 provincias, Madrid at position 0 and Barcelona at 7; later tests rely on
		// position 7 meaning núcleo 50.
		assertEquals(12, activity.sprovincia.getCount());
		assertEquals("Madrid", activity.sprovincia.getSelectedItem().toString());
		assertEquals("Barcelona", activity.sprovincia.getItemAtPosition(7).toString());
		assertEquals(0, preferencias().getInt("provincia", -1));
		assertEquals(3, activity.sorigen.getCount());
		assertEquals("S1", ((Estacion) activity.sorigen.getSelectedItem()).codigo);
		assertEquals("C1", ((Estacion) activity.sdestino.getSelectedItem()).codigo);
		// The label formats the static Cercanias.date as day, "de", full month name, "de", year,
		// in the JVM's default locale.
		assertEquals(String.format("%te de %tB de %tY", Cercanias.date, Cercanias.date, Cercanias.date),
				((android.widget.TextView) activity.findViewById(R.id.selectedDateLabel)).getText().toString());
		ViewGroup ll0 = (ViewGroup) activity.findViewById(R.id.ll0);
		// The banner must be the last child of ll0.
		assertTrue(ll0.getChildAt(ll0.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void savingTheProvinciaStoresItAndReloadsBothStationLists() {
		Cercanias activity = abrir();
		// Position 7 is Barcelona, whose núcleo 50 was seeded with two stations.
		activity.sprovincia.setSelection(7);
		activity.bGuardarProvincia.performClick();

		assertEquals(7, preferencias().getInt("provincia", -1));
		assertEquals(2, activity.sorigen.getCount());
		assertEquals("Sants", activity.sorigen.getItemAtPosition(0).toString());
		// Both spinners list the same stations, so the destination's second item is Clot.
		assertEquals("Clot", activity.sdestino.getItemAtPosition(1).toString());
	}

	@Test
	public void savingTheStationsStoresTheirCodesAndNames() {
		Cercanias activity = abrir();
		// In the seeded Madrid order, positions 2 and 1 are Chamartín and Sol, so the origin is
		// saved as C1 and the destination as S1.
		activity.sorigen.setSelection(2);
		activity.sdestino.setSelection(1);
		activity.bGuardarEstaciones.performClick();

		assertEquals("C1", preferencias().getString("codigoOrigen", null));
		assertEquals("Chamartín", preferencias().getString("descripcionOrigen", null));
		assertEquals("S1", preferencias().getString("codigoDestino", null));
		assertEquals("Sol", preferencias().getString("descripcionDestino", null));
	}

	@Test
	public void theChosenDateGoesToTheDateAndTheLabel() {
		Cercanias activity = abrir();
		activity.findViewById(R.id.defaultDateSelectButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DefaultDateSlider);
		// Inside the slider's content view, child 0 is the DatePicker and child 1 is the button
		// that confirms.
		ViewGroup slider = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		((DatePicker) slider.getChildAt(0)).updateDate(2027, Calendar.MARCH, 5);
		slider.getChildAt(1).performClick();

		assertEquals(2027, Cercanias.date.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, Cercanias.date.get(Calendar.MONTH));
		assertEquals(5, Cercanias.date.get(Calendar.DAY_OF_MONTH));
		assertEquals(String.format("%te de %tB de %tY", Cercanias.date, Cercanias.date, Cercanias.date),
				((android.widget.TextView) activity.findViewById(R.id.selectedDateLabel)).getText().toString());
		assertFalse(dialog.isShowing());
	}

	/** Opens the timetable from its button on the main screen and returns the URL its page loads. */
	private static String horario(int boton, Class<?> pantalla) {
		// Provincia 7 appears in the URL as nucleo=50, and B1 and B2 appear as the o and d codes.
		TestData.preferencias(7, "B1", "B2");
		// Cercanias.date is static, so setting it before opening the screen carries through; it
		// appears as the df parameter in yyyyMMdd form.
		Cercanias.date.set(2027, Calendar.MARCH, 5);
		abrir().findViewById(boton).performClick();
		// The click only starts the timetable activity, so that activity is built here by hand
		// from the intent that was started.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(pantalla.getName(), intent.getComponent().getClassName());

		android.app.Activity activity = Robolectric.buildActivity(pantalla.asSubclass(android.app.Activity.class), intent)
				.setup().get();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		WebView webView = (WebView) activity.findViewById(R.id.webView1);
		// At progress 60 the dialog stays up; only 100 dismisses it.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
		assertTrue(progress.isShowing());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertFalse(progress.isShowing());
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void outwardTimetableLoadsOriginToDestination() {
		// The outward screen keeps the saved direction, origin B1 to destination B2.
		assertEquals("http://horarios.renfe.com/cer/hjcer310.jsp?nucleo=50&i=0&cp=SI&o=B1&d=B2&df=20270305&ho=00&hd=26&TXTInfo=",
				horario(R.id.horariosIda, HorariosIda.class));
	}

	@Test
	public void returnTimetableLoadsDestinationToOrigin() {
		// The return screen swaps the codes to o=B2 and d=B1 and leaves the rest of the URL the
		// same.
		assertEquals("http://horarios.renfe.com/cer/hjcer310.jsp?nucleo=50&i=0&cp=SI&o=B2&d=B1&df=20270305&ho=00&hd=26&TXTInfo=",
				horario(R.id.horariosVuelta, HorariosVuelta.class));
	}

	@Test
	public void aTimetableBeforeTheStationsAreSavedClosesItsDialogAndSaysSo() {
		// Opening the main screen stores only the provincia; no station codes are saved.
		abrir();
		for (Class<?> pantalla : new Class<?>[] { HorariosIda.class, HorariosVuelta.class }) {
			// Built without an intent, each screen finds no stations, closes its progress dialog,
			// shows sin_estaciones and finishes.
			android.app.Activity activity = Robolectric.buildActivity(pantalla.asSubclass(android.app.Activity.class)).setup().get();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(app().getString(R.string.sin_estaciones), ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		}
	}
}
