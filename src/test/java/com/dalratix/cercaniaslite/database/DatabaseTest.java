/*
 * Tests the SQLite adapters on cercanias.db: upgrades from files left at versions 3 and 5, widget
 * rows replaced by widget id, a cache that keeps only one date, and fetches that close their
 * cursors. antigua writes the old schema directly through SQLiteDatabase and sets its version
 * number. The next adapter that opens the file therefore runs the upgrade path.
 */
package com.dalratix.cercaniaslite.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalratix.cercaniaslite.model.Cache;
import com.dalratix.cercaniaslite.model.Estacion;
import com.dalratix.cercaniaslite.model.WidgetConfig;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import static com.dalratix.cercaniaslite.TestData.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	/** Makes cercanias.db as an older version left it, with one widget row. */
	private static void antigua(int version, String columnas, String... tablas) {
		// This is the path the adapters open, so they find this file and upgrade it.
		File file = app().getDatabasePath("cercanias.db");
		// The databases directory may not exist yet in a fresh environment.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// columnas is spliced into the column list, so it must be empty or start with a comma, for
		// example ", titulo integer, trenes integer".
		db.execSQL("create table widgetsconfig (_id integer primary key autoincrement, widget_id integer not null, "
				+ "provincia integer not null, codigo_origen text, codigo_destino text, descripcion_origen text, "
				+ "descripcion_destino text, color text" + columnas + ")");
		// Only widget_id 9, provincia 2 and color are set; titulo and trenes, where present, stay
		// null.
		db.execSQL("insert into widgetsconfig (widget_id, provincia, color) values (9, 2, 'Azul')");
		for (String tabla : tablas) {
			db.execSQL(tabla);
		}
		// The version written here decides which upgrade steps run when an adapter opens the file.
		db.setVersion(version);
		db.close();
	}

	private static void guardaEstacion() {
		new EstacionesDbAdapter(app()).open().createEstaciones("10", Arrays.asList(new Estacion("A1", "Atocha")));
		// A second adapter reads the station back, which shows the write was committed.
		assertEquals(1, new EstacionesDbAdapter(app()).open().fetchEstaciones("10").size());
	}

	private static void guardaCache(String fecha) {
		Cache cache = new Cache();
		cache.setProvincia("10");
		cache.setCodigoOrigen("A1");
		cache.setCodigoDestino("S1");
		cache.setFecha(fecha);
		cache.setResultado("<table></table>");
		new CacheDbAdapter(app()).open().createCache(cache);
	}

	@Test
	public void upgradingFromVersion3AddsTituloAndTrenesAndCreatesCacheAndEstaciones() {
		antigua(3, "");
		WidgetConfig row = new WidgetsConfigDbAdapter(app()).open().fetchWidgetConfigByWidgetId(9);
		// The upgrade from version 3 fills the new columns with titulo 1 and trenes 3.
		assertEquals(1, (int) row.getTitulo());
		assertEquals(3, (int) row.getTrenes());
		assertEquals("Azul", row.getColor());
		// The stations and cache tables did not exist at version 3, so storing into them shows the
		// upgrade created them.
		guardaEstacion();
		guardaCache("20270101");
		assertNotNull(new CacheDbAdapter(app()).open().fetchCache("10", "A1", "S1", "20270101"));
	}

	@Test
	public void upgradingFromVersion5KeepsTheWidgetColumnsAndTheCache() {
		antigua(5, ", titulo integer, trenes integer", "create table cache (_id integer primary key autoincrement, "
				+ "provincia text not null, codigo_origen text not null, codigo_destino text not null, "
				+ "fecha text not null, resultado text not null)");
		WidgetConfig row = new WidgetsConfigDbAdapter(app()).open().fetchWidgetConfigByWidgetId(9);
		// Version 5 already had these columns, so the upgrade leaves them null and the fetch
		// returns 0.
		assertEquals(0, (int) row.getTitulo());
		assertEquals(0, (int) row.getTrenes());
		guardaEstacion();
		guardaCache("20270101");
	}

	@Test
	public void savingAWidgetAgainUpdatesItsRowInPlace() {
		WidgetsConfigDbAdapter adapter = new WidgetsConfigDbAdapter(app()).open();
		WidgetConfig config = new WidgetConfig();
		config.setWidgetId(4);
		config.setProvincia(0);
		config.setColor("Azul");
		adapter.createWidgetConfig(config);
		config.setProvincia(7);
		config.setColor("Verde");
		// Saving the same widget id again must replace its row rather than add a second one.
		adapter.createWidgetConfig(config);

		Cursor all = adapter.fetchAllWidgetConfigs();
		assertEquals(1, all.getCount());
		all.close();
		assertEquals(7, (int) adapter.fetchWidgetConfigByWidgetId(4).getProvincia());
		assertEquals("Verde", adapter.fetchWidgetConfigByWidgetId(4).getColor());
	}

	@Test
	public void cachingADateDropsEveryOtherDate() {
		guardaCache("20270101");
		// Storing the second date for the trip removes the row stored under the first.
		guardaCache("20270102");
		CacheDbAdapter adapter = new CacheDbAdapter(app()).open();
		assertNull(adapter.fetchCache("10", "A1", "S1", "20270101"));
		assertNotNull(adapter.fetchCache("10", "A1", "S1", "20270102"));
	}

	@Test
	public void fetchesCloseTheirCursors() {
		// Clears earlier close-guard reports so that only this test's leaks are counted.
		ShadowCloseGuard.reset();
		guardaEstacion();
		guardaCache("20270101");
		assertNotNull(new CacheDbAdapter(app()).open().fetchCache("10", "A1", "S1", "20270101"));
		// A fetch that matches no row returns null and must still close its cursor.
		assertNull(new WidgetsConfigDbAdapter(app()).open().fetchWidgetConfigByWidgetId(9));
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			// Reports that do not mention a Cursor are allowed, so the adapters left open here do
			// not fail the test.
			assertFalse(String.valueOf(open), String.valueOf(open).contains("Cursor"));
		}
	}
}
