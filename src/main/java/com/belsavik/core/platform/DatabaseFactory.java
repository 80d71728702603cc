/*
 * Opens a database connection, chosen by name, for the platform.
 */
package com.belsavik.core.platform;

public interface DatabaseFactory {
	public DatabaseConnection open(String name);
}
