// Stand-in for the xUtils ORM annotation com.lidroid.xutils.db.annotation.Id: the primary key
// field (an int or long key is assigned by the database on save).
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The xUtils Id has a column element; this stub has none.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
