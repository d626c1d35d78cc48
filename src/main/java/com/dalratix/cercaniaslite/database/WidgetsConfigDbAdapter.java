/*
 * Reads and writes the settings of each widget in widgetsconfig: province, origin and destination
 * codes and descriptions, color, titulo and trenes. createWidgetConfig looks the id up first and
 * then either inserts or updates. deleteWidgetConfig removes an id's rows, and
 * fetchAllWidgetConfigs returns a cursor over all rows. open() must come before any of these and
 * close() after them.
 */
package com.dalratix.cercaniaslite.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalratix.cercaniaslite.model.WidgetConfig;

public class WidgetsConfigDbAdapter {
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_WIDGET_ID = "widget_id";
	public static final String COLUMN_PROVINCIA = "provincia";
	public static final String COLUMN_CODIGO_ORIGEN = "codigo_origen"; 
	public static final String COLUMN_CODIGO_DESTINO = "codigo_destino"; 
	public static final String COLUMN_DESCRIPCION_ORIGEN = "descripcion_origen"; 
	public static final String COLUMN_DESCRIPCION_DESTINO = "descripcion_destino"; 
	public static final String COLUMN_COLOR = "color";
	public static final String COLUMN_TITULO = "titulo";
	public static final String COLUMN_TRENES = "trenes";

	private static final String SQLITE_TABLE = "widgetsconfig";

	private final Context mCtx;

	private MySQLiteHelper mDbHelper;
	private SQLiteDatabase mDb;

	public WidgetsConfigDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public WidgetsConfigDbAdapter open() throws SQLException {
		mDbHelper = new MySQLiteHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * The id is concatenated into the SQL text. A null id gives "widget_id=null", which matches no
	 * row, so null is returned. If several rows share an id, only the first is read.
	 */
	public WidgetConfig fetchWidgetConfigByWidgetId(Integer widgetId) throws SQLException {
		WidgetConfig ret = null;
        String query = "SELECT " + COLUMN_WIDGET_ID + "," + COLUMN_PROVINCIA + "," + COLUMN_CODIGO_ORIGEN + "," + 
        				COLUMN_CODIGO_DESTINO + "," + COLUMN_DESCRIPCION_ORIGEN + "," + COLUMN_DESCRIPCION_DESTINO +
        				"," + COLUMN_COLOR + "," + COLUMN_TITULO + "," + COLUMN_TRENES +
        				" FROM " + SQLITE_TABLE + " WHERE " + COLUMN_WIDGET_ID + "=" + widgetId;
		Cursor mCursor = mDb.rawQuery(query, null);

        // Indexes 0 to 8 follow the SELECT list, so reordering the columns means moving these
        // getters too.
        if (mCursor != null && mCursor.moveToFirst()) {
        	ret = new WidgetConfig();
        	ret.setWidgetId(mCursor.getInt(0));
        	ret.setProvincia(mCursor.getInt(1));
        	ret.setCodigoOrigen(mCursor.getString(2));
        	ret.setCodigoDestino(mCursor.getString(3));
        	ret.setDescripcionOrigen(mCursor.getString(4));
        	ret.setDescripcionDestino(mCursor.getString(5));
        	ret.setColor(mCursor.getString(6));
        	ret.setTitulo(mCursor.getInt(7));
        	ret.setTrenes(mCursor.getInt(8));
        }
        if (mCursor != null) {
        	mCursor.close();
        }
        
        return ret;
	}


	public void createWidgetConfig(WidgetConfig widgetConfig) {
        // This lookup decides between insert and update, which keeps one row per widget id as long
        // as every write goes through this method.
        WidgetConfig wc = this.fetchWidgetConfigByWidgetId(widgetConfig.getWidgetId());
        if (wc == null) {
        	ContentValues values = new ContentValues();
        	values.put(COLUMN_WIDGET_ID, widgetConfig.getWidgetId());
        	values.put(COLUMN_PROVINCIA, widgetConfig.getProvincia());
        	values.put(COLUMN_CODIGO_ORIGEN, widgetConfig.getCodigoOrigen());
        	values.put(COLUMN_CODIGO_DESTINO, widgetConfig.getCodigoDestino());
        	values.put(COLUMN_DESCRIPCION_ORIGEN, widgetConfig.getDescripcionOrigen());
        	values.put(COLUMN_DESCRIPCION_DESTINO, widgetConfig.getDescripcionDestino());
        	values.put(COLUMN_COLOR, widgetConfig.getColor());
        	values.put(COLUMN_TITULO, widgetConfig.getTitulo());
        	values.put(COLUMN_TRENES, widgetConfig.getTrenes());
        	// A null widget id breaks the not-null constraint, so insert returns -1 and nothing is
        	// stored.
        	mDb.insert(SQLITE_TABLE, null, values);
        } else {
        	// The filter matches every row with this id, so any duplicates all get the same
        	// values. Writing widget_id again leaves it unchanged.
        	String strFilter = COLUMN_WIDGET_ID + " = " + widgetConfig.getWidgetId();
        	ContentValues values = new ContentValues();
        	values.put(COLUMN_WIDGET_ID, widgetConfig.getWidgetId());
        	values.put(COLUMN_PROVINCIA, widgetConfig.getProvincia());
        	values.put(COLUMN_CODIGO_ORIGEN, widgetConfig.getCodigoOrigen());
        	values.put(COLUMN_CODIGO_DESTINO, widgetConfig.getCodigoDestino());
        	values.put(COLUMN_DESCRIPCION_ORIGEN, widgetConfig.getDescripcionOrigen());
        	values.put(COLUMN_DESCRIPCION_DESTINO, widgetConfig.getDescripcionDestino());
        	values.put(COLUMN_COLOR, widgetConfig.getColor());
        	values.put(COLUMN_TITULO, widgetConfig.getTitulo());
        	values.put(COLUMN_TRENES, widgetConfig.getTrenes());
        	mDb.update(SQLITE_TABLE, values, strFilter, null);
        }
	}

	public void deleteWidgetConfig(Integer widgetId){
		// Removes every row with this id; an unknown id removes nothing and raises no error.
		mDb.delete(SQLITE_TABLE, COLUMN_WIDGET_ID + " = " + widgetId, null);
	}

	/**
	 * The caller owns the returned cursor and must close it. Its columns are in the same order as
	 * in fetchWidgetConfigByWidgetId.
	 */
	public Cursor fetchAllWidgetConfigs() throws SQLException {
        String query = "SELECT " + COLUMN_WIDGET_ID + "," + COLUMN_PROVINCIA + "," + COLUMN_CODIGO_ORIGEN + "," + 
				COLUMN_CODIGO_DESTINO + "," + COLUMN_DESCRIPCION_ORIGEN + "," + COLUMN_DESCRIPCION_DESTINO +
				"," + COLUMN_COLOR + "," + COLUMN_TITULO + "," + COLUMN_TRENES + " FROM " + SQLITE_TABLE;
		Cursor mCursor = mDb.rawQuery(query, null);

		// The cursor is left on the first row. For an empty table moveToFirst returns false and
		// the count is 0, so callers check the count before reading.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}
}
