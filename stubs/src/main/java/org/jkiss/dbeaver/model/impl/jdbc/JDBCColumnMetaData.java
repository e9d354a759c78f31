// Host stand-in: the type of a result column, as the data viewer hands it to value handlers.
package org.jkiss.dbeaver.model.impl.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class JDBCColumnMetaData implements DBSTypedObject {
    private final String typeName;
    private final int typeID;

    public JDBCColumnMetaData(ResultSetMetaData metaData, int index) throws SQLException {
        this.typeName = metaData.getColumnTypeName(index);
        this.typeID = metaData.getColumnType(index);
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public int getTypeID() {
        return typeID;
    }
}
