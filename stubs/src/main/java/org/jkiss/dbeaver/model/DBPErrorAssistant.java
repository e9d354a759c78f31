// Host stand-in: tells what kind of error a data source got.
package org.jkiss.dbeaver.model;

public interface DBPErrorAssistant {

    enum ErrorType {
        NORMAL,
        CONNECTION_LOST
    }

    ErrorType discoverErrorType(Throwable error);
}
