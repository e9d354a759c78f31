// Host stand-in: the host's naming and session helpers.
package org.jkiss.dbeaver.model;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class DBUtils {

    public static String getQuotedIdentifier(DBSObject object) {
        return getQuotedIdentifier(object.getDataSource(), object.getName());
    }

    /**
     * A plain upper-case identifier stays as it is; any other name is double-quoted.
     */
    public static String getQuotedIdentifier(DBPDataSource dataSource, String name) {
        // Fixed pattern, data source ignored; the host asks the data source's SQL dialect.
        return name.matches("[A-Z_][A-Z0-9_$]*") ? name : '"' + name.replace("\"", "\"\"") + '"';
    }

    public static String getFullQualifiedName(DBPDataSource dataSource, DBPNamedObject... path) {
        return Arrays.stream(path).filter(Objects::nonNull)
            .map(part -> getQuotedIdentifier(dataSource, part.getName()))
            .collect(Collectors.joining("."));
    }

    public static String getObjectFullName(DBSObject object, DBPEvaluationContext context) {
        return getObjectFullName(object.getDataSource(), object, context);
    }

    public static String getObjectFullName(DBPDataSource dataSource, DBSObject object, DBPEvaluationContext context) {
        return object instanceof DBPQualifiedObject qualified ?
            qualified.getFullyQualifiedName(context) :
            getQuotedIdentifier(dataSource, object.getName());
    }

    public static DBCSession openMetaSession(DBRProgressMonitor monitor, DBSObject object, String task) {
        return object.getDataSource().getDefaultContext().openSession(monitor, task);
    }

    public static boolean isNullValue(Object value) {
        // The host also treats as null a value object that reports itself null.
        return value == null;
    }
}
