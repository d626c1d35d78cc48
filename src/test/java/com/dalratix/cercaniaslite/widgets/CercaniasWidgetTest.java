/*
 * Tests the widget end to end on cached pages, so nothing is downloaded. It covers the views built
 * for an added widget and what its two tap targets start, deleting one widget's row, parsing a
 * timetable page, and the layout and title taken from a stored configuration. Departures are
 * generated relative to the current time by TestData.salida, and hora turns them into display
 * form. The expected HH:mm values therefore hold at any time of day, including past midnight.
 */
package com.dalratix.cercaniaslite.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dalratix.cercaniaslite.R;
import com.dalratix.cercaniaslite.TestData;
import com.dalratix.cercaniaslite.activities.CercaniasWidgetConfig;
import com.dalratix.cercaniaslite.database.WidgetsConfigDbAdapter;
import com.dalratix.cercaniaslite.model.WidgetConfig;
import com.dalratix.cercaniaslite.services.UpdateService;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dalratix.cercaniaslite.TestData.app;
import static com.dalratix.cercaniaslite.TestData.hora;
import static com.dalratix.cercaniaslite.TestData.salida;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CercaniasWidgetTest {

	@Before
	public void setUp() throws Exception {
		TestData.clearStatics();
	}

	private static String texto(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private static WidgetsConfigDbAdapter widgetsConfig() {
		return new WidgetsConfigDbAdapter(app()).open();
	}

	@Test
	public void anAddedWidgetShowsTheNextTrainsEachWayAndItsButtonsRefreshAndConfigure() {
		TestData.preferencias(0, "S1", "C1");
		// Departures 60 and 90 minutes from now are both still ahead when the update runs.
		String ida = salida(60), vuelta = salida(90);
		// Today's page is cached for both directions, so the update reads the cache instead of the
		// network.
		TestData.cache("10", "S1", "C1", TestData.pagina(ida));
		TestData.cache("10", "C1", "S1", TestData.pagina(vuelta));
		int id = TestData.widget();

		AppWidgetManager manager = AppWidgetManager.getInstance(app());
		View widget = shadowOf(manager).getViewFor(id);
		// No widget row exists, so the stations come from the saved preferences and the title
		// stays the app name.
		assertEquals("Cercanías", texto(widget, R.id.word_title));
		assertEquals("Ida\n" + hora(ida), texto(widget, R.id.ida));
		assertEquals("Vuelta\n" + hora(vuelta), texto(widget, R.id.vuelta));

		widget.findViewById(R.id.button).performClick();
		// The click sends a broadcast that only runs once the main looper is idled. It starts
		// UpdateService, which actualizar checks and runs.
		shadowOf(Looper.getMainLooper()).idle();
		TestData.actualizar(id);

		// The view is fetched again because the update replaced it.
		shadowOf(manager).getViewFor(id).findViewById(R.id.widget).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent config = shadowOf(app()).getNextStartedActivity();
		assertEquals(CercaniasWidgetConfig.class.getName(), config.getComponent().getClassName());
		assertEquals(id, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue((config.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void removingAWidgetDeletesItsRowAlone() {
		WidgetsConfigDbAdapter adapter = widgetsConfig();
		for (int id : new int[] { 7, 8 }) {
			WidgetConfig config = new WidgetConfig();
			config.setWidgetId(id);
			config.setProvincia(0);
			adapter.createWidgetConfig(config);
		}
		// A delete broadcast carrying a single id reaches onDeleted through
		// AppWidgetProvider.onReceive.
		new CercaniasWidget().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));

		assertNull(adapter.fetchWidgetConfigByWidgetId(7));
		assertNotNull(adapter.fetchWidgetConfigByWidgetId(8));
		adapter.close();
	}

	@Test
	public void theTimetableKeepsLaterDeparturesOnceEachUpToTrenes() {
		// Offsets of 60, 90, 120 and 150 minutes put t1 before t2, t2 before t3, and t3 before t4.
		String t1 = salida(60), t2 = salida(90), t3 = salida(120), t4 = salida(150);
		// The departure is the third column here; a second header row stands between the trains.
		TestData.cache("10", "S1", "C1", "<table><tr><td class='CABE'>L&iacute;nea</td><td class='cabe'>Llegada</td>"
				+ "<td class='cabe'>Hora Salida</td></tr>"
				+ "<tr><td>C-1</td><td>" + t4 + "</td><td>00.00</td></tr>"
				+ "<tr><td>C-1</td><td>" + t4 + "</td><td>" + t1 + "</td></tr>"
				+ "<tr><td>C-1</td><td>" + t4 + "</td><td>" + t1 + "</td></tr>"
				+ "<tr><td colspan='3'>Transbordo</td></tr>"
				+ "<tr><td>C-1</td><td>" + t4 + "</td><td>" + t2 + "</td></tr>"
				+ "<tr><td>C-1</td><td>" + t4 + "</td><td>" + t3 + "</td></tr>"
				+ "<tr><td>C-1</td><td>" + t1 + "</td><td>" + t4 + "</td></tr></table>");
		UpdateService service = Robolectric.buildIntentService(UpdateService.class, new Intent()).create().get();

		// Traced through the rows: 00.00 is earlier than now and is dropped, t1 appears twice but
		// is kept once, the Transbordo row gives no time, and t2 and t3 follow. t4 in the last row
		// would be a fourth train, beyond the three requested.
		assertEquals(Arrays.asList(hora(t1), hora(t2), hora(t3)), service.obtenerHorario("10", "S1", "C1", 3));
	}

	@Test
	public void theWidgetTakesItsColourAndShowsItsStationsAsTitle() {
		WidgetConfig config = new WidgetConfig();
		config.setWidgetId(5);
		config.setProvincia(7);
		config.setCodigoOrigen("B1");
		config.setCodigoDestino("B2");
		config.setDescripcionOrigen("Sants");
		config.setDescripcionDestino("Clot");
		config.setColor("Rojo");
		config.setTitulo(1);
		config.setTrenes(3);
		WidgetsConfigDbAdapter adapter = widgetsConfig();
		adapter.createWidgetConfig(config);
		adapter.close();
		String ida = salida(60);
		TestData.cache("50", "B1", "B2", TestData.pagina(ida));
		// An empty page for the return trip yields no departures.
		TestData.cache("50", "B2", "B1", TestData.pagina());
		UpdateService service = Robolectric.buildIntentService(UpdateService.class, new Intent()).create().get();

		RemoteViews views = service.buildUpdate(app(), 5);
		// The colour "Rojo" selects the red layout.
		assertEquals(R.layout.widget_word_red, views.getLayoutId());
		View widget = views.apply(app(), null);
		// With titulo 1 the title is the origin name, a hyphen, a line break, then the destination
		// name.
		assertEquals("Sants-\nClot", texto(widget, R.id.word_title));
		assertEquals("Ida\n" + hora(ida), texto(widget, R.id.ida));
		// An empty timetable leaves just "Vuelta\n", unlike the dash shown when the download
		// fails.
		assertEquals("Vuelta\n", texto(widget, R.id.vuelta));
	}
}
