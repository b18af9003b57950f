package com.cydelor.challenge.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class nested in a DefaultOpenHelper as a table, named by TableColumnUtils.pluralize of
 * the class's simple name. since is the schema version that added the table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    int since() default 1;
}
