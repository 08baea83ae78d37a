package cdata.jdbc.azuretables;

import RalleNo.bgc;
import RalleNo.sfc;

import java.sql.SQLException;
import java.sql.Statement;

public class AzureTablesStatement extends bgc implements Statement {

    public AzureTablesStatement(sfc connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        // The literal 2 is passed unchanged to the superclass alongside the caller's result set
        // type, concurrency and holdability.
        super(connection, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

}
