// Stand-in for HoloEverywhere's Activity (the served 1.6.8 cannot be built against SDK 35):
// an ActionBarSherlock activity, which gives getSupportActionBar().
package org.holoeverywhere.app;

import com.actionbarsherlock.app.SherlockActivity;

public class Activity extends SherlockActivity {
}
