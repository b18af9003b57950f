package com.cydelor.challenge.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a constant of a @Table class as a column: the constant's value is the column name. since is
 * the schema version that added the column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    enum FieldType {
        INTEGER, TEXT, REAL, BLOB
    }

    FieldType type() default FieldType.TEXT;

    boolean primaryKey() default false;

    int since() default 1;
}
