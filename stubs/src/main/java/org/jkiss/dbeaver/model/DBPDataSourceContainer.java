// Host stand-in: a saved connection, with its settings in a properties file.
package org.jkiss.dbeaver.model;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;

/**
 * Here it is a class that reads one properties file; in the host, the container is an interface
 * whose configuration the data source registry loads and saves.
 */
public class DBPDataSourceContainer {
    private final Path settingsFile;
    private final boolean temporary;
    private final DBPConnectionConfiguration connectionConfiguration;
    private final DBPConnectionConfiguration actualConnectionConfiguration;

    public DBPDataSourceContainer(Path settingsFile) throws IOException {
        this.settingsFile = settingsFile;
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(settingsFile)) {
            settings.load(reader);
        }
        this.temporary = Boolean.parseBoolean(settings.getProperty("temporary"));
        this.connectionConfiguration = new DBPConnectionConfiguration(settings);
        this.actualConnectionConfiguration = new DBPConnectionConfiguration(connectionConfiguration.toProperties());
    }

    public DBPConnectionConfiguration getConnectionConfiguration() {
        return connectionConfiguration;
    }

    public DBPConnectionConfiguration getActualConnectionConfiguration() {
        return actualConnectionConfiguration;
    }

    public boolean isTemporary() {
        return temporary;
    }

    /**
     * Writes the stored configuration back to the settings file.
     */
    public void persistConfiguration() {
        Properties settings = connectionConfiguration.toProperties();
        settings.setProperty("temporary", String.valueOf(temporary));
        try (Writer writer = Files.newBufferedWriter(settingsFile)) {
            settings.store(writer, null);
        } catch (IOException e) {
            throw new IllegalStateException("Can't save " + settingsFile, e);
        }
    }
}
