// Host stand-in: marks a getter the host shows or edits as an object property.
package org.jkiss.dbeaver.model.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Property {

    boolean viewable() default false;

    boolean editable() default false;

    boolean updatable() default false;

    boolean hidden() default false;

    boolean password() default false;

    boolean required() default false;

    String features() default "";

    PropertyLength length() default PropertyLength.SHORT;

    int order() default Integer.MAX_VALUE;
}
