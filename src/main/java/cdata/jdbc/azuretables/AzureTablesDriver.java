/*
 * The JDBC driver for jdbc:azuretables: URLs of Name=Value; pairs. Those pairs and the given
 * Properties (the URL's winning) become the connection's properties, whose names match ignoring
 * case.
 */
package cdata.jdbc.azuretables;

import RalleNo.ConfigSettings;
import RalleNo.AzureTablesConnection;
import java.sql.*;
import java.util.Properties;
import java.util.logging.Logger;

public class AzureTablesDriver implements Driver {
  private static final String PREFIX = "jdbc:azuretables:";
  private static final String[] PROPERTIES = {"AccountName", "AccountKey", "Backend", "Tables", "Endpoint", "LogFile"};

  static {
    try {
      // Registering when the class loads lets DriverManager find the driver; a failure aborts
      // class initialization.
      DriverManager.registerDriver(new AzureTablesDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    // Under the JDBC contract, null for another driver's URL lets DriverManager try the next
    // driver.
    if (!acceptsURL(url)) return null;
    return new AzureTablesConnection(settings(url, info));
  }

  private static ConfigSettings settings(String url, Properties info) {
    ConfigSettings settings = new ConfigSettings();
    // Pairs split on ';'. A pair with no '=', or one whose '=' is at index 0, is skipped, so
    // "jdbc:azuretables:AccountName=a;;=x" adds only AccountName=a.
    for (String pair : url.substring(PREFIX.length()).split(";")) {
      int equals = pair.indexOf('=');
      if (equals > 0) settings.add(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
    }
    // URL pairs are added first and get reads index 0, so for a name given in both places the URL
    // value wins.
    if (info != null) info.stringPropertyNames().forEach(name -> settings.add(name, info.getProperty(name)));
    return settings;
  }

  @Override
  public boolean acceptsURL(String url) {
    // The prefix matches ignoring case.
    return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    ConfigSettings settings = settings(url, info);
    DriverPropertyInfo[] result = new DriverPropertyInfo[PROPERTIES.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = new DriverPropertyInfo(PROPERTIES[i], settings.get(PROPERTIES[i]));
      // Only the first two names, AccountName and AccountKey, are marked required.
      result[i].required = i < 2;
    }
    return result;
  }

  @Override
  public int getMajorVersion() {
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
