// Host stand-in: the host's registry, read from the plug-in's plugin.xml on the classpath.
package org.jkiss.dbeaver.registry;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Elements read: datasource(class), authModel(id, class, default), manager(class, objectType),
 * provider(class) with type(name) children.
 */
public class PluginRegistry {
    private static PluginRegistry instance;

    private final String providerClass;
    private final Map<String, String> authModels = new HashMap<>();
    private String defaultAuthModel;
    private final Map<String, String> managers = new HashMap<>();
    private final Map<String, String> valueHandlerProviders = new HashMap<>();

    public static synchronized PluginRegistry getInstance() {
        if (instance == null) {
            instance = new PluginRegistry();
        }
        return instance;
    }

    private PluginRegistry() {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("plugin.xml")) {
            if (in == null) {
                throw new IllegalStateException("No plugin.xml on the classpath");
            }
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            providerClass = elements(root, "datasource").get(0).getAttribute("class");
            for (Element model : elements(root, "authModel")) {
                authModels.put(model.getAttribute("id"), model.getAttribute("class"));
                if (Boolean.parseBoolean(model.getAttribute("default"))) {
                    defaultAuthModel = model.getAttribute("id");
                }
            }
            for (Element manager : elements(root, "manager")) {
                managers.put(manager.getAttribute("objectType"), manager.getAttribute("class"));
            }
            for (Element provider : elements(root, "provider")) {
                for (Element type : elements(provider, "type")) {
                    valueHandlerProviders.put(type.getAttribute("name"), provider.getAttribute("class"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Can't read plugin.xml", e);
        }
    }

    private static List<Element> elements(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        List<Element> result = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className, true, Thread.currentThread().getContextClassLoader()).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create " + className, e);
        }
    }

    public DBPDataSourceProvider getDataSourceProvider() {
        return (DBPDataSourceProvider) create(providerClass);
    }

    /**
     * The registered model, or the default one when no id is given.
     */
    public DBAAuthModel<?> getAuthModel(String id) {
        String className = authModels.get(id == null || id.isEmpty() ? defaultAuthModel : id);
        if (className == null) {
            throw new IllegalArgumentException("No auth model " + id);
        }
        return (DBAAuthModel<?>) create(className);
    }

    /**
     * The manager registered for the object's class or its nearest superclass.
     */
    public SQLObjectEditor<?, ?> getObjectManager(Class<?> objectType) {
        for (Class<?> type = objectType; type != null; type = type.getSuperclass()) {
            String className = managers.get(type.getName());
            if (className != null) {
                return (SQLObjectEditor<?, ?>) create(className);
            }
        }
        return null;
    }

    public DBDValueHandler getValueHandler(DBPDataSource dataSource, DBDFormatSettings settings, DBSTypedObject type) {
        String className = valueHandlerProviders.get(type.getTypeName());
        return className == null ? null : ((DBDValueHandlerProvider) create(className)).getValueHandler(dataSource, settings, type);
    }

}
