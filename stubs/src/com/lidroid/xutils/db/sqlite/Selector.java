// Stand-in for xUtils 2 (com.lidroid.xutils) Selector: a query on one entity table with one
// "column op value" condition, run by DbUtils.findFirst.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private String whereClause;
    private String[] whereArgs;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Condition "columnName op value", e.g. where("keyword", "=", text). */
    public Selector where(String columnName, String op, Object value) {
        whereClause = columnName + " " + op + " ?";
        whereArgs = new String[] { value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value) };
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SQL condition with '?' placeholders, or null for all rows. */
    public String getWhereClause() {
        return whereClause;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }
}
