/*
 * A file dialog for choosing a .gm sound bank. When a file is accepted, it stores the file's
 * absolute path instead of reading the file. After realize, the caller reads that path with
 * getSoundBankFileName, which is null if no file was accepted.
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

// select from a sound bank file (gm)
/**
 * Select the soundbank1.gm sound bank file used by the Synthesizer.
 */
public class SoundBankFileChooser extends FileChooserDialogForm {

	private static final String HELP_MSG = 
		Messages.getString("SoundBankFileChooser.0")+Messages.getString("SoundBankFileChooser.1");
	
	private static final FileFilter GM_FILTER = FileFilterMaker.getFileFilter(".gm", Messages.getString("SoundBankFileChooser.3"));
	
	
	private String soundBankFileName;

	public SoundBankFileChooser(JFrame owner, String dir) {
		super(owner, dir, HELP_MSG, GM_FILTER);
		// A custom dialog type lets the approve button text set in initialize be shown.
		chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
		this.initialize();
	}


	@Override
	public void initialize() {
		setTitle(Messages.getString("SoundBankFileChooser.4"));
		
		super.initialize();  // super class does most of the generic chooser work
		chooser.setApproveButtonText(Messages.getString("SoundBankFileChooser.5"));
		
		// content is inherited and is built by super.initialize, so this line must come after that
		// call.
		this.setContentPane(content);
		
		// The icon is looked up next to BasicForm's class. If it is missing, the default frame
		// icon stays.
		URL url = BasicForm.class.getResource("icon.gif");
		if( url != null ) {
			ImageIcon icon = new ImageIcon(url);
			this.setIconImage(icon.getImage());
       
		}
		
	}
	
	public String getSoundBankFileName() {
		return soundBankFileName;
	}
	
	public void setSoundBankFileName(String soundBankFileName) {
		this.soundBankFileName = soundBankFileName;
	}

	@Override
	public void open(File target) throws Exception {
        String fn = target.getAbsolutePath();
        soundBankFileName=fn;
	}
}
