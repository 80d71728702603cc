package com.belsavik.core.platform;

import com.belsavik.core.platform.database.DatabaseException;
import com.belsavik.core.platform.database.RowSet;

import java.util.Hashtable;

/**
 * Platform database handle; table and query operations report failure as DatabaseException, while
 * close does not.
 */
public interface DatabaseConnection {
	public void insert(String table, 
    		String[] columns, 
    		String[] values)
	throws DatabaseException;
	
	public RowSet query(String table, String orderBy)
	throws DatabaseException;
	
	/**
	 * The hashtable maps each column name to its SQL type text, as TableDefinition builds it.
	 */
	public void createTable(String name, Hashtable columns)
	throws DatabaseException;
	
	public boolean tableExists(String table) 
	throws DatabaseException;

	public long delete(String table, String where)
	throws DatabaseException;
	
	public void close();
}
