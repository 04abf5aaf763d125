/*
 * Stand-in for the host's collector API: only the members that the collectors call. The host
 * program that loads collectors is not part of this project; RunCollector does its part here.
 */
package com.ibm.jac;

import com.ibm.jac.utils.JL;

import java.util.Hashtable;
import java.util.Vector;

public abstract class CollectorV2 {
    private Hashtable parameters = new Hashtable();

    public abstract Message[] executeV2();

    public abstract String[] getCompatibleOS();

    public abstract CollectorTable[] getTables();

    public abstract int getReleaseNumber();

    public abstract String getDescription();

    public abstract Vector getParameters();

    /**
     * Hands the collector its parameters: each name maps to a Vector of String values.
     */
    public void setParameters(Hashtable parameters) {
        this.parameters = parameters;
    }

    /**
     * The values given for name, as a new Vector that the caller may change; empty when none.
     */
    public Vector getParameterValues(String name) {
        Vector values = (Vector) parameters.get(name);
        return values == null ? new Vector() : new Vector(values);
    }

    /**
     * One message on table ERROR_LOG: the header row, then the key and the text of the bundle
     * (or defaultText when the bundle lacks the key), formatted with params.
     */
    public Message errorMessage(String key, String bundle, String defaultText, Object[] params) {
        Message message = new Message("ERROR_LOG");
        message.getDataVector().addElement(new String[] { "MESSAGE_KEY", "MESSAGE_TEXT" });
        message.getDataVector().addElement(new Object[] { key, JL.format(key, bundle, defaultText, params) });
        return message;
    }

    /** Method trace of the host; this stand-in keeps none. */
    public void entry(Object owner, String methodName) {
    }

    /** Method trace of the host; this stand-in keeps none. */
    public void exit(Object owner, String methodName) {
    }

    public void stackTrace(Throwable e, Object owner, String methodName) {
        System.err.println(owner.getClass().getName() + "." + methodName + ":");
        e.printStackTrace();
    }

    /**
     * A table that a collector returns: its name and its columns.
     */
    public static class CollectorTable {
        private String name;
        private Vector columns = new Vector();

        public CollectorTable(String name) {
            this.name = name;
        }

        public void addColumn(Column column) {
            columns.addElement(column);
        }

        public Vector getColumns() {
            return columns;
        }

        public static class Column {
            private String name;

            public Column(String name, int sqlType, int size) {
                this(name, sqlType, size, null);
            }

            public Column(String name, int sqlType, int size, String constraint) {
                this.name = name;
            }

            public String getName() {
                return name;
            }
        }
    }
}
