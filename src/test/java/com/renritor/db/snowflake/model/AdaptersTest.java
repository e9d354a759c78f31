/*
 * Tests two adapters that the data source hands out through getAdapter: the user password manager
 * and the bulk row loader. Each test first drops its own user or table if one is left from an
 * earlier run, then checks the result by logging in or by querying the server directly rather than
 * through the adapter.
 */
package com.renritor.db.snowflake.model;

import com.renritor.db.snowflake.TestHost;

import java.sql.ResultSet;
import java.util.List;

import org.jkiss.dbeaver.model.access.DBAUserPasswordManager;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.struct.DBSDataBulkLoader;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AdaptersTest {

    @Test
    void changeUserPassword() throws Exception {
        SnowflakeDataSourceExt dataSource = TestHost.open();
        // Dropped first, so a rerun after a failed test starts from the same state.
        TestHost.exec(dataSource, "DROP USER IF EXISTS PW_USER");
        TestHost.exec(dataSource, "CREATE USER PW_USER PASSWORD 'old-pw' ADMIN");
        // The new password holds a single quote, so it only works if the adapter quotes it
        // correctly.
        dataSource.getAdapter(DBAUserPasswordManager.class).changeUserPassword(TestHost.MONITOR, "PW_USER", "new'pw", "old-pw");
        // A working login as PW_USER shows the password was changed; CURRENT_USER confirms who is
        // logged in.
        try (ResultSet user = TestHost.open("user", "PW_USER", "password", "new'pw").getDefaultContext().getConnection()
            .createStatement().executeQuery("SELECT CURRENT_USER")) {
            user.next();
            assertEquals("PW_USER", user.getString(1));
        }
        // The old password no longer opens a connection.
        assertThrows(DBCException.class, () -> TestHost.open("user", "PW_USER", "password", "old-pw"));
    }

    @Test
    void bulkLoad() throws Exception {
        SnowflakeDataSourceExt dataSource = TestHost.open();
        TestHost.exec(dataSource, "DROP TABLE IF EXISTS SALES.BULK_ROWS");
        // The mixed-case, quoted column "Note" checks that the loader quotes column names.
        TestHost.exec(dataSource, "CREATE TABLE SALES.BULK_ROWS(ID INT, \"Note\" VARCHAR)");
        try {
            SnowflakeTable table = (SnowflakeTable) TestHost.schema(dataSource, "SALES").getChild(TestHost.MONITOR, "BULK_ROWS");
            try (JDBCSession session = (JDBCSession) dataSource.getDefaultContext().openSession(TestHost.MONITOR, "Load")) {
                // Each row's array follows the column list's order; the second value carries a
                // quote.
                dataSource.getAdapter(DBSDataBulkLoader.class).loadRows(session, table, List.of("ID", "Note"),
                    List.of(new Object[] {1, "one"}, new Object[] {2, "it's"}));
            }
            try (ResultSet rows = dataSource.getDefaultContext().getConnection().createStatement()
                .executeQuery("SELECT LISTAGG(ID || ' ' || \"Note\", ', ') WITHIN GROUP (ORDER BY ID) FROM SALES.BULK_ROWS")) {
                rows.next();
                assertEquals("1 one, 2 it's", rows.getString(1));
            }
        } finally {
            // Others list the tables of SALES
            TestHost.exec(dataSource, "DROP TABLE SALES.BULK_ROWS");
        }
    }
}
