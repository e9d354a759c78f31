// Host stand-in: the host's Snowflake data source provider, which plug-ins extend.
package org.jkiss.dbeaver.ext.snowflake;

import org.jkiss.dbeaver.ext.snowflake.model.SnowflakeDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;

public abstract class SnowflakeDataSourceProvider implements DBPDataSourceProvider {

    protected SnowflakeDataSourceProvider(Class<? extends SnowflakeDataSource> dataSourceType) {
    }
}
