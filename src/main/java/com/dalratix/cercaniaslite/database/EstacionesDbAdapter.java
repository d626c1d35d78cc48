/*
 * Stores each province's station list in the "estaciones" table of cercanias.db. createEstaciones
 * writes a list under a province, and fetchEstaciones reads it back as Estacion objects built from
 * code and description. open() must run before either call.
 */
package com.dalratix.cercaniaslite.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalratix.cercaniaslite.model.Estacion;

import java.util.ArrayList;
import java.util.List;

public class EstacionesDbAdapter {

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PROVINCIA = "provincia";
	public static final String COLUMN_CODIGO = "codigo";
	public static final String COLUMN_DESCRIPCION = "descripcion";

	private static final String SQLITE_TABLE = "estaciones";

	private final Context mCtx;

	private MySQLiteHelper mDbHelper;
	private SQLiteDatabase mDb;

	public EstacionesDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public EstacionesDbAdapter open() throws SQLException {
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
	 * Returns null, not an empty list, both for a null province and for a province with no stored
	 * rows, so callers must test for null. Column 0 is the code and column 1 the description.
	 */
	public List<Estacion> fetchEstaciones(String provincia) throws SQLException {
		List<Estacion> ret = null;
		// Comparing against NULL never matches a row
		if (provincia == null) {
			return ret;
		}
		String query = "SELECT " + COLUMN_CODIGO + "," + COLUMN_DESCRIPCION + " FROM " + SQLITE_TABLE + " WHERE " + COLUMN_PROVINCIA +
				"=?";
		Cursor mCursor = mDb.rawQuery(query, new String[] { provincia });

		if (mCursor != null && mCursor.moveToFirst()) {
			ret = new ArrayList<Estacion>();
			boolean moveToNext = true;
			// moveToFirst has already placed the cursor on the first row, so the body runs once
			// per row until moveToNext reports the end.
			while (moveToNext == true) {
				Estacion estacion = new Estacion(mCursor.getString(0), mCursor.getString(1));
				ret.add(estacion);
				moveToNext = mCursor.moveToNext();
			}
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return ret;
	}

	/**
	 * Adds one row per station, with no check for stored ones and no transaction, so calling it
	 * twice for a province stores each station twice. A null code or description breaks the
	 * not-null constraint; insert returns -1 for that row and the loop goes on.
	 */
	public void createEstaciones(String provincia, List<Estacion> estaciones) {
		for (Estacion estacion : estaciones) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_PROVINCIA, provincia);
			values.put(COLUMN_CODIGO, estacion.codigo);
			values.put(COLUMN_DESCRIPCION, estacion.descripcion);
			mDb.insert(SQLITE_TABLE, null, values);
		}
	}

}
