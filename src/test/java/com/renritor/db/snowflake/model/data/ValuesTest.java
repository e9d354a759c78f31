/*
 * Tests the value handlers the registry picks for Snowflake TIMESTAMP_NTZ, TIME and GEOMETRY
 * columns, through a full round trip. table() opens a data source with driver options and
 * recreates a one-value table; readWrite fetches and displays every row, then writes each row's
 * value, or its converted edit, back. A later readWrite call therefore sees what the earlier one
 * wrote. The JVM's default zone is moved off UTC for each test and restored after it, together
 * with dropping the tables.
 */
package com.renritor.db.snowflake.model.data;

import com.renritor.db.snowflake.TestHost;
import com.renritor.db.snowflake.model.SnowflakeDataSourceExt;

import java.sql.ResultSet;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.gis.DBGeometry;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCColumnMetaData;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.registry.PluginRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.io.WKTReader;

import static org.jkiss.dbeaver.model.data.DBDDisplayFormat.NATIVE;
import static org.jkiss.dbeaver.model.data.DBDDisplayFormat.UI;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ValuesTest {
    /**
     * The zone before any test changed it, put back in restore().
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Shared by all readWrite calls of a test, so switching native date formatting affects the
     * calls after it.
     */
    private final DBDFormatSettings settings = new DBDFormatSettings();
    /**
     * Set by table(); restore() drops the tables through it.
     */
    private SnowflakeDataSourceExt dataSource;

    // A zone off UTC, so that a value read or bound in the wrong zone shows another wall time.
    @BeforeEach
    void setZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    // Others list the tables of SALES
    @AfterEach
    void restore() throws Exception {
        TimeZone.setDefault(zone);
        TestHost.exec(dataSource, "DROP TABLE IF EXISTS SALES.V_NTZ, SALES.V_TIME, SALES.V_GEO");
    }

    private SnowflakeDataSourceExt table(String name, String type, String rows, String... options) throws Exception {
        // Each call opens a new data source with the given options, e.g. a driver property and its
        // value.
        dataSource = TestHost.open(options);
        TestHost.exec(dataSource, "DROP TABLE IF EXISTS SALES." + name);
        TestHost.exec(dataSource, "CREATE TABLE SALES." + name + "(ID INT, V " + type + ")");
        TestHost.exec(dataSource, "INSERT INTO SALES." + name + " VALUES " + rows);
        return dataSource;
    }

    /**
     * Reads V as the data viewer does and shows each row's value; writes it back, or the value that
     * the handler makes of the row's non-null edit.
     */
    private List<String> readWrite(String table, DBDDisplayFormat format, Object... edits)
        throws Exception {
        List<String> shown = new ArrayList<>();
        try (JDBCSession session = (JDBCSession) dataSource.getDefaultContext().openSession(TestHost.MONITOR, "Edit");
             JDBCPreparedStatement select = session.prepareStatement("SELECT ID, V FROM SALES." + table + " ORDER BY ID");
             JDBCPreparedStatement update = session.prepareStatement("UPDATE SALES." + table + " SET V = ? WHERE ID = ?")) {
            JDBCResultSet resultSet = select.executeQuery();
            // Column 2 of the select is V, the column the handler is picked for.
            JDBCColumnMetaData type = new JDBCColumnMetaData(resultSet.getMetaData(), 2);
            DBDValueHandler handler = PluginRegistry.getInstance().getValueHandler(dataSource, settings, type);
            while (resultSet.nextRow()) {
                Object value = handler.fetchValueObject(session, resultSet, type, 1);
                shown.add(handler.getValueDisplayString(type, value, format));
                // After the add, shown.size() is this row's 1-based number, so edits[size - 1] is
                // its edit; rows past the end of edits, or with a null edit, write back the value
                // just read.
                if (shown.size() <= edits.length && edits[shown.size() - 1] != null) {
                    // Converts the edit to the handler's value type; an edit it can't take throws
                    // here, e.g. the text noon for a TIME.
                    value = handler.getValueFromObject(session, type, edits[shown.size() - 1], false, true);
                }
                // Binds V to the first placeholder; setInt then fills the second, the row's ID.
                handler.bindValueObject(session, update, type, 0, value);
                update.setInt(2, resultSet.getInt(1));
                update.executeUpdate();
            }
        }
        return shown;
    }

    @Test
    void timestampNtzKeepsItsWallTime() throws Exception {
        // Each combination of the driver's NTZ options: treat as UTC, use the session zone, honour the client zone
        for (int option = 0; option < 8; option++) {
            dataSource = table("V_NTZ", "TIMESTAMP(9)",
                "(1, TIMESTAMP '2024-05-01 12:30:45.123456789'), (2, TIMESTAMP '2024-05-02 23:59:59')",
                "prop.JDBC_TREAT_TIMESTAMP_NTZ_AS_UTC", String.valueOf((option & 1) != 0),
                "prop.JDBC_USE_SESSION_TIMEZONE", String.valueOf((option & 2) != 0),
                "prop.CLIENT_HONOR_CLIENT_TZ_FOR_TIMESTAMP_NTZ", String.valueOf((option & 4) != 0));
            settings.setUseNativeDateTimeFormat(false);
            // UI format shows milliseconds; row 2 is rewritten from text to a new value.
            assertEquals(List.of("2024-05-01 12:30:45.123", "2024-05-02 23:59:59.000"),
                readWrite("V_NTZ", UI, null, "2024-05-03 07:00:00.25"));
            // Native format; then text, after a value that isn't a timestamp was bound as null
            assertEquals(List.of("'2024-05-01 12:30:45.123456789'", "'2024-05-03 07:00:00.25'"),
                readWrite("V_NTZ", NATIVE, "n/a"));
            settings.setUseNativeDateTimeFormat(true);
            // Row 1 is now null, and row 2 shows the value written by the first call.
            assertEquals(List.of("[NULL]", "2024-05-03 07:00:00.25"), readWrite("V_NTZ", UI));
        }
        // Options that can't be read from the driver session are the defaults
        assertEquals(new SnowflakeDataSourceExt.NtzOptions(false, true, true, ZoneId.of("Asia/Kolkata")),
            SnowflakeDataSourceExt.getNtzOptions(new JDBCSession(new JDBCExecutionContext(null, null), TestHost.MONITOR)));
    }

    @Test
    void timeOfDay() throws Exception {
        dataSource = table("V_TIME", "TIME(9)", "(1, TIME '08:15:30.987654321'), (2, TIME '10:00:00')");
        // The first call shows the old values and writes the edit; the second call shows it, with
        // its leading space dropped.
        assertEquals(List.of("08:15:30.987654321", "10:00:00"), readWrite("V_TIME", UI, null, " 23:59:59.5"));
        assertEquals(List.of("08:15:30.987654321", "23:59:59.5"), readWrite("V_TIME", UI));
        // An edit that can't be read as a time throws DBCException.
        assertThrows(DBCException.class, () -> readWrite("V_TIME", UI, "noon"));
    }

    @Test
    void geometry() throws Exception {
        for (String format : new String[] {"GeoJSON", "WKT", "WKB"}) {
            // Each output format gets a freshly made table, so every pass starts from the same two
            // rows.
            dataSource = table("V_GEO", "GEOMETRY", "(1, 'POINT (1 2)'), (2, 'POLYGON ((0 0, 4 0, 4 3, 0 0))')",
                "prop.GEOMETRY_OUTPUT_FORMAT", format);
            assertEquals(List.of("POINT (1 2)", "POLYGON ((0 0, 4 0, 4 3, 0 0))"),
                readWrite("V_GEO", UI, null, "SRID=4326;POINT (5 6)"));
            try (ResultSet stored = dataSource.getDefaultContext().getConnection().createStatement()
                .executeQuery("SELECT V FROM SALES.V_GEO WHERE ID = 2")) {
                stored.next();
                assertEquals("SRID=4326;POINT (5 6)", stored.getString(1));
            }
            // A geometry value is taken as it is
            assertEquals(List.of("POINT (1 2)", "POINT (5 6)"), readWrite("V_GEO", UI, new DBGeometry(new WKTReader().read("POINT (7 8)"))));
            // A number is no geometry, so converting it throws DBCException.
            assertThrows(DBCException.class, () -> readWrite("V_GEO", UI, 42));
        }
    }
}
