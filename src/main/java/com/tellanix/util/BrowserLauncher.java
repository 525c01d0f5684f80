/*
 * Opens a URL in the desktop browser through java.awt.Desktop, logging rather than throwing when
 * browsing is unsupported or fails.
 */
package com.tellanix.util;

import java.awt.Desktop;
import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Opens a URL in the system browser.
 */
public class BrowserLauncher {
  private static final Log log = LogFactory.getLog(BrowserLauncher.class);

  public static void openURL(String url) {
    try {
      if (Desktop.isDesktopSupported()
          && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(new URI(url));
      } else {
        log.error("no browser to open " + url); //$NON-NLS-1$
      }
    } catch (Exception e) {
      // Covers a malformed URL, which new URI rejects, and browse failures, so callers never see
      // an exception.
      log.error("unable to open " + url, e); //$NON-NLS-1$
    }
  }
}
