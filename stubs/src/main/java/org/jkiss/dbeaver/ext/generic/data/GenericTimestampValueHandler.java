// Host stand-in: the timestamp value handler of the generic model.
package org.jkiss.dbeaver.ext.generic.data;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.data.handlers.JDBCAbstractValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class GenericTimestampValueHandler extends JDBCAbstractValueHandler {
    protected final DBDFormatSettings formatSettings;

    public GenericTimestampValueHandler(GenericDataSource dataSource, DBDFormatSettings formatSettings) {
        this.formatSettings = formatSettings;
    }

    /**
     * Formats dates in the JVM zone, and date-time values (LocalDateTime and the like) as they are.
     */
    protected DBDDataFormatter getFormatter(DBSTypedObject column) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(formatSettings.getTimestampFormat());
        return value -> formatter.format(value instanceof Date date ?
            LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()) : (TemporalAccessor) value);
    }

    protected Timestamp getTimestampValue(Object value) {
        if (value instanceof Timestamp timestamp) {
            return timestamp;
        }
        if (value instanceof Date date) {
            return new Timestamp(date.getTime());
        }
        if (value instanceof LocalDateTime dateTime) {
            return Timestamp.valueOf(dateTime);
        }
        if (value instanceof String text) {
            try {
                return Timestamp.valueOf(text.trim());
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Dates, date-times and timestamp text become Timestamps; other values stay as they are.
     */
    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        Timestamp timestamp = getTimestampValue(object);
        if (timestamp == null) {
            return object;
        }
        return copy && timestamp == object ? timestamp.clone() : timestamp;
    }

    @Override
    protected Object fetchColumnValue(DBCSession session, JDBCResultSet resultSet, DBSTypedObject type, int index) throws DBCException, SQLException {
        return getValueFromObject(session, type, resultSet.getObject(index), false, false);
    }

    @Override
    protected void bindParameter(JDBCSession session, JDBCPreparedStatement statement, DBSTypedObject type, int index, Object value) throws DBCException, SQLException {
        if (value == null) {
            statement.setNull(index, type.getTypeID());
        } else {
            statement.setObject(index, value);
        }
    }

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        if (value instanceof Date || value instanceof TemporalAccessor) {
            return getFormatter(column).formatValue(value);
        }
        return super.getValueDisplayString(column, value, format);
    }
}
