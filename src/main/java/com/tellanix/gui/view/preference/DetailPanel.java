/*
 * Base for preference pages: each gets a GridBagLayout, lays itself out in initialize, loads
 * values in refresh and stores them in update.
 */
package com.tellanix.gui.view.preference;

import com.tellanix.util.Preference;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

abstract public class DetailPanel extends JPanel{
	public DetailPanel(){
          super(new GridBagLayout());
	}
	abstract public void initialize();
	abstract public void refresh(Preference preference);
	abstract public void update(Preference preference);
}
