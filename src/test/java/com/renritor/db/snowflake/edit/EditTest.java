/*
 * Tests the SQL that the registered object managers script for schemas, sequences, procedures,
 * pipes, materialized views and unique keys, without running it. All tests share one static
 * command context: a helper queues a create, rename, drop or property change, reads the whole
 * script, then swaps in a fresh context, so each assertion sees only its own commands. The setup
 * seeds a clashing schema, a clashing materialized view option row and two procedure rows, which
 * the expected names and signatures depend on. Tests that change JVM-wide state (a system
 * property, the default catalog) restore it in finally blocks.
 */
package com.renritor.db.snowflake.edit;

import static com.renritor.db.snowflake.TestHost.MONITOR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renritor.db.snowflake.TestHost;
import com.renritor.db.snowflake.model.SnowflakeDataSourceExt;
import com.renritor.db.snowflake.model.SnowflakeProcedure;
import com.renritor.db.snowflake.model.SnowflakeSchema;
import com.renritor.db.snowflake.model.SnowflakeSequence;
import com.renritor.db.snowflake.model.SnowflakeUniqueKey;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericTableConstraintColumn;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectRenamer;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.registry.PluginRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs on a database of its own (EDITS, from the example seed), so made-up objects reach no other test.
@SuppressWarnings({"rawtypes", "unchecked"})
class EditTest {
    // Shared by every test and helper; set once in open().
    private static SnowflakeDataSourceExt dataSource;
    // The seeded SALES schema, the container for most created objects.
    private static SnowflakeSchema sales;
    // Replaced after every script read and before every test, so queued commands never carry over.
    private static DBECommandContext context;

    @BeforeAll
    static void open() throws Exception {
        // A database of its own, so schemas, rows and renames made here are seen by no other test
        // class.
        dataSource = TestHost.open("url", "jdbc:snowflake://localhost/?db=EDITS");
        // With NEW_SCHEMA present, a new schema gets the suffix _2, and schema() has an existing
        // schema to drop.
        TestHost.exec(dataSource, "CREATE SCHEMA NEW_SCHEMA");
        // Makes the name NewMView taken in SALES, so a new materialized view is named NewMView_2.
        TestHost.exec(dataSource,
            "INSERT INTO SF_META.TABLE_OPTIONS VALUES ('SALES', 'NewMView', 'MATERIALIZED VIEW', NULL, NULL, NULL)");
        // ARCHIVE takes two arguments and PURGE none, to check how procedure signatures are
        // written in ALTER statements.
        TestHost.exec(dataSource, "INSERT INTO SF_META.PROCEDURES (PROCEDURE_CATALOG, PROCEDURE_SCHEMA, PROCEDURE_NAME, "
            + "ARGUMENT_SIGNATURE) VALUES ('EDITS', 'SALES', 'ARCHIVE', '(DAYS NUMBER, NOTE VARCHAR)'), ('EDITS', 'SALES', 'PURGE', '()')");
        sales = TestHost.schema(dataSource, "SALES");
    }

    @BeforeEach
    void newContext() {
        // A test that throws between queuing and reading a script would otherwise leave its
        // commands to the next test.
        context = new DBECommandContext(dataSource.getDefaultContext());
    }

    private static SQLObjectEditor manager(Class<?> type) {
        // The manager is looked up by the object's runtime class, so a subclass instance finds its
        // own editor.
        return PluginRegistry.getInstance().getObjectManager(type);
    }

    private static DBSObject create(Class<?> type, Object container) throws DBException {
        // Queues the create command in the shared context; the new object is returned but not yet
        // scripted.
        return manager(type).createNewObject(MONITOR, context, container, null, Map.of());
    }

    // The script of the commands so far, after setting the properties (id, value pairs); then a new context.
    private static String edit(DBSObject object, Object... properties) throws DBException {
        // Properties must come in id/value pairs: an odd count makes properties[i + 1] run past
        // the end of the array.
        for (int i = 0; i < properties.length; i += 2) {
            manager(object.getClass()).setObjectProperty(context, object, (String) properties[i], properties[i + 1]);
        }
        // The script covers everything queued in this context, including a create, rename or drop
        // queued before this call.
        String script = context.getScript(MONITOR);
        // Without this, the next call's script would repeat this call's statements.
        context = new DBECommandContext(dataSource.getDefaultContext());
        return script;
    }

    private static String rename(DBSObject object, String newName) throws DBException {
        ((DBEObjectRenamer) manager(object.getClass())).renameObject(context, object, Map.of(), newName);
        // No properties: this only reads the rename script and resets the context.
        return edit(object);
    }

    private static String drop(DBSObject object) throws DBException {
        // The drop is only queued here; edit(object) turns it into the returned script.
        manager(object.getClass()).deleteObject(context, object, Map.of());
        return edit(object);
    }

    @Test
    void schema() throws Exception {
        GenericCatalog catalog = sales.getCatalog();
        // The default name NEW_SCHEMA is taken, so the manager picks NEW_SCHEMA_2.
        assertEquals("CREATE SCHEMA EDITS.NEW_SCHEMA_2", edit(create(SnowflakeSchema.class, catalog)));
        assertEquals("ALTER SCHEMA EDITS.SALES SET DATA_RETENTION_TIME_IN_DAYS = 30", edit(sales, "retentionTime", 30L));
        assertEquals("ALTER SCHEMA EDITS.SALES DISABLE MANAGED ACCESS", edit(sales, "managedAccess", false));
        // The single quote in the value is doubled inside the SQL literal.
        assertEquals("COMMENT ON SCHEMA EDITS.SALES IS 'Tom''s'", edit(sales, "description", "Tom's"));
        // Three changes in one context give three statements, not in the order they were set; a
        // null description becomes an empty comment.
        assertEquals("ALTER SCHEMA EDITS.SALES SET DATA_RETENTION_TIME_IN_DAYS = 1;\n"
            + "ALTER SCHEMA EDITS.SALES ENABLE MANAGED ACCESS;\n"
            + "COMMENT ON SCHEMA EDITS.SALES IS ''",
            edit(sales, "description", null, "managedAccess", true, "retentionTime", 1L));
        assertEquals("DROP SCHEMA EDITS.NEW_SCHEMA", drop(catalog.getChild(MONITOR, "NEW_SCHEMA")));
    }

    @Test
    void sequence() throws Exception {
        // System properties are JVM-wide, so the old value is kept to be put back, or cleared if
        // there was none.
        String permissions = System.getProperty("workspace.permissions");
        try {
            System.setProperty("workspace.permissions", "other");
            // Without metadata-editor in the list, creating a sequence throws.
            assertThrows(DBException.class, () -> create(SnowflakeSequence.class, sales));
            System.setProperty("workspace.permissions", "other,metadata-editor");
            DBSObject sequence = create(SnowflakeSequence.class, sales);
            // The default name is lower case, so it is quoted; the create and the increment are
            // merged into one CREATE statement.
            assertEquals("CREATE SEQUENCE EDITS.SALES.\"new_sequence\" INCREMENT BY 5", edit(sequence, "incrementBy", 5L));
        } finally {
            if (permissions == null) {
                System.clearProperty("workspace.permissions");
            } else {
                System.setProperty("workspace.permissions", permissions);
            }
        }
        // get() throws NoSuchElementException if the seed has no ORDER_SEQ.
        DBSObject orderSeq = sales.getSequences(MONITOR).stream()
            .filter(s -> s.getName().equals("ORDER_SEQ")).findFirst().get();
        assertEquals("ALTER SEQUENCE EDITS.SALES.ORDER_SEQ SET INCREMENT BY = 20;\n"
            + "ALTER SEQUENCE EDITS.SALES.ORDER_SEQ SET COMMENT = 'Order no.'",
            edit(orderSeq, "incrementBy", 20L, "description", "Order no."));
        // Both sides are fully qualified, and the lower-case new name is quoted.
        assertEquals("ALTER SEQUENCE EDITS.SALES.ORDER_SEQ RENAME TO EDITS.SALES.\"order_no\"", rename(orderSeq, "order_no"));
    }

    @Test
    void procedure() throws Exception {
        String source = "CREATE OR REPLACE PROCEDURE SALES.P() RETURNS VARCHAR LANGUAGE SQL AS 'BEGIN RETURN 1; END'";
        DBSObject created = create(SnowflakeProcedure.class, sales);
        // For a new procedure the script is exactly the definition text that was set.
        assertEquals(source, edit(created, "objectDefinitionText", source));

        GenericProcedure tax = routine("ORDER_TAX");
        // A function is named with its argument types, here NUMBER, so the right overload is
        // altered.
        assertEquals("ALTER FUNCTION EDITS.SALES.ORDER_TAX(NUMBER) SET COMMENT = 'Tax'", edit(tax, "description", "Tax"));
        // With another default catalog, a definition without a database name must run inside
        // EDITS.
        dataSource.getDefaultContext().setDefaultCatalog(new GenericCatalog(dataSource, "OTHER"));
        try {
            // The definition is wrapped in USE DATABASE EDITS and a switch back to OTHER; the
            // qualified ALTER needs no switch.
            assertEquals("USE DATABASE EDITS;\n" + source + ";\nUSE DATABASE OTHER;\n"
                + "ALTER FUNCTION EDITS.SALES.ORDER_TAX(NUMBER) SET COMMENT = ''",
                edit(tax, "description", null, "objectDefinitionText", source));
        } finally {
            // Set back in finally, so a failed assertion doesn't leave OTHER as default on the
            // shared data source.
            dataSource.getDefaultContext().setDefaultCatalog(null);
        }
        assertEquals("ALTER FUNCTION EDITS.SALES.ORDER_TAX(NUMBER) RENAME TO EDITS.SALES.TAX", rename(tax, "TAX"));
        // A procedure names its parameters' types in their order, or none
        assertEquals("ALTER PROCEDURE EDITS.SALES.ARCHIVE(NUMBER, VARCHAR) RENAME TO EDITS.SALES.ARCHIVE_ALL",
            rename(routine("ARCHIVE"), "ARCHIVE_ALL"));
        // A procedure without arguments still gets empty parentheses.
        assertEquals("ALTER PROCEDURE EDITS.SALES.PURGE() SET COMMENT = 'Purges'", edit(routine("PURGE"), "description", "Purges"));
    }

    private static GenericProcedure routine(String name) throws DBException {
        // Reads the schema's procedure list; get() throws if no routine has that name.
        return sales.getProcedures(MONITOR).stream().filter(p -> p.getName().equals(name)).findFirst().get();
    }

    @Test
    void pipe() throws Exception {
        DBSObject pipe = sales.getPipe(MONITOR, "ORDERS_PIPE");
        // Drop is scripted for an existing pipe.
        assertEquals("DROP PIPE EDITS.SALES.ORDERS_PIPE", drop(pipe));
        // The context was reset by drop(), so only the comment appears.
        assertEquals("COMMENT ON PIPE EDITS.SALES.ORDERS_PIPE IS 'Loads'", edit(pipe, "description", "Loads"));
        // Pipes can be dropped and commented, but creating one throws.
        assertThrows(DBException.class, () -> create(pipe.getClass(), sales));
    }

    @Test
    void materializedView() throws Exception {
        DBSObject totals = sales.getMaterializedView(MONITOR, "ORDER_TOTALS");
        // The body is a placeholder; the name gets _2 because of the option row inserted in
        // open().
        assertEquals("CREATE MATERIALIZED VIEW EDITS.SALES.\"NewMView_2\" AS SELECT <>", edit(create(totals.getClass(), sales)));
        assertEquals("DROP MATERIALIZED VIEW EDITS.SALES.ORDER_TOTALS", drop(totals));
    }

    @Test
    void uniqueKey() throws Exception {
        GenericTableBase customers = (GenericTableBase) sales.getChild(MONITOR, "CUSTOMERS");
        SnowflakeUniqueKey key = (SnowflakeUniqueKey) create(SnowflakeUniqueKey.class, customers);
        // Positions 1 and 2 set the column order, which the script keeps: REGION before CODE.
        key.setAttributeReferences(List.of(new GenericTableConstraintColumn(key, customers.getAttribute(MONITOR, "REGION"), 1),
            new GenericTableConstraintColumn(key, customers.getAttribute(MONITOR, "CODE"), 2)));
        // The expected script adds the key as PRIMARY KEY under the lower-case, quoted default
        // name.
        assertEquals("ALTER TABLE EDITS.SALES.CUSTOMERS ADD CONSTRAINT \"new_key\" PRIMARY KEY (REGION, CODE)", edit(key));
    }
}
