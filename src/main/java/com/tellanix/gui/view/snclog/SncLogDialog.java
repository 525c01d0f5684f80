/*
 * File chooser dialog set to save mode. The file the user chooses is handed to the given
 * SncLogWriter, which starts logging there.
 */
package com.tellanix.gui.view.snclog;

import com.tellanix.gui.basic.FileChooserDialogForm;
import com.tellanix.util.Messages;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class SncLogDialog extends FileChooserDialogForm {
    private int cancelled = 0;

    private final static String HELP_MSG = Messages.getString("SncLogDialog.0") + //$NON-NLS-1$
            Messages.getString("SncLogDialog.1"); //$NON-NLS-1$

    Thread runner;

    SncLogWriter snc_writer;

    public SncLogDialog(JFrame owner, String dir, SncLogWriter snc_writer) {
        super(owner, dir, HELP_MSG);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        this.snc_writer = snc_writer;
        initialize();
    }

    @Override
    public void initialize() {
        setTitle(Messages.getString("SncLogDialog.2")); //$NON-NLS-1$
        super.initialize();
    }

    @Override
    public void open(File file) throws Exception {
        // The absolute path is passed so the log location does not depend on the working
        // directory. The writer opens that file for appending.
        String fn = file.getAbsolutePath();
        snc_writer.open(fn);
    }

}
