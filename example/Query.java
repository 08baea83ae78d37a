// A short JDBC host: java -cp target/classes example/Query.java URL SQL
// It connects through DriverManager, runs the SQL and prints the column names and each row.
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class Query {
  public static void main(String[] args) throws Exception {
    try (Connection connection = DriverManager.getConnection(args[0]);
        Statement statement = connection.createStatement();
        ResultSet rows = statement.executeQuery(args[1])) {
      int count = rows.getMetaData().getColumnCount();
      StringBuilder names = new StringBuilder();
      for (int i = 1; i <= count; i++) names.append(i > 1 ? "\t" : "").append(rows.getMetaData().getColumnLabel(i));
      System.out.println(names);
      while (rows.next()) {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= count; i++) row.append(i > 1 ? "\t" : "").append(rows.getString(i));
        System.out.println(row);
      }
    }
  }
}
