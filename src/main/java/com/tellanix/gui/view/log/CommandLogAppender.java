/*
 * Acts as a log4j appender that forwards each logging event to the listeners registered in a
 * static list shared by the whole program. Events arrive raw, with no layout applied.
 */
package com.tellanix.gui.view.log;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class CommandLogAppender extends AppenderSkeleton {
    
    public static List<CommandLogListener> listeners = new ArrayList<CommandLogListener>();

    /**
     * Delivers the event to every listener in the order they registered.
     */
    protected synchronized void append(LoggingEvent event) {
        for (CommandLogListener listener : listeners) {
            listener.log(event);
        }
    }

    /**
     * Returns false because listeners take the LoggingEvent itself, not formatted text.
     */
    public boolean requiresLayout() {
        return false;
    }

    public void close() {
    }

    public static void register(CommandLogListener listener) {
        listeners.add(listener);
    }

    public static void unregister(CommandLogListener listener) {
        listeners.remove(listener);
    }

}
