// Host stand-in: the progress monitor of a long task; here it tracks nothing.
package org.jkiss.dbeaver.model.runtime;

public class DBRProgressMonitor {
}
