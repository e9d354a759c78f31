package com.renritor.db.snowflake;

import com.renritor.db.snowflake.model.SnowflakeDataSourceExt;
import com.renritor.db.snowflake.model.SnowflakeSchema;

import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.Properties;

import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.registry.PluginRegistry;

/**
 * Opens data sources as the host does: a settings file, a container, the provider plugin.xml
 * registers. All tests share database DEMO made from the example seed.
 */
public final class TestHost {
    public static final DBRProgressMonitor MONITOR = new DBRProgressMonitor();

    /**
     * Settings for ALICE on DEMO; entries are key, value pairs that add to or (with a null value)
     * remove from them.
     */
    public static Path settings(String... entries) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("url", "jdbc:snowflake://localhost/?db=DEMO");
        settings.setProperty("user", "ALICE");
        settings.setProperty("password", "alice-pw");
        settings.setProperty("prop.seed", "stubs/example/seed.sql");
        for (int i = 0; i < entries.length; i += 2) {
            if (entries[i + 1] == null) {
                settings.remove(entries[i]);
            } else {
                settings.setProperty(entries[i], entries[i + 1]);
            }
        }
        Path file = Files.createTempFile("settings", ".properties");
        file.toFile().deleteOnExit();
        try (Writer writer = Files.newBufferedWriter(file)) {
            settings.store(writer, null);
        }
        return file;
    }

    public static SnowflakeDataSourceExt open(Path settings) throws Exception {
        return (SnowflakeDataSourceExt) PluginRegistry.getInstance().getDataSourceProvider()
            .openDataSource(MONITOR, new DBPDataSourceContainer(settings));
    }

    public static SnowflakeDataSourceExt open(String... entries) throws Exception {
        return open(settings(entries));
    }

    public static SnowflakeSchema schema(GenericDataSource dataSource, String name) throws Exception {
        return (SnowflakeSchema) dataSource.getCatalogs(MONITOR).get(0).getChild(MONITOR, name);
    }

    /**
     * Runs SQL on the data source's own connection (ALICE is an admin).
     */
    public static void exec(GenericDataSource dataSource, String sql) throws Exception {
        try (Statement statement = dataSource.getDefaultContext().getConnection().createStatement()) {
            statement.execute(sql);
        }
    }
}
