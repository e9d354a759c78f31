// Stands in for the Snowflake JDBC driver: jdbc:snowflake: URLs served by in-memory H2 databases.
package standin.snowflake;

import org.h2.tools.SimpleResultSet;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.*;
import org.locationtech.jts.io.geojson.GeoJsonWriter;
import standin.oauth.OAuthServer;

import javax.crypto.*;
import javax.crypto.spec.PBEKeySpec;
import java.lang.reflect.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.security.spec.*;
import java.sql.*;
import java.sql.Timestamp;
import java.time.*;
import java.util.*;
import java.util.logging.Logger;
import java.util.regex.*;

public class SnowflakeDriver implements Driver {
    private static final String ADMIN = "SYSADMIN";
    private static final int TIMESTAMP_NTZ = 50002;
    private static final Map<String, String> ADMIN_PASSWORDS = new HashMap<>();

    private static final String STREAMS = "created_on,name,database_name,schema_name,owner,comment,table_name,source_type,"
        + "base_tables,type,stale,mode,stale_after";
    private static final String TASKS = "created_on,name,id,database_name,schema_name,owner,comment,warehouse,schedule,"
        + "predecessors,state,definition,condition,allow_overlapping_execution,last_committed_on,last_suspended_on";
    private static final String ROUTINES = "PROCEDURES(PROCEDURE_CATALOG,PROCEDURE_SCHEMA,PROCEDURE_NAME,PROCEDURE_OWNER,"
        + "ARGUMENT_SIGNATURE,DATA_TYPE,PROCEDURE_LANGUAGE,PROCEDURE_DEFINITION,CREATED,LAST_ALTERED,COMMENT)";
    // The tables that the seed fills; column types follow from the names.
    private static final String[] SEED_TABLES = {
        "SCHEMA_OPTIONS(SCHEMA_NAME,SCHEMA_OWNER,RETENTION_TIME,IS_TRANSIENT,IS_MANAGED_ACCESS,CREATED,LAST_ALTERED)",
        "TABLE_OPTIONS(TABLE_SCHEMA,TABLE_NAME,TABLE_TYPE,CREATED,LAST_ALTERED,COMMENT)",
        ROUTINES, ROUTINES.replace("PROCEDURE", "FUNCTION"),
        "STAGES(STAGE_CATALOG,STAGE_SCHEMA,STAGE_NAME,STAGE_URL,STAGE_REGION,STAGE_TYPE,STAGE_OWNER,COMMENT,CREATED,LAST_ALTERED)",
        "PIPES(PIPE_CATALOG,PIPE_SCHEMA,PIPE_NAME,PIPE_OWNER,DEFINITION,IS_AUTOINGEST_ENABLED,NOTIFICATION_CHANNEL_NAME,COMMENT,"
            + "PATTERN,CREATED,LAST_ALTERED)",
        "STREAMS(" + STREAMS + ")", "TASKS(" + TASKS + ")", "OBJECT_DDL(OBJECT_TYPE,OBJECT_SCHEMA,OBJECT_NAME,DDL)",
        "USER_MFA(USER_NAME,PASSCODE)", "USER_KEYS(USER_NAME,PUBLIC_KEY)"};
    /**
     * The SEQUENCES view gives null CREATED and LAST_ALTERED for every sequence, where Snowflake's
     * INFORMATION_SCHEMA.SEQUENCES fills them in.
     */
    private static final String VIEWS = """
        CREATE VIEW SF_META.SCHEMATA AS SELECT CATALOG_NAME, s.SCHEMA_NAME, COALESCE(o.SCHEMA_OWNER, s.SCHEMA_OWNER) SCHEMA_OWNER,
        COALESCE(IS_TRANSIENT, 'NO') IS_TRANSIENT, COALESCE(IS_MANAGED_ACCESS, 'NO') IS_MANAGED_ACCESS,
        COALESCE(RETENTION_TIME, 1) RETENTION_TIME, CREATED, LAST_ALTERED, REMARKS "COMMENT" FROM INFORMATION_SCHEMA.SCHEMATA s
        LEFT JOIN SF_META.SCHEMA_OPTIONS o USING (SCHEMA_NAME) WHERE s.SCHEMA_NAME <> 'SF_META';
        CREATE VIEW SF_META."TABLES" AS SELECT TABLE_CATALOG, t.TABLE_SCHEMA, t.TABLE_NAME, SCHEMA_OWNER TABLE_OWNER, t.TABLE_TYPE,
        o.CREATED, o.LAST_ALTERED, REMARKS "COMMENT" FROM INFORMATION_SCHEMA.TABLES t LEFT JOIN SF_META.TABLE_OPTIONS o
        USING (TABLE_SCHEMA, TABLE_NAME) JOIN SF_META.SCHEMATA ON SCHEMA_NAME = t.TABLE_SCHEMA
        WHERE SCHEMA_NAME <> 'INFORMATION_SCHEMA' AND t.TABLE_TYPE IN ('BASE TABLE', 'VIEW')
        UNION ALL SELECT DATABASE(), TABLE_SCHEMA, TABLE_NAME, SCHEMA_OWNER, TABLE_TYPE, o.CREATED, o.LAST_ALTERED, o."COMMENT"
        FROM SF_META.TABLE_OPTIONS o LEFT JOIN SF_META.SCHEMATA ON SCHEMA_NAME = TABLE_SCHEMA WHERE TABLE_TYPE = 'MATERIALIZED VIEW';
        CREATE VIEW SF_META.SEQUENCES AS SELECT SEQUENCE_CATALOG, SEQUENCE_SCHEMA, SEQUENCE_NAME, SCHEMA_OWNER SEQUENCE_OWNER,
        DATA_TYPE, START_VALUE, MINIMUM_VALUE, MAXIMUM_VALUE, BASE_VALUE NEXT_VALUE, INCREMENT, CYCLE_OPTION,
        CAST(NULL AS TIMESTAMP) CREATED, CAST(NULL AS TIMESTAMP) LAST_ALTERED, REMARKS "COMMENT"
        FROM INFORMATION_SCHEMA.SEQUENCES JOIN SF_META.SCHEMATA ON SCHEMA_NAME = SEQUENCE_SCHEMA;
        CREATE ALIAS SF_META.GET_DDL FOR 'standin.snowflake.SnowflakeDriver.getDdl';
        GRANT SELECT ON SCHEMA SF_META TO PUBLIC""";
    /**
     * created_on is null for every key, whereas Snowflake's SHOW UNIQUE KEYS gives each key's
     * creation time.
     */
    private static final String UNIQUE_KEYS = """
        SELECT CAST(NULL AS TIMESTAMP) "created_on", c.TABLE_CATALOG "database_name", c.TABLE_SCHEMA "schema_name",
        c.TABLE_NAME "table_name", COLUMN_NAME "column_name", ORDINAL_POSITION "key_sequence",
        c.CONSTRAINT_NAME "constraint_name", c.REMARKS "comment" FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS c
        JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE USING (CONSTRAINT_SCHEMA, CONSTRAINT_NAME) WHERE CONSTRAINT_TYPE = 'UNIQUE'""";

    /**
     * Only SHOW STREAMS, TASKS and UNIQUE KEYS with an IN clause match; Snowflake's IN DATABASE
     * and IN ACCOUNT forms are read here as a schema name, and a SHOW without IN reaches H2
     * unrewritten.
     */
    private static final Pattern SHOW = Pattern.compile(
        "(?is)\\s*SHOW\\s+(STREAMS|TASKS|UNIQUE\\s+KEYS)(?:\\s+LIKE\\s+(\\?|'(?:[^']|'')*'))?\\s+IN\\s+"
            + "(?:(TABLE|SCHEMA)\\s+)?(.+?)[\\s;]*");
    private static final Pattern PASSWORD = Pattern.compile("(?is)\\s*ALTER\\s+USER\\s+(\"?)(.+?)\\1\\s+SET\\s+PASSWORD\\s*=?");
    private static final Pattern INFO = Pattern.compile("(?i)(?:(?:\"[^\"]*\"|\\w+)\\s*\\.\\s*)?\\bINFORMATION_SCHEMA\\s*\\.");
    private static final Pattern DDL = Pattern.compile("(?i)(?<![.\\w\"])GET_DDL\\s*\\(");

    // The connection's class, on which the plug-in finds the session getters by reflection.
    public interface SnowflakeConnection extends Connection {
        Session getSFBaseSession();
    }

    // The components are named as the getters that the plug-in looks up.
    public record Session(boolean getTreatNTZAsUTC, boolean getUseSessionTimezone, Map<String, Object> getCommonParameters) {
    }

    static {
        try {
            DriverManager.registerDriver(new SnowflakeDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Properties props = new Properties();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                props.setProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        if (info != null) {
            props.putAll(info);
        }
        String db = props.getProperty("db", "").toUpperCase(Locale.ROOT);
        // A connection without db fails with 08001, while the Snowflake JDBC driver connects
        // without a database.
        if (!db.matches("\\w+")) {
            throw new SQLException("No valid database given (db=" + db + ")", "08001");
        }
        Connection h2 = signIn(db, database(db, props.getProperty("seed")), props);
        boolean honorClientTimezone = flag(props, "CLIENT_HONOR_CLIENT_TZ_FOR_TIMESTAMP_NTZ", true);
        // These settings are read once from the URL and properties; ALTER SESSION doesn't change
        // them, whereas the Snowflake JDBC driver follows changes to these session parameters.
        Session session = new Session(flag(props, "JDBC_TREAT_TIMESTAMP_NTZ_AS_UTC", false), flag(props, "JDBC_USE_SESSION_TIMEZONE", true),
            Map.of("CLIENT_HONOR_CLIENT_TZ_FOR_TIMESTAMP_NTZ", honorClientTimezone));
        // NTZ values are UTC-based unless the driver adjusts them to the client zone
        boolean utc = !session.getUseSessionTimezone() && (session.getTreatNTZAsUTC() || !honorClientTimezone);
        String geometry = props.getProperty("GEOMETRY_OUTPUT_FORMAT", "GeoJSON").toUpperCase(Locale.ROOT);
        // unwrap and isWrapperFor go to the H2 connection, which doesn't implement
        // SnowflakeConnection, whereas Snowflake's connection unwraps to its SnowflakeConnection
        // interface.
        return proxy(SnowflakeConnection.class, (conn, m, a) -> switch (m.getName()) {
            case "getSFBaseSession" -> session;
            case "getMetaData" -> databaseMetaData(h2);
            case "createStatement", "prepareStatement", "prepareCall" ->
                statement((Statement) call(h2, m, rewriteFirst(a)), utc, geometry);
            default -> call(h2, m, a);
        });
    }

    private static String database(String db, String seed) throws SQLException {
        synchronized (ADMIN_PASSWORDS) {
            String password = ADMIN_PASSWORDS.get(db);
            if (password != null) {
                return password;
            }
            password = UUID.randomUUID().toString();
            // Only an admin may set DB_CLOSE_DELAY, which keeps the database after its last connection closes.
            try (Connection c = h2(db + ";DB_CLOSE_DELAY=-1", ADMIN, password); Statement s = c.createStatement()) {
                try {
                    s.execute("CREATE SCHEMA SF_META");
                    for (String table : SEED_TABLES) {
                        s.execute("CREATE TABLE SF_META." + Pattern.compile("\\w+(?=[,)])").matcher(table).replaceAll(col -> col.group()
                            + (col.group().matches("(?i)CREATED|LAST_ALTERED|.+_ON|STALE_AFTER") ? " TIMESTAMP"
                            : col.group().equals("RETENTION_TIME") ? " INT" : " VARCHAR")));
                    }
                    for (String sql : VIEWS.split(";\n")) {
                        s.execute(sql);
                    }
                    if (seed != null) {
                        s.execute("RUNSCRIPT FROM '" + seed.replace("'", "''") + "' CHARSET 'UTF-8'");
                    }
                } catch (SQLException e) {
                    s.execute("SHUTDOWN");
                    throw e;
                }
            }
            ADMIN_PASSWORDS.put(db, password);
            return password;
        }
    }

    private static Connection signIn(String db, String adminPassword, Properties props) throws SQLException {
        String user = props.getProperty("user", "");
        String authenticator = props.getProperty("authenticator", "snowflake").toLowerCase(Locale.ROOT);
        boolean password = authenticator.equals("snowflake") || authenticator.equals("username_password_mfa");
        // Other authenticators fail here, though the Snowflake JDBC driver also supports ones such
        // as externalbrowser.
        if (!password && !authenticator.equals("oauth") && !authenticator.equals("snowflake_jwt")) {
            throw new SQLException("Unsupported authenticator: " + authenticator, "08001");
        }
        Connection c = password ? h2(db, user, props.getProperty("password", "")) : h2(db, ADMIN, adminPassword);
        try {
            if (authenticator.equals("oauth") && !OAuthServer.isIssued(props.getProperty("token"))) {
                throw new SQLException("Invalid OAuth access token", "08004", 390303);
            }
            // The key is read only from private_key_base64; the Snowflake JDBC driver can also
            // take it from private_key_file.
            if (authenticator.equals("snowflake_jwt")) {
                checkKey(lookup(c, "SELECT PUBLIC_KEY FROM SF_META.USER_KEYS", user), props.getProperty("private_key_base64"),
                    props.getProperty("private_key_pwd"), user);
            }
            String passcode = password ? lookup(c, "SELECT PASSCODE FROM SF_META.USER_MFA", user) : null;
            String given = props.getProperty("passcode", "");
            if (passcode != null && (!authenticator.equals("username_password_mfa") || given.isEmpty())) {
                throw new SQLException("MFA passcode required (authenticator username_password_mfa) for " + user, "08004", 394508);
            }
            if (passcode != null && !passcode.equals(given)) {
                throw new SQLException("Wrong MFA passcode for " + user, "08004", 394507);
            }
            return c;
        } catch (SQLException e) {
            c.close();
            throw e;
        }
    }

    private static String lookup(Connection c, String sql, String user) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql + " WHERE UPPER(USER_NAME) = UPPER(?)")) {
            ps.setString(1, user);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    // An encrypted key is a PKCS#8 EncryptedPrivateKeyInfo whose scheme SecretKeyFactory knows by the info's name, such
    // as PBEWithSHA1AndDESede (Java 17 can't write PBES2 schemes like PBEWithHmacSHA256AndAES_256 into one).
    private static void checkKey(String publicKey, String privateKey, String passphrase, String user) throws SQLException {
        try {
            if (publicKey == null || privateKey == null) {
                throw new KeyException("no key");
            }
            byte[] der = Base64.getMimeDecoder().decode(privateKey.replaceAll("-----[^-]*-----", ""));
            if (passphrase != null && !passphrase.isEmpty()) {
                EncryptedPrivateKeyInfo encrypted = new EncryptedPrivateKeyInfo(der);
                der = encrypted.getKeySpec(SecretKeyFactory.getInstance(encrypted.getAlgName())
                    .generateSecret(new PBEKeySpec(passphrase.toCharArray()))).getEncoded();
            }
            KeyFactory rsa = KeyFactory.getInstance("RSA");
            byte[] nonce = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(rsa.generatePrivate(new PKCS8EncodedKeySpec(der)));
            signature.update(nonce);
            byte[] signed = signature.sign();
            signature.initVerify(rsa.generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey))));
            signature.update(nonce);
            if (!signature.verify(signed)) {
                throw new KeyException("the key does not match");
            }
        } catch (Exception e) {
            throw new SQLException("JWT token is invalid for user " + user + ": " + e.getMessage(), "08004", 390144, e);
        }
    }

    private static Connection h2(String db, String user, String password) throws SQLException {
        return DriverManager.getConnection("jdbc:h2:mem:" + db, user, password);
    }

    private static Statement statement(Statement st, boolean utc, String geometry) {
        return proxy(st instanceof PreparedStatement ? PreparedStatement.class : Statement.class, (p, m, a) -> {
            String name = m.getName();
            if (name.equals("setObject") && a.length > 2 && a[2].equals(TIMESTAMP_NTZ)) {
                a[2] = Types.TIMESTAMP;
                if (a[1] instanceof Timestamp ts) {
                    a[1] = LocalDateTime.ofInstant(ts.toInstant(), ZoneOffset.UTC);
                }
            }
            Object result = call(st, m, name.startsWith("execute") || name.equals("addBatch") ? rewriteFirst(a) : a);
            return result instanceof ResultSet rs ? results(rs, utc, geometry)
                : result instanceof ResultSetMetaData md ? metaData(md) : result;
        });
    }

    private static ResultSet results(ResultSet rs, boolean utc, String geometry) {
        return proxy(ResultSet.class, (p, m, a) -> {
            String name = m.getName();
            if (name.equals("getMetaData")) {
                return metaData(rs.getMetaData());
            }
            if ((name.equals("getObject") || name.equals("getTimestamp")) && a.length == 1) {
                int column = a[0] instanceof Integer i ? i : rs.findColumn((String) a[0]);
                String type = rs.getMetaData().getColumnTypeName(column);
                if (type.equals("TIMESTAMP")) {
                    LocalDateTime value = rs.getObject(column, LocalDateTime.class);
                    return value == null ? null : utc ? Timestamp.from(value.toInstant(ZoneOffset.UTC)) : Timestamp.valueOf(value);
                }
                if (type.equals("GEOMETRY") && name.equals("getObject") && rs.getObject(column) instanceof Geometry g) {
                    GeoJsonWriter json = new GeoJsonWriter();
                    json.setEncodeCRS(false);
                    // Any format but WKT and WKB gives GeoJSON, so EWKT and EWKB, which Snowflake
                    // also accepts for GEOMETRY_OUTPUT_FORMAT, come back as GeoJSON.
                    return geometry.equals("WKT") ? new WKTWriter().write(g) : geometry.equals("WKB") ? new WKBWriter().write(g) : json.write(g);
                }
            }
            return call(rs, m, a);
        });
    }

    private static DatabaseMetaData databaseMetaData(Connection h2) throws SQLException {
        DatabaseMetaData md = h2.getMetaData();
        return proxy(DatabaseMetaData.class, (p, m, a) -> switch (m.getName()) {
            case "getProcedureColumns" -> routineColumns(h2, "PROCEDURE", a);
            case "getFunctionColumns" -> routineColumns(h2, "FUNCTION", a);
            default -> call(md, m, a);
        });
    }

    // One row per argument of each matching routine's ARGUMENT_SIGNATURE, in its order. The routines are this database's,
    // whatever catalog the seed wrote; a null pattern matches all.
    private static ResultSet routineColumns(Connection h2, String kind, Object[] a) throws SQLException {
        // Only five of the result columns that JDBC specifies for getProcedureColumns and
        // getFunctionColumns are given, with no COLUMN_TYPE or DATA_TYPE, and the fourth argument,
        // the column name pattern, is never read.
        SimpleResultSet columns = new SimpleResultSet();
        for (String column : new String[] {kind + "_CAT", kind + "_SCHEM", kind + "_NAME", "COLUMN_NAME", "TYPE_NAME"}) {
            columns.addColumn(column, Types.VARCHAR, 0, 0);
        }
        try (PreparedStatement ps = h2.prepareStatement(("SELECT DATABASE(), KIND_SCHEMA, KIND_NAME, ARGUMENT_SIGNATURE FROM SF_META.KINDS "
            + "WHERE COALESCE(?, DATABASE()) = DATABASE() AND KIND_SCHEMA LIKE COALESCE(?, '%') AND KIND_NAME LIKE COALESCE(?, '%') "
            + "ORDER BY 2, 3").replace("KIND", kind))) {
            for (int i = 0; i < 3; i++) {
                ps.setString(i + 1, (String) a[i]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String arguments = Objects.toString(rs.getString(4), "").trim().replaceAll("^\\(|\\)$", "").trim();
                for (String argument : arguments.isEmpty() ? new String[0] : arguments.split(",(?![^(]*\\))")) {
                    String[] nameType = argument.trim().split("\\s+", 2);
                    columns.addRow(rs.getString(1), rs.getString(2), rs.getString(3), nameType[0], nameType[1]);
                }
            }
        }
        return columns;
    }

    private static ResultSetMetaData metaData(ResultSetMetaData md) {
        return proxy(ResultSetMetaData.class, (p, m, a) -> {
            Object result = call(md, m, a);
            return m.getName().equals("getColumnTypeName") && "TIMESTAMP".equals(result) ? "TIMESTAMPNTZ" : result;
        });
    }

    private static Object[] rewriteFirst(Object[] args) {
        if (args != null && args.length > 0 && args[0] instanceof String sql) {
            args[0] = rewrite(sql);
        }
        return args;
    }

    private static String rewrite(String sql) {
        Matcher m = SHOW.matcher(sql);
        if (m.matches()) {
            String kind = m.group(1).toUpperCase(Locale.ROOT);
            if (kind.startsWith("UNIQUE")) {
                String[] columns = {"c.TABLE_CATALOG", "c.TABLE_SCHEMA", "c.TABLE_NAME"};
                return UNIQUE_KEYS + where(m.group(4), Arrays.copyOf(columns, "TABLE".equalsIgnoreCase(m.group(3)) ? 3 : 2))
                    + " ORDER BY 4, 7, 6";
            }
            // H2's LIKE compares with case by default, whereas Snowflake's SHOW ... LIKE ignores
            // case.
            return "SELECT " + (kind.equals("STREAMS") ? STREAMS : TASKS).replaceAll("\\w+", "$0 \"$0\"") + " FROM SF_META." + kind
                + " WHERE TRUE" + where(m.group(4), "database_name", "schema_name")
                + (m.group(2) == null ? "" : " AND name LIKE " + m.group(2)) + " ORDER BY name";
        }
        m = PASSWORD.matcher(sql);
        if (m.lookingAt()) {
            sql = "ALTER USER \"" + m.group(2).toUpperCase(Locale.ROOT) + "\" SET PASSWORD" + sql.substring(m.end());
        }
        // A database qualifier before INFORMATION_SCHEMA is dropped, so another database's
        // INFORMATION_SCHEMA reads this one's SF_META, which holds only the views and tables made
        // above and by the seed; Snowflake's other views, COLUMNS for one, aren't there unless the
        // seed makes them.
        return INFO.matcher(DDL.matcher(sql).replaceAll("SF_META.GET_DDL(")).replaceAll("SF_META.");
    }

    // The name's last parts meet the last columns (DEMO.PUBLIC.T1 or PUBLIC.T1 against catalog, schema, table), ignoring
    // case and quotes.
    private static String where(String target, String... columns) {
        String[] parts = parts(target);
        String where = "";
        for (int i = 1; i <= Math.min(parts.length, columns.length); i++) {
            where += " AND UPPER(" + columns[columns.length - i] + ") = UPPER('" + parts[parts.length - i].replace("'", "''") + "')";
        }
        return where;
    }

    private static String[] parts(String name) {
        return name.replace("\"", "").trim().split("\\s*\\.\\s*");
    }

    // SF_META.GET_DDL, an H2 alias. A routine's signature is matched ignoring blanks and case.
    public static String getDdl(Connection c, String type, String name) throws SQLException {
        // The DDL is only the text stored in OBJECT_DDL, not built from the object as Snowflake's
        // GET_DDL does; a name's database part is ignored, and Snowflake's optional third argument
        // has no parameter here.
        int signature = name.indexOf('(');
        String[] parts = parts(signature < 0 ? name : name.substring(0, signature));
        try (PreparedStatement ps = c.prepareStatement("SELECT DDL FROM SF_META.OBJECT_DDL WHERE UPPER(OBJECT_TYPE) = UPPER(?) "
            + "AND UPPER(OBJECT_SCHEMA) = UPPER(?) AND UPPER(REGEXP_REPLACE(OBJECT_NAME, '\\s', '')) = UPPER(?)")) {
            ps.setString(1, type);
            ps.setString(2, parts.length > 1 ? parts[parts.length - 2] : c.getSchema());
            ps.setString(3, parts[parts.length - 1] + (signature < 0 ? "" : name.substring(signature).replaceAll("\\s", "")));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getString(1);
            }
        }
        throw new SQLException("SQL compilation error: " + type + " '" + name + "' does not exist or not authorized.", "02000", 2003);
    }

    private static boolean flag(Properties props, String key, boolean otherwise) {
        return Boolean.parseBoolean(props.getProperty(key, String.valueOf(otherwise)));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<?> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(SnowflakeDriver.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:snowflake:");
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 3;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
