package com.dalratix.cercaniaslite;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.dalratix.cercaniaslite.activities.Cercanias;
import com.dalratix.cercaniaslite.activities.CercaniasWidgetConfig;
import com.dalratix.cercaniaslite.database.CacheDbAdapter;
import com.dalratix.cercaniaslite.database.EstacionesDbAdapter;
import com.dalratix.cercaniaslite.model.Cache;
import com.dalratix.cercaniaslite.model.Estacion;
import com.dalratix.cercaniaslite.services.UpdateService;
import com.dalratix.cercaniaslite.widgets.CercaniasWidget;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** What the tests seed and the steps the host takes for them. */
public final class TestData {

	/** The app keeps its database adapters in static fields, and each test has a new database. */
	public static void clearStatics() throws Exception {
		// Pairs of class and static field name. getDeclaredField throws if an app field is
		// renamed.
		Object[][] fields = { { Cercanias.class, "edbh" }, { CercaniasWidgetConfig.class, "edbh" },
				{ UpdateService.class, "dbh" }, { UpdateService.class, "cdbh" } };
		for (Object[] f : fields) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			// For a static field the target object is null.
			field.set(null, null);
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Stores the stations of a núcleo, given as code and name pairs. */
	public static void estaciones(String nucleo, String... codigosYNombres) {
		List<Estacion> estaciones = new ArrayList<Estacion>();
		// Arguments come in code and name pairs. An odd count leaves the last code without a name
		// and throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < codigosYNombres.length; i += 2) {
			estaciones.add(new Estacion(codigosYNombres[i], codigosYNombres[i + 1]));
		}
		EstacionesDbAdapter adapter = new EstacionesDbAdapter(app()).open();
		adapter.createEstaciones(nucleo, estaciones);
		adapter.close();
	}

	/** Madrid (10): A1 Atocha, S1 Sol, C1 Chamartín; Barcelona (50): B1 Sants, B2 Clot. */
	public static void madridYBarcelona() {
		estaciones("10", "A1", "Atocha", "S1", "Sol", "C1", "Chamartín");
		estaciones("50", "B1", "Sants", "B2", "Clot");
	}

	/** Stores the provincia and the origin and destination codes, each described as "Estación CODE". */
	public static void preferencias(int provincia, String origen, String destino) {
		// Mode 0 is MODE_PRIVATE. commit writes synchronously, so the app reads the values at
		// once.
		app().getSharedPreferences(Cercanias.PREFERENCES, 0).edit().putInt("provincia", provincia)
				.putString("codigoOrigen", origen).putString("descripcionOrigen", "Estación " + origen)
				.putString("codigoDestino", destino).putString("descripcionDestino", "Estación " + destino).commit();
	}

	public static String hoy() {
		// Today in the default time zone, in the form the cache keys use, such as 20270305.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** Caches today's timetable page of a trip. */
	public static void cache(String nucleo, String origen, String destino, String pagina) {
		Cache cache = new Cache();
		cache.setProvincia(nucleo);
		cache.setCodigoOrigen(origen);
		cache.setCodigoDestino(destino);
		cache.setFecha(hoy());
		cache.setResultado(pagina);
		CacheDbAdapter adapter = new CacheDbAdapter(app()).open();
		adapter.createCache(cache);
		adapter.close();
	}

	/** Minutes from now as the timetable writes a departure: HH.mm, past midnight as 24.mm. */
	public static String salida(int minutosDesdeAhora) {
		Calendar now = Calendar.getInstance();
		// Not wrapped at midnight: at 23:30, 60 minutes gives 1470 minutes, written 24.30.
		int m = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutosDesdeAhora;
		return String.format("%02d.%02d", m / 60, m % 60);
	}

	/** A departure as the widget shows it: 24.10 is 00:10. */
	public static String hora(String salida) {
		// Hour taken mod 24 and minutes kept as text, so 24.30 becomes 00:30 and 09.05 stays
		// 09:05.
		return String.format("%02d:%s", Integer.parseInt(salida.substring(0, 2)) % 24, salida.substring(3));
	}

	/** A timetable page: the header row, then a row per departure, its time in the second column. */
	public static String pagina(String... salidas) {
		StringBuilder html = new StringBuilder("<table><tr><td class='cabe'>L&iacute;nea</td>"
				+ "<td class='cabe'>Hora Salida</td><td class='cabe'>Hora Llegada</td></tr>");
		for (String salida : salidas) {
			// 99.99 fills the arrival column; only the second column holds the departure.
			html.append("<tr><td>C-1</td><td>").append(salida).append("</td><td>99.99</td></tr>");
		}
		return html.append("</table>").toString();
	}

	/** Adds the widget on the home screen and runs the update that its onUpdate starts. */
	public static int widget() {
		// createWidget calls onUpdate, which only starts UpdateService, so the service is run
		// here.
		int id = shadowOf(AppWidgetManager.getInstance(app())).createWidget(CercaniasWidget.class, R.layout.widget_word);
		actualizar(id);
		return id;
	}

	/** Runs the next service that the app started, which must be the update of that widget. */
	public static void actualizar(int id) {
		// Takes the oldest start not yet taken, so earlier starts must already be consumed. With
		// none started it is null, and the check throws.
		Intent intent = shadowOf(app()).getNextStartedService();
		if (intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) != id
				|| !intent.getComponent().getClassName().equals(UpdateService.class.getName())) {
			throw new AssertionError("no update started for widget " + id + ": " + intent);
		}
		// Runs the service's handling on the test thread before returning.
		Robolectric.buildIntentService(UpdateService.class, intent).create().handleIntent();
	}
}
