/*
 * Chooses a value handler from the column's type name. TIME and both spellings of TIMESTAMP_NTZ
 * get a new handler bound to the data source, which is cast to GenericDataSource. Both spatial
 * types share the geometry handler's single instance.
 */
package com.renritor.db.snowflake.model.data;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class SnowflakeValueHandlerProvider implements DBDValueHandlerProvider {

    @Override
    public DBDValueHandler getValueHandler(@NotNull DBPDataSource dataSource, @NotNull DBDFormatSettings preferences, @NotNull DBSTypedObject type) {
        switch (type.getTypeName()) {
            case "TIME":
                return new SnowflakeTimeHandler((GenericDataSource) dataSource, preferences);
            case "TIMESTAMPNTZ":
            case "TIMESTAMP_NTZ":
                return new SnowflakeTimestampNTZHandler((GenericDataSource) dataSource, preferences);
            case "GEOMETRY":
            case "GEOGRAPHY":
                return SnowflakeGeometryValueHandler.INSTANCE;
        }
        // The switch matches exact, case-sensitive names. Any other name, such as VARCHAR, returns
        // null.
        return null;
    }
}
