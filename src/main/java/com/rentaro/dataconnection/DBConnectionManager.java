package com.rentaro.dataconnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import ntp.db.util.NTPDBProperty;

/**
 * Connections of the pools named in /db.properties: pool P is read from P.url, P.user and
 * P.password (the "MySQL" pool is the TSQ database). Nothing hands a connection back, so each
 * getConnection opens a new one at once and the wait is not needed.
 */
public class DBConnectionManager {

	private static DBConnectionManager instance = null;

	public static synchronized DBConnectionManager getInstance() {
		if (instance == null) {
			instance = new DBConnectionManager();
		}
		return instance;
	}

	public Connection getConnection(String name, long time) throws SQLException {
		return DriverManager.getConnection(NTPDBProperty.getProperty(name + ".url"),
				NTPDBProperty.getProperty(name + ".user"), NTPDBProperty.getProperty(name + ".password"));
	}
}
