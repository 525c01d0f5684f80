/*
 * Finds Dot objects by hex id in the main form's table, caching that table after the first
 * successful lookup.
 */
package com.tellanix.util;

import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.Dot;
import com.tellanix.gui.view.main.MainForm;

import java.util.HashMap;

public class DotHelper {
  private MainForm mf;
  private HashMap<Short, Dot> dotTable;

  /**
   * Parses the name as hex, e.g. "1A" gives key 26; "0" returns null.
   */
  public Dot dotFindByName(String name) {
    getDotTable();
    int dotId = Integer.parseInt(name, 16);
    if (dotId == 0) {
      return null;
    }
    return dotTable.get((short) dotId);
  }

  public HashMap<Short, Dot> getDotTable() {
    if (dotTable != null)
		return dotTable;
    mf = Application.getGuiApplication().getMainForm();
    if (mf == null)
		return null;
    dotTable = mf.getDotTable();
    if (dotTable == null)
		return null;
    return dotTable;
  }
}
