/*
 * Keeps downloaded query results in the "cache" table of cercanias.db, keyed by province, origin
 * code, destination code and date. Callers call open() before fetchCache or createCache and
 * close() afterwards. Each write that carries a date removes the rows of every other date, so
 * after it only that date's results remain.
 */
package com.dalratix.cercaniaslite.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalratix.cercaniaslite.model.Cache;

public class CacheDbAdapter {
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PROVINCIA = "provincia";
	public static final String COLUMN_CODIGO_ORIGEN = "codigo_origen";
	public static final String COLUMN_CODIGO_DESTINO = "codigo_destino";
	public static final String COLUMN_FECHA = "fecha";
	public static final String COLUMN_RESULTADO = "resultado";

	private static final String SQLITE_TABLE = "cache";

	private final Context mCtx;

	/**
	 * Created in open(); until then mDb is null and every query fails, so open() must come first.
	 */
	private MySQLiteHelper mDbHelper;
	private SQLiteDatabase mDb;

	public CacheDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public CacheDbAdapter open() throws SQLException {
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
	 * Returns the first row that matches all four keys, or null when none does. Cursor indexes 0
	 * to 4 follow the order of the SELECT list, so the list and the setters must change together.
	 */
	public Cache fetchCache(String provincia, String origen, String destino, String fecha) throws SQLException {
		Cache ret = null;
		// Comparing against NULL never matches a row
		if (provincia == null || origen == null || destino == null || fecha == null) {
			return ret;
		}
		String query = "SELECT " + COLUMN_PROVINCIA + "," + COLUMN_CODIGO_ORIGEN + "," + 
				COLUMN_CODIGO_DESTINO + "," + COLUMN_FECHA + "," + COLUMN_RESULTADO + " FROM " + 
				SQLITE_TABLE + " WHERE " + COLUMN_PROVINCIA + "=? AND " + COLUMN_CODIGO_ORIGEN + "=? AND " +
				COLUMN_CODIGO_DESTINO + "=? AND " + COLUMN_FECHA + "=?";
		Cursor mCursor = mDb.rawQuery(query, new String[] { provincia, origen, destino, fecha });

		if (mCursor != null && mCursor.moveToFirst()) {
			ret = new Cache();
			ret.setProvincia(mCursor.getString(0));
			ret.setCodigoOrigen(mCursor.getString(1));
			ret.setCodigoDestino(mCursor.getString(2));
			ret.setFecha(mCursor.getString(3));
			ret.setResultado(mCursor.getString(4));
		}
		// The cursor is closed whether or not a row was found.
		if (mCursor != null) {
			mCursor.close();
		}

		return ret;
	}


	public void createCache(Cache cache) {

		ContentValues values = new ContentValues();
		values.put(COLUMN_PROVINCIA, cache.getProvincia());
		values.put(COLUMN_CODIGO_ORIGEN, cache.getCodigoOrigen());
		values.put(COLUMN_CODIGO_DESTINO, cache.getCodigoDestino());
		values.put(COLUMN_FECHA, cache.getFecha());
		values.put(COLUMN_RESULTADO, cache.getResultado());
		// There is no check for an existing row, so caching the same key twice stores two rows.
		// Every column is not null, and on a null value insert returns -1 instead of throwing.
		mDb.insert(SQLITE_TABLE, null, values);
		
		// Limpiamos aquellas consultas cuya fecha sea distinta a la que se está insertando
		if (cache.getFecha() != null) {
			// Example: with rows dated A and B, inserting a row dated B deletes all A rows and
			// keeps every B row, including the new one.
			mDb.delete(SQLITE_TABLE, COLUMN_FECHA + " != ?", new String[] { cache.getFecha() });
		}

	}
}
