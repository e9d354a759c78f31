// Host stand-in: the host's Snowflake auth model: user, role and authenticator for the driver.
package org.jkiss.dbeaver.ext.snowflake.model.auth;

import java.util.Map;
import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public abstract class SnowflakeAuthModelSnowflake<CREDENTIALS extends AuthModelSnowflakeCredentials> implements DBAAuthModel<CREDENTIALS> {

    /**
     * User and password from the configuration; each auth property fills the credentials'
     * property of the same name.
     */
    @Override
    public CREDENTIALS loadCredentials(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration) throws DBException {
        CREDENTIALS credentials = createCredentials();
        credentials.setUserName(configuration.getUserName());
        credentials.setUserPassword(configuration.getUserPassword());
        for (Map.Entry<String, String> property : configuration.getAuthProperties().entrySet()) {
            try {
                credentials.getClass().getMethod("set" + CommonUtils.capitalize(property.getKey()), String.class)
                    .invoke(credentials, property.getValue());
            } catch (NoSuchMethodException e) {
                // not a property of these credentials
            } catch (ReflectiveOperationException e) {
                throw new DBException("Can't set credentials property " + property.getKey(), e);
            }
        }
        return credentials;
    }

    @Override
    public Object initAuthentication(DBRProgressMonitor monitor, DBPDataSource dataSource, CREDENTIALS credentials, DBPConnectionConfiguration configuration, Properties connProperties) throws DBException {
        if (!CommonUtils.isEmpty(credentials.getUserName())) {
            connProperties.put("user", credentials.getUserName());
        }
        if (!CommonUtils.isEmpty(credentials.getRole())) {
            connProperties.put("role", credentials.getRole());
        }
        String authenticator = configuration.getAuthProperty("authenticator");
        if (!CommonUtils.isEmpty(authenticator)) {
            connProperties.put("authenticator", authenticator);
        }
        return null;
    }
}
