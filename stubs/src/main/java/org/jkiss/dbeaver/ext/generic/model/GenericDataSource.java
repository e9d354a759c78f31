// Host stand-in: a data source of the generic JDBC model; its constructor opens the main connection.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPErrorAssistant;
import org.jkiss.dbeaver.model.access.DBAAuthCredentials;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.registry.PluginRegistry;
import org.jkiss.utils.CommonUtils;

public class GenericDataSource implements DBPDataSource, DBPErrorAssistant {
    protected final DBPDataSourceContainer container;
    private final GenericMetaModel metaModel;
    private final GenericExecutionContext defaultContext;
    private List<GenericCatalog> catalogs;

    public GenericDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container, GenericMetaModel metaModel) throws DBException {
        this.container = container;
        this.metaModel = metaModel;
        this.defaultContext = new GenericExecutionContext(this, openConnection(monitor, null, "Main"));
    }

    /**
     * Signs in through the configuration's auth model: its credentials, its initAuthentication,
     * then the driver.
     */
    @SuppressWarnings("unchecked")
    protected Connection openConnection(DBRProgressMonitor monitor, JDBCExecutionContext context, String purpose) throws DBCException {
        DBPConnectionConfiguration configuration = container.getActualConnectionConfiguration();
        DBAAuthModel<Object> authModel = (DBAAuthModel<Object>) PluginRegistry.getInstance().getAuthModel(configuration.getAuthModelId());
        try {
            Object credentials = authModel.loadCredentials(container, configuration);
            if (credentials instanceof DBAAuthCredentials authCredentials && !authCredentials.isComplete()) {
                throw new DBCException("Credentials are incomplete: fill in the required properties of the auth model");
            }
            Properties connProperties = new Properties();
            connProperties.putAll(configuration.getProperties());
            if (isUserPasswordAuthentication(configuration) && configuration.getUserPassword() != null) {
                connProperties.put("password", configuration.getUserPassword());
            }
            authModel.initAuthentication(monitor, this, credentials, configuration, connProperties);
            return DriverManager.getConnection(configuration.getUrl(), connProperties);
        } catch (SQLException e) {
            throw new DBCException(e, context);
        } catch (DBCException e) {
            throw e;
        } catch (DBException e) {
            throw new DBCException(e.getMessage(), e);
        }
    }

    protected boolean isUserPasswordAuthentication(DBPConnectionConfiguration connectionInfo) {
        return CommonUtils.isEmpty(connectionInfo.getAuthModelId());
    }

    public <T> T getAdapter(Class<T> adapter) {
        return adapter.isInstance(this) ? adapter.cast(this) : null;
    }

    @Override
    public ErrorType discoverErrorType(Throwable error) {
        for (Throwable e = error; e != null; e = e.getCause()) {
            if (e instanceof SQLException sqlException && CommonUtils.notEmpty(sqlException.getSQLState()).startsWith("08")) {
                return ErrorType.CONNECTION_LOST;
            }
        }
        try {
            return defaultContext.getConnection().isClosed() ? ErrorType.CONNECTION_LOST : ErrorType.NORMAL;
        } catch (SQLException e) {
            return ErrorType.CONNECTION_LOST;
        }
    }

    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    @Override
    public GenericExecutionContext getDefaultContext() {
        return defaultContext;
    }

    public GenericMetaModel getMetaModel() {
        return metaModel;
    }

    public synchronized List<GenericCatalog> getCatalogs(DBRProgressMonitor monitor) throws DBException {
        if (catalogs == null) {
            List<GenericCatalog> result = new ArrayList<>();
            try (ResultSet resultSet = defaultContext.getConnection().getMetaData().getCatalogs()) {
                while (resultSet.next()) {
                    result.add(new GenericCatalog(this, resultSet.getString("TABLE_CAT")));
                }
            } catch (SQLException e) {
                throw new DBCException(e, defaultContext);
            }
            catalogs = result;
        }
        return catalogs;
    }
}
