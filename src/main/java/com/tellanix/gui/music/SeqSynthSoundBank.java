/*
 * Opens one MIDI synthesizer and loads it with instruments from a sound bank file. It tries
 * soundbank1.gm in the working directory first, then a file the user picks in a dialog, and shows
 * an alert if neither loads. getSynthesizer creates the synthesizer lazily and reopens it when
 * closed. instrumentsLoadedOK reads the bank into the synthesizer. getInstruments then lists the
 * names that are available.
 */
package com.tellanix.gui.music;

import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.util.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.sound.midi.Instrument;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manage the synthesizer SoundBank, open/close functionality
 * Load Soundbank using GUI to select soundbank1.gm file
 */
public class SeqSynthSoundBank  {

	// class logger
	private static final Log log = LogFactory.getLog(SeqSynthSoundBank.class);
	
	private Synthesizer synthesizer;
	private Soundbank soundbank;

	public SeqSynthSoundBank() {
		// The synthesizer must exist before instrumentsLoadedOK runs, because that method calls
		// loadAllInstruments on it.
		this.getSynthesizer();
	
		// check a fixed location (relative to current directory), then bring up dialog box if not found
		File dir = new File(".");
		String curDirName = null;
		try {
			curDirName = dir.getCanonicalPath();
		} catch( IOException e) {
			e.printStackTrace();
		}
		// If getCanonicalPath failed, curDirName is still null, so this path begins with the text
		// "null".
		String fn = curDirName + "/" + "soundbank1.gm";
		File sbFile = new File(fn);
		
		if( this.instrumentsLoadedOK(sbFile) ) {
			return;
		}
		  
		Properties prop = System.getProperties();
	    String home = prop.getProperty("user.home");
		SoundBankFileChooser sbfc = new SoundBankFileChooser(new JFrame(), home);
		sbfc.realize(); // pop up window
		fn = sbfc.getSoundBankFileName();
		
		// The chooser's file name stays null unless a file was chosen, so null skips straight to
		// the alert.
		if( fn != null ) {
			sbFile = new File(fn);
			if( this.instrumentsLoadedOK(sbFile) ) {
				return;
			}
		}
		
		AlertDialog.showAlertDialog(Messages.getString("SeqSynthSoundBank.0")+fn+Messages.getString("SeqSynthSoundBank.1"));
		
	}
	
	
	/**
	 * Load all instruments of the given sound bank file into the synthesizer.
	 * @param sbFile sound bank file
	 * @return true if the synthesizer has instruments available afterwards
	 */
	public boolean instrumentsLoadedOK(File sbFile) {
		if( sbFile.exists() ) {
			try {
				soundbank = MidiSystem.getSoundbank(sbFile);
			} catch (InvalidMidiDataException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
			// The boolean result of loadAllInstruments is not checked. Success is judged only by
			// whether any instruments are available afterwards.
			synthesizer.loadAllInstruments(this.soundbank);
			if( synthesizer.getAvailableInstruments().length > 0 ) {
				log.debug("instruments: "+synthesizer.getAvailableInstruments().length);
				return true;
			}
			
		}
		return false;
	}
	
	
	/**
	 *  Create a singleton Synthesizer
	 */
	public Synthesizer getSynthesizer() {
		if( synthesizer == null ) {
			try {
				synthesizer = MidiSystem.getSynthesizer();
				synthesizer.open();
			} catch (MidiUnavailableException e) {
				e.printStackTrace();
			}
		}
		
		// This also runs when the synthesizer already exists, so a synthesizer closed by
		// closeSynthesizer is opened again here.
		this.openSynthesizer();
		return synthesizer;
	}
	
	public void closeSynthesizer() {
		if( synthesizer.isOpen() ) {
			synthesizer.close();
		}
	}
	
	public void openSynthesizer() {
		if( !synthesizer.isOpen() ) {
			try {
				synthesizer.open();
			} catch (MidiUnavailableException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String[] getInstruments() {
		
		ArrayList<String> sal = new ArrayList<String>();
		Instrument[] inst = synthesizer.getAvailableInstruments();
		int limit = inst.length;
		
		if( limit <= 0 ) {
			return null;
		}

		// At most 127 names are listed: with 200 instruments, only indices 0 to 126 are returned.
		limit = (limit > 127) ? 127 : limit;
		for(int i = 0; i < limit; i++) {
			sal.add(inst[i].getName()); 
		}
		
		String[] a = { Messages.getString("SeqSynthSoundBank.2") };
		// limit is at least 1 here. With exactly one name, toArray reuses the one-element array
		// and overwrites the placeholder message. With more names, it allocates a new array.
		String[] sa = sal.toArray(a);
		
		return sa;
	}

	public Soundbank getSoundbank() {
		return this.soundbank;
	}
}
