/*
 * Declares the data-access contract for one table: insert an entity, update or delete rows matched
 * by a where clause with bound arguments, clear the table, query one or many rows with SQL
 * clauses, and count rows.
 */
package com.uc.sqlite;

import android.content.ContentValues;

import java.util.ArrayList;

public interface DbDaoInterface {
    public abstract void onDestroy();
    public abstract long insertData(Object p_entity);
    public abstract int updateData(ContentValues p_values, String whereClause, String[] whereArgs);
    public abstract int deleteData(String whereClause, String[] whereArgs);
    public abstract int clearTableDatas();
    public abstract Object getData(String selection, String[] selectionArgs, String groupBy, String having,
    String orderBy);
    public abstract ArrayList<Object> getDatas(String selection, String[] selectionArgs, String groupBy, String having,
    String orderBy);
    public abstract int getCount();
}
