// Host stand-in: a view, with the definition text a new one is created from.
package org.jkiss.dbeaver.ext.generic.model;

import java.util.Map;

import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObjectWithScript;

public class GenericView extends GenericTableBase implements DBSObjectWithScript {
    private String definition;

    public GenericView(GenericStructContainer container, String tableName, String tableType, JDBCResultSet dbResult) {
        super(container, tableName, tableType, dbResult);
    }

    /**
     * Null until set; the host's view reads its definition from the database.
     */
    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) {
        return definition;
    }

    @Override
    public void setObjectDefinitionText(String sourceText) {
        this.definition = sourceText;
    }
}
