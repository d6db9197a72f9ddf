/*
 * Keeps rows of 34 string columns in a local SQLite table named market, behind a SQLiteOpenHelper
 * subclass that creates the table and drops and recreates it on a version change. Callers insert
 * one row with add, insert a batch of maps with doAddDB, read rows as maps with get, change one
 * size column, or delete all rows or one group. Each public method calls open to fetch a writable
 * database into the shared db field, runs its statement, then calls close, so no connection stays
 * open between calls.
 */
package com.evreno.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLDBUtils {

	private static final String DATABASE_NAME = "artianfutong";
	/**
	 * Raising this number makes onUpgrade run on the next open, which drops the table and loses
	 * all stored rows.
	 */
	private static final int DATABASE_VERSION = 2;
	private final Context context;
	private DatabaseHelper DBHelper;

	/**
	 * Set by open and used by the same method that called it; close closes it again before that
	 * method returns.
	 */
	private SQLiteDatabase db;

	public SQLDBUtils(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * Reads the same 34 keys from each map; String.valueOf turns a missing key or a null value
	 * into the text "null", which is what gets stored. A row is inserted only when get finds no
	 * row with that id, so an existing id is skipped, not updated.
	 */
	public void doAddDB(List<Map<String, Object>> list) {
		for (Map<String, Object> map : list) {
			String id = String.valueOf(map.get("id"));
			String title = String.valueOf(map.get("title"));
			String naturalName = String.valueOf(map.get("naturalName"));
			String naturalImageCut = String.valueOf(map.get("naturalImageCut"));
			String type = String.valueOf(map.get("type"));
			String groupId = String.valueOf(map.get("groupId"));
			String geometId = String.valueOf(map.get("geometId"));
			String widthMM = String.valueOf(map.get("widthMM"));
			String heightMM = String.valueOf(map.get("heightMM"));
			String similarity = String.valueOf(map.get("similarity"));
			String translationOffsetX = String.valueOf(map
					.get("translationOffsetX"));
			String translationOffsetY = String.valueOf(map
					.get("translationOffsetY"));
			String translationOffsetZ = String.valueOf(map
					.get("translationOffsetZ"));
			String rotationOffsetX = String.valueOf(map.get("rotationOffsetX"));
			String rotationOffsetY = String.valueOf(map.get("rotationOffsetY"));
			String rotationOffsetZ = String.valueOf(map.get("rotationOffsetZ"));

			String cosTranslationOffsetX = String.valueOf(map
					.get("cosTranslationOffsetX"));
			String cosTranslationOffsetY = String.valueOf(map
					.get("cosTranslationOffsetY"));
			String cosTranslationOffsetZ = String.valueOf(map
					.get("cosTranslationOffsetZ"));
			String cosRotationOffsetX = String.valueOf(map
					.get("cosRotationOffsetX"));
			String cosRotationOffsetY = String.valueOf(map
					.get("cosRotationOffsetY"));
			String cosRotationOffsetZ = String.valueOf(map
					.get("cosRotationOffsetZ"));

			String geometryId = String.valueOf(map.get("geometryId"));
			String geometryTitle = String.valueOf(map.get("geometryTitle"));
			String geometryName = String.valueOf(map.get("geometryName"));
			String geometrySdPath = String.valueOf(map.get("geometrySdPath"));
			String geometryHdPath = String.valueOf(map.get("geometryHdPath"));
			String geometyType = String.valueOf(map.get("geometyType"));
			String fileSize = String.valueOf(map.get("fileSize"));

			String fileSdSize = String.valueOf(map.get("fileSdSize"));
			String fileHdSize = String.valueOf(map.get("fileHdSize"));
			String movieScale = String.valueOf(map.get("movieScale"));
			String picScale = String.valueOf(map.get("picScale"));
			String groupName = String.valueOf(map.get("groupName"));

			// get returns null rather than an empty list when nothing matches, which is why null
			// means the id is new.
			List<Map<String, Object>> listMap = this.get(id, null, null);
			if (listMap == null) {
				this.add(id, title, naturalName, naturalImageCut, type,
						groupId, geometId, widthMM, heightMM, similarity,
						translationOffsetX, translationOffsetY,
						translationOffsetZ, rotationOffsetX, rotationOffsetY,
						rotationOffsetZ, cosTranslationOffsetX,
						cosTranslationOffsetY, cosTranslationOffsetZ,
						cosRotationOffsetX, cosRotationOffsetY,
						cosRotationOffsetZ, geometryId, geometryTitle,
						geometryName, geometrySdPath, geometryHdPath,
						geometyType, fileSize, fileSdSize, fileHdSize,
						movieScale, picScale, groupName);
			}
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * The column order here is the order add's positional insert fills, so a column added or
		 * moved here must be matched in add's placeholders and arguments.
		 */
		private String getCreateDataBase() {
			StringBuffer sb = new StringBuffer();
			sb.append("\tcreate table market(");
			sb.append("id varchar(40) primary key,");
			sb.append("title varchar(200) ,");
			sb.append("\tnaturalName varchar(200) ,");
			sb.append("naturalImageCut varchar(200) ,");
			sb.append("type  varchar(40) ,");
			sb.append("groupId  varchar(40) ,");
			sb.append("geometId  varchar(40) ,");
			sb.append("widthMM  varchar(40) ,");

			sb.append("heightMM  varchar(40) ,");
			sb.append("similarity  varchar(40) ,");
			sb.append("translationOffsetX  varchar(10) ,");
			sb.append("\ttranslationOffsetY  varchar(10) ,");
			sb.append("translationOffsetZ  varchar(10),");
			sb.append("rotationOffsetX  varchar(10),");
			sb.append("rotationOffsetY  varchar(10) ,");
			sb.append("rotationOffsetZ  varchar(10) ,");

			sb.append("cosTranslationOffsetX  varchar(10) ,");
			sb.append("cosTranslationOffsetY  varchar(10) ,");
			sb.append("cosTranslationOffsetZ  varchar(10),");
			sb.append("cosRotationOffsetX  varchar(10),");
			sb.append("cosRotationOffsetY  varchar(10) ,");
			sb.append("cosRotationOffsetZ  varchar(10),");
			sb.append("geometryId  varchar(40),");
			sb.append("geometryTitle  varchar(200) ,");
			sb.append("geometryName  varchar(200) ,");
			sb.append("geometrySdPath  varchar(200) ,");
			sb.append("geometryHdPath  varchar(200) ,");
			sb.append("geometyType varchar(10),");
			sb.append("fileSize varchar(10) ,");
			sb.append("fileSdSize varchar(10),");
			sb.append("fileHdSize varchar(10) ,");
			sb.append("movieScale varchar(10) ,");
			sb.append("picScale varchar(10) ,");
			sb.append("groupName varchar(50)");
			sb.append(");");
			return sb.toString();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(this.getCreateDataBase());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops the old table with every row in it, whatever oldVersion and newVersion are,
			// then builds the current schema.
			db.execSQL("DROP TABLE IF EXISTS market");
			onCreate(db);
		}
	}

	private void open() throws SQLException {
		// The first call creates the database file and runs onCreate, or runs onUpgrade when the
		// stored version is lower than DATABASE_VERSION.
		db = DBHelper.getWritableDatabase();
	}

	private void close() {
		db.close();
		DBHelper.close();
	}

	/**
	 * Binds the arguments by position into the table's column order, so swapping two parameters
	 * stores each value in the other column. Inserting an id that already exists breaks the
	 * primary key and execSQL throws SQLException.
	 */
	public void add(String id, String title, String naturalName,
			String naturalImageCut, String type, String groupId,
			String geometId, String widthMM, String heightMM, String similarity,
			String translationOffsetX, String translationOffsetY,
			String translationOffsetZ, String rotationOffsetX,
			String rotationOffsetY, String rotationOffsetZ,
			String cosTranslationOffsetX, String cosTranslationOffsetY,
			String cosTranslationOffsetZ, String cosRotationOffsetX,
			String cosRotationOffsetY, String cosRotationOffsetZ,
			String geometryId, String geometryTitle, String geometryName,
			String geometrySdPath, String geometryHdPath, String geometyType,
			String fileSize, String fileSdSize, String fileHdSize,
			String movieScale, String picScale, String groupName) {
		StringBuffer sb = new StringBuffer();
		// 34 placeholders, one per column of the market table
		sb.append("insert into market values(?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?) ");
		open();
		db.execSQL(sb.toString(), new Object[] { id, title, naturalName,
				naturalImageCut, type, groupId, geometId, widthMM, heightMM,
				similarity, translationOffsetX, translationOffsetY,
				translationOffsetZ, rotationOffsetX, rotationOffsetY,
				rotationOffsetZ, cosTranslationOffsetX, cosTranslationOffsetY,
				cosTranslationOffsetZ, cosRotationOffsetX, cosRotationOffsetY,
				cosRotationOffsetZ, geometryId, geometryTitle, geometryName,
				geometrySdPath, geometryHdPath, geometyType, fileSize,
				fileSdSize, fileHdSize, movieScale, picScale, groupName });
		close();
	}

	/**
	 * Filters on at most one column: id wins over geometryId, which wins over groupId, so get("7",
	 * "3", null) matches only id 7. Note that the geometryId argument is compared with the
	 * geometId column, not the geometryId column. With all three null every row is returned.
	 */
	public List<Map<String, Object>> get(String id, String geometryId,
			String groupId) {
		List<Map<String, Object>> list = null;

		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT  id, title, naturalName, naturalImageCut, type, groupId, geometId, widthMM, heightMM, similarity,");
		sb.append(" translationOffsetX, translationOffsetY, translationOffsetZ, rotationOffsetX, rotationOffsetY, rotationOffsetZ, cosTranslationOffsetX,");
		sb.append(" cosTranslationOffsetY, cosTranslationOffsetZ, cosRotationOffsetX, cosRotationOffsetY, cosRotationOffsetZ, geometryId, geometryTitle,");
		// This select list puts fileSize before geometyType, unlike the table, and the index reads
		// below follow this list, not the table order.
		sb.append(" geometryName, geometrySdPath, geometryHdPath, fileSize, fileSdSize, fileHdSize, geometyType,movieScale,picScale,groupName FROM market ");

		String[] selectionArgs = null;
		if (id != null) {
			sb.append("   where  id = ? ");
			selectionArgs = new String[] { id };
		} else if (geometryId != null) {
			sb.append("   where   geometId = ? ");
			selectionArgs = new String[] { geometryId };
		} else if (groupId != null) {
			sb.append("   where  groupId = ?");
			selectionArgs = new String[] { groupId };
		}

		// id is a varchar column holding strings, so the order is textual: ids "9", "10" and "100"
		// come back as "9", "100", "10".
		sb.append("  order by id desc ");

		open();

		Cursor cursor = db.rawQuery(sb.toString(), selectionArgs);
		// When no row matches, list stays null and null is returned, not an empty list.
		if (cursor.moveToFirst()) {
			list = new ArrayList<Map<String, Object>>();
			do {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", cursor.getString(0));
				map.put("title", cursor.getString(1));
				map.put("naturalName", cursor.getString(2));
				map.put("naturalImageCut", cursor.getString(3));
				map.put("type", cursor.getString(4));
				map.put("groupId", cursor.getString(5));
				map.put("geometId", cursor.getString(6));
				map.put("widthMM", cursor.getString(7));
				map.put("heightMM", cursor.getString(8));
				map.put("similarity", cursor.getString(9));
				map.put("translationOffsetX", cursor.getString(10));
				map.put("translationOffsetY", cursor.getString(11));
				map.put("translationOffsetZ", cursor.getString(12));
				map.put("rotationOffsetX", cursor.getString(13));
				map.put("rotationOffsetY", cursor.getString(14));
				map.put("rotationOffsetZ", cursor.getString(15));

				map.put("cosTranslationOffsetX", cursor.getString(16));
				map.put("cosTranslationOffsetY", cursor.getString(17));
				map.put("cosTranslationOffsetZ", cursor.getString(18));
				map.put("cosRotationOffsetX", cursor.getString(19));
				map.put("cosRotationOffsetY", cursor.getString(20));
				map.put("cosRotationOffsetZ", cursor.getString(21));

				map.put("geometryId", cursor.getString(22));
				map.put("geometryTitle", cursor.getString(23));
				map.put("geometryName", cursor.getString(24));
				map.put("geometrySdPath", cursor.getString(25));
				map.put("geometryHdPath", cursor.getString(26));
				map.put("fileSize", cursor.getString(27));

				map.put("fileSdSize", cursor.getString(28));
				map.put("fileHdSize", cursor.getString(29));
				map.put("geometyType", cursor.getString(30));
				map.put("movieScale", cursor.getString(31));
				map.put("picScale", cursor.getString(32));
				map.put("groupName", cursor.getString(33));

				list.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();

		close();
		return list;
	}

	/**
	 * SQLite column names are case-insensitive, so filesize updates the fileSize column; an id
	 * with no row changes nothing and throws nothing.
	 */
	public void updateFileSize(String id, String fileSize) {
		StringBuffer sb = new StringBuffer();
		sb.append("update  market set filesize=?");
		sb.append(" where id=?");

		open();
		db.execSQL(sb.toString(), new Object[] { fileSize, id });
		close();
	}

	/**
	 * All rows in textual descending id order, or null when the table is empty.
	 */
	public List<Map<String, Object>> get() {
		return this.get(null, null, null);
	}

	/**
	 * Removes every row but keeps the table and its schema.
	 */
	public void delAll() {
		StringBuffer sb = new StringBuffer();
		sb.append("delete from  market");
		open();
		db.execSQL(sb.toString());
		close();
	}

	/**
	 * Removes only rows whose groupId equals the argument; a groupId with no rows changes nothing.
	 */
	public void delByGroupId(String groupId) {
		StringBuffer sb = new StringBuffer();
		sb.append("delete from  market where groupId=?");
		open();
		db.execSQL(sb.toString(), new Object[] { groupId });
		close();
	}
}
