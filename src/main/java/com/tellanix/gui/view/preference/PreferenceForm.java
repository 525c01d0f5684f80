/*
 * Shows and edits a Preference in a window with two tabs: one for application settings and one for
 * the access point currently connected to. The menu moves data both ways. refresh loads the
 * preference and copies it into the panels, while update copies the panels back, saves, and pushes
 * the advanced-mode flag to each form in formList. Both key the preference by the connection name
 * with colons turned into dots, or by null when there is no connection, and then the access point
 * panel is skipped.
 */
package com.tellanix.gui.view.preference;

import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.global.Application;
import com.tellanix.util.Messages;
import com.tellanix.util.Preference;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

public class PreferenceForm extends BasicForm {
    /**
     * Both panels are built when the form is created, so refresh and update can use them whether
     * or not the access point tab is still in the pane.
     */
    private DetailPanel accessPointPanel = new AccessPointPanel();

    private DetailPanel applicationPanel = new ApplicationPanel();

    private Preference preference;
     

    private JTabbedPane tab = new JTabbedPane();

    /**
     * The preference is stored before initialize runs; the menu listeners built there later read
     * and write this same object.
     */
    public PreferenceForm(Preference preference) {
        // create a frame window
        super(Messages.getString("PreferenceForm.0"));
        this.preference = preference;
        this.initialize();
    }

    public void initialize() {
        createMenu();

        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        // With both weights at 1.0 and fill BOTH, the tabbed pane takes all spare space in the
        // main panel, inside a 15-pixel margin on every side.
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(15, 15, 15, 15);
        c.ipadx = 0;
        c.ipady = 0;

        mainPanel.add(tab, c);
        tab.addTab(Messages.getString("PreferenceForm.1"), applicationPanel);
        tab.addTab(Messages.getString("PreferenceForm.2"), accessPointPanel);
        // This is only the preferred size of 440 by 320; the pane can still grow with the window
        // because of the constraints above.
        tab.setPreferredSize(new Dimension(440, 320));
    }

    /**
     * The menu bar has a single menu, set on the inherited frame.
     */
    private void createMenu() {
        JMenuBar menuBar = new JMenuBar();
        JMenu menu = null;

        menu = createOperationMenu();
        menuBar.add(menu);

        frame.setJMenuBar(menuBar);
    }

    private JMenu createOperationMenu() {
        JMenu menu = new JMenu(Messages.getString("PreferenceForm.3"));
        JMenuItem menuItem = null;

        menuItem = new JMenuItem(Messages.getString("PreferenceForm.4"));
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Reloads the stored values into the panels, so anything typed and not yet saved
                // is lost.
                refresh();
            }
        });

        menuItem.setToolTipText(Messages.getString("PreferenceForm.5"));
        menu.add(menuItem);

        menuItem = new JMenuItem(Messages.getString("PreferenceForm.6"));

        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // update runs first, so the status text is set only after update returns without
                // throwing.
                update();
                setStatusText(Messages.getString("PreferenceForm.7"));
            }
        });
        menuItem.setToolTipText(Messages.getString("PreferenceForm.8"));
        menu.add(menuItem);

        return menu;
    }

    public void refresh() {
        Application app = Application.getGuiApplication();
        String ap = null;
        if (app.isConnected()) {
            ap = app.getSnpConnection().getName();
            // update applies the same change, so load and save always use the same key for a given
            // connection.
            ap = ap.replace(':', '.');
        }
        preference.load(ap);
        applicationPanel.refresh(preference);
        // Runs after the load, so the main form rebuilds its menus from the values just read.
        Application.getGuiApplication().getMainForm().updateMenus();
        // When there is no connection, the access point panel is not refreshed; realize also
        // removes its tab in that case.
        if (ap != null) {
            accessPointPanel.refresh(preference);
        }
    }

    private void update() {
        Application app = Application.getGuiApplication();
        String ap = null;
        
        if (app.isConnected()) {
            ap = app.getSnpConnection().getName();
            ap = ap.replace(':', '.');
        }
        // The panels write into the preference before save; in the reverse order the old values
        // would be saved.
        applicationPanel.update(preference);
        if (ap != null) {
            accessPointPanel.update(preference);
        }
        preference.save(ap);
        // Uses the advanced-mode flag from the preference just saved, so every listed form follows
        // the application panel's setting.
        for (BasicForm f : formList) {
        	f.setAdvancedMode(preference.isAdvanceMode());
        }
    }

    public void realize() {
    	Application app = Application.getGuiApplication();
    	
    	if (!app.isConnected()) {
    	    // The check runs each time the form is realized, not once at start-up. No code here
    	    // adds the tab back once it has been removed.
    	    tab.remove(accessPointPanel);
    	}
    	super.realize();
    }

}
