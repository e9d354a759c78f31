// Host stand-in: connection settings: URL, user, password, auth model, auth and driver properties.
package org.jkiss.dbeaver.model.connection;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Read from and written to properties: url, user, password, auth-model, auth.NAME (auth
 * properties) and prop.NAME (driver properties).
 */
public class DBPConnectionConfiguration {
    private final String url;
    private final String userName;
    private final String userPassword;
    private final String authModelId;
    private final Map<String, String> authProperties = new LinkedHashMap<>();
    private final Map<String, String> properties = new LinkedHashMap<>();

    /**
     * The stub reads a flat properties list; the host's configuration is filled through setters
     * and stored by the data source registry.
     */
    public DBPConnectionConfiguration(Properties settings) {
        this.url = settings.getProperty("url");
        this.userName = settings.getProperty("user");
        this.userPassword = settings.getProperty("password");
        this.authModelId = settings.getProperty("auth-model");
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("auth.")) {
                authProperties.put(key.substring(5), settings.getProperty(key));
            } else if (key.startsWith("prop.")) {
                properties.put(key.substring(5), settings.getProperty(key));
            }
        }
    }

    public Properties toProperties() {
        Properties settings = new Properties();
        put(settings, "url", url);
        put(settings, "user", userName);
        put(settings, "password", userPassword);
        put(settings, "auth-model", authModelId);
        authProperties.forEach((key, value) -> settings.setProperty("auth." + key, value));
        properties.forEach((key, value) -> settings.setProperty("prop." + key, value));
        return settings;
    }

    private static void put(Properties settings, String key, String value) {
        if (value != null) {
            settings.setProperty(key, value);
        }
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getAuthModelId() {
        return authModelId;
    }

    public String getAuthProperty(String name) {
        return authProperties.get(name);
    }

    public void setAuthProperty(String name, String value) {
        if (value == null) {
            authProperties.remove(name);
        } else {
            authProperties.put(name, value);
        }
    }

    public Map<String, String> getAuthProperties() {
        return authProperties;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
