/*
 * Provides a JDBC Statement whose behaviour all comes from BaseStatement; only the constructor is
 * defined here.
 */
package cdata.jdbc.azuretables;

import RalleNo.BaseStatement;
import RalleNo.AzureTablesConnection;

import java.sql.SQLException;
import java.sql.Statement;

public class AzureTablesStatement extends BaseStatement implements Statement {

    public AzureTablesStatement(AzureTablesConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        // Forwards the connection and the three result-set settings unchanged, inserting the fixed
        // argument 2 between them.
        super(connection, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

}
