// Host stand-in: SQL text helpers.
package org.jkiss.dbeaver.model.sql;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.utils.CommonUtils;

public class SQLUtils {

    /**
     * Ignores its first argument and always doubles single quotes, whereas DBeaver quotes through
     * the SQL dialect of the given data source.
     */
    public static String quoteString(Object dataSourceOrObject, String string) {
        return "'" + string.replace("'", "''") + "'";
    }

    /**
     * "(A NUMBER, B VARCHAR)" gives "(NUMBER, VARCHAR)": each argument loses its name.
     */
    public static String extractProcedureParameterTypes(String signature) {
        if (CommonUtils.isEmpty(signature)) {
            return signature;
        }
        String body = signature.trim().replaceAll("^\\(|\\)$", "");
        List<String> types = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= body.length(); i++) {
            char c = i < body.length() ? body.charAt(i) : ',';
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                String argument = body.substring(start, i).trim();
                if (!argument.isEmpty()) {
                    types.add(argument.contains(" ") ? argument.substring(argument.indexOf(' ') + 1).trim() : argument);
                }
                start = i + 1;
            }
        }
        return "(" + String.join(", ", types) + ")";
    }
}
