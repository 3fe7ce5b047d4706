/*
 * Stand-in for the jTDS JDBC driver, on the test class path only: it accepts
 * jdbc:jtds:sqlserver: URLs and hands on to an in-memory H2 database in
 * MSSQLServer mode named by the URL's database, kept while the JVM runs, whose
 * schema dbo is made from src/main/sql/<database>.sql on first use. Nothing
 * goes to the URL's address.
 */
package net.sourceforge.jtds.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver {
	private static final String PREFIX = "jdbc:jtds:sqlserver:";
	private static final Set<String> made = new HashSet<String>();

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public synchronized Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		// //host:port/database;user=...;password=...
		String[] parts = url.substring(PREFIX.length()).split(";");
		String database = parts[0].substring(parts[0].lastIndexOf('/') + 1);
		Properties props = new Properties();
		props.putAll(info);
		for (int i = 1; i < parts.length; i++) {
			String[] pair = parts[i].split("=", 2);
			props.setProperty(pair[0], pair.length > 1 ? pair[1] : "");
		}
		Connection conn = new org.h2.Driver().connect("jdbc:h2:mem:" + database
				+ ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", props);
		if (made.add(database)) {
			try (Statement stmt = conn.createStatement()) {
				stmt.execute("CREATE SCHEMA dbo");
				stmt.execute("RUNSCRIPT FROM 'src/main/sql/" + database + ".sql'");
			}
		}
		return conn;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 3;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() {
		return Logger.getLogger(Driver.class.getPackage().getName());
	}
}
