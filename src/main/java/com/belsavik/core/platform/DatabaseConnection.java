package com.belsavik.core.platform;

import com.belsavik.core.platform.database.DatabaseException;
import com.belsavik.core.platform.database.RowSet;

import java.util.Hashtable;

/**
 * Platform database handle; table and query operations report failure as DatabaseException, while
 * close does not.
 */
public interface DatabaseConnection {
	public void insert(String name, 
    		String[] columns, 
    		String[] dir)
	throws DatabaseException;
	
	public RowSet query(String string, String string2)
	throws DatabaseException;
	
	/**
	 * The hashtable maps each column name to its SQL type text, as TableDefinition builds it.
	 */
	public void createTable(String string, Hashtable hashtable)
	throws DatabaseException;
	
	public boolean tableExists(String string) 
	throws DatabaseException;

	public long delete(String string, String string2)
	throws DatabaseException;
	
	public void close();
}
