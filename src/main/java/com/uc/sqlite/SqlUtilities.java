/*
 * Manages a SQLite database that ships as an asset file. The constructor copies the asset into the
 * app's databases directory and opens it through SQLDBHelper, and the other methods work on the
 * shared handle s_db. Using that handle, the class clears table t_detect and resets its
 * autoincrement counter, counts rows, stores an asset's bytes as a blob tagged with a type string,
 * and writes the blobs of one signal type out to files. These methods rely on open having
 * succeeded; they catch and log exceptions and return a default (false, 0 or -1) instead of
 * throwing.
 */
package com.uc.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.uc.prjcmn.PRJFUNC;
import com.evvinor.snoring.engine.SoundEngine;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SqlUtilities {

	public static class Column {
		public static final String	F_alarm_type	= "f_type";
		public static final String	F_data			= "f_data";
	}

	private static final String	TABLE_NAME	= "t_detect";

	private final String	TAG		= "SqlUtilities";
	private Context			context;

	/**
	 * Directory of the database copy, ending in a slash; set in the constructor.
	 */
	public String			DB_PATH	= "";
	public String			DB_NAME	= "detect.ta";

	public final int		DB_VERSION = 5;

	private SQLiteDatabase	s_db;

	private SQLDBHelper		helper;

	/**
	 * Copy buffer size, in bytes, used by create.
	 */
	private final int		MAX_BUF	= 2048;

	public SqlUtilities(Context _context){

		DB_NAME = "detect.ta";

		// Example: a files dir ".../app/files" becomes ".../app/files/" and then
		// ".../app/databases/"; the added slash lets "/files/" match the last segment, and replace
		// changes every occurrence.
		context = _context;
		// get the application's files path.
		DB_PATH = context.getFilesDir().getPath();

		// append DIR.
		DB_PATH = DB_PATH + "/";
		// replace string to get the databases path.
		DB_PATH = DB_PATH.replace("/files/", "/databases/");

		// copy the bundled sqlite db from the assets, then open it.
		if( create() ){
			// Runs only when the copy did not throw; a failed copy leaves s_db null until open is
			// called again.
			open();
		}

	}

	/**
	 * Copies the asset DB_NAME to DB_PATH + DB_NAME, creating the directory if needed. It returns
	 * true unless an exception is thrown, including when the asset reports nothing available and
	 * no copy is made.
	 */
	private boolean create(){

		InputStream is = null;
		
		boolean bRet = false;
		
		try{		
			
			AssetManager assets = context.getResources().getAssets();
			is = assets.open(DB_NAME, AssetManager.ACCESS_BUFFER);
			byte[] buffer = new byte[MAX_BUF];
			int len = 0;
			long readL = is.available();
			if( readL > 0 ){
				File dbPath = new File(DB_PATH);  
				File out = new File(DB_PATH + DB_NAME);  	 
		        if(!dbPath.exists()){  
		            dbPath.mkdirs();  
		        }  	
		        // already exist.
		        if(out.exists()){  
		        	out.deleteOnExit();
		        }
		        out.createNewFile();  
		        // FileOutputStream truncates an existing file, so an earlier copy is replaced with
		        // the asset's contents; deleteOnExit does not remove it now.
		        FileOutputStream fs = new FileOutputStream(out);            		
		        try {
					while( ( len=is.read(buffer) ) > 0 ){
						fs.write(buffer, 0, len);
					}
		        } finally {
					fs.close();
		        }
			}

			
			bRet = true;
					 
		}catch(IOException e){
			Log.e(TAG, "create():IOException:"+e.getMessage());
		}catch(SecurityException e){
			Log.e(TAG, "create():SecurityException:"+e.getMessage());
		}catch(Exception e){
			Log.e(TAG, "create():Exception:"+e.getMessage());
		}finally{
			if(is!=null){
				try{
					is.close();
				}catch(IOException e){
					Log.e(TAG, "create():finally:IOException:"+e.getMessage());
				}catch(Exception e){
					Log.e(TAG, "create():finally:Exception:"+e.getMessage());
				}
			}
		}		

		return bRet;
	
	}
	
	/**
	 * Treats the database as present when it can be opened read-write, then closes it at once;
	 * checkDB stays non-null after close, which is what the result tests.
	 */
	private boolean isExist(){
		SQLiteDatabase checkDB = null;
		boolean isExist = false;
		try{
			String path = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		}catch(SQLiteException e){
        	Log.d(TAG, "isExist():SQLiteException"+e.getMessage());
        }catch(Exception e){
        	Log.d(TAG, "isExist():Exception"+e.getMessage());
        }finally{
        	if(checkDB!=null){
        		checkDB.close();
        	}
        }
		
		if( checkDB != null )isExist = true;
		
		return isExist;
	}
	
	/**
	 * Returns true at once if the database is already open. Otherwise, when the file is present or
	 * can be copied again, it opens the database through SQLDBHelper and reports whether the
	 * handle ended up open.
	 */
	public boolean open() throws SQLException{
		boolean bRet=false;
		
		if( isOpen()==true ) return true;
		
		if( isExist() || create() ){ // if the db file exist -> open
			helper = new SQLDBHelper(context, DB_NAME, null, DB_VERSION);	
				try{
					s_db = helper.getWritableDatabase();
				}catch(SQLException e){
					// Falls back to getReadableDatabase when the writable open throws
					// SQLException; any other exception returns false.
					s_db = helper.getReadableDatabase();
				}catch(Exception e){
					Log.e(TAG, "open():"+e.getMessage());
					return bRet;
				}
			bRet = isOpen();
		}

		return bRet;
	}

	// db is open check.
	public boolean isOpen(){
		if( s_db == null ) return false;
		return s_db.isOpen();
	}

	// db close.
	public void close(){
		// db close.
		if( s_db != null ){
			// s_db keeps its reference after closing, but isOpen then reports false, so open can
			// reopen it.
			s_db.close();
		}
		// helper close.
		if( helper != null ){
			helper.close();
		}

	}
	
	public SQLiteDatabase getSQLDBPointer(){
		return s_db;
	}

	// execute a query, returns true on success.
	public boolean execSQL(String qry){
		boolean bRet = false;
		try{
			// Exceptions, including a null s_db, are logged with the query and turn into false.
			s_db.execSQL(qry);
			bRet = true;			
		}catch(Exception e){
			Log.e(TAG, "sql query failed = "+qry+"\n"+e.getMessage());
		}
		return bRet;
	}

	// table init.
	public void initTable(){
		String qry = "DELETE FROM "+TABLE_NAME+";";
		boolean bRet = execSQL(qry);
		// The sequence row is reset only after the delete succeeded, so autoincrement IDs of new
		// rows start over.
		if( bRet )	initPrimayKey(TABLE_NAME);
	}

	// primary key init.
	private void initPrimayKey(String p_table){
		// The table name is placed into the SQL text as given.
		String qry = "DELETE FROM SQLITE_SEQUENCE WHERE name = '"+p_table+"';";
		execSQL(qry);
	}
	
	/**
	 * Returns 0 both for an empty table and on any failure, so the two cannot be told apart.
	 */
	public int getCount(String tbname){
		int count=0;
		String sql = "SELECT COUNT(*) FROM "+tbname;
		Cursor cur = null;
		try {
			cur = s_db.rawQuery(sql, null);
			cur.moveToFirst();
			count = cur.getInt(0);
		} catch(Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cur != null) cur.close();
		}
		return count;
	}	
	

	/**
	 * Reads the whole asset at strFilePath and inserts it as a new t_detect row. It returns the
	 * row ID, or -1 when the asset cannot be read or the insert fails.
	 */
	public long insertData(String strAlarmType, String strFilePath)
	{
		long newID = -1;
		byte[] buffer = null;
		
		try{
			// get the file stream.
	    	InputStream is = context.getAssets().open(strFilePath);
	    	try {
		    	// available() is taken as the whole asset size, and readFully fills the buffer or
		    	// throws.
		    	int size = is.available();
		    	buffer = new byte[size];
		    	new DataInputStream(is).readFully(buffer);
	    	} finally {
		    	is.close();
	    	}
		}catch(Exception e){
			return newID;
		}
		try {
			ContentValues cv = new ContentValues();
			cv.put(Column.F_alarm_type, strAlarmType);
			cv.put(Column.F_data, buffer);
			newID = s_db.insert(TABLE_NAME, null, cv);
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	
		return newID;
	}	

	
	/**
	 * Writes the blobs of rows whose type matches the signal's name to Detect0.dat, Detect1.dat
	 * and so on, in a directory named after that name; it returns without work for a signal
	 * outside SIGNAL_NAMES.
	 */
	public void getDetectData(PRJFUNC.Signal p_type)
	{
		int nSignal = PRJFUNC.ConvSignalToInt(p_type);
		if (nSignal < 0 || nSignal >= PRJFUNC.SIGNAL_NAMES.length)
			return;
		String strKey = PRJFUNC.SIGNAL_NAMES[nSignal];
		String[] colums = {Column.F_alarm_type, Column.F_data};
		// When the name has no wildcards, SQLite LIKE matches the whole name, ignoring ASCII case.
		String query = String.format("f_type LIKE '%s';", strKey);
		Cursor cursor = null;
		int nMaxCount = 50;
		int count = nMaxCount;
		String strDir =SoundEngine.RECORD_DIR + "/" + PRJFUNC.DETECT_TEMP_PATH + "/" + strKey;
		try {					
			
			cursor = s_db.query(TABLE_NAME, colums, query, null, null, null, null, null);
			cursor.moveToFirst();
            int n = 0;
            
			// count-- >= 0 passes for count 50 down to 0, so at most 51 rows are written (Detect0
			// to Detect50).
			while (!cursor.isAfterLast() && (count-- >= 0 ) ) {					
				cursor.getString(0);
				byte[] arr = cursor.getBlob(1);
				
				// The directory is created once, before the first file.
				if (n == 0){
					File file = new File(strDir);
    	            file.mkdirs();		
				}				

				// An existing file with the same name is overwritten.
				File f = new File(strDir + "/Detect" + n + ".dat");					
				FileOutputStream fos = new FileOutputStream(f);
				try {
					fos.write(arr);	
				} finally {
					fos.close();
				}
				
				n++;
				
				cursor.moveToNext();
				
			}
			
		} catch (Exception e) {
			// Files written before a failure stay on disk.
			if (e!=null && e.getMessage()!=null)
				Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}		
		
		
	}



}
