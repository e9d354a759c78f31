/*
 * Opens Snowflake connections as SnowflakeDataSourceExt instances, each paired with the extended
 * meta model, and hands that data source class to the base Snowflake provider.
 */
package com.renritor.db.snowflake;

import com.renritor.db.snowflake.model.SnowflakeDataSourceExt;
import com.renritor.db.snowflake.model.SnowflakeMetaModelExt;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.snowflake.SnowflakeDataSourceProvider;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class SnowflakeDataSourceProviderExt extends SnowflakeDataSourceProvider {
    public SnowflakeDataSourceProviderExt() {
        super(SnowflakeDataSourceExt.class);
    }

    @Override
    public SnowflakeDataSourceExt openDataSource(
        @NotNull DBRProgressMonitor monitor,
        @NotNull DBPDataSourceContainer container
    ) throws DBException {
        // A new SnowflakeMetaModelExt is built on every call, so no meta model instance is shared
        // between opened data sources.
        return new SnowflakeDataSourceExt(
            monitor,
            container,
            new SnowflakeMetaModelExt()
        );
    }
}
