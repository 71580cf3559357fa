package com.ixvivex.kuliaobase.db.model;

/**
 * Pairs a table name with the DDL statement that creates it. Neither field is checked, so either
 * may be null, and toString then prints "null" for it.
 */
public class TableModel {
    // DDL 语句撰写：
    // CREATE TABLE "表名" ("字段名" 类型及长度 主键/外键 是否自增)

    // 如:  CREATE TABLE "student" ("id" INTEGER PRIMARY KEY AutoIncrement,"name" VARCHAR2(20))

    // 如 :  CREATE TABLE student (id INTEGER PRIMARY KEY AutoIncrement,name VARCHAR2(20))


    private String ddlSQL;

    private String tableName;

    public TableModel() {
    }

    public TableModel(String tableName, String ddlSQL) {
        this.tableName = tableName;
        this.ddlSQL = ddlSQL;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDdlSQL() {
        return ddlSQL;
    }

    public void setDdlSQL(String ddlSQL) {
        this.ddlSQL = ddlSQL;
    }


    @Override
    public String toString() {
        return String.format("TableModel:tableName=%s, ddlSQL=%s", tableName, ddlSQL);
    }
}
