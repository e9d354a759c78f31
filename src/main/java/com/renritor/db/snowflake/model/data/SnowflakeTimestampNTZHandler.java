package com.renritor.db.snowflake.model.data;

import com.renritor.db.snowflake.model.SnowflakeDataSourceExt;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.regex.Pattern;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.ext.generic.data.GenericTimestampValueHandler;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Value handler for Snowflake {@code TIMESTAMP_NTZ} columns.
 * <p>
 * Fetched values are wrapped into an {@link NtzTimestamp} which carries the NTZ options of the session
 * and is displayed by its wall-clock value. Binds write the wall-clock value as a UTC-labeled instant
 * with the Snowflake {@code TIMESTAMP_NTZ} type code.
 */
final class SnowflakeTimestampNTZHandler extends GenericTimestampValueHandler {

    /**
     * Passed as the target SQL type to setObject when binding.
     */
    private static final int SNOWFLAKE_TIMESTAMP_NTZ_TYPE = 50002;

    /** Snowflake NTZ text ({@code YYYY-MM-DD HH:mm:ss[.f{1..9}]}). Other forms fall back to the
     * generic conversion. */
    private static final Pattern ISO_NTZ =
        Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}(?:\\.\\d{1,9})?");

    /** Wall-time format with one to nine fractional second digits. */
    private static final DateTimeFormatter FULL_PRECISION = new DateTimeFormatterBuilder()
        .appendPattern("uuuu-MM-dd HH:mm:ss").appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true).toFormatter();

    /**
     * A {@link Timestamp} which keeps the NTZ options it was read with. Kept as a real {@link Timestamp}
     * so generic code paths keep working, but it renders as its wall-clock value.
     */
    static final class NtzTimestamp extends Timestamp {
        private final SnowflakeDataSourceExt.NtzOptions options;

        /**
         * The millisecond constructor keeps only millisecond precision, so setNanos must follow it
         * to restore all nine fraction digits.
         */
        NtzTimestamp(Timestamp value, SnowflakeDataSourceExt.NtzOptions options) {
            super(value.getTime());
            setNanos(value.getNanos());
            this.options = options;
        }

        /** The NTZ wall-clock value: in the client zone when client-adjusted, else in UTC. */
        LocalDateTime getWallTime() {
            // The same instant gives different wall times by mode. An instant at 12:00 UTC reads
            // 12:00 in UTC mode and 14:00 with a +02:00 client zone.
            return LocalDateTime.ofInstant(toInstant(),
                options.isClientAdjusted() ? options.clientZone() : ZoneOffset.UTC);
        }

        @Override
        public String toString() {
            // At least one fraction digit is printed and trailing zeros are dropped. A whole
            // second ends in ".0" and a half second in ".5".
            return FULL_PRECISION.format(getWallTime());
        }
    }

    SnowflakeTimestampNTZHandler(GenericDataSource dataSource, DBDFormatSettings preferences) {
        super(dataSource, preferences);
    }

    /**
     * Creates an {@link NtzTimestamp} rather than the generic timestamp value, so the NTZ display also
     * applies to values materialised outside {@linkplain #fetchValueObject}.
     */
    @Override
    public Object getValueFromObject(
        DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue
    ) throws DBCException {
        if (object instanceof NtzTimestamp ntz) {
            // Date.clone copies via Object.clone, so the copy stays an NtzTimestamp with the same
            // options.
            return copy ? ntz.clone() : ntz;
        }
        // Timestamp.valueOf reads the text in the JVM default zone.
        if (object instanceof String text && ISO_NTZ.matcher(text).matches()) {
            try {
                return new NtzTimestamp(Timestamp.valueOf(text), clientOptions());
            } catch (IllegalArgumentException e) {
                // On a parse failure the value falls through to the generic conversion.
                log.debug("Can't parse Snowflake TIMESTAMP_NTZ as an ISO timestamp: " + e.getMessage());
            }
        }
        Object converted = super.getValueFromObject(session, type, object, copy, validateValue);
        // Only Timestamp results are wrapped; anything else is returned unchanged.
        return converted instanceof Timestamp ts
            ? new NtzTimestamp(ts, clientOptions())
            : converted;
    }

    /**
     * The options used for paths without a session; {@link #fetchValueObject} reads the real options
     * from the session.
     */
    private static SnowflakeDataSourceExt.NtzOptions clientOptions() {
        return new SnowflakeDataSourceExt.NtzOptions(false, true, true, ZoneId.systemDefault());
    }

    @Override
    @SuppressWarnings({"IfCanBeSwitch"})
    public Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet,
                                   DBSTypedObject type, int index) throws DBCException {
        if (resultSet instanceof JDBCResultSet jdbcResultSet) {
            try {
                // The handler index is zero-based and JDBC columns are one-based.
                Object value = jdbcResultSet.getObject(index + 1);
                if (value instanceof Timestamp timestamp) {
                    // Options come from the session here, unlike the session-less paths that use
                    // clientOptions.
                    return new NtzTimestamp(timestamp, SnowflakeDataSourceExt.getNtzOptions(session));
                }
                // other values go through the generic conversion
                return getValueFromObject(session, type, value, false, false);
            } catch (SQLException e) {
                throw new DBCException(e, session.getExecutionContext());
            }
        }
        return super.fetchValueObject(session, resultSet, type, index);
    }

    @Override
    @SuppressWarnings({"UseOfObsoleteDateTimeApi"})
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        // The configured formatter gets the wall time, not the instant. A null result or any
        // formatter failure falls back to toString.
        if (value instanceof NtzTimestamp ntz
            && format != DBDDisplayFormat.NATIVE && !formatSettings.isUseNativeDateTimeFormat()) {
            try {
                String formatted = getFormatter(column).formatValue(ntz.getWallTime());
                return formatted != null ? formatted : ntz.toString();
            } catch (Exception e) {
                return ntz.toString();
            }
        }
        if (value instanceof Timestamp || value instanceof LocalDateTime) {
            // A LocalDateTime is converted in the JVM default zone so both native paths print
            // Timestamp.toString.
            Timestamp timestamp = value instanceof Timestamp ts ? ts : Timestamp.valueOf((LocalDateTime) value);
            if (format == DBDDisplayFormat.NATIVE) {
                return SQLUtils.quoteString(column, timestamp.toString());
            }
            if (formatSettings.isUseNativeDateTimeFormat()) {
                return timestamp.toString();
            }
        }
        return super.getValueDisplayString(column, value, format);
    }

    @Override
    public void bindValueObject(DBCSession session, DBCStatement statement, DBSTypedObject type, int index,
                                Object value) throws DBCException {
        // Null values and values that getTimestampValue cannot convert are both bound as null.
        if (DBUtils.isNullValue(value)) {
            super.bindValueObject(session, statement, type, index, null);
            return;
        }
        Timestamp timestamp = getTimestampValue(value);
        if (timestamp == null) {
            super.bindValueObject(session, statement, type, index, null);
            return;
        }
        // The bind index is also zero-based, hence index + 1 for setObject.
        if (statement instanceof JDBCPreparedStatement jdbcStatement) {
            try {
                // Write the naive wall-time: an NtzTimestamp carries it (nanos preserved); a generic
                // Timestamp uses its local reading.
                LocalDateTime wall = timestamp instanceof NtzTimestamp ntz
                    ? ntz.getWallTime()
                    : timestamp.toLocalDateTime();
                // Bound as a UTC-labeled instant with the Snowflake NTZ type code.
                jdbcStatement.setObject(index + 1,
                        Timestamp.from(wall.toInstant(ZoneOffset.UTC)),
                        SNOWFLAKE_TIMESTAMP_NTZ_TYPE);
            } catch (SQLException e) {
                throw new DBCException(e, session.getExecutionContext());
            }
        } else {
            // For an NtzTimestamp this text is its wall time.
            super.bindValueObject(session, statement, type, index, timestamp.toString());
        }
    }
}
