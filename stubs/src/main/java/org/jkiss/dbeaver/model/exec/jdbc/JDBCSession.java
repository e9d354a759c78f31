// Host stand-in: a session on a JDBC execution context; its statements and results are the driver's, wrapped.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class JDBCSession implements DBCSession {
    private final JDBCExecutionContext executionContext;
    private final DBRProgressMonitor monitor;

    public JDBCSession(JDBCExecutionContext executionContext, DBRProgressMonitor monitor) {
        this.executionContext = executionContext;
        this.monitor = monitor;
    }

    public Connection getOriginal() throws SQLException {
        return executionContext.getConnection();
    }

    public JDBCStatement createStatement() throws SQLException {
        return wrap(JDBCStatement.class, getOriginal().createStatement());
    }

    public JDBCPreparedStatement prepareStatement(String sql) throws SQLException {
        return wrap(JDBCPreparedStatement.class, getOriginal().prepareStatement(sql));
    }

    @Override
    public JDBCExecutionContext getExecutionContext() {
        return executionContext;
    }

    @Override
    public DBRProgressMonitor getProgressMonitor() {
        return monitor;
    }

    @Override
    public void close() {
        // The connection belongs to the execution context
    }

    /**
     * Host methods run as their JDBC twins; result sets come back wrapped too.
     */
    private static <T> T wrap(Class<T> type, Object target) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Method jdbcMethod = method;
            if (method.getName().equals("nextRow")) {
                jdbcMethod = ResultSet.class.getMethod("next");
            } else if (method.getDeclaringClass().getPackageName().startsWith("org.jkiss")) {
                jdbcMethod = PreparedStatement.class.getMethod(method.getName(), method.getParameterTypes());
            }
            try {
                Object result = jdbcMethod.invoke(target, args);
                return result instanceof ResultSet resultSet ? wrap(JDBCResultSet.class, resultSet) : result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }
}
