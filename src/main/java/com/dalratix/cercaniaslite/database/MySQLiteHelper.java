/*
 * Defines cercanias.db at version 6 with three tables: widgetsconfig, cache and estaciones, used
 * by the three adapters, each of which creates its own helper in open(). A new database gets all
 * three from onCreate. An older one is brought forward by onUpgrade, which adds the two later
 * widget columns and creates whichever of the other tables its version lacked.
 */
package com.dalratix.cercaniaslite.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {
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
	public static final String COLUMN_FECHA = "fecha";
	public static final String COLUMN_RESULTADO = "resultado";
	public static final String COLUMN_CODIGO = "codigo";
	public static final String COLUMN_DESCRIPCION = "descripcion";
	/**
	 * Names only the widgetsconfig table; the cache and estaciones names are written directly in
	 * their create statements.
	 */
	public static final String TABLE_NAME = "widgetsconfig";

	private static final String DATABASE_NAME = "cercanias.db";
	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases, so a new table has
	 * to go into both onCreate and onUpgrade.
	 */
	private static final int DATABASE_VERSION = 6;

	// Database creation sql statement
	private static final String DATABASE_CREATE =  "create table "
			+ TABLE_NAME + "("
			+ MySQLiteHelper.COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_WIDGET_ID + " integer not null,"
			+ COLUMN_PROVINCIA + " integer not null,"
			+ COLUMN_CODIGO_ORIGEN + " text,"
			+ COLUMN_CODIGO_DESTINO + " text,"
			+ COLUMN_DESCRIPCION_ORIGEN + " text,"
			+ COLUMN_DESCRIPCION_DESTINO + " text,"
			+ COLUMN_COLOR + " text,"
			+ COLUMN_TITULO + " integer,"
			+ COLUMN_TRENES + " integer"
			+ ");";
	
	/**
	 * The province column is text here and in estaciones but integer in widgetsconfig, which is
	 * why the cache and station adapters pass it as a String.
	 */
	private static final String CACHE_CREATE =  "create table cache ("
			+ "_id integer primary key autoincrement, "
			+ COLUMN_PROVINCIA + " text not null,"
			+ COLUMN_CODIGO_ORIGEN + " text not null,"
			+ COLUMN_CODIGO_DESTINO + " text not null,"
			+ COLUMN_FECHA + " text not null,"
			+ COLUMN_RESULTADO + " text not null"
			+ ");";
	
	private static final String ESTACIONES_CREATE =  "create table estaciones ("
			+ "_id integer primary key autoincrement, "
			+ COLUMN_PROVINCIA + " text not null,"
			+ COLUMN_CODIGO + " text not null,"
			+ COLUMN_DESCRIPCION + " text not null"
			+ ");";

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		database.execSQL(CACHE_CREATE);
		database.execSQL(ESTACIONES_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// If the column already exists, execSQL throws, the empty catch swallows the exception
			// and the UPDATE is skipped, so stored values survive. Only a newly added column has
			// every row set to 1.
			String ALTER_TBL = "ALTER TABLE " + TABLE_NAME +" ADD COLUMN "+ COLUMN_TITULO +" INTEGER;";
			db.execSQL(ALTER_TBL);
			
			String UPDATE = "UPDATE " + TABLE_NAME + " SET " + COLUMN_TITULO + "=1";
			db.execSQL(UPDATE);
		} catch (Exception ex) {
		}
		
		try {
			// This works the same way for trenes: a new column is filled with 3 on every row, and
			// an existing one is left as it is.
			String ALTER_TBL = "ALTER TABLE " + TABLE_NAME +" ADD COLUMN "+ COLUMN_TRENES +" INTEGER;";
			db.execSQL(ALTER_TBL);
			
			String UPDATE = "UPDATE " + TABLE_NAME + " SET " + COLUMN_TRENES + "=3";
			db.execSQL(UPDATE);
		} catch (Exception ex) {
		}
		
		// Example: upgrading from version 3 creates both cache and estaciones, upgrading from 5
		// creates only estaciones, and from 6 onward neither check matches.
		if (oldVersion < 4) {
			db.execSQL(CACHE_CREATE);
		}
		
		if (oldVersion < 6) {
			db.execSQL(ESTACIONES_CREATE);
		}
	}
}
