/*
 * Tests that the Snowflake model reads schemas, tables, views, sequences, routines, unique keys,
 * stages, pipes, streams and tasks, with their properties and DDL, from a seeded database whose
 * metadata views (SF_META) can be changed per test. Helpers fold several values into one string,
 * so one assertEquals checks them together; names() sorts, so list order is tested only where a
 * test indexes into a list or keys() keeps column order. oddMetadata breaks the metadata views to
 * check the fallbacks, and refreshRereads shows that lists and DDL stay cached until refreshObject
 * is called.
 */
package com.renritor.db.snowflake.model;

import static com.renritor.db.snowflake.TestHost.MONITOR;
import static org.junit.jupiter.api.Assertions.*;

import com.renritor.db.snowflake.TestHost;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.ext.generic.model.GenericScriptObject;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.junit.jupiter.api.Test;

class BrowseTest {

    /**
     * Opens a fresh data source on the browse database and returns its SALES schema.
     */
    private static SnowflakeSchema sales() throws Exception {
        return TestHost.schema(open(), "SALES");
    }

    // The example seed in a database of its own, so that changes here reach no other test
    private static SnowflakeDataSourceExt open() throws Exception {
        // Every call reruns the updates below; they are idempotent, so repeated calls leave the
        // same rows.
        SnowflakeDataSourceExt dataSource = TestHost.open("url", "jdbc:snowflake://localhost/?db=BROWSE");
        // The seed's rows of SHOW STREAMS and SHOW TASKS name database DEMO
        TestHost.exec(dataSource, "UPDATE SF_META.STREAMS SET DATABASE_NAME = 'BROWSE'; UPDATE SF_META.TASKS SET DATABASE_NAME = 'BROWSE'");
        return dataSource;
    }

    private static String all(Object... values) {
        // Gives "[a, b, ...]", with each value's toString, in argument order.
        return Arrays.toString(values);
    }

    private static String names(Collection<? extends DBPNamedObject> objects) {
        // Sorted, so the result doesn't depend on the order the model lists objects in.
        return objects.stream().map(DBPNamedObject::getName).sorted().toList().toString();
    }

    private static String keys(SnowflakeSchema schema) throws DBException {
        // Each key becomes its name followed by its columns as name:position, e.g. K1[B:1, A:2];
        // keys are sorted, columns keep the model's order.
        return schema.getUniqueKeys(MONITOR).stream().map(key -> key.getName() + key.getAttributeReferences().stream()
            .map(column -> column.getAttribute().getName() + ":" + column.getOrdinalPosition()).toList()).sorted().toList().toString();
    }

    private static String ddl(SnowflakeProcedure routine, GenericScriptObject... objects) throws DBException {
        // The routine's DDL, then each other object's DDL after a "|" separator, e.g. "v1|v1".
        String ddl = routine.getObjectDefinitionText(MONITOR, null);
        for (GenericScriptObject object : objects) {
            ddl += "|" + object.getObjectDefinitionText(MONITOR, null);
        }
        return ddl;
    }

    @Test
    void schemas() throws Exception {
        SnowflakeDataSourceExt dataSource = open();
        SnowflakeSchema sales = TestHost.schema(dataSource, "SALES");
        // Owner, retention days, create and alter times, transient, managed access and comment, in
        // that order.
        assertEquals("[ALICE, 7, 2024-01-10 09:00:00.0, 2024-03-01 12:00:00.0, true, true, Sales data]", all(sales.getOwner(),
            sales.getRetentionTime(), sales.getCreateTime(), sales.getLastAltered(), sales.isTransient(), sales.isManagedAccess(),
            sales.getDescription()));
        // INFORMATION_SCHEMA counts as a system schema; SALES does not.
        assertTrue(dataSource.getMetaModel().isSystemSchema(TestHost.schema(dataSource, "INFORMATION_SCHEMA")));
        assertFalse(dataSource.getMetaModel().isSystemSchema(sales));
    }

    @Test
    void oddMetadata() throws Exception {
        // Both data sources share these settings and so point at the same BROWSE_X database.
        Path settings = TestHost.settings("url", "jdbc:snowflake://localhost/?db=BROWSE_X");
        SnowflakeDataSourceExt broken = TestHost.open(settings);
        SnowflakeDataSourceExt lost = TestHost.open(settings);
        // Dropping SCHEMATA makes the schema query fail; the new SEQUENCES view gives one row with
        // an empty name and one named S1.
        TestHost.exec(broken, "DROP VIEW SF_META.SCHEMATA CASCADE;"
            + "CREATE VIEW SF_META.SEQUENCES AS SELECT 'SALES' SEQUENCE_SCHEMA, '' SEQUENCE_NAME UNION ALL SELECT 'SALES', 'S1'");
        // An SQL error falls back to the driver's schemas
        GenericSchema sales = broken.getCatalogs(MONITOR).get(0).getChild(MONITOR, "SALES");
        // The plain GenericSchema class, not SnowflakeSchema, shows the fallback was taken.
        assertEquals(GenericSchema.class, sales.getClass());
        // A sequence row without a name is skipped
        assertEquals("[S1]", names(sales.getSequences(MONITOR)));
        // A lost connection is rethrown, not retried the generic way
        GenericCatalog catalog = lost.getCatalogs(MONITOR).get(0);
        // Closed after the catalog is read, so only the schema query meets the dead connection.
        lost.getDefaultContext().getConnection().close();
        assertThrows(DBDatabaseException.class, () -> catalog.getSchemas(MONITOR));
    }

    @Test
    void tablesAndViews() throws Exception {
        SnowflakeSchema sales = sales();
        // By name, before the list is read
        assertEquals("Orders", ((SnowflakeTable) sales.getChild(MONITOR, "ORDERS")).getDescription());
        // The list read after getChild still has all three tables.
        assertEquals("[CUSTOMERS, ORDERS, READINGS]", names(sales.getTables(MONITOR)));
        assertEquals("[BIG_ORDERS, EU_CUSTOMERS]", names(sales.getViews(MONITOR)));
        assertEquals("[CUSTOMER_COUNTS, ORDER_TOTALS]", names(sales.getMaterializedViews(MONITOR)));
        SnowflakeView view = sales.getView(MONITOR, "BIG_ORDERS");
        // A view's create and last-alter times.
        assertEquals("[2024-01-12 10:00:00.0, 2024-02-02 10:00:00.0]", all(view.getCreateTime(), view.getLastAlter()));
        // A schema read with no catalog lists the tables of the session's database
        SnowflakeDataSourceExt dataSource = (SnowflakeDataSourceExt) sales.getDataSource();
        try (JDBCSession session = (JDBCSession) dataSource.getDefaultContext().openSession(MONITOR, "Load schemas")) {
            // The null catalog makes the model fall back to the session's database.
            GenericSchema schema = dataSource.getMetaModel().loadSchemas(session, dataSource, null).stream()
                .filter(s -> s.getName().equals("SALES")).findFirst().get();
            assertEquals("[CUSTOMERS, ORDERS, READINGS]", names(((SnowflakeSchema) schema).getTables(MONITOR)));
        }
    }

    @Test
    void sequences() throws Exception {
        SnowflakeSchema sales = sales();
        assertEquals("[INVOICE_SEQ, ORDER_SEQ]", names(sales.getSequences(MONITOR)));
        SnowflakeSequence sequence = (SnowflakeSequence) sales.getSequences(MONITOR).stream()
            .filter(s -> s.getName().equals("ORDER_SEQ")).findFirst().get();
        // Comment, minimum, maximum (the largest long) and increment.
        assertEquals("[Order numbers, 1, 9223372036854775807, 10]",
            all(sequence.getDescription(), sequence.getMinValue(), sequence.getMaxValue(), sequence.getIncrementBy()));
        assertEquals("create or replace sequence ORDER_SEQ start with 1000 increment by 10;", sequence.getObjectDefinitionText(MONITOR, null));
    }

    @Test
    void routines() throws Exception {
        List<GenericProcedure> routines = sales().getProcedures(MONITOR);
        // Overloads share a name and are told apart by their argument lists; the order shown is
        // the model's own, which routines.get(2) relies on.
        assertEquals("[CLOSE_ORDER(ID NUMBER), CLOSE_ORDER(ID NUMBER, REASON VARCHAR), ORDER_TAX(AMOUNT NUMBER)]",
            routines.stream().map(routine -> ((SnowflakeProcedure) routine).getOverloadedName()).toList().toString());
        SnowflakeProcedure tax = (SnowflakeProcedure) routines.get(2);
        // Type, language, return type, create time and last alter time of ORDER_TAX.
        assertEquals("[FUNCTION, SQL, NUMBER(12,2), 2024-01-16 10:00:00.0, 2024-02-06 10:00:00.0]",
            all(tax.getProcedureType(), tax.getLanguage(), tax.getDataType(), tax.getCreateTime(), tax.getLastAlter()));
        // GET_DDL with the signature: the other overload has none
        assertEquals("CREATE OR REPLACE PROCEDURE SALES.CLOSE_ORDER(ID NUMBER)\nRETURNS VARCHAR LANGUAGE SQL AS 'BEGIN RETURN ''closed''; END';",
            ((SnowflakeProcedure) routines.get(0)).getObjectDefinitionText(MONITOR, null));
        // The two-argument overload has no DDL to fetch, so reading its definition throws.
        assertThrows(DBException.class, () -> ((SnowflakeProcedure) routines.get(1)).getObjectDefinitionText(MONITOR, null));
    }

    @Test
    void uniqueKeys() throws Exception {
        // Column positions come from the key definitions, e.g. REGION first and CODE second.
        assertEquals("[UK_CUSTOMER_CODE[REGION:1, CODE:2], UK_CUSTOMER_EMAIL[EMAIL:1]]", keys(sales()));
    }

    @Test
    void stagesAndPipes() throws Exception {
        SnowflakeSchema sales = sales();
        SnowflakeStage stage = sales.getStage(MONITOR, "S3_STAGE");
        // URL, region, type, owner and create time of the external stage.
        assertEquals("[s3://demo-bucket/orders/, us-east-1, External Named, ALICE, 2024-01-18 10:00:00.0]",
            all(stage.getStageUrl(), stage.getStageRegion(), stage.getStageType(), stage.getStageOwner(), stage.getCreated()));
        assertEquals("[LOAD_STAGE, S3_STAGE]", names(sales.getStages(MONITOR)));
        SnowflakePipe pipe = sales.getPipe(MONITOR, "ORDERS_PIPE");
        // Owner, notification channel, auto-ingest flag, create time and comment.
        assertEquals("[ALICE, arn:aws:sqs:demo, true, 2024-01-19 10:00:00.0, Loads orders]",
            all(pipe.getPipeOwner(), pipe.getChannelName(), pipe.isAutoIngestEnabled(), pipe.getCreated(), pipe.getDescription()));
        assertEquals("create or replace pipe ORDERS_PIPE auto_ingest=true as\nCOPY INTO SALES.ORDERS FROM @SALES.S3_STAGE;",
            pipe.getObjectDefinitionText(MONITOR, null));
        assertEquals("[CUSTOMERS_PIPE, ORDERS_PIPE]", names(sales.getPipes(MONITOR)));
        // No DDL on the server: rebuilt from the definition
        assertEquals("CREATE OR REPLACE PIPE BROWSE.SALES.CUSTOMERS_PIPE\nAS COPY INTO SALES.CUSTOMERS FROM @SALES.LOAD_STAGE",
            sales.getPipe(MONITOR, "CUSTOMERS_PIPE").getObjectDefinitionText(MONITOR, null));
    }

    @Test
    void streamsAndTasks() throws Exception {
        SnowflakeSchema sales = sales();
        SnowflakeStream stream = sales.getStream(MONITOR, "ORDERS_STREAM");
        // Owner, source type, source table, mode and stale-after time.
        assertEquals("[ALICE, Table, DEMO.SALES.ORDERS, DEFAULT, 2024-05-21 10:00:00.0]",
            all(stream.getStreamOwner(), stream.getSourceType(), stream.getTableName(), stream.getMode(), stream.getStaleAfter()));
        // The server DDL is followed by a blank line and a COMMENT ON statement for the stream.
        assertEquals("create or replace stream ORDERS_STREAM on table ORDERS comment='New orders';\n\n"
            + "COMMENT ON STREAM BROWSE.SALES.ORDERS_STREAM IS 'New orders';", stream.getObjectDefinitionText(MONITOR, null));
        assertEquals("[CUSTOMERS_STREAM, ORDERS_STREAM]", names(sales.getStreams(MONITOR)));
        SnowflakeTask task = sales.getTask(MONITOR, "NIGHTLY_TOTALS");
        // Id, warehouse, state, last commit time and comment.
        assertEquals("[01a1, DEMO_WH, started, 2024-02-11 10:00:00.0, Nightly totals]",
            all(task.getId(), task.getWarehouse(), task.getState(), task.getLastCommittedOn(), task.getDescription()));
        assertEquals("create or replace task NIGHTLY_TOTALS warehouse=DEMO_WH\nschedule='USING CRON 0 2 * * * UTC' as CALL SALES.CLOSE_ORDER(1);",
            task.getObjectDefinitionText(MONITOR, null));
        assertEquals("[AFTER_TOTALS, NIGHTLY_TOTALS]", names(sales.getTasks(MONITOR)));
    }

    @Test
    void refreshRereads() throws Exception {
        SnowflakeDataSourceExt dataSource = open();
        // Seeds schema R with one table and key K1, and one function, pipe, stream and task;
        // OBJECT_DDL holds v1 for the function, stream and task, but nothing for the pipe.
        TestHost.exec(dataSource, "CREATE SCHEMA R; CREATE TABLE R.T(A INT, B INT, CONSTRAINT K1 UNIQUE(B, A));"
            + "INSERT INTO SF_META.FUNCTIONS(FUNCTION_SCHEMA, FUNCTION_NAME, ARGUMENT_SIGNATURE) VALUES ('R', 'F', '(X FLOAT)');"
            + "INSERT INTO SF_META.PIPES(PIPE_SCHEMA, PIPE_NAME) VALUES ('R', 'P');"
            + "INSERT INTO SF_META.STREAMS(DATABASE_NAME, SCHEMA_NAME, NAME) VALUES ('BROWSE', 'R', 'SM');"
            + "INSERT INTO SF_META.TASKS(DATABASE_NAME, SCHEMA_NAME, NAME) VALUES ('BROWSE', 'R', 'TK');"
            + "INSERT INTO SF_META.OBJECT_DDL VALUES ('FUNCTION', 'R', 'F(FLOAT)', 'v1'), ('STREAM', 'R', 'SM', 'v1'), ('TASK', 'R', 'TK', 'v1')");
        SnowflakeSchema r = TestHost.schema(dataSource, "R");
        // Loads the table's columns, A and B, into the cache before the keys are read.
        r.getTables(MONITOR).get(0).getAttributes(MONITOR);
        // Read now, so the empty stage list is cached before ST is added.
        assertEquals("[]", names(r.getStages(MONITOR)));
        SnowflakeProcedure routine = (SnowflakeProcedure) r.getProcedures(MONITOR).get(0);
        SnowflakePipe pipe = r.getPipes(MONITOR).iterator().next();
        SnowflakeStream stream = r.getStreams(MONITOR).iterator().next();
        SnowflakeTask task = r.getTasks(MONITOR).iterator().next();
        // The pipe has neither server DDL nor a definition, so it shows the placeholder text.
        assertEquals("v1|<Pipe definition is not available>|v1|v1", ddl(routine, pipe, stream, task));
        // Every change below comes after the first reads, so the next assertions show which values
        // are cached.
        TestHost.exec(dataSource, "ALTER TABLE R.T ADD C INT; ALTER TABLE R.T ADD CONSTRAINT K2 UNIQUE(C, A);"
            + "INSERT INTO SF_META.STAGES(STAGE_SCHEMA, STAGE_NAME) VALUES ('R', 'ST');"
            + "INSERT INTO SF_META.PIPES(PIPE_SCHEMA, PIPE_NAME) VALUES ('R', 'P2');"
            + "INSERT INTO SF_META.STREAMS(DATABASE_NAME, SCHEMA_NAME, NAME) VALUES ('BROWSE', 'R', 'SM2');"
            + "INSERT INTO SF_META.TASKS(DATABASE_NAME, SCHEMA_NAME, NAME) VALUES ('BROWSE', 'R', 'TK2');"
            + "UPDATE SF_META.OBJECT_DDL SET DDL = 'v2' WHERE OBJECT_SCHEMA = 'R';"
            + "INSERT INTO SF_META.OBJECT_DDL VALUES ('PIPE', 'R', 'P', 'v2')");
        // Read now, against the table's cached columns: C is unknown to it
        assertEquals("[K1[B:1, A:2], K2[A:2]]", keys(r));
        // The DDL is still v1 and the placeholder: definitions stay cached until refreshed.
        assertEquals("v1|<Pipe definition is not available>|v1|v1", ddl(routine, pipe, stream, task));
        // Refreshes the schema and each object; after this, the lists and DDL are read again.
        for (DBPRefreshableObject object : List.of(r, routine, pipe, stream, task)) {
            object.refreshObject(MONITOR);
        }
        // With the columns reread, K2's column C is found at position 1.
        assertEquals("[K1[B:1, A:2], K2[C:1, A:2]]", keys(r));
        assertEquals("[ST][P, P2][SM, SM2][TK, TK2]", names(r.getStages(MONITOR)) + names(r.getPipes(MONITOR))
            + names(r.getStreams(MONITOR)) + names(r.getTasks(MONITOR)));
        // All four objects now show the new DDL, including the pipe, which gained a row.
        assertEquals("v2|v2|v2|v2", ddl(routine, pipe, stream, task));
    }
}
