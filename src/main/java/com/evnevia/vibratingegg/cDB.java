/*
 * Keeps one process-wide SQLite connection and the path it came from in static fields, and wraps
 * insert, update, delete and single-column lookups so that failures are logged and come back as
 * false, an invalid ID or an empty string instead of exceptions. DatabaseFirstChecking picks
 * external storage when available, else the app's internal data path, builds a company folder and
 * a project folder under it, and makes sure the database file exists there, copying it from the
 * app's raw resource or from internal storage, then records the path. A caller can pass
 * GetDBPath() to OpenDatabase to open that file read-write into the shared connection. The data
 * helpers use that connection, so it must be open first; CloseDatabase ends it for every user at
 * once.
 */
package com.evnevia.vibratingegg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.elvarex.mysecretlover.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Everything except onDestroy and GetCursor is static, so all callers share one connection and one
 * path. The class extends nothing, so onDestroy is a plain method that runs only when called
 * explicitly.
 */
public class cDB {

	protected void onDestroy() {
		// Because the connection is static, this closes it for every other caller too.
		CloseDatabase();
	}

	private static final String TAG = "(Mylog)MyDB";
	

	/** 启动程序后主要使用的公司名称，不同的公司进行区别。 */
	public static final String FOLDER_NAME_OF_COMPANY_LC = "Contoso";
	public static final String FOLDER_NAME_OF_COMPANY_ZINI = "Fabrikam";
	public static final String FOLDER_NAME_OF_COMPANY_KEY = "KEY";
	public static final String FOLDER_NAME_OF_COMPANY_ELVAREX = "Northwind";
	

	
	
	/** 启动程序后，内置数据库使用的项目名称. */
	public static final String FOLDER_NAME_OF_PROJECT = "MySecretLover";
	
	
	
	
	/** 启动程序后，内置数据库的文件名称. */
	public static final String DB_NAME = "database.db3";

	/**
	 * Null until OpenDatabase succeeds, and set back to null when an open fails. CloseDatabase
	 * closes it but keeps the reference, which is why IsOpened checks isOpen() as well as null.
	 */
	private static SQLiteDatabase gcnn;
	/**
	 * Set by OpenDatabase whenever the file exists, even if the open then throws; set by
	 * DatabaseFirstChecking only on success; or set directly by SetDBPath.
	 */
	private static String mstrCurDBPath;
	
	
	
	
	
	// ----------------------------------------------------------------------------
	/**判断数据库是否已经打开. */
	// ----------------------------------------------------------------------------
	public static boolean IsOpened()
	{
		boolean blnIsOpened = false;
		if (gcnn != null)
		{
			// A closed connection still leaves gcnn non-null, so the null check alone would not be
			// enough.
			blnIsOpened = gcnn.isOpen();
		}
		return blnIsOpened;		
	}
	
	
	
	
	// ----------------------------------------------------------------------------
	/**获取数据库的引用对象. */
	// ----------------------------------------------------------------------------
	public static SQLiteDatabase GetCnn()
	{
		// Callers get null rather than a closed handle, so one null check covers "never opened",
		// "open failed" and "closed".
		if (IsOpened())
		{
			return gcnn;
		}
		else
		{
			return null;
		}		
		
	}
	
	
	

	// ----------------------------------------------------------------------------
	/**关闭数据库. */
	// ----------------------------------------------------------------------------
	public static void CloseDatabase()
	{
		// Closing an already closed connection is skipped. After this, GetCnn returns null until
		// OpenDatabase runs again.
		if (gcnn != null && gcnn.isOpen())
		{
			gcnn.close();				
		}
	}
	
	
	
	
	
	// 设置、获取当前数据库路径
	public static String GetDBPath()
	{
		return mstrCurDBPath;
	}	
	
	
	public static void SetDBPath(String strDBPath)
	{
		mstrCurDBPath = strDBPath; 		
	}


	
	
	
	// ----------------------------------------------------------------------------
	/**打开数据库. */
	// ----------------------------------------------------------------------------
	public static SQLiteDatabase OpenDatabase(String strDBPath)
	{
		try
		{	
			// Cleared first, so a missing file or a failed open returns null and IsOpened reports
			// false afterwards.
			gcnn = null;
			File oDir = new File(strDBPath);			
			// OPEN_READWRITE has no create flag, so only an existing file can be opened. The path
			// is recorded before the open, so it stays recorded even if openDatabase throws.
			if (oDir.exists())
			{
				mstrCurDBPath = strDBPath;
				gcnn = SQLiteDatabase.openDatabase(strDBPath, null, SQLiteDatabase.OPEN_READWRITE);	
			}
		}
		catch (Exception e)
		{
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
		return gcnn;
	}
	
	
	
	static boolean ExecSQL(String strSql)
	{
		boolean blnFlag = false;
		try
		{
			// If the connection was never opened, gcnn is null and the NullPointerException is
			// caught below, so the result is false.
			gcnn.execSQL(strSql);
			blnFlag = true;
		}
		catch (Exception e)
		{
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());	
		}
		return blnFlag;
	}
	
	
	
	
	// ----------------------------------------------------------------------------
	/** 向数据库内插入数据.
	 * 
	 * @param strTableName 插入数据的表的名称.
	 * @param oContentValues  插入数据预先存放在ContentValues对象内. */
	// ----------------------------------------------------------------------------	
	static boolean InsertData(String strTableName, ContentValues oContentValues)
	{
		boolean blnFlag = false;
		
		try
		{			
			long lngFlag = gcnn.insert(strTableName, null, oContentValues); 
			// SQLiteDatabase.insert returns the new row ID, or -1 on error, so any non-negative
			// value counts as success.
			if (lngFlag >= 0)
			{
				blnFlag = true;
			}
			else
			{
				blnFlag = false;
			}			
		}
		catch (Exception e)
		{
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".InsertData()", e.getMessage());	
		}
		return blnFlag;
	}	//end public static boolean InsertData(String strTableName, ContentValues oContentValues)
	
	
	
	// ----------------------------------------------------------------------------
	/** 更新数据库内数据.
	 * 
	 * @param strTableName 更新数据的表的名称.
	 * @param oContentValues  更新后的数据预先存放到ContentValues对象内. */
	// ----------------------------------------------------------------------------	
	static boolean UpdateData(String strTableName, ContentValues oContentValues, String strWhereClause)
	{
		boolean blnFlag = false;
		
		try
		{	
			int nUpdateNumber = gcnn.update(strTableName, oContentValues, strWhereClause, null);
			// update returns the number of affected rows. A where clause that matches nothing
			// gives false even though no error occurred. A null clause updates every row.
			if (nUpdateNumber > 0)
			{ 
   				blnFlag = true;   				
   			}
			else
			{
				blnFlag = false;
			}			
		}
		catch (Exception e)
		{
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());				
		}
		return blnFlag;
	}	
	
	
	
	// ----------------------------------------------------------------------------
	/** 从数据库内删除数据.
	 * 
	 * @param strTableName 删除数据的表的名称.
	 * @param strWhereClause  删除的条件. */
	// ----------------------------------------------------------------------------	
	static boolean DeleteData(String strTableName, String strWhereClause)
	{
		boolean blnFlag = false;
		
		try
		{	
			// The deleted-row count is ignored, so this is true even when nothing matched. Only an
			// exception gives false.
			gcnn.delete(strTableName, strWhereClause, null);
			blnFlag = true;			
			
		}
		catch (Exception e)
		{
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());				
		}
		return blnFlag;
	}	
	
	
	
	
	// ----------------------------------------------------------------------------
	/**检测某条记录是否已经存在. */
	// ----------------------------------------------------------------------------
	static boolean CheckIfExistDataFromDB(String strTableName,
									           String strFiledName,
									           String strWhere)
	{
		// True only when the open connection returns at least one row for the where string, which
		// is passed as is with no bound arguments. A closed connection or an error gives false.
		boolean blnFlag = false;		
		Cursor oCursor = null;
		
		try			
		{			
			if (IsOpened())
			{
				String strTable = strTableName;
  	    		String[] arraystrColumns = {strFiledName};
  	    		String strSelection = strWhere;
  	    		String[] arraystrSelectionArgs = null;
  	    		String strOrderBy = null;
  	    		String strGroupBy = null;
  	    		String strHaving = null;
  	    		
  	    		// The eighth argument is the row limit. Null means every matching row is fetched
  	    		// just to be counted.
  	    		oCursor = GetCnn().query(strTable, arraystrColumns, strSelection, 
   			        		arraystrSelectionArgs, strGroupBy, strHaving, 
   			        		strOrderBy, null);
  	    		
			    if (oCursor.getCount() > 0)
			    {
			    	blnFlag = true;     
			    }
			    else
			    {
			    	blnFlag = false; 
			    }   
			  			    	
			}    			
		}
		catch (Exception e)
		{
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
		// Closing after the catch releases the cursor even when getCount() throws.
		if (oCursor != null)
		{
			oCursor.close();
			oCursor = null;			
		}		
		return blnFlag;
	}
	
	
	
	
	
	// ----------------------------------------------------------------------------
	/**从数据表的指定列，获取可用的ID. */
	// ----------------------------------------------------------------------------
	static int GetNewIDFromDB(String strTableName, String strFiledName, String strSelection)
	{
		// Sorts the column descending so the first row holds the highest value, then returns it
		// plus one. For example, stored values 3, 7 and 5 give first row 7, so the result is 8. No
		// matching rows gives 1; a closed connection or an error gives cConst.INVALID_ID.
		int intFlag = cConst.INVALID_ID;		
		Cursor oCursor = null;
		
		try			
		{			
			if (IsOpened())
			{
				String strTable = strTableName;
  	    		String[] arraystrColumns = {strFiledName};
  	    		String[] arraystrSelectionArgs = null;
  	    		String strOrderBy = strFiledName + " DESC";
  	    		String strGroupBy = null;
  	    		String strHaving = null;
  	    		
  	    		oCursor = GetCnn().query(strTable, arraystrColumns, strSelection, 
   			        		arraystrSelectionArgs, strGroupBy, strHaving, 
   			        		strOrderBy, null);
  	    		
			    oCursor.moveToFirst();
			    if (oCursor.getCount() > 0)
			    {
			    	intFlag = oCursor.getInt(0);
			    	intFlag = intFlag + 1;
			    }
			    else
			    {
			    	intFlag = 1;
			    }   
			    // The close after the catch covers exceptions thrown before this line is reached.
			    oCursor.close();	
			  			    	
			}    			
		}
		catch (Exception e)
		{
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
		if (oCursor != null)
		{
			oCursor.close();
			oCursor = null;			
		}		
		return intFlag;
	}
	
	
	
	
	// ----------------------------------------------------------------------------
	/**从数据表的指定列，获取最大的ID. */
	// ----------------------------------------------------------------------------
	static int GetMaxIDFromDB(String strTableName, String strFiledName, String strSelection)	
	{
		// Same descending query as GetNewIDFromDB but without the increment. An empty result also
		// gives 1, so an empty table and a table whose highest value is 1 return the same number.
		int intFlag = cConst.INVALID_ID;		
		Cursor oCursor = null;
		
		try			
		{			
			if (IsOpened())
			{
				String strTable = strTableName;
  	    		String[] arraystrColumns = {strFiledName};
  	    		String[] arraystrSelectionArgs = null;
  	    		String strOrderBy = strFiledName + " DESC";
  	    		String strGroupBy = null;
  	    		String strHaving = null;
  	    		
  	    		oCursor = GetCnn().query(strTable, arraystrColumns, strSelection, 
   			        		arraystrSelectionArgs, strGroupBy, strHaving, 
   			        		strOrderBy, null);
  	    		
			    oCursor.moveToFirst();
			    if (oCursor.getCount() > 0)
			    {
			    	intFlag = oCursor.getInt(0);
			    }
			    else
			    {
			    	intFlag = 1;
			    }   
			    oCursor.close();	
			  			    	
			}    			
		}
		catch (Exception e)
		{
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
		if (oCursor != null)
		{
			oCursor.close();
			oCursor = null;			
		}		
		return intFlag;
	}
	
	
	
	
	
	// ----------------------------------------------------------------------------
	/**根据数据表中记录的ID值，获取指定数据表中的记录内容. */
	// ----------------------------------------------------------------------------
	static String GetNoteFromID(String strTableName, String strFiledNameOfNote, String strSelection)
	{
		// Returns the chosen column of the first row the where string yields. No order is given,
		// so when several rows match, which one comes first is left to SQLite. No match, a closed
		// connection or an error gives "".
		String strFlag = "";		
		Cursor oCursor = null;
		
		try			
		{			
			if (IsOpened())
			{
				String strTable = strTableName;
  	    		String[] arraystrColumns = {strFiledNameOfNote};
  	    		String[] arraystrSelectionArgs = null;
  	    		String strOrderBy = null;
  	    		String strGroupBy = null;
  	    		String strHaving = null;
  	    		
  	    		oCursor = GetCnn().query(strTable, arraystrColumns, strSelection, 
   			        		arraystrSelectionArgs, strGroupBy, strHaving, 
   			        		strOrderBy, null);
  	    		
			    oCursor.moveToFirst();
			    if (oCursor.getCount() > 0)
			    {
			    	strFlag = oCursor.getString(0);			    	
			    }
			    else
			    {
			    	strFlag = "";
			    }   
			    oCursor.close();	
			  			    	
			}    			
		}
		catch (Exception e)
		{
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
		if (oCursor != null)
		{
			oCursor.close();
			oCursor = null;			
		}		
		return strFlag;
	}
	
	
	
	
	
	// ----------------------------------------------------------------------------
	/**根据数据表中记录的内容，获取指定数据表中记录的ID值. */
	// ----------------------------------------------------------------------------
	static int GetIDFromNote(String strTableName, String strFiledNameOfID, String strSelection)
	{
		// No else branch, so a where string that matches nothing leaves cConst.INVALID_ID, just as
		// a closed connection or an error does.
		int intFlag = cConst.INVALID_ID;		
		Cursor oCursor = null;
		
		try			
		{			
			if (IsOpened())
			{
				String strTable = strTableName;
  	    		String[] arraystrColumns = {strFiledNameOfID};
  	    		String[] arraystrSelectionArgs = null;
  	    		String strOrderBy = null;
  	    		String strGroupBy = null;
  	    		String strHaving = null;
  	    		
  	    		oCursor = GetCnn().query(strTable, arraystrColumns, strSelection, 
   			        		arraystrSelectionArgs, strGroupBy, strHaving, 
   			        		strOrderBy, null);
  	    		
			    oCursor.moveToFirst();
			    if (oCursor.getCount() > 0)
			    {
			    	intFlag = oCursor.getInt(0);	
			    	
			    }
			    
			    oCursor.close();	
			  			    	
			}    			
		}
		catch (Exception e)
		{
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
		if (oCursor != null)
		{
			oCursor.close();
			oCursor = null;			
		}		
		return intFlag;
	}
	
	
	
	
	// 定义供外部使用的Cursor生成的接口
	public Cursor GetCursor(SQLiteDatabase DB, String strTableName, 
								String[] arraystrColsName, 
								String strWhere, 
								String[] arraystrReplacementChar,
								String strGroupBy,
								String strHaving,
								String strOderby)
	{
		// An instance method that queries the database it is given, not gcnn. It returns null on
		// error, and the caller must close the returned cursor.
		Cursor ocursor = null;
		try
		{
			ocursor = DB.query(strTableName, arraystrColsName, strWhere,
						arraystrReplacementChar, strGroupBy, strHaving, 
						strOderby);

        }
		catch (Exception e)
		{
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
		
		return ocursor;
	}
	
	
	
	
	
	// ----------------------------------------------------------------------------
	/**程序自动运行后，首次检测数据库是否存在. 
	 * 载入策略：
	 * 1、若外部空间存在，优先使用外部空间，若外部空间不存在，使用内部空间；
	 * 2、目标数据库不存在时：若外部空间存在、手机内部空间存在数据库而SD卡上没有，
	 * 		就把内部空间的数据库复制到SD卡中；
	 * 3、其余情况从项目的raw目录下直接复制数据库来新建一个数据库。
	 * 
	 * @param oContext 使用程序引用的地址上下文. */
	// ----------------------------------------------------------------------------	
	static boolean DatabaseFirstChecking(Context oContext)
	{
		boolean blnFlag = false;
		
		try
		{			
			boolean blnHasExternalStorage;
			// This availability check decides the root folder; everything below is built under
			// that root.
			blnHasExternalStorage = cSDCard.IsAvailableExternalStorage();
			String strRootPath;
			if (blnHasExternalStorage)
			{
				//若有外部空间，优先使用的目录
				strRootPath = Environment.getExternalStorageDirectory().toString();
			}
			else
			{
				//使用手机内部空间
				strRootPath =  cConst.INTERNAL_DATA_PATH + cSysFun.GetPackageName();
			}
			
			File oDir; 
			oDir = new File(strRootPath);
			// The root must already exist; only the company and project folders below it are
			// created.
			if (oDir.exists())
			{	

				String strCompanyName = cSysFun.GetCompanyName();
				String strPath = strRootPath + "/" + strCompanyName;
				oDir = new File(strPath);
				if (!oDir.exists())
				{
					// mkdir makes one level, so the company folder is created before the project
					// folder. A failure returns false without logging.
					if (!oDir.mkdir())
					{
						return false;
					}
				}
				strPath = strPath + "/" + FOLDER_NAME_OF_PROJECT;
				oDir = new File(strPath);
				if (!oDir.exists())
				{
					if (!oDir.mkdir())
					{
						return false;
					}
				}
				
				
				// 若存在数据库目录，仍需要检测目录中是否存在数据库
				strPath = strPath + "/" + DB_NAME;
				// From here oDir refers to the database file itself, not a folder.
				oDir = new File(strPath);
				//最大化使用内部空间与外部空间的原则
				String strSdCardPath = Environment.getExternalStorageDirectory().toString();
				String strPhoneInternalPath =  cConst.INTERNAL_DATA_PATH + cSysFun.GetPackageName();
				strSdCardPath = strSdCardPath + "/" +
	    					strCompanyName + "/" + FOLDER_NAME_OF_PROJECT + "/" + DB_NAME ; 
				strPhoneInternalPath = strPhoneInternalPath + "/" +
	    					strCompanyName + "/" + FOLDER_NAME_OF_PROJECT + "/" + DB_NAME ; 
				if (oDir.exists())
				{
					//数据库已存在，不需处理
					blnFlag = true;
				}
				else
				{
					// With external storage and no file at strPath, the internal copy decides the
					// source. If no internal copy exists, the bundled raw resource is written to
					// strPath.
					if (blnHasExternalStorage)
					{
						//检测手机内部空间
						oDir = new File(strPhoneInternalPath);
						if (!oDir.exists())
						{
							//手机内部空间也不存在，从程序raw资源目录下复制文件
							blnFlag = CopyDatabaseFromRawToTargetDir(oContext, strPath);
						}
						else
						{
							//手机内部空间存在，检测SD卡存处是否存在
							oDir = new File(strSdCardPath);
							if (oDir.exists())
							{
								//外部空间存在，手机内部空间存在，从程序raw资源目录下复制文件
								blnFlag = CopyDatabaseFromRawToTargetDir(oContext, strPath);
							}
							else
							{
								//若手机内部空间存在文件，外部空间不存在，把手机内部空间数据库文件复制到SD卡存储空间去
								blnFlag = cPblFun.CopyFile(strPhoneInternalPath, strSdCardPath);
							}
						}
					}
					else
					{
						//手机内部空间也不存在，从程序raw资源目录下复制文件
						blnFlag = CopyDatabaseFromRawToTargetDir(oContext, strPath);
					}
					
				}
				
				// The path is recorded only when the database was there or was copied whole.
				if (blnFlag)
				{
					mstrCurDBPath = strPath;
				}
			}	
			else
			{
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), "找不到SD卡的路径!"); 
				return false;
			}	
		}
		catch (Exception e)
		{
			// IOExceptions thrown by CopyDatabaseFromRawToTargetDir also land here, leaving
			// blnFlag false and the path unrecorded.
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}

		return blnFlag;
	}
	
	
	
	
	
	/**
	 * Returns true only when the whole resource was written and both streams closed. It throws
	 * IOException only when closing fails after a read or write error.
	 */
	private static boolean CopyDatabaseFromRawToTargetDir(Context oContext, String strTargetFile) throws IOException
	{
		boolean blnResult = false;
		FileOutputStream oOutput;
		try
		{
			// Creates the file or truncates an existing one. If the folder is missing or
			// unwritable, it returns false before the resource is opened.
			oOutput = new FileOutputStream(strTargetFile);
		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return blnResult;
		}

		InputStream oInput = null;

		// 从项目的res/raw目录读取内置的数据库文件
		oInput = oContext.getResources().openRawResource(R.raw.database);		
		byte[] buffer = new byte[8192];
		int count = 0;
		try
		{
			// Copies in chunks of up to 8192 bytes until read() returns -1. For example, a
			// 20000-byte resource is written as 8192, 8192 and 3616 bytes.
			while ((count = oInput.read(buffer)) > 0)
			{
				oOutput.write(buffer, 0, count);
				// Flushes after every chunk, so bytes already written reach the file before the
				// next read.
				oOutput.flush();
			}
		} 
		catch (IOException e)
		{
			// No part-copied file is left to be taken for the database on a later start.
			oOutput.close();
			// These closes can themselves throw; the throws clause passes that up to
			// DatabaseFirstChecking's catch.
			oInput.close();
			new File(strTargetFile).delete();
			return blnResult;
		}
		try
		{
			// Every byte has been written by now, but a failed close still leaves the result
			// false, so the caller treats the copy as failed.
			oInput.close();
			oOutput.close();
			blnResult = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return blnResult;
	}
	
	
	
	

	
}
