/*
 * Stand-in for the host's log levels: the one that the collectors use.
 */
package com.ibm.log;

public class Level {
    public static final Level WARN = new Level("WARN");

    private String name;

    private Level(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
