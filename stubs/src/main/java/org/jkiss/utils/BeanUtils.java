// Host stand-in: the host's bean reflection helper.
package org.jkiss.utils;

import java.lang.reflect.Method;

public class BeanUtils {

    /**
     * The public getter of a property: get<Name> or is<Name>, or null when the class has none.
     */
    public static Method getGetMethod(Class<?> type, String propertyName) {
        String name = CommonUtils.capitalize(propertyName);
        for (String prefix : new String[] {"get", "is"}) {
            try {
                return type.getMethod(prefix + name);
            } catch (NoSuchMethodException e) {
                // try the next prefix
            }
        }
        return null;
    }
}
