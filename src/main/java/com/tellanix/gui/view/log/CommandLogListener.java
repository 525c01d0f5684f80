/*
 * Callback that CommandLogAppender invokes once for each forwarded log event.
 */
package com.tellanix.gui.view.log;

import org.apache.log4j.spi.LoggingEvent;

interface CommandLogListener {
    void log(LoggingEvent event);
}
