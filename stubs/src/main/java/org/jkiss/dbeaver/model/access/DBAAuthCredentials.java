// Host stand-in: credentials that know whether they are enough to connect.
package org.jkiss.dbeaver.model.access;

public interface DBAAuthCredentials {

    boolean isComplete();
}
