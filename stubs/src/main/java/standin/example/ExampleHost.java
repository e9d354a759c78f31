// Example host: stands in for the desktop tool starting the plug-in: it reads plugin.xml, opens the data
// source of a settings file through the registered provider and prints the navigator tree.
package standin.example;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.ext.generic.model.GenericScriptObject;
import org.jkiss.dbeaver.ext.generic.model.GenericUniqueKey;
import org.jkiss.dbeaver.ext.snowflake.model.SnowflakeDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPOverloadedObject;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectWithScript;
import org.jkiss.dbeaver.registry.PluginRegistry;

import standin.oauth.OAuthServer;

/**
 * Usage: ExampleHost SETTINGS_FILE [--oauth-port PORT]. With --oauth-port the OAuth stand-in runs
 * on that port while the data source opens.
 */
public class ExampleHost {
    private static final DBRProgressMonitor MONITOR = new DBRProgressMonitor();

    public static void main(String[] args) throws Exception {
        if (args.length != 1 && !(args.length == 3 && args[1].equals("--oauth-port"))) {
            System.err.println("Usage: ExampleHost SETTINGS_FILE [--oauth-port PORT]");
            System.exit(2);
        }
        OAuthServer oauth = args.length == 3 ? OAuthServer.start(Integer.parseInt(args[2])) : null;
        DBPDataSourceContainer container = new DBPDataSourceContainer(Path.of(args[0]));
        GenericDataSource dataSource;
        try {
            dataSource = (GenericDataSource) PluginRegistry.getInstance().getDataSourceProvider().openDataSource(MONITOR, container);
        } finally {
            if (oauth != null) {
                oauth.stop();
            }
        }
        System.out.println("Data source " + dataSource.getClass().getName() +
            "\n  meta model " + dataSource.getMetaModel().getClass().getName() +
            "\n  dialect " + ((SnowflakeDataSource) dataSource).getSQLDialect().getClass().getName());
        for (GenericCatalog catalog : dataSource.getCatalogs(MONITOR)) {
            System.out.println("Catalog " + catalog.getName());
            for (GenericSchema schema : catalog.getSchemas(MONITOR)) {
                boolean system = dataSource.getMetaModel().isSystemSchema(schema);
                System.out.println("  Schema " + describe(schema) + (system ? " [system]" : ""));
                if (system) {
                    continue;
                }
                print("Tables", schema.getTables(MONITOR));
                print("Views", schema.getViews(MONITOR));
                print("Sequences", schema.getSequences(MONITOR));
                print("Routines", schema.getProcedures(MONITOR));
                // The plug-in's own children, as its associations declare them
                Method[] associations = Arrays.stream(schema.getClass().getMethods())
                    .filter(m -> m.isAnnotationPresent(Association.class) && m.getParameterCount() == 1 && Collection.class.isAssignableFrom(m.getReturnType()))
                    .sorted(Comparator.comparing(Method::getName)).toArray(Method[]::new);
                for (Method association : associations) {
                    print(association.getName().substring(3), (Collection<?>) association.invoke(schema, MONITOR));
                }
            }
        }
    }

    private static void print(String title, Collection<?> children) {
        System.out.println("    " + title + ":");
        for (Object child : children) {
            System.out.println("      " + describe((DBSObject) child));
            if (child instanceof GenericUniqueKey key) {
                System.out.println("        columns: " + key.getAttributeReferences().stream().map(c -> c.getAttribute().getName()).toList());
            }
            try {
                String ddl = child instanceof GenericScriptObject script ? script.getObjectDefinitionText(MONITOR, null) :
                    child instanceof DBSObjectWithScript script ? script.getObjectDefinitionText(MONITOR, null) : null;
                if (ddl != null) {
                    System.out.println("        DDL: " + ddl.replace("\n", "\n             "));
                }
            } catch (Exception e) {
                System.out.println("        DDL: not available (" + e.getMessage() + ")");
            }
        }
    }

    /**
     * The name and the viewable properties, in their order.
     */
    private static String describe(DBSObject object) {
        String name = object instanceof DBPOverloadedObject overloaded ? overloaded.getOverloadedName() : object.getName();
        return name + " " + Arrays.stream(object.getClass().getMethods())
            .filter(m -> m.getParameterCount() == 0 && m.isAnnotationPresent(Property.class) && m.getAnnotation(Property.class).viewable())
            .filter(m -> !m.getName().equals("getName"))
            .sorted(Comparator.comparingInt(m -> m.getAnnotation(Property.class).order()))
            .map(m -> {
                try {
                    return m.getName().replaceFirst("^(get|is)", "") + "=" + m.invoke(object);
                } catch (ReflectiveOperationException e) {
                    return m.getName() + "=?";
                }
            })
            .collect(Collectors.joining(", ", "{", "}"));
    }
}
