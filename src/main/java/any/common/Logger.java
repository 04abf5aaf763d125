package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

/**
 * Log of a collector's run. Lines are kept only once setAppendToStdout(true) has been called;
 * from then on each line goes to standard output with its level.
 */
public class Logger {
    /**
     * The logger in use: the one created last, for the classes that have no collector at hand.
     */
    private static Logger instance = null;
    private CollectorV2 owner;
    private boolean appendToStdout = false;

    public Logger(CollectorV2 owner) {
        this.owner = owner;
        // Every new Logger replaces the shared instance, so getInstance serves whichever collector
        // created its logger last.
        instance = this;
    }

    public static Logger getInstance() {
        if (instance == null) {
            // The fallback logger has no owner. It prints nothing until setAppendToStdout(true),
            // and logCollectorEntryInformation does nothing with it.
            new Logger(null);
        }
        return instance;
    }

    public void setAppendToStdout(boolean appendToStdout) {
        this.appendToStdout = appendToStdout;
    }

    private void log(String level, String text) {
        // When output is off the line is dropped. Nothing is buffered for later.
        if (appendToStdout) {
            System.out.println("[" + level + "] " + text);
        }
    }

    public void debug(String text) {
        log("DEBUG", text);
    }

    public void info(String text) {
        log("INFO", text);
    }

    public void warn(String text) {
        log("WARN", text);
    }

    public void error(String text) {
        log("ERROR", text);
    }

    public void error(Throwable e) {
        log("ERROR", e.toString());
    }

    /**
     * Logs the owning collector's class and the values of each of its parameters.
     */
    public void logCollectorEntryInformation() {
        // A logger made by getInstance has no collector whose parameters it could list.
        if (owner == null) {
            return;
        }
        info("Collector: " + owner.getClass().getName());
        Vector names = owner.getParameters();
        for (Iterator iter = names.iterator(); iter.hasNext();) {
            String name = (String) iter.next();
            info("Parameter " + name + ": " + owner.getParameterValues(name));
        }
    }

    /**
     * Logs each table's name and its rows, the header row first.
     */
    public void logResultMessages(Message[] messages) {
        for (int i = 0; i < messages.length; i++) {
            info("Table: " + messages[i].getTable());
            for (Iterator iter = messages[i].getDataVector().iterator(); iter.hasNext();) {
                // Each row must be an Object[]; any other row type throws ClassCastException here.
                debug(Arrays.asList((Object[]) iter.next()).toString());
            }
        }
    }
}
