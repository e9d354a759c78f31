/*
 * Models a Snowflake stored procedure or function. It is built either from a row of the routine
 * query or empty for a new routine. Overloads are told apart by argument signature: the raw
 * signature shapes the display name, while a normalized list of parameter types forms the unique
 * name and the GET_DDL target. Definition text is read from the server on first request and
 * cached. refreshObject clears that cache, and setObjectDefinitionText writes into the same cache.
 */
package com.renritor.db.snowflake.model;

import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericFunctionResultType;
import org.jkiss.dbeaver.ext.generic.model.GenericPackage;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPNamedObject2;
import org.jkiss.dbeaver.model.DBPOverloadedObject;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.meta.PropertyLength;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectWithScript;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureType;
import org.jkiss.utils.CommonUtils;

/**
 * Snowflake routines:
 * Procedures: “PROCEDURE” type in PROCEDURES view
 * Functions: “FUNCTION” type in FUNCTIONS view
 */
public class SnowflakeProcedure extends GenericProcedure
    implements
    DBSObjectWithScript,
    DBPOverloadedObject,
    DBPNamedObject2,
    DBPRefreshableObject {

    /**
     * Kept here so that setDbsProcedureType can change the value getProcedureType reports.
     */
    private DBSProcedureType dbsProcedureType;
    private String argumentSignature;
    /**
     * Derived once from argumentSignature by SQLUtils.extractProcedureParameterTypes; later
     * changes to argumentSignature do not update it.
     */
    private String normalizedSignature;
    private String dataType;
    private String language;
    private Date createTime;
    private Date lastAlter;
    private String objectDefinitionText;

    public SnowflakeProcedure(
        GenericStructContainer container,
        String procedureName,
        String description,
        DBSProcedureType procedureType,
        GenericFunctionResultType functionResultType,
        JDBCResultSet dbResult
    ) {
        super(container, procedureName, null, description,
            procedureType, functionResultType
        );

        this.dbsProcedureType = procedureType;
        this.argumentSignature = JDBCUtils.safeGetString(dbResult, "ARGUMENT_SIGNATURE");
        this.normalizedSignature = SQLUtils.extractProcedureParameterTypes(this.argumentSignature);
        this.dataType = JDBCUtils.safeGetString(dbResult, "DATA_TYPE");
        this.language = JDBCUtils.safeGetString(dbResult, "P_LANGUAGE");
        this.createTime = JDBCUtils.safeGetTimestamp(dbResult, "CREATED");
        this.lastAlter = JDBCUtils.safeGetTimestamp(dbResult, "LAST_ALTERED");
    }

    // Constructor for a new procedure
    public SnowflakeProcedure(
        GenericStructContainer container,
        String procedureName
    ) {
        super(container, procedureName, null, null,
            DBSProcedureType.PROCEDURE,
            GenericFunctionResultType.UNKNOWN);
        this.dbsProcedureType = DBSProcedureType.PROCEDURE;
        // Marks the routine as not yet in the database; both signatures start as "()", so its
        // names end in "()".
        this.setPersisted(false);
        this.argumentSignature = "()";
        this.normalizedSignature = "()";
    }

    @Override
    public GenericPackage getPackage() {
        return super.getPackage();
    }

    @Override
    public GenericFunctionResultType getFunctionResultType() {
        return super.getFunctionResultType();
    }

    @Property(viewable = true, order = 7)
    public String getDataType() {
        return dataType;
    }

    @Property(viewable = true, order = 8)
    public String getLanguage() {
        return language;
    }
    
    public void setLanguage(String language) {
        this.language = language;
    }

    @Property(viewable = true, order = 9)
    @Override
    public DBSProcedureType getProcedureType() {
        // Returns this class's own field, so a later setDbsProcedureType call is reflected here.
        return dbsProcedureType;
    }

    public void setDbsProcedureType(DBSProcedureType dbsProcedureType) {
        this.dbsProcedureType = dbsProcedureType;
    }

    @Property(viewable = true, order = 10)
    public Date getCreateTime() {
        return createTime;
    }

    @Property(viewable = true, order = 11)
    public Date getLastAlter() {
        return lastAlter;
    }

    /** name with argument signature, for overloaded routines */
    @Override
    public String getOverloadedName() {
        // For MY_PROC with signature "(A NUMBER)" this gives "MY_PROC(A NUMBER)"; with a null or
        // empty signature it gives "MY_PROC()".
        return this.getName() + (CommonUtils.isEmpty(argumentSignature) ? "()" : argumentSignature);
    }

    /** full name for sorting/unique (DDL + signature)*/
    @Override
    public String getUniqueName() {
        final String fq = DBUtils.getObjectFullName(this.getDataSource(), this, DBPEvaluationContext.DDL);
        // If normalization yields "(NUMBER)", routine MY_PROC in DB1.S1 gets the unique name
        // DB1.S1.MY_PROC(NUMBER), so overloads with different parameter types stay distinct.
        return fq + (CommonUtils.isEmpty(normalizedSignature) ? "()" : normalizedSignature);
    }

    public String signatureForDDL() {
        // Uses the same "()" default as getUniqueName, so the unique name and the DDL target
        // always end with the same signature.
        return CommonUtils.isEmpty(normalizedSignature) ? "()" : normalizedSignature;
    }

    @Override
    @Property(viewable = true, editable = true, updatable = true, length = PropertyLength.MULTILINE, order = 100)
    public String getDescription() {
        return super.getDescription();
    }

    /**
     * Reads the routine DDL with GET_DDL, passing the routine type (PROCEDURE or FUNCTION)
     * and the signature from {@link #signatureForDDL()}.
     */
    @Property(hidden = true, editable = true, updatable = true, order = -1)
    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        // Returns cached text without a server call, including text stored by
        // setObjectDefinitionText.
        if (objectDefinitionText != null) {
            return objectDefinitionText;
        }
        // Read actual source from the server
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, this, "Read routine DDL")) {
            // Any type other than FUNCTION, including null, is sent to GET_DDL as PROCEDURE.
            final String type = (getProcedureType() == DBSProcedureType.FUNCTION) ? "FUNCTION" : "PROCEDURE";
            final String qname = DBUtils.getObjectFullName(
                this.getDataSource(), this, DBPEvaluationContext.DDL);
            // GET_DDL needs the signature to pick one overload, for example
            // DB1.S1.MY_PROC(NUMBER).
            final String target = qname + signatureForDDL();
            // The type and target are bound as parameters rather than concatenated into the SQL.
            try (JDBCPreparedStatement ps = session.prepareStatement("SELECT GET_DDL(?, ?) AS DDL")) {
                ps.setString(1, type);
                ps.setString(2, target);
                try (JDBCResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        String ddl = JDBCUtils.safeGetString(rs, "DDL");
                        // Only non-empty DDL is cached. With no row or an empty result, control
                        // falls through to the inherited method, and nothing is cached here.
                        if (!CommonUtils.isEmpty(ddl)) {
                            objectDefinitionText = ddl;
                            return ddl;
                        }
                    }
                }
            }
            // Fallback on super
            return super.getObjectDefinitionText(monitor, options);
        } catch (SQLException e) {
            // SQL failures are wrapped in DBException, and the session is still closed by
            // try-with-resources.
            throw new DBException("Error reading DDL", e);
        }
    }

    @Override
    public void setObjectDefinitionText(String sourceText) {
        this.objectDefinitionText = sourceText;
    }

    @Override
    public DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        // Clears the cached text first, so the next getObjectDefinitionText call reads the DDL
        // again.
        objectDefinitionText = null;
        return super.refreshObject(monitor);
    }

}
