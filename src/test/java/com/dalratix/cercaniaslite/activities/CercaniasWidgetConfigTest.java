/*
 * Tests the widget configuration screen in three cases: a new widget that starts from the main
 * screen's saved preferences, a widget that reopens with its stored row, and a widget set up when
 * no stations exist. Each opening sends ACTION_APPWIDGET_CONFIGURE with the widget id, as the
 * launcher does. Confirming must store a WidgetConfig row, return RESULT_OK with the id, finish
 * the screen, and start UpdateService for that same id.
 */
package com.dalratix.cercaniaslite.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.dalratix.cercaniaslite.R;
import com.dalratix.cercaniaslite.TestData;
import com.dalratix.cercaniaslite.database.WidgetsConfigDbAdapter;
import com.dalratix.cercaniaslite.model.Estacion;
import com.dalratix.cercaniaslite.model.WidgetConfig;
import com.dalratix.cercaniaslite.services.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import timetables.TimetableServer;

import static com.dalratix.cercaniaslite.TestData.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CercaniasWidgetConfigTest {

	@Before
	public void setUp() throws Exception {
		TestData.clearStatics();
		TestData.madridYBarcelona();
	}

	private static CercaniasWidgetConfig abrir(int widgetId) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(CercaniasWidgetConfig.class, intent).setup().get();
	}

	@Test
	public void aNewWidgetStartsFromThePreferencesAndConfirmStoresItsRow() {
		// Provincia 0 is Madrid, so S1 and C1 are found among the seeded stations.
		TestData.preferencias(0, "S1", "C1");
		CercaniasWidgetConfig activity = abrir(42);
		assertEquals("Configurar widget", activity.getSupportActionBar().getTitle().toString());
		assertEquals("S1", ((Estacion) activity.sorigen.getSelectedItem()).codigo);
		assertEquals("C1", ((Estacion) activity.sdestino.getSelectedItem()).codigo);
		// A new widget defaults to three trains and no station title.
		assertEquals("3", activity.strenes.getSelectedItem());
		assertFalse(activity.cbTitulo.isChecked());

		// Saving another provincia fills its stations and the other controls again.
		activity.sprovincia.setSelection(7);
		// Saving the provincia refills the lists with the two stations of núcleo 50 and a colour
		// list of four entries.
		activity.bGuardarProvincia.performClick();
		assertEquals(2, activity.sorigen.getCount());
		assertEquals(4, activity.scolor.getCount());
		activity.sorigen.setSelection(0);
		activity.sdestino.setSelection(1);
		// Colour position 2 is stored as "Rojo".
		activity.scolor.setSelection(2);
		// Position 4 of the train list holds "5", which is stored as trenes 5.
		activity.strenes.setSelection(4);
		activity.cbTitulo.setChecked(true);
		activity.bConfirmar.performClick();

		WidgetsConfigDbAdapter adapter = new WidgetsConfigDbAdapter(app()).open();
		WidgetConfig row = adapter.fetchWidgetConfigByWidgetId(42);
		adapter.close();
		assertEquals(7, (int) row.getProvincia());
		assertEquals("B1", row.getCodigoOrigen());
		// The destination name comes from the selected Estacion, Clot at position 1.
		assertEquals("Clot", row.getDescripcionDestino());
		assertEquals("Rojo", row.getColor());
		assertEquals(1, (int) row.getTitulo());
		assertEquals(5, (int) row.getTrenes());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(42, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(activity.isFinishing());
		// Confirming starts the update for this widget, so it redraws from the new row.
		Intent update = shadowOf(app()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(42, update.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void aSavedWidgetOpensWithItsRow() {
		WidgetConfig saved = new WidgetConfig();
		saved.setWidgetId(43);
		saved.setProvincia(7);
		// The stored codes run in the reverse of the seeded order, so the spinners must show Clot
		// first and then Sants.
		saved.setCodigoOrigen("B2");
		saved.setCodigoDestino("B1");
		saved.setColor("Verde");
		saved.setTitulo(1);
		saved.setTrenes(4);
		WidgetsConfigDbAdapter adapter = new WidgetsConfigDbAdapter(app()).open();
		adapter.createWidgetConfig(saved);
		adapter.close();

		CercaniasWidgetConfig activity = abrir(43);
		assertEquals(7, activity.sprovincia.getSelectedItemPosition());
		assertEquals("Clot", activity.sorigen.getSelectedItem().toString());
		assertEquals("Sants", activity.sdestino.getSelectedItem().toString());
		assertEquals("Verde", activity.scolor.getSelectedItem());
		assertEquals("4", activity.strenes.getSelectedItem());
		assertTrue(activity.cbTitulo.isChecked());
	}

	@Test
	public void aWidgetAddedBeforeAnyStationIsSavedAndWithNoDownloadSavesNothing() throws Exception {
		// Nothing is listening, so the station download fails.
		TimetableServer.start().stop();
		// Provincia 1 has no seeded stations, and the download fails, so the station lists stay
		// empty.
		app().getSharedPreferences(Cercanias.PREFERENCES, 0).edit().putInt("provincia", 1).commit();
		// The widget is added and updated first, as the home screen does before it opens the
		// configuration.
		int id = TestData.widget();
		CercaniasWidgetConfig activity = abrir(id);
		assertEquals(0, activity.sorigen.getCount());
		assertEquals(app().getString(R.string.error_estaciones), ShadowToast.getTextOfLatestToast());
		activity.bConfirmar.performClick();
		// Confirming with no stations shows a second toast and keeps the screen open.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		// No row is written for that widget.
		assertNull(new WidgetsConfigDbAdapter(app()).open().fetchWidgetConfigByWidgetId(id));
	}
}
