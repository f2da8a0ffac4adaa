/*
 * Keeps the ad SDK's local data in one SQLite database named "DianDong". Its onCreate and
 * onUpgrade do nothing, so tables come only from createTable, and existTable or isTableExist can
 * check for a table first. Each method takes the lock on this helper, opens the database, runs one
 * statement or query, maps cursor rows into entity objects and closes the database again.
 * Exceptions are logged through LogUtil and swallowed, so callers get false, 0, null, an empty
 * object or an empty or partial list instead of an error. The save methods insert by column
 * position with null for the autoincrement id: text values are bound as "?" arguments and numeric
 * values are appended into the SQL as literals.
 */
package com.nd.diandong.mainmodule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据库基本操作类
 */
public class DBAdapter extends SQLiteOpenHelper {

	/**
	 * <p>
	 * Title: DBAdapter
	 * </p>
	 * <p>
	 * Description: 构造函数
	 * </p>
	 * 
	 * @param context
	 *            : 系统上下文环境
	 */
	public DBAdapter(Context context) {
		// Uses the default cursor factory and version 1. Because onCreate is empty, first opening
		// the database creates the file but no tables.
		super(context, "DianDong", null, 1);

	}

	/**
	 * 
	 * <p>
	 * Title: DBAdapter
	 * </p>
	 * <p>
	 * Description: 可指定CursorFactory和版本号的构造函数，数据库名称固定，忽略name参数
	 * </p>
	 * 
	 * @param context
	 *            : 系统上下文环境
	 */
	protected DBAdapter(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The name argument is never used, so every instance opens the same "DianDong" file. A
		// higher version makes the framework call onUpgrade, which leaves the existing tables
		// unchanged.
		super(context, "DianDong", factory, version);

	}

	/**
	 * Tag passed to every LogUtil call in this class.
	 */
	private static String logTag = "DBAdapter";

	/**
	 * <p>
	 * Title: createTable
	 * </p>
	 * <p>
	 * Description: 建表方法，通过调用该方法可以创建用户想要的数据库表
	 * </p>
	 * 
	 * @param strTableName
	 *            : 数据表名称
	 */
	protected void createTable(String strTableName) {
		// Declared outside the try so the finally block can close the database even when execSQL
		// throws.
		SQLiteDatabase db = null;
		try {
			// Every method in this class locks on the same helper instance. Each method closes the
			// database when it finishes, so the lock keeps one thread from closing it while
			// another thread is still using it.
			synchronized (this) {
				db = getWritableDatabase();
				// A null name throws NullPointerException, which is caught and logged. An unknown
				// name runs no SQL and only opens and closes the database. The statements have no
				// IF NOT EXISTS, so creating a table twice fails and is only logged.
				if (strTableName.equals("register")) {
					// saveRegister inserts by position, so its values must follow this column
					// order: id, android_id, drives_id, distributorid, sec, register_time.
					db.execSQL("CREATE TABLE register(id INTEGER PRIMARY KEY autoincrement,android_id VARCHAR,drives_id VARCHAR,distributorid VARCHAR,sec VARCHAR,register_time bigint)");
				} else if (strTableName.equals("statdata")) {
					// loadStat and saveStat refer to these columns by the exact names and order
					// written here, including shwo_time. Renaming or reordering a column means
					// changing both of them.
					db.execSQL("CREATE TABLE statdata(id INTEGER PRIMARY KEY autoincrement,tid VARCHAR,show_type\tINTEGER,shwo_time\tbigint,show_endtime bigint,show_count INTEGER,click_count INTEGER,click_time bigint)");
				} else if (strTableName.equals("taskadv")) {
					// saveTaskAdv fills these 15 columns by position: null id, app_id, tid,
					// applimit, pri_value, pstime, petime, stime, etime, viewCount, title,
					// shwo_type, feetype, showtime, uid.
					db.execSQL("CREATE TABLE taskadv(id INTEGER\tPRIMARY KEY autoincrement,app_id VARCHAR,tid VARCHAR,applimit INTEGER,pri_value INTEGER,pstime bigint,petime bigint,stime\tbigint,etime\tbigint,viewCount\tINTEGER,title\tVARCHAR,shwo_type\tINTEGER,feetype\tINTEGER,showtime bigint,uid VARCHAR)");
				} else if (strTableName.equals("errorlog")) {
					// Only this statement in the class touches errorlog. No method here inserts
					// into it or reads it.
					db.execSQL("CREATE TABLE errorlog(id INTEGER PRIMARY KEY autoincrement,method_info TEXT,exception_info TEXT,create_time date_time)");
				} else if (strTableName.equals("xmlpath")) {
					db.execSQL("CREATE TABLE xmlpath(id INTEGER PRIMARY KEY autoincrement,xml_path VARCHAR)");
				} else if (strTableName
						.equals("resourceadv")) {
					// saveTaskResource inserts tid, image_path and click_url, then the six integer
					// columns, and then adtext last, matching this order.
					db.execSQL("CREATE TABLE resourceadv(id INTEGER PRIMARY KEY autoincrement,tid VARCHAR,image_path VARCHAR,click_url VARCHAR,res_type INTEGER,width INTEGER,height INTEGER,animation INTEGER,size INTEGER,position INTEGER, adtext VARCHAR)");
				} else if (strTableName.equals("sdkconfig")) {
					// The column order must match saveSdkConfig's appended values. Only name is
					// bound as an argument there.
					db.execSQL("CREATE TABLE sdkconfig(id INTEGER PRIMARY KEY autoincrement,sdkfeature INTEGER,switchadrate INTEGER,enteradinterval INTEGER,reportinterval INTEGER,acquireinterval INTEGER,op INTEGER,name VARCHAR,fileId INTEGER,insertDate VARCHAR)");
				} else if (strTableName.equals("appinfo")) {
					// loadAppInfo filters this table on stime and reads at most five rows.
					db.execSQL("CREATE TABLE appinfo (id INTEGER PRIMARY KEY autoincrement,eventtype INTEGER,stime bigint,lasttime bigint,count INTEGER)");
				} else if (strTableName.equals("sizeno")) {
					// saveSizeNOConfig writes the three numeric columns after the id.
					db.execSQL("CREATE TABLE sizeno(id INTEGER PRIMARY KEY autoincrement,sizeno INTEGER,width INTEGER,height INTEGER)");
				} else if (strTableName
						.equals("upgradeinfo")) {
					// No method in this class inserts into or reads upgradeinfo.
					db.execSQL("CREATE TABLE upgradeinfo(id INTEGER PRIMARY KEY autoincrement,size BIGINT,version INTEGER,time BIGINT)");
				}
			}
		} catch (Exception ex) {
			// The caller receives no sign that creation failed, so a later save or load against
			// the missing table also fails and is only logged.
			LogUtil.e(logTag, "create Table fail:", ex);
		} finally {

			// Only closes if getWritableDatabase succeeded.
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * <p>
	 * Title: existTable
	 * </p>
	 * <p>
	 * Description: 判断数据表是否存在
	 * </p>
	 * 
	 * @param strTableName
	 *            : 数据表名称
	 * @return 数据表存在返回true，否则返回false
	 */
	protected boolean existTable(String strTableName) {
		// Stays false when the lookup throws, so false means either "absent" or "could not check".
		boolean bFlag = false;
		SQLiteDatabase db = null;
		try {
			synchronized (this) {
				db = getReadableDatabase();
				// Looks in sqlite_master for rows of type "table" with this tbl_name. Five columns
				// are selected, but only whether a row exists matters. For example, after
				// createTable("register"), existTable("register") finds one row and returns true.
				Cursor cursor = db.query("sqlite_master", new String[] {
						"type", "tbl_name", "name", "rootpage", "sql" },
						"type=? and tbl_name=?", new String[] { "table",
								strTableName }, null, null, null, null);
				// moveToFirst succeeds only when at least one matching row exists.
				if (cursor.moveToFirst()) {
					bFlag = true;

				}
				cursor.close();
			}

		} catch (Exception ex) {
			LogUtil.e(logTag, "DataBase don't exist", ex);

		} finally {

			if (db != null) {
				db.close();
			}
		}

		return bFlag;

	}

	/**
	 * Intentionally empty; the schema is built table by table through createTable.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Empty, so any version change keeps the old tables and their data as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * <p>
	 * Title: updateTable
	 * </p>
	 * <p>
	 * Description: 按条件更新表中数据
	 * </p>
	 * 
	 * @param strTableName
	 * @param values
	 * @param strWhere
	 * @param strWhereValue
	 */
	protected void updateTable(String strTableName, ContentValues values,
			String strWhere, String[] strWhereValue) {
		// The number of updated rows is not returned, so a caller cannot tell "no row matched"
		// from a logged failure. A null strWhere updates every row.
		try {
			synchronized (this) {
				SQLiteDatabase db = getWritableDatabase();
				db.update(strTableName, values, strWhere, strWhereValue);
				db.close();
			}

		} catch (Exception ex) {
			LogUtil.e(logTag, "sqlExecException:", ex);
		}

	}
	
	/**
	 * Answers the same question as existTable, but counts sqlite_master rows by name instead of
	 * fetching them by tbl_name.
	 */
	protected boolean isTableExist(String tableName){
        boolean bExist = false;
        SQLiteDatabase database = null;
        try {
			synchronized (this) {
			    database = getReadableDatabase();
	            // String.valueOf turns a null tableName into the text "null", so the query looks
	            // for a table literally named "null".
	            Cursor cursor = database.rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[] { String.valueOf(tableName) }); 
	            if(cursor!=null) {
	                // A count(*) query always yields exactly one row, so the first column holds
	                // the count. For example, 1 gives true and 0 gives false.
	                cursor.moveToFirst();
	                if (cursor.getInt(0)>0) { //第一个字段的值如果大于0，说明存在，否则不存在.
	                    bExist = true;
	                }
	            }
	            else {
	                bExist = false;
	            }
	            cursor.close();
			}
		} catch (Exception ex) {
			LogUtil.e(logTag, "DataBase don't exist", ex);
		} finally {
			if (database != null) {
				database.close();
			}
		}
        
        return bExist;
	}

	/**
	 * <p>
	 * Title: deleteData
	 * </p>
	 * <p>
	 * Description: 删除表中特定数据
	 * </p>
	 * 
	 * @param strTableName
	 * @param strWhere
	 * @param strWhereValue
	 */
	protected void deleteData(String strTableName, String strWhere,
			String[] strWhereValue) {
		
		// A null strWhere deletes every row of the table. The number of deleted rows is not
		// reported.
		try {
			synchronized (this) {
				SQLiteDatabase db = getWritableDatabase();
				db.delete(strTableName, strWhere, strWhereValue);
				db.close();

			}
		} catch (Exception ex) {
			LogUtil.e(logTag, "deleteDataException:", ex);
		}

	}

	/**
	 * <p>
	 * Title: deleteData
	 * </p>
	 * <p>
	 * Description: 用户输入删除语句，批量删除
	 * </p>
	 * 
	 * @param sql
	 *            : 删除语句
	 */
	protected void deleteData(String sql) {
		
		// The statement runs exactly as given, with no bound arguments, and is logged at debug
		// level before it runs. execSQL suits statements that return no rows.
		try {
			synchronized (this) {
				SQLiteDatabase db = getWritableDatabase();
				LogUtil.d(logTag, "SQL===" + sql);
				db.execSQL(sql);
				db.close();
			}
		} catch (Exception ex) {
			LogUtil.e(logTag, "deleteDataException:", ex);
		}

	}

	/**
	 * <p>
	 * Title: countData
	 * </p>
	 * <p>
	 * Description: 统计表中的数据
	 * </p>
	 * 
	 * @param strSql
	 *            : 统计语句，取结果第一行第一列
	 * @return 统计结果，没有结果或出错时为0
	 */
	protected int countData(String strSql) {
		// Returns the first column of the first row. For example, "select count(*) from statdata"
		// on three rows gives 3. Both an empty result and an error give 0.
		int iCount = 0;
		
		try {
			synchronized (this) {
				SQLiteDatabase db = getReadableDatabase();
				Cursor cursor = db.rawQuery(strSql, null);
				if (cursor.moveToFirst()) {
					iCount = cursor.getInt(0);
				}
				cursor.close();
				db.close();
			}
		} catch (Exception ex) {
			LogUtil.e(logTag, "countDataException:", ex);
		}

		return iCount;

	}
	
	/**
	 * <p>
	 * Title: saveXmlPath
	 * </p>
	 * <p>
	 * Description: 保存情景xml文件存储路径
	 * </p>
	 * @param strXmlPath
	 *            : xml文件路径
	 */
	protected void saveXmlPath(String strXmlPath){
		// Builds "insert into xmlpath values(null,?)". The null id lets AUTOINCREMENT assign the
		// key.
		StringBuffer buf = new StringBuffer();
		buf.append("insert into xmlpath values(null,");
		buf.append("?");
		buf.append(")");
		
		try {
			synchronized (this) {
				SQLiteDatabase db = getWritableDatabase();
				// String.valueOf stores a null path as the text "null".
				db.execSQL(buf.toString(), new Object[] { String.valueOf(strXmlPath) });
				db.close();
			}
		} catch (Exception ex) {
			LogUtil.e(logTag, "saveErrorException:", ex);
		}
	}
	/**
	 * <p>
	 * Title: loadXmlPath
	 * </p>
	 * <p>
	 * Description: 获取xml文件存储路径
	 * </p>
	 * @return List<XmlPath>
	 */
	protected List<XmlPath> loadXmlPath(){
		// Rows are read without ORDER BY, so their order is whatever SQLite returns.
		List<XmlPath> list = new ArrayList<XmlPath>();
		String[] columns = new String[] { "id",
				"xml_path" };
		
		
		try {
			synchronized (this) {
				SQLiteDatabase db = getReadableDatabase();
				Cursor cursor = db.query("xmlpath", columns, null, null, null, null, null);
				while(cursor.moveToNext()){
					XmlPath xmlPath = new XmlPath();
					xmlPath.setId(cursor.getInt(0));
					xmlPath.setXmlPath(cursor.getString(1));
					list.add(xmlPath);
				}
				cursor.close();
				db.close();
			}
		} catch (Exception ex) {
			// Logged at debug level rather than error. Rows already added before the failure are
			// still returned.
			LogUtil.d(logTag, "loadXmlPathException:", ex);
		}
		return list;
		
	}

	/**
	 * <p>
	 * Title: loadStat
	 * </p>
	 * <p>
	 * Description: 获取本地stat数据库中的数据信息
	 * </p>
	 * 
	 * @param selection
	 *            : where语句，为空时查询全部数据
	 * @param selectionArgs
	 *            : where语句的参数
	 * @return statDataList:List<StatData>--->可以查询到的数据库statdata表中数据集合
	 */
	protected List<StatData> loadStat(String selection,
			String[] selectionArgs) {
		// The position of each name here is the cursor index read in the loop below; for example,
		// index 3 is shwo_time, which becomes ShowTime.
		String[] columns = new String[] { "id",
				"tid", "show_type",
				"shwo_time", "show_endtime",
				"show_count", "click_count",
				"click_time" };
		List<StatData> list = new ArrayList<StatData>();

		Cursor cursor = null;
		try {
			synchronized (this) {
				SQLiteDatabase db = getReadableDatabase();
				// When selection is null, every row is read and selectionArgs is not used.
				if (selection != null) {
					cursor = db.query("statdata", columns,
							selection, selectionArgs, null, null, null);
				} else {
					cursor = db.query("statdata", columns,
							null, null, null, null, null);
				}
				while (cursor.moveToNext()) {
					StatData statData = new StatData();
					statData.setId(cursor.getInt(0));
					statData.setTid(cursor.getString(1));
					statData.setShowType(cursor.getInt(2));
					statData.setShowTime(cursor.getLong(3));
					statData.setShowEndTime(cursor.getLong(4));
					statData.setShowCount(cursor.getInt(5));
					statData.setClickCount(cursor.getInt(6));
					statData.setClickTime(cursor.getLong(7));
					list.add(statData);
				}
				cursor.close();
				db.close();
			}
		} catch (Exception ex) {
			LogUtil.e(logTag, "loadStat Exception:", ex);
		}

		return list;

	}

	/**
	 * <p>
	 * Title: saveRegister
	 * </p>
	 * <p>
	 * Description: 添加程序注册数据
	 * </p>
	 * 
	 * @param register
	 * @return 代表执行状态,true：添加成功，false：添加失败
	 */
	protected boolean saveRegister(Register register) {
		// Becomes true only after execSQL returns without throwing.
		boolean bFlag = false;
		StringBuffer buffer = new StringBuffer();
		buffer.append("insert into register values(null,");

		buffer.append("?")
				.append(",");
		buffer.append("?")
				.append(",");
		buffer.append("?")
				.append(",");
		buffer.append("?").append(",");
		// register_time is appended as a numeric literal while the four text fields are bound. For
		// example, the result reads "insert into register values(null,?,?,?,?,12345)".
		buffer.append(register.getRegister_time());
		buffer.append(")");
		
		try {
			synchronized (this) {
				SQLiteDatabase db = getWritableDatabase();
				// The order of the bound values must match the four "?" placeholders. A null field
				// is stored as the text "null".
				db.execSQL(buffer.toString(), new Object[] {
						String.valueOf(register.getAndroidId()),
						String.valueOf(register.getDrivesId()),
						String.valueOf(register.getDistributorId()),
						String.valueOf(register.getSec()) });
				db.close();
				bFlag = true;
			}
		} catch (Exception ex) {
			LogUtil.e(logTag, "saveRegisterException:", ex);
		}

		return bFlag;
	}

	/**
	 * <p>
	 * Title: loadRegister
	 * </p>
	 * <p>
	 * Description: 获取成功注册的信息
	 * </p>
	 * 
	 * @return register:（null或者不为空）如果成功获取到注册信息，
	 *         返回属性不为空的register。如果没有，返回属性为空register。
	 */
	protected Register loadRegister() {
		String[] columns = new String[] { "id",
				"android_id", "drives_id",
				"distributorid", "sec",
				"register_time" };
		// Created before the query, so the method never returns null. With no row or on error, the
		// caller gets a Register whose fields keep their defaults.
		Register register = new Register();
		SQLiteDatabase db = null;
		
		try {
			synchronized (this) {
				db = getReadableDatabase();

				Cursor cursor = db.query("register", columns,
						null, null, null, null, null);
				// Only the first row is read. With several saved registrations and no ORDER BY,
				// which row comes first is up to SQLite.
				if (cursor.moveToFirst()) {
					register.setId(cursor.getInt(0));
					register.setAndroidId(cursor.getString(1));
					register.setDrivesId(cursor.getString(2));
					register.setDistributorId(cursor.getString(3));
					register.setSec(cursor.getString(4));
					register.setRegister_time(cursor.getLong(5));
					// Derives the Date from register_time, read as milliseconds since the epoch.
					register.setRegis_time(new Date(register
							.getRegister_time()));
				}
				cursor.close();
			}
		} catch (Exception ex) {
			LogUtil.e(logTag, "loadRegisterException:", ex);
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return register;

	}

	/**
	 * <p>
	 * Title: saveTaskAdv
	 * </p>
	 * <p>
	 * Description: 保存广告任务基本信息到数据表中
	 * </p>
	 * 
	 * @param taskAdv
	 */
	protected void saveTaskAdv(TaskAdv taskAdv) {
		// Four text fields go in as "?" arguments and ten numeric fields as literals, in the
		// taskadv column order.
		StringBuffer buffer = new StringBuffer();
		buffer.append("insert into taskadv values(null,");

		buffer.append("?").append(",");
		buffer.append("?").append(",");
		buffer.append(taskAdv.getAppLimit()).append(",");
		buffer.append(taskAdv.getPriValue()).append(",");
		buffer.append(taskAdv.getPstime()).append(",");
		buffer.append(taskAdv.getPetime()).append(",");
		buffer.append(taskAdv.getStime()).append(",");
		buffer.append(taskAdv.getEtime()).append(",");
		buffer.append(taskAdv.getViewCount()).append(",");
		buffer.append("?").append(",");
		buffer.append(taskAdv.getShowType()).append(",");
		buffer.append(taskAdv.getFeetype()).append(",");
		buffer.append(taskAdv.getShowtime()).append(",");
		buffer.append("?").append(")");
		
		try {
			synchronized (this) {
				SQLiteDatabase db = getWritableDatabase();
				// Bound in placeholder order: app_id, tid, title, uid.
				db.execSQL(buffer.toString(), new Object[] {
						String.valueOf(taskAdv.getApp_id()),
						String.valueOf(taskAdv.getTid()),
						String.valueOf(taskAdv.getTitle()),
						String.valueOf(taskAdv.getUid()) });
				db.close();
			}
		} catch (Exception ex) {
			LogUtil.e(logTag, "saveTaskAdvException", ex);
		}

	}
	
	/**
	 * str only selects the branch. When str is null, all rows are read; otherwise only rows whose
	 * tid equals the tid argument are read, and str's value is ignored.
	 */
	protected List<TaskAdv> loadTaskAdv(String str,String tid){
		String[] columns = new String[]{
				"id",
				"app_id",
				"tid",
				"applimit",
				"stime",
				"etime",
				"viewCount",
				"title",
				"shwo_type",
				"pri_value",
				"pstime",
				"petime",
				"showtime",
				"feetype",
				"uid"
		};
		List<TaskAdv> taskadvList = new ArrayList<TaskAdv>();
		SQLiteDatabase db = null;
		try{
			synchronized(this){
				db = getReadableDatabase();
				Cursor cursor = null;
				if(str == null){
					cursor = db.query("taskadv", columns, null, 
							null, null, null, null);
				}else{
					// Lists the same columns in the same order as the columns array, so one index
					// mapping serves both branches. Because of String.valueOf, a null tid matches
					// rows that saveTaskAdv stored with the text "null".
					cursor = db.rawQuery("select id,app_id,tid,applimit,stime,etime,viewCount,title,shwo_type,pri_value,pstime,petime,showtime,feetype,uid from taskadv where tid=?",
							new String[] { String.valueOf(tid) });
				}
				// Indices follow the query's column order, not the table's. For example, stime is
				// index 4 here even though pri_value follows applimit in the table.
				while(cursor.moveToNext()){
					TaskAdv taskadv = new TaskAdv();
					taskadv.setId(cursor.getInt(0));
					taskadv.setApp_id(cursor.getString(1));
					taskadv.setTid(cursor.getString(2));
					taskadv.setAppLimit(cursor.getInt(3));
					taskadv.setStime(cursor.getLong(4));
					taskadv.setEtime(cursor.getLong(5));
					taskadv.setViewCount(cursor.getInt(6));
					taskadv.setTitle(cursor.getString(7));
					taskadv.setShowType(cursor.getInt(8));
					taskadv.setPriValue(cursor.getInt(9));
					taskadv.setPstime(cursor.getLong(10));
					taskadv.setPetime(cursor.getLong(11));
					taskadv.setShowtime(cursor.getLong(12));
					taskadv.setFeetype(cursor.getInt(13));
					taskadv.setUid(cursor.getString(14));
					taskadvList.add(taskadv);
				}
				cursor.close();
			}
		}catch(Exception ex){
			LogUtil.e(logTag, "loadTaskAdvException:", ex);
		}finally{
			if(db!=null){
				db.close();
			}
		}
		return taskadvList;
		
		
	}

	/**
	 * <p>
	 * Title: saveStat
	 * </p>
	 * <p>
	 * Description: 保存统计数据到本地 数据库中
	 * </p>
	 * 
	 * @param statData
	 */
	protected void saveStat(StatData statData) {
		// Only tid is bound; show_type, the three times and both counts are appended as literals
		// in table order.
		StringBuffer buffer = new StringBuffer();
		buffer.append("insert into statdata values(null,");

		buffer.append("?").append(",");
		buffer.append(statData.getShowType()).append(",");
		buffer.append(statData.getShowTime()).append(",");
		buffer.append(statData.getShowEndTime()).append(",");
		buffer.append(statData.getShowCount()).append(",");
		buffer.append(statData.getClickCount()).append(",");
		buffer.append(statData.getClickTime());
		buffer.append(")");
		
		try {
			// Logged before the lock is taken, so this line runs even while another thread holds
			// the database.
			LogUtil.d(logTag, "save stat====" + statData.getTid());
			synchronized (this) {
				SQLiteDatabase db = getWritableDatabase();
				db.execSQL(buffer.toString(), new Object[] { String.valueOf(statData.getTid()) });
				db.close();
			}
		} catch (Exception ex) {
			LogUtil.e(logTag, "saveStatException:", ex);
		}
	}

	/**
	 * <p>
	 * Title: saveTaskResource
	 * </p>
	 * <p>
	 * Description: 保存广告任务资源信息到数据表中
	 * </p>
	 * 
	 * @param resourceAdv
	 */
	protected void saveTaskResource(ResourceAdv resourceAdv) {
		// Three leading text columns and the trailing adtext are bound; the six integer fields are
		// appended in between.
		StringBuffer buffer = new StringBuffer();
		buffer.append("insert into resourceadv values(null,");

		buffer.append("?")
				.append(",");
		buffer.append("?")
				.append(",");
		buffer.append("?")
				.append(",");
		buffer.append(resourceAdv.getResType()).append(",");
		buffer.append(resourceAdv.getWidth()).append(",");
		buffer.append(resourceAdv.getHeight()).append(",");
		buffer.append(resourceAdv.getAnimation()).append(",");
		buffer.append(resourceAdv.getSize()).append(",");
		buffer.append(resourceAdv.getPosition()).append(",");
		buffer.append("?");
		buffer.append(")");
		try {
			synchronized (this) {
				SQLiteDatabase db = getWritableDatabase();
				db.execSQL(buffer.toString(), new Object[] {
						String.valueOf(resourceAdv.getTaskId()),
						String.valueOf(resourceAdv.getImagePath()),
						String.valueOf(resourceAdv.getClickUrl()),
						String.valueOf(resourceAdv.getAdtext()) });
				db.close();
			}
		} catch (Exception ex) {
			LogUtil.e(logTag, "saveTaskResourceException:", ex);
		}
	}

	/**
	 * A null selection reads every row; otherwise params fill the "?" marks in selection.
	 */
	protected ArrayList<ResourceAdv> loadResourceAdv(String selection, String[] params) {
		ArrayList<ResourceAdv> resourceList = new ArrayList<ResourceAdv>();
		
		try {
			synchronized (this) {
				SQLiteDatabase db = getReadableDatabase();
				String[] columns = new String[] { "id",
						"tid", "image_path",
						"click_url",
						"res_type",
						"width", "height",
						"animation", "size",
						"adtext", "position" };
				Cursor cursor = null;
				if (selection == null) {
					cursor = db.query("resourceadv",
							columns, null, null, null, null, null);
				} else {
					cursor = db.query("resourceadv",
							columns, selection, params, null, null, null);
				}
				while (cursor.moveToNext()) {
					ResourceAdv resource = new ResourceAdv();
					resource.setId(cursor.getInt(0));
					resource.setTaskId(ObjectUtils.getValue(cursor.getString(1),""));
					resource.setImagePath(ObjectUtils.getValue(cursor.getString(2),""));
					resource.setClickUrl(ObjectUtils.getValue(cursor.getString(3),""));
					resource.setResType(cursor.getInt(4));
					resource.setWidth(cursor.getInt(5));
					resource.setHeight(cursor.getInt(6));
					resource.setAnimation(cursor.getInt(7));
					resource.setSize(cursor.getInt(8));
					// adtext is index 9 and position is index 10 because the columns array lists
					// them in that order, the reverse of the table.
					resource.setAdtext(ObjectUtils.getValue(cursor.getString(9),""));
					resource.setPosition(cursor.getInt(10));
					resourceList.add(resource);
				}
				cursor.close();
				db.close();
			}

		} catch (Exception ex) {
			LogUtil.e(logTag, "loadResource Exception:", ex);
		}
		return resourceList;
	}

	protected void saveSdkConfig(SdkConfig sdkConfig) {
		// Only name is bound, and it is passed as is rather than through String.valueOf. All the
		// other fields, including insertDate, are appended unquoted.
		StringBuffer buffer = new StringBuffer();
		buffer.append("insert into sdkconfig values(null,");
		buffer.append(sdkConfig.getSdkfeature()).append(",");
		buffer.append(sdkConfig.getSwitchadrate()).append(",");
		buffer.append(sdkConfig.getEnteradinterval()).append(",");
		buffer.append(sdkConfig.getReportinterval()).append(",");
		buffer.append(sdkConfig.getAcquireinterval()).append(",");
		buffer.append(sdkConfig.getOp()).append(",");
		buffer.append("?").append(",");
		buffer.append(sdkConfig.getFileId()).append(",");
		buffer.append(sdkConfig.getInsertDate());
		buffer.append(")");
		
		try {
			synchronized (this) {
				SQLiteDatabase db = getWritableDatabase();
				db.execSQL(buffer.toString(), new Object[] { sdkConfig.getName() });
				db.close();
			}

		} catch (Exception ex) {
			LogUtil.e(logTag, "savesdkCOnfig error:", ex);
		}
	}

	protected SdkConfig loadSdkConfig() {
		// Stays null when the table is empty or the query fails.
		SdkConfig sdkConfig = null;
		String[] columns = new String[] { "id",
				"sdkfeature", "switchadrate",
				"enteradinterval",
				"reportinterval",
				"acquireinterval", "op",
				"name", "fileId",
				"insertDate" };
		
		try {
			synchronized (this) {
				SQLiteDatabase db = getReadableDatabase();
				Cursor cursor = db.query("sdkconfig",
						columns, null, null, null, null, null);
				// Each row replaces the previous object, so the last row the cursor visits wins.
				// For example, after three saves the result holds the third row visited.
				while (cursor.moveToNext()) {
					sdkConfig = new SdkConfig();
					sdkConfig.setId(cursor.getInt(0));
					sdkConfig.setSdkfeature(cursor.getInt(1));
					sdkConfig.setSwitchadrate(cursor.getInt(2));
					sdkConfig.setEnteradinterval(cursor.getInt(3));
					sdkConfig.setReportinterval(cursor.getInt(4));
					sdkConfig.setAcquireinterval(cursor.getInt(5));
					sdkConfig.setOp(cursor.getInt(6));
					sdkConfig.setName(cursor.getString(7));
					sdkConfig.setFileId(cursor.getInt(8));
					sdkConfig.setInsertDate(cursor.getLong(9));
				}
				cursor.close();
				db.close();
			}

		} catch (Exception ex) {
			LogUtil.e(logTag, "loadSdkConfig Exception:", ex);
		}
		return sdkConfig;
	}

	/**
	 * All four values are numeric and appended directly, so no bound arguments are needed.
	 */
	protected void saveAppInfo(AppInfo appInfo) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("insert into appinfo values(null,");

		buffer.append(appInfo.getEventtype()).append(",");
		buffer.append(appInfo.getStime()).append(",");
		buffer.append(appInfo.getLasttime()).append(",");
		buffer.append(appInfo.getCount());
		buffer.append(")");
		
		try {
			synchronized (this) {
				SQLiteDatabase db = getWritableDatabase();
				db.execSQL(buffer.toString());
				db.close();
			}
		} catch (Exception ex) {
			LogUtil.e(logTag, "saveAppInfo", ex);
		}

	}

	protected List<AppInfo> loadAppInfo() {
		List<AppInfo> listAppInfo = new ArrayList<AppInfo>();
		String[] columns = new String[] { "id",
				"eventtype", "stime",
				"lasttime", "count" };
		// The shared instance's stime is excluded from the rows read below.
		AppInfoInstance instance = AppInfoInstance.getInstance();
		
		try {
			synchronized (this) {
				SQLiteDatabase db = getReadableDatabase();
				// Selects rows whose stime differs from the shared instance's stime, with a limit
				// of "5". For example, with instance stime 1000, rows with stime 1000 are skipped
				// and at most five others are returned.
				Cursor cursor = db.query("appinfo", columns,
						"stime!=?", new String[] { instance
								.getStime() + "" }, null, null, null, "5");
				AppInfo appInfo = null;
				while (cursor.moveToNext()) {
					appInfo = new AppInfo();
					appInfo.setId(cursor.getInt(0));
					appInfo.setEventtype(cursor.getInt(1));
					appInfo.setStime(cursor.getLong(2));
					appInfo.setLasttime(cursor.getLong(3));
					appInfo.setCount(cursor.getInt(4));
					listAppInfo.add(appInfo);
				}
				cursor.close();
				db.close();
			}
		} catch (Exception ex) {
			LogUtil.e(logTag, "loadSdkConfig Exception:", ex);
		}

		return listAppInfo;
	}
	/**
	 * 
	 * <p>Title: saveSizeNOConfig</p>
	 * <p>Description: 将本地广告尺寸类型编号存入数据库 </p>
	 * @param sizeno
	 *
	 */
	protected void saveSizeNOConfig(SizeNO sizeno) {
		// The three values are appended as numeric literals, with null for the id.
		StringBuffer buffer = new StringBuffer();
		buffer.append("insert into sizeno values(null,");
		buffer.append(sizeno.getSizeno()).append(",");
		buffer.append(sizeno.getWidth()).append(",");
		buffer.append(sizeno.getHeight());
		buffer.append(")");
		
		try {
			synchronized (this) {
				SQLiteDatabase db = getWritableDatabase();
				db.execSQL(buffer.toString());
				db.close();
			}

		} catch (Exception ex) {
			LogUtil.e(logTag, "saveSineNO error:", ex);
		}
	}
	/**
	 * <p>Title: loadSizeNO</p>
	 * <p>Description: 获取本地广告尺寸类型编号 </p>
	 * @return List<SizeNO>
	 */
	protected List<SizeNO> loadSizeNO() {
		// Reads every row without ORDER BY. An empty table or an error gives an empty list, and a
		// mid-loop error returns the rows read so far.
		List<SizeNO> list = new ArrayList<SizeNO>();
		String[] columns = new String[] { "id",
				"sizeno", "width",
				"height" };
		
		try {
			synchronized (this) {
				SQLiteDatabase db = getReadableDatabase();
				Cursor cursor = db.query("sizeno", columns,
						null, null, null, null, null);
				while(cursor.moveToNext()){
					SizeNO sno = new SizeNO();
					sno.setId(cursor.getInt(0));
					sno.setSizeno(cursor.getInt(1));
					sno.setWidth(cursor.getInt(2));
					sno.setHeight(cursor.getInt(3));
					list.add(sno);
				}
				cursor.close();
				db.close();
			}

		} catch (Exception ex) {
			LogUtil.e(logTag, "loadSdkConfig Exception:", ex);
		}
		return list;
	}

}
