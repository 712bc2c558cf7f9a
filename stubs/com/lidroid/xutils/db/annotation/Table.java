// Stand-in for the xUtils ORM annotation com.lidroid.xutils.db.annotation.Table: the class's table.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    /**
     * The xUtils Table also declares execAfterTableCreated; this stub lacks it.
     */
    String name() default "";
}
