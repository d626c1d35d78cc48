/*
 * Turns home-screen widget events into work: an update starts UpdateService once for each widget
 * id, a tap either starts that service again or opens the configuration screen, and a removal
 * deletes stored widget rows. The drawing and downloading happen in the service. The only thing
 * passed along is the widget id, carried as EXTRA_APPWIDGET_ID.
 */
package com.dalratix.cercaniaslite.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.dalratix.cercaniaslite.activities.CercaniasWidgetConfig;
import com.dalratix.cercaniaslite.database.WidgetsConfigDbAdapter;
import com.dalratix.cercaniaslite.services.UpdateService;

/**
 * The home-screen widget: UpdateService builds its views; its body ("config") opens the
 * configuration and its button ("refresh") updates it again.
 */
public class CercaniasWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			startUpdate(context, appWidgetId);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The id is read before the action is checked. A broadcast without the extra yields
		// INVALID_APPWIDGET_ID, which is passed on unchanged.
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		if ("refresh".equals(intent.getAction())) {
			startUpdate(context, appWidgetId);
		} else if ("config".equals(intent.getAction())) {
			Intent configIntent = new Intent(context, CercaniasWidgetConfig.class);
			configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The context here is not an activity, so starting an activity from it needs a new
			// task or the platform throws.
			configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(configIntent);
		} else {
			// Every other action, including the update and delete broadcasts, goes to
			// AppWidgetProvider, which dispatches to onUpdate and onDeleted.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// One adapter serves every removed id and is closed after the loop; rows of widgets that
		// remain are left alone.
		WidgetsConfigDbAdapter widgetsConfigDbHelper = new WidgetsConfigDbAdapter(context);
		widgetsConfigDbHelper.open();
		for (int appWidgetId : appWidgetIds) {
			widgetsConfigDbHelper.deleteWidgetConfig(appWidgetId);
		}
		widgetsConfigDbHelper.close();
	}

	private static void startUpdate(Context context, int appWidgetId) {
		Intent updateIntent = new Intent(context, UpdateService.class);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		context.startService(updateIntent);
	}
}
