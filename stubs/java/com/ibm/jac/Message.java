/*
 * Stand-in for the host's collector API: a table of rows that a collector returns. The first
 * row holds the column names.
 */
package com.ibm.jac;

import java.util.Vector;

public class Message {
    private String table;
    private Vector data = new Vector();

    public Message(String table) {
        this.table = table;
    }

    public String getTable() {
        return table;
    }

    public Vector getDataVector() {
        return data;
    }
}
