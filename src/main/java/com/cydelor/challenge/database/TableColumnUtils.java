package com.cydelor.challenge.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Table names and column definitions read from the @Table / @Column classes. */
public final class TableColumnUtils {
    private TableColumnUtils() {
    }

    /** The plural English form of a name: History gives Histories, Box Boxes, List Lists. */
    public static String pluralize(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        String lower = name.toLowerCase();
        if (lower.endsWith("y") && lower.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
            return name.substring(0, name.length() - 1) + "ies";
        }
        if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z") || lower.endsWith("ch") || lower.endsWith("sh")) {
            return name + "es";
        }
        return name + "s";
    }

    /** "name TYPE [PRIMARY KEY]" for each column of the table class added at or before version. */
    static List<String> columnDefinitions(Class<?> table, int fromExclusive, int toInclusive) {
        List<String> defs = new ArrayList<>();
        for (Field field : table.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null || !Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (column.since() <= fromExclusive || column.since() > toInclusive) {
                continue;
            }
            try {
                field.setAccessible(true);
                String name = String.valueOf(field.get(null));
                defs.add(name + " " + column.type().name() + (column.primaryKey() ? " PRIMARY KEY" : ""));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return defs;
    }
}
