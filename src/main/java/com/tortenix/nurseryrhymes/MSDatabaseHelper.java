/*
 * Keeps items in the SQLite table T_ITEMS and name/value settings in T_PREFS, through one writable
 * connection opened in the constructor and shared by every method. The select and preference
 * methods swallow errors and return defaults: an empty list, 0, or a blank ItemDetails. Items can
 * be removed in two steps: updateAllItemsAsDeleted marks every row, insertItem writes rows back
 * with DEL 0, and deleteAllDeletedItems then removes the rows that are still marked.
 */
package com.tortenix.nurseryrhymes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class MSDatabaseHelper  extends SQLiteOpenHelper
{
	private static final String DB_NAME = "itemdb.db";
	private static final int DATABASE_VERSION = 1;
	private SQLiteDatabase db;
	
	public MSDatabaseHelper(Context context) 
	{
		// onCreate runs only when the file doesn't exist yet. onUpgrade is empty, so raising this
		// version changes no tables.
		super(context, DB_NAME, null, DATABASE_VERSION);
		try
		{
			// Opening the database for the first time triggers onCreate. If opening fails, the
			// exception is swallowed and db stays null.
			db = this.getWritableDatabase();
		}
		catch (Exception ex)
		{
		}
    }	
		
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		try
		{
			//Create Tables
			db.execSQL("CREATE TABLE T_ITEMS (ITEMID INTEGER PRIMARY KEY, ITEMTITLE TEXT NOT NULL, ITEMDESC TEXT, VIDEOID TEXT, IMGLNK TEXT, DEL INTEGER)");
			// PREFNAME has no unique constraint, so initialiseData guards against a duplicate
			// LastUpdate row itself.
			db.execSQL("CREATE TABLE T_PREFS (PREFNAME TEXT, PREFVALUE INTEGER)" );
			
			//Insert the initial preference record
			initialiseData(db);
		
		}
		catch(Exception ex)
		{
		}
	}	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) 
	{
	}	
	
	/**
	 * The INSERT ... SELECT ... WHERE NOT EXISTS form adds LastUpdate = 0 only when no row of that
	 * name exists.
	 */
	private void initialiseData(SQLiteDatabase db)
	{
		try 
		{
			//Insert record in T_PREFS if no record exists
			String sqlPrefs = "INSERT INTO T_PREFS " + 
			"(PREFNAME, PREFVALUE)" +  
			" SELECT 'LastUpdate','0' WHERE NOT EXISTS (SELECT 1 FROM T_PREFS WHERE PREFNAME= 'LastUpdate') ";
			db.execSQL(sqlPrefs);
		}
		catch(Exception ex) 
		{
		}
	}
	
	//=====================================================================
	// Data Inserts
	//=====================================================================
	public void insertItem(String ITEMID, String ITEMTITLE, String ITEMDESC, String VIDEOID, String IMGLNK)
	{
		try
		{	
			String ITEMTITLENEW;
			
			//validate length of item title
			if(ITEMTITLE.length() > 50)
				ITEMTITLENEW = ITEMTITLE.substring(0,50);
			else 
				ITEMTITLENEW = ITEMTITLE;
			
			// Deleting first means a repeated ID replaces the old row, so the NOT EXISTS guard
			// normally passes. Each single quote is doubled, so Humpty's becomes 'Humpty''s' in
			// the SQL.
			deleteItem(ITEMID);
			
			String sqlInsert = "INSERT INTO T_ITEMS " + 
								"(ITEMID, ITEMTITLE, ITEMDESC, VIDEOID, IMGLNK, DEL)" + 
								" SELECT '" + ITEMID.replace("'", "''") + "'," +
								"'" + ITEMTITLENEW.replace("'", "''") + "'," +
								"'" + ITEMDESC.replace("'", "''") + "'," +
								"'" + VIDEOID.replace("'", "''") + "'," +
								"'" + IMGLNK.replace("'", "''") + "','0'" +
								" WHERE NOT EXISTS (SELECT 1 FROM T_ITEMS WHERE ITEMID= '" + ITEMID.replace("'", "''") + "')"; 
			
			// A null argument throws at replace before this point; the catch swallows it and the
			// item is not stored.
			db.execSQL(sqlInsert);
		}
		catch(Exception ex) 
		{
		}
	}
	
	//=====================================================================
	// Data Update
	//=====================================================================
	public void clearAllItems()
	{	
		db.delete("T_ITEMS", null , null);
	}
	
	public void deleteItem(String MSITEMID)
	{
		// SQLite column names are case-insensitive, so ItemID matches ITEMID.
		db.delete("T_ITEMS", "ItemID=?", new String[] {MSITEMID});
	}
	
	public void deleteAllDeletedItems()
	{		
	    db.delete("T_ITEMS", "DEL = ?", new String[]{"1"});
	}
	
	/**
	 * Sets DEL to 1 on every row still at 0, ready for deleteAllDeletedItems to sweep them.
	 */
	public void updateAllItemsAsDeleted()
	{
		// New value for one column
		ContentValues args = new ContentValues();
		args.put("DEL", "1");

		// Rows that are not yet marked as deleted
		String where = "DEL = ?";
		String[] whereArgs = { "0" };

		db.update("T_ITEMS", args, where, whereArgs);
	}
	
	//=====================================================================
	// Data Selects
	//=====================================================================
	public ArrayList<ItemDetails> selectAllItems()
	{
		ArrayList<ItemDetails> myitem = new ArrayList<ItemDetails>();
			
		try
		{
			// IFNULL turns missing columns into empty strings, which ItemDetails tests for when
			// choosing an image URL. The rows come back sorted by title.
			String sqlSelect = "SELECT ITEMID AS _id, " +
							   "ITEMTITLE, " +
							   "IFNULL(ITEMDESC,''), "  +
							   "IFNULL(VIDEOID,''), " +
							   "IFNULL(IMGLNK,'') " +
							   "FROM T_ITEMS ORDER BY ITEMTITLE";
												
			Cursor cursor = db.rawQuery(sqlSelect,new String[] {  });
	
			// An empty table makes moveToFirst false, and the empty list is returned.
			if( cursor.moveToFirst() ){
				do{
					ItemDetails sd = new ItemDetails();	
					sd.ItemID = cursor.getString(0);					
					sd.ItemTitle = cursor.getString(1);
					sd.ItemDesc = cursor.getString(2);
					sd.VIDEOID = cursor.getString(3);
					sd.IMGLNK = cursor.getString(4);     
								
					myitem.add(sd);
				}while( cursor.moveToNext() );
			}
			
			if (cursor != null && !cursor.isClosed()) 
				cursor.close();
			
		}
		catch(Exception ex) 
		{
		}
		return myitem;
	}		

	public int selectAllItemsCount()
	{	
		int retValue = 0;
		
		try
		{
			String sqlSelect = "SELECT COUNT(1) AS Cnt FROM T_ITEMS";
			SQLiteStatement dbLiteQuery = db.compileStatement(sqlSelect);
			// simpleQueryForLong reads the single COUNT value, which is narrowed to int.
			retValue = (int) dbLiteQuery.simpleQueryForLong();
			dbLiteQuery.close();
		}
		catch(Exception ex) 
		{
		}
		
		return retValue;
	}		
	
	/**
	 * Returns an ItemDetails whose fields are null when there is no matching row or an error
	 * occurs. Because ITEMID is the primary key, the loop sees at most one row.
	 */
	public ItemDetails SelectItemByID(String itemID)
	{
		ItemDetails sd = new ItemDetails();
			
		try
		{
			String sqlSelect = "SELECT ITEMID AS _id, " +
							   "ITEMTITLE, " +
							   "IFNULL(ITEMDESC,''), "  +
							   "IFNULL(VIDEOID,''), " +
							   "IFNULL(IMGLNK,'')  " +
							   "FROM T_ITEMS WHERE T_ITEMS.ITEMID = ? ORDER BY ITEMTITLE";
												
			Cursor cursor = db.rawQuery(sqlSelect,new String[] { itemID });
	
			if( cursor.moveToFirst() ){
				do{
					sd.ItemID = cursor.getString(0);					
					sd.ItemTitle = cursor.getString(1);
					sd.ItemDesc = cursor.getString(2);
					sd.VIDEOID = cursor.getString(3);
					sd.IMGLNK = cursor.getString(4);     
				}while( cursor.moveToNext() );
			}
			
			if (cursor != null && !cursor.isClosed()) 
				cursor.close();
			
		}
		catch(Exception ex) 
		{
		}
		return sd;
	}		
	
	public long getPreference(String preferenceName)
	{
		long retValue = 0;
		
		try
		{
			String sqlSelect = "SELECT PREFVALUE FROM T_PREFS WHERE PREFNAME=?"; 
		
			SQLiteStatement dbLiteQuery = db.compileStatement(sqlSelect);
			dbLiteQuery.bindString(1, preferenceName);
			// When no row matches, simpleQueryForLong throws SQLiteDoneException; the catch then
			// leaves the result at 0.
			retValue = dbLiteQuery.simpleQueryForLong();
			dbLiteQuery.close();

			
		}
		catch(Exception ex) 
		{
		}
		
		return retValue;
	}		
	
	//=====================================================================
	// Data Updates 
	//=====================================================================	
	public void updatePreference(String preferenceName, String PrefValue)
	{
		try
		{
			String sqlUpdate = "UPDATE T_PREFS SET PREFVALUE=? WHERE PREFNAME=?"; 
			// Only an existing row changes; an unknown name updates nothing and inserts nothing,
			// so LastUpdate relies on the row initialiseData created.
			db.execSQL(sqlUpdate, new Object[] { PrefValue, preferenceName });
		}
		catch(Exception ex) 
		{
		}
	}
	
	
	//=====================================================================
	// Disconnect 
	//=====================================================================		
    public void closeDatabase()
    {
    	try
		{
    		// Closes only an open connection, then lets SQLiteOpenHelper release its own reference
    		// too.
    		if(db != null ){
    			if(db.isOpen()){
    				db.close();
    				super.close();
    			}
    		}
		}
    	catch(Exception ex)
    	{
       	}
    }		
	
}
