// Host stand-in: the host's log; debug lines show with -Dhost.debug=true.
package org.jkiss.dbeaver;

public class Log {
    private final String name;

    private Log(String name) {
        this.name = name;
    }

    public static Log getLog(Class<?> type) {
        return new Log(type.getSimpleName());
    }

    public void debug(Object message) {
        debug(message, null);
    }

    public void debug(Object message, Throwable error) {
        if (Boolean.getBoolean("host.debug")) {
            print("DEBUG", message, error);
        }
    }

    public void error(Object message, Throwable error) {
        print("ERROR", message, error);
    }

    private void print(String level, Object message, Throwable error) {
        System.err.println(level + " [" + name + "] " + message + (error == null ? "" : ": " + error));
    }
}
