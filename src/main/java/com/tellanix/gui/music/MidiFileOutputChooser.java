/*
 * Shows a file chooser for picking where to write a MIDI file, limited by a ".mid" filter. The
 * constructor sets the dialog type and then calls initialize, which sets the title, the
 * approve-button text, the content pane and the window icon. The open method records the chosen
 * path, which getMidiFileName returns.
 */
package com.tellanix.gui.music;

import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.FileChooserDialogForm;
import com.tellanix.util.FileFilterMaker;
import com.tellanix.util.Messages;

import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

public class MidiFileOutputChooser extends FileChooserDialogForm {

  static final private String HELP_MSG = Messages.getString("MidiFileOutputChooser.0"); //$NON-NLS-1$

  static final private FileFilter GM_FILTER = FileFilterMaker.getFileFilter(".mid", Messages.getString("MidiFileOutputChooser.2")); //$NON-NLS-1$ //$NON-NLS-2$

  // output
  private String midiBankFileName;

  public MidiFileOutputChooser(JFrame owner, String dir) {
    super(owner, dir, HELP_MSG, GM_FILTER);
    chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
    initialize();
  }

  public void initialize() {
    setTitle(Messages.getString("MidiFileOutputChooser.3")); //$NON-NLS-1$
    super.initialize();
    chooser.setApproveButtonText(Messages.getString("MidiFileOutputChooser.4")); //$NON-NLS-1$

    setContentPane(content);
    //Set Icon
    URL url = BasicForm.class.getResource("icon.gif"); //$NON-NLS-1$
    // The icon is looked up next to BasicForm's class; if it is not found, the window keeps its
    // default icon.
    if (url != null) {
      ImageIcon icon = new ImageIcon(url);
      setIconImage(icon.getImage());
    }
  }

  /**
   *
   * @return MIDI bank file name
   */
  public String getMidiFileName() {
    // Null until open has been called.
    return midiBankFileName;
  }

  public void open(File target) throws Exception {
    String fn = target.getAbsolutePath();
    // The check is case-sensitive: "song" becomes "song.mid", and "SONG.MID" becomes
    // "SONG.MID.mid".
    if (!fn.endsWith(".mid")) { //$NON-NLS-1$
      fn += ".mid"; //$NON-NLS-1$
    }
    midiBankFileName = fn;
  }
}
