/*
 * Prints a text dump of the main screen instead of asserting anything: the action bar title, the
 * selected provincia, each station spinner with its selected item in brackets, the date label and
 * the button labels. The output can be read to see what the screen holds with freshly downloaded
 * stations.
 */
package com.dalratix.cercaniaslite;

import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratix.cercaniaslite.activities.Cercanias;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import timetables.TimetableServer;

/**
 * Starts the app: the timetable stand-in, then Cercanias as the launcher opens it, and prints
 * what its screen shows. Run with mvn -B test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TimetableServer server = TimetableServer.start();
		// The finally block stops the server even when a lookup or a cast throws.
		try {
			Cercanias activity = Robolectric.buildActivity(Cercanias.class).setup().get();
			System.out.println("Título: " + activity.getSupportActionBar().getTitle());
			System.out.println("Provincia: " + ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItem());
			for (int id : new int[] { R.id.sorigen, R.id.sdestino }) {
				Spinner spinner = (Spinner) activity.findViewById(id);
				StringBuilder estaciones = new StringBuilder();
				for (int i = 0; i < spinner.getCount(); i++) {
					// Items are separated by spaces and the selected one is bracketed; with
					// position 1 selected, three items print as " A [B] C".
					estaciones.append(i == spinner.getSelectedItemPosition() ? " [" : " ").append(spinner.getItemAtPosition(i))
							.append(i == spinner.getSelectedItemPosition() ? "]" : "");
				}
				// The resource entry name, such as sorigen or sdestino, labels each line.
				System.out.println(activity.getResources().getResourceEntryName(id) + ":" + estaciones);
			}
			System.out.println("Fecha: " + ((TextView) activity.findViewById(R.id.selectedDateLabel)).getText());
			for (int id : new int[] { R.id.guardarProvincia, R.id.guardarEstaciones, R.id.defaultDateSelectButton,
					R.id.horariosIda, R.id.horariosVuelta }) {
				System.out.println("Botón: " + ((Button) activity.findViewById(id)).getText());
			}
		} finally {
			server.stop();
		}
	}
}
