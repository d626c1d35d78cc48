/*
 * Checks what the app downloads while a local timetable server is running, and what it shows when
 * nothing answers. Each test drops the static database adapters first so that they reopen on the
 * fresh database. The server is started just before the activity or widget update runs and stopped
 * right after, so any later read can only come from storage.
 */
package com.dalratix.cercaniaslite;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratix.cercaniaslite.activities.Cercanias;
import com.dalratix.cercaniaslite.database.CacheDbAdapter;
import com.dalratix.cercaniaslite.database.EstacionesDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import timetables.TimetableServer;

import static com.dalratix.cercaniaslite.TestData.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The downloads from the timetable site, here its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Before
	public void setUp() throws Exception {
		TestData.clearStatics();
	}

	private static Spinner origen() {
		// setup() carries the activity through create, start and resume, so the station list is
		// already filled when the spinner is returned.
		return (Spinner) Robolectric.buildActivity(Cercanias.class).setup().get().findViewById(R.id.sorigen);
	}

	private static View widget() {
		// TestData.widget adds the widget and runs its update service at once, so the returned
		// view already holds the timetable texts.
		return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(TestData.widget());
	}

	private static String texto(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void theFirstStartDownloadsTheStationsAndTheNextReadsThemStored() throws Exception {
		TimetableServer server = TimetableServer.start();
		Spinner origen = origen();
		// The server is stopped before the asserts, so the second opening below cannot reach it.
		server.stop();
		assertEquals(10, origen.getCount());
		assertEquals("Madrid-Chamartín", origen.getItemAtPosition(0).toString());
		assertEquals("Alcalá de Henares", origen.getItemAtPosition(6).toString());
		assertEquals(10, new EstacionesDbAdapter(app()).open().fetchEstaciones("10").size());

		// With the adapters dropped and the server down, the ten stations on reopening can only
		// come from the database.
		TestData.clearStatics();
		assertEquals(10, origen().getCount());
	}

	@Test
	public void aWidgetWithNothingCachedDownloadsTodaysTimetableEachWay() throws Exception {
		// Provincia 0 corresponds to núcleo 10, the key of the cache rows checked below.
		TestData.preferencias(0, "10100", "10103");
		TimetableServer server = TimetableServer.start();
		View widget = widget();
		server.stop();
		CacheDbAdapter cache = new CacheDbAdapter(app()).open();
		assertNotNull(cache.fetchCache("10", "10100", "10103", TestData.hoy()));
		assertNotNull(cache.fetchCache("10", "10103", "10100", TestData.hoy()));
		// Each text is the direction word followed by three lines in HH:mm form, one per train.
		assertTrue(texto(widget, R.id.ida).matches("Ida(\n\\d\\d:\\d\\d){3}"));
		assertTrue(texto(widget, R.id.vuelta).matches("Vuelta(\n\\d\\d:\\d\\d){3}"));
	}

	@Test
	public void withNoServerThereAreNoStationsAndTheWidgetShowsDashes() throws Exception {
		// Starting and stopping at once leaves nothing listening, so every download fails.
		TimetableServer.start().stop();
		assertEquals(0, origen().getCount());

		TestData.preferencias(0, "10100", "10103");
		View widget = widget();
		// A single dash marks a direction that has no timetable.
		assertEquals("Ida\n-", texto(widget, R.id.ida));
		assertEquals("Vuelta\n-", texto(widget, R.id.vuelta));
	}
}
