package com.tellanix.gui.music;

import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.global.Application;
import com.tellanix.util.Messages;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.sound.midi.Instrument;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Track;
import javax.sound.midi.Transmitter;
import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SeqSynth Sequencer Synthesizer class.
 */
public class SeqSynth implements MetaEventListener {
	// class logger
	private static final Log log = LogFactory.getLog(SeqSynth.class);
	
	
	/* MIDI META Events: Meta events contain any kind of information not contained in MIDI Events. They are not part of the
	 * MIDI Specification, but used to specify file format information. They are stored in an array of bytes. */
	private static final int END_OF_TRACK = 0x2f; //END_OF_TRACK=47;
	
	/**
	 * MIDI controller number 0 is Bank Select (MSB); bankChange sends the bank as this
	 * controller's value.
	 */
	private static final int BANK_CONTROLLER = 0;
	/**
	 * Used as the velocity byte of both note-on and note-off messages; 127 is the largest 7-bit
	 * MIDI data value.
	 */
	private static final int VOLUME = 127;
	private boolean stopped = false;
	
	// semitone offsets from C of the letters A..G within one octave
	private static final int[] cOffsets = { 9, 11, 0, 2, 4, 5, 7 };
	/**
	 * MIDI key 60 is middle C; getKey also returns it when a note string is too short to parse.
	 */
	private static final int C4_KEY = 60;
	private static final int OCTAVE = 12;
	
	private Sequencer sequencer;
	private Synthesizer synthesizer;
	private Sequence sequence;
	private Track defaultTrack; // used to add tempo/pitch changes
	private SeqSynthSoundBank soundBank;
	private int tickPos = 0;
	
	/**
	 * When true, every method taking a Track ignores it and writes to defaultTrack instead.
	 */
	private boolean multiTrackSupportBroken = false;
	
	/**
	 * Tick of the placeholder note written by the constructor, so the default track's length
	 * reaches far past the start. At 4 ticks per quarter note this is 250,000 beats, about 34.7
	 * hours at 120 BPM.
	 */
	private static final int FUTURE_POINT = 1000000;
	
	private SeqSynthThread owner;
	
	
	/**
	 * Order matters: the sound bank must exist before createSequencer, which opens it, wires its
	 * receiver and may replace the synthesizer field. The constructor blocks its caller for 2
	 * seconds; an interrupt is only logged and not passed on.
	 */
	public SeqSynth(SeqSynthThread owner) {
		this.owner = owner;
		soundBank = owner.getSoundBank();
		
		synthesizer = soundBank.getSynthesizer();
		sequencer = this.createSequencer();
		sequence = createSequence(4);
		defaultTrack = sequence.createTrack();
		
		log.debug("default track created");
		if( sequencer instanceof Synthesizer ) {
			this.volumeControlChange((Synthesizer) sequencer);
		} else {
			this.volumeControlChange(synthesizer);
		}
		
		this.add(defaultTrack, 1, 1, FUTURE_POINT);  // initial note
		
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			log.error("Sleep Interrupted");
		}
	
	}
	
	
	/**
	 * Sends controller 7 (channel volume) to every channel; the value is gain * 127, so a gain of
	 * 0.5 would send 63.
	 */
	public void volumeControlChange(Synthesizer synth){
		MidiChannel[] channels = synth.getChannels();
		double gain = 1; // From 0 to 1
		for (int i = 0; i < channels.length; i++){
			channels[i].controlChange(7, (int)(gain * 127.0));
		}
	}
	
	/**
	 *  Write sequence to a Midi file 
	 */
	public void writeSequence(){
		// The write below uses the first file type reported for this sequence.
		int[] fileTypes = MidiSystem.getMidiFileTypes(sequence);
		Properties prop = System.getProperties();
	    String home = prop.getProperty("user.home");
	    Application app = Application.getGuiApplication();
	    
	    String ap = null;
	    if( app.isConnected() ) {
	    	ap = app.getSnpConnection().getName();
	    	// Colons are replaced for the file name, so "host:port" becomes "host.port".
	    	ap = ap.replace(':','.');
	    }
		String filename = home+"/.trafficdot/"+ap;
		MidiFileOutputChooser mfoc = new MidiFileOutputChooser(new JFrame(), filename);
		mfoc.realize(); // pop up window
		
		String fn = mfoc.getMidiFileName();
		// A null or empty name means no file was chosen, and nothing is written.
		if( fn == null || fn.length() == 0 ) {
			return;
		}
		
		try {
			File file = new File(fn);
			MidiSystem.write(sequence, fileTypes[0], file);
			AlertDialog.showAlertDialog(
					Messages.getString("SeqSynth.2")+file.length()+Messages.getString("SeqSynth.3")+file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  Create a Sequencer (hardware or software)
	 *  Link up the sequencer, synthesizer
	 */
	public Sequencer createSequencer() {
		Sequencer sq = null;
		try {
			sq = MidiSystem.getSequencer();
			sq.open();
			if( !(sq instanceof Synthesizer)) {
				// hookup via transmitter/receiver
				log.debug("Linking the MIDI sequencer and synthesizer");
						
				soundBank.openSynthesizer();
				Receiver synthReceiver = synthesizer.getReceiver();
				Transmitter seqTransmitter = sq.getTransmitter();
				seqTransmitter.setReceiver(synthReceiver);
			} else {
				// sq is the default MIDI synthesizer
				synthesizer = (Synthesizer) sq;
				soundBank.openSynthesizer();
				log.debug("synthesizer is sequencer");
			}
			
		} catch (MidiUnavailableException e) {
			e.printStackTrace();
		}
		
		return sq;
	}
	
	/**
	 *  List Midi Instruments
	 */
	public void listInstruments() {
		Instrument[] instrument = synthesizer.getAvailableInstruments();
		
		log.info("No. of Instruments: "+instrument.length);
		for(int i=0; i < instrument.length; i++) {
			Patch p = instrument[i].getPatch();
			log.info("["+i+"]"+"("+instrument[i].getName()+" <"+p.getBank()+","+p.getProgram()+">) ");
		}

	}
	
	/**
	 *  Create Sequence
	 */
	public Sequence createSequence(int resolution) {
		Sequence sq = null;
		
		try {
			sq = new Sequence(Sequence.PPQ, resolution); // kinda low for note resolution
		} catch (InvalidMidiDataException e) {
			e.printStackTrace();
		}
		return sq;
	}
	
	/**
	 *  see setMessage for note on/off
	 */
	public void add(Track track, int note, int period, int tick)
	{
		if( multiTrackSupportBroken ) { 
			track = this.defaultTrack;
		}
		setMessage(track, ShortMessage.NOTE_ON, note, tick); // 144
		tick += period;
		setMessage(track, ShortMessage.NOTE_OFF, note, tick); // 128
	}
	
	/**
	 *  Set message type (ON or OFF), note ( 0=low, 127=high ), tick placement
	 */
	public void setMessage(Track track, int onOrOff, int note, int tick) {
		// 0x90 = 144 = status byte, note_on, opcode constant for a 3 byte message
		// 0x80 = 128 = same as above but for note-off
		
		if( multiTrackSupportBroken ) { 
			track = this.defaultTrack;
		}
		
		// MIDI data bytes are 7-bit, so keys outside 0..127 are dropped rather than sent.
		if( note < 0 || note > 127 ) {
			log.error("note "+note+Messages.getString("SeqSynth.8"));
			return;
		}
		
		ShortMessage message = new ShortMessage();
		try {
			// Uses whatever channel setActiveChannel last chose, so the channel must be set before
			// notes are added.
			message.setMessage(onOrOff, activeChannel, note, VOLUME);
			MidiEvent event = new MidiEvent(message, tick);
			track.add(event);
			
			log.debug("setMessage  note  "+note+Messages.getString("SeqSynth.9")+tick+Messages.getString("SeqSynth.10")+sequencer.getTickPosition()+" track size "+track.size()+" ticks "+track.ticks());
			
			// The event has already been added; a past tick is only logged.
			if( tick < sequencer.getTickPosition() ) {
				log.error("tick is in the past");
			}
			
		} catch (InvalidMidiDataException e) {
			e.printStackTrace();
		}
	}
	
	
	
	private int activeChannel = 0;
	/**
	 *  Use 0-15 channel if we're mixing and Ignore 9 for percussion
	 */
	public int setActiveChannel() {
		activeChannel++;
		if( activeChannel == 9 ) { // 9 is percussion so ignore it
			activeChannel = 10;
		}
		if( activeChannel >= 16 ) {
			activeChannel = 0;
		}
		return activeChannel;
	}
	
	
	public int getActiveChannel() {
		return activeChannel;
	}
	
	/**
	 *  Given a note string: letter,number,sharp #, return key values
	 *  Get the offset from C present in letter value ***
	 *  print(getKey("C1")); //24
	 *  print(getKey("C7")); //96
	 */
	public int getKey(String noteStr) {
		// ABCDEFG
		char[] letters = noteStr.toCharArray();
		
		// incorrect syntax
		if( letters.length < 2 ) {
			log.debug("Incorrect note syntax; using C4");
			return C4_KEY;
		}
		
		int c_offset = 0;
		if( letters[0] >= 'A' && letters[0] <= 'G') {
			c_offset = cOffsets[letters[0]-'A'];
		} else {
			log.debug("Incorrect letter: "+letters[0]+Messages.getString("SeqSynth.11"));
		}
		
		int range = C4_KEY;
		if( letters[1] >= '0' && letters[1] <= '9') {
			range = OCTAVE * (letters[1] - '0' + 1);
		} else {
			log.debug("Incorrect number: "+letters[1]+Messages.getString("SeqSynth.12"));
		}
		
		int sharp = 0;
		if( letters.length > 2 && letters[2] == '#' ) {
			sharp = 1;
		}
		
		int key = range + c_offset + sharp; 
		
		return key;
	}
	
	/**
	 *  Get Patch Bank associated with Instrument 
	 */
	public int getBank(String name) {
		Instrument[] instrument = synthesizer.getAvailableInstruments();
		Patch p = null;
		for(int i=0; i < instrument.length; i++) {
			String xname = instrument[i].getName();
			if( xname.equals(name ) ) {
				p = instrument[i].getPatch();
				return p.getBank();
			}
		}
		
		log.error("can't find bank for "+name);
		return -1;
	}
	
	/**
	 *  Get Patch program associated with Instrument
	 */
	public int getProgram(String name)
	{
		Instrument[] instrument = synthesizer.getAvailableInstruments();
		Patch p = null;
		for(int i=0; i < instrument.length; i++) {
			String xname = instrument[i].getName();
			if( xname.equals(name ) ) {
				p = instrument[i].getPatch();
				return p.getProgram();
			}
		}
		
		log.error("can't find program "+" for "+name);
		return -1;
	}
	
	/**
	 *  Change the Instrument by its bank , program
	 */
	public void changeInstrument(Track track, int bank, int program, int tick) {
		Instrument[] instrument = synthesizer.getAvailableInstruments();
		Patch p = null;
		if( multiTrackSupportBroken ) { 
			track = this.defaultTrack;
		}
		int t;
		if( tick == -1 ) {
			t = tickPos;
		} else {
			t = tick;
		}
		
		for(int i=0; i < instrument.length; i++) {
			p = instrument[i].getPatch();
			
			// found instrument
			if( bank == p.getBank() && program == p.getProgram() ) {
				// Bank select is added before program change because a program is chosen within
				// the currently selected bank.
				this.bankChange(track, bank, t);
				this.programChange(track, program, t);
				log.debug("changed instrument to "+instrument[i].getName()+" bank "+bank+Messages.getString("SeqSynth.13")+program+Messages.getString("SeqSynth.14")+tick+" pos "+sequencer.getTickPosition());
				return;
			}
		}
		log.debug("No instrument of type <"+bank+","+program+">");
	}
	
	/**
	 *  Change the Instrument by its name
	 */
	public void changeInstrument(Track track, String name, int tick)
	{
		Instrument[] instrument = synthesizer.getAvailableInstruments();
		
		if( multiTrackSupportBroken ) { 
			track = this.defaultTrack;
		}
		int t;
		if( tick == -1 ) {
			t = tickPos;
		} else {
			t = tick;
		}
		
		for(int i=0; i < instrument.length; i++) {
			String xname = instrument[i].getName();
			if( xname.equals(name) ) {
				Patch p = instrument[i].getPatch();
				int bank = p.getBank();
				int program = p.getProgram();
				this.bankChange(track, bank, t);
				this.programChange(track, program, t);
				log.debug("changed instrument to "+name+Messages.getString("SeqSynth.17")+bank+" program "+program+Messages.getString("SeqSynth.18")+tick+Messages.getString("SeqSynth.19")+sequencer.getTickPosition());
				return;
			}
		}
		log.debug("No instrument named "+name);
	}
	

	/**
	 *  Change program (selects the instrument within the current bank)
	 */
	public void programChange(Track track, int program, int tick) {
		if( multiTrackSupportBroken ) { 
			track = this.defaultTrack;
		}
		ShortMessage message = new ShortMessage();
		try {
			// Program change is a two-byte message, so the trailing 0 is not sent.
			message.setMessage(ShortMessage.PROGRAM_CHANGE, activeChannel, program, 0);
			MidiEvent event = new MidiEvent(message, tick);
			track.add(event);
		} catch (InvalidMidiDataException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 *  Change instrument bank (like switch instruments: piano to trumpet) -- almost like channel
	 */
	public void bankChange(Track track, int bank, int tick)
	{
		if( multiTrackSupportBroken ) { 
			track = this.defaultTrack;
		}
		ShortMessage message = new ShortMessage();
		try {
			// Values outside 0..127 make ShortMessage throw; the exception is only printed and no
			// event is added.
			message.setMessage(ShortMessage.CONTROL_CHANGE, activeChannel, BANK_CONTROLLER, bank);
			MidiEvent event = new MidiEvent(message, tick);
			track.add(event);
		} catch (InvalidMidiDataException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Start the Synthesizer, sequencer
	 * @param tempo (BPM)
	 */
	public void startSequencer(int tempo) {
		
		// Returning here also leaves the tempo unchanged when the sequencer is already running.
		if( sequencer.isRunning() ) {
			log.debug("sequencer is already running");
			return;
		}
	
		try {
			sequencer.setSequence(sequence);
		} catch (InvalidMidiDataException e) {
			e.printStackTrace();
		}
		// interface SeqSynth implements MetaEventListener
		// make SeqSynth a listener for MetaEvents
		sequencer.addMetaEventListener(this);
		

		if(!sequencer.isOpen()) {
			try {
				sequencer.open();
			} catch (MidiUnavailableException e) {
				e.printStackTrace();
			}
		}

		sequencer.start();
		// The tempo is set after start; each call also registers this listener again.
		sequencer.setTempoInBPM(tempo);
		log.info("started sequencer with tempo "+tempo);
	}
	
	
	/**
	 * MetaEventListener interface
	 */
	@Override
	public void meta(MetaMessage meta) {
		log.debug("meta message type "+meta.getType()); // END_OF_TRACK=47
		// End of track is only logged; playback state is not changed.
		if( meta.getType() == END_OF_TRACK ) {
			log.info("End of the track");
		}
	}
	
	
	public boolean isStopped() {
		if( stopped ) {
			log.debug("stopped");
		}
		return stopped;
	}
	
	public int getTickPos() {
		return tickPos;
	}
	
	public void setTickPos( int tickPos ) {
		this.tickPos = tickPos;
	}


	public Sequence getSequence() {
		return sequence;
	}


	public Sequencer getSequencer() {
		return sequencer;
	}
	
	public void setSequencer(Sequencer sequencer) {
		this.sequencer = sequencer;
	}




	public SeqSynthSoundBank getLoadSoundbank() {
		return soundBank;
	}
}
