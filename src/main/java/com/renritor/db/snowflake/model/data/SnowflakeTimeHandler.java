package com.renritor.db.snowflake.model.data;

import java.sql.SQLException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;

import org.jkiss.dbeaver.ext.generic.data.GenericTimestampValueHandler;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Value handler for Snowflake {@code TIME} columns. Values are {@link LocalTime}s read from the
 * value's text, so no zone shifts them and the fraction is kept.
 */
final class SnowflakeTimeHandler extends GenericTimestampValueHandler {

    /** HH:mm:ss with the fraction, when there is one. */
    private static final DateTimeFormatter FULL_PRECISION = new DateTimeFormatterBuilder()
        .appendPattern("HH:mm:ss").appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).toFormatter();

    SnowflakeTimeHandler(GenericDataSource dataSource, DBDFormatSettings preferences) {
        super(dataSource, preferences);
    }

    @Override
    public Object getValueFromObject(
        DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue
    ) throws DBCException {
        if (object == null || object instanceof LocalTime) {
            return object;
        }
        try {
            return LocalTime.parse(object.toString().trim());
        } catch (DateTimeParseException e) {
            throw new DBCException("Not a time value: " + object, e);
        }
    }

    @Override
    protected Object fetchColumnValue(DBCSession session, JDBCResultSet resultSet, DBSTypedObject type, int index)
        throws DBCException, SQLException {
        return getValueFromObject(session, type, resultSet.getString(index), false, false);
    }

    @Override
    protected void bindParameter(JDBCSession session, JDBCPreparedStatement statement, DBSTypedObject type, int index,
                                 Object value) throws DBCException, SQLException {
        if (value == null) {
            statement.setNull(index, type.getTypeID());
        } else {
            statement.setString(index, FULL_PRECISION.format((LocalTime) getValueFromObject(session, type, value, false, false)));
        }
    }

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        if (value instanceof LocalTime time) {
            return FULL_PRECISION.format(time);
        }
        return super.getValueDisplayString(column, value, format);
    }
}
