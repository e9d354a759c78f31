/*
 * Converts Snowflake GEOMETRY and GEOGRAPHY column values into DBGeometry objects when reading,
 * and back into text when binding parameters. fetchColumnValue reads the raw JDBC object and
 * passes it to getValueFromObject, which picks a parser by runtime type. bindParameter writes SQL
 * NULL for a null value, and otherwise a string with an SRID prefix when one is set. The handler
 * keeps no per-call state, so one shared instance serves all columns.
 */
package com.renritor.db.snowflake.model.data;

import java.sql.SQLException;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.data.gis.handlers.WKGUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.gis.DBGeometry;
import org.jkiss.dbeaver.model.impl.jdbc.data.handlers.JDBCAbstractValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.geojson.GeoJsonReader;

/**
 * GIS value handler for Snowflake GEOMETRY and GEOGRAPHY columns.
 * Values are read with {@code getObject()} and accepted as:
 * <ul>
 * <li>{@code String} with GeoJSON (starting with <code>{</code>) or WKT</li>
 * <li>{@code byte[]} with WKB</li>
 * </ul>
 * Values are bound as (E)WKT strings.
 */
public class SnowflakeGeometryValueHandler extends JDBCAbstractValueHandler {

    /**
     * The private constructor makes this the only instance.
     */
    public static final SnowflakeGeometryValueHandler INSTANCE = new SnowflakeGeometryValueHandler();

    private SnowflakeGeometryValueHandler() {
    }

    @NotNull
    @Override
    public Class<?> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return DBGeometry.class;
    }

    @Nullable
    @Override
    public Object getValueFromObject(
        @NotNull DBCSession session,
        @NotNull DBSTypedObject type,
        @Nullable Object object,
        boolean copy,
        boolean validateValue
    ) throws DBCException {
        // A null column value stays null, and no geometry is created.
        if (object == null) {
            return null;
        }
        if (object instanceof DBGeometry geometry) {
            // With copy set, the caller gets an independent copy instead of the same object.
            return copy ? geometry.copy() : geometry;
        }
        if (object instanceof String data) {
            // A leading brace selects GeoJSON, as in {"type":"Point",...}. Any other string goes
            // to the WKT parser.
            if (data.startsWith("{")) {
                try {
                    return new DBGeometry(new GeoJsonReader().read(data));
                } catch (ParseException e) {
                    throw new DBCException("Error reading GeoJSON geometry", e);
                }
            }
            return WKGUtils.parseWKT(data);
        }
        if (object instanceof byte[]) {
            try {
                return new DBGeometry(new WKBReader().read((byte[]) object));
            } catch (ParseException e) {
                throw new DBCException("Error reading WKB geometry", e);
            }
        }
        // Any other type, such as an Integer, is rejected rather than guessed at.
        throw new DBCException("Unexpected value: " + object);
    }

    @Override
    protected Object fetchColumnValue(
        DBCSession session,
        JDBCResultSet resultSet,
        DBSTypedObject type,
        int index
    ) throws DBCException, SQLException {
        // The value was just read from the result set and nothing else holds it, so no copy is
        // needed and validation is skipped.
        return getValueFromObject(session, type, resultSet.getObject(index), false, false);
    }

    @Override
    protected void bindParameter(
        JDBCSession session,
        JDBCPreparedStatement statement,
        DBSTypedObject type,
        int index, Object value
    ) throws SQLException {
        if (value == null) {
            statement.setNull(index, type.getTypeID());
        } else {
            // A non-null value must be a DBGeometry, because this cast has no fallback.
            DBGeometry geometry = (DBGeometry) value;
            String string;
            // An SRID of 0 means none is set, so only a nonzero SRID is written. For example, SRID
            // 4326 gives "SRID=4326;" followed by the geometry text.
            if (geometry.getSRID() != 0) {
                string = "SRID=" + geometry.getSRID() + ";" + geometry;
            } else {
                string = geometry.toString();
            }
            statement.setString(index, string);
        }
    }
}
