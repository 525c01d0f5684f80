package com.tellanix.gui.music;

import com.tellanix.gui.model.Dot;
import com.tellanix.util.Messages;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Track;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sequencer Synthesizer Thread to play note sequences.
 */
public class SeqSynthThread implements Runnable {

	// class logger
	private static final Log log = LogFactory.getLog(SeqSynthThread.class);
	
	private SeqSynth seqSynth;
	/**
	 * At 4 ticks per quarter note, 1,000,000 ticks is about 34.7 hours at 120 BPM.
	 */
	private static final int PADDING = 1000000; // padding tick len to add
	/**
	 * 10,000 ticks is 2,500 beats, about 21 minutes at 120 BPM; the run loop checks this once per
	 * second.
	 */
	private static final int PADDING_MARGIN = 10000; // change tick len into padding is up
	
	private Track seqSynthThreadTrack;
	
	long currentTick = 0;
	
	private boolean stopped = false;
	
	private ArrayList<Dot> dots = new ArrayList<Dot>();
	
	public SeqSynthThread() {	
	}
	
	@Override
	public void run() {
		this.getSeqSynth();
		Sequencer sequencer = seqSynth.getSequencer();
		Sequence seqSynthThreadSeq = seqSynth.createSequence(4);
		if( seqSynthThreadTrack == null )
			seqSynthThreadTrack = seqSynthThreadSeq.createTrack();
		seqSynth.add(seqSynthThreadTrack, 1, 1, PADDING);
		
		stopped = false;
		while( !this.isStopped() ) {
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			currentTick = sequencer.getTickPosition();
			
			long ticks = seqSynthThreadTrack.ticks();
			long diff = ticks - currentTick;
			// keep the track end ahead of the play position
			if( diff < PADDING_MARGIN ) {
				// Appends a placeholder note PADDING ticks past the current track end, pushing the
				// end ahead again.
				seqSynth.add(seqSynthThreadTrack, 1, 1, (int)ticks+PADDING);
			}
			
		}
	}
	
	
	
	/**
	 * A note of 0 or below becomes 60 (middle C). The note lasts one tick, starting one tick after
	 * the current play position.
	 */
	public void addDotNoteSample(Dot dot) {
		int note = dot.getNote();
		String inst = dot.getInstrument();
		if( note <= 0 ) {
			note = 60;
		}
		if( inst == null ) {
			inst = Messages.getString("SeqSynthThread.0");
		}
		Sequencer sequencer = seqSynth.getSequencer();
		long pos = sequencer.getTickPosition();
		int tick = (int)pos + 1;
		seqSynth.changeInstrument(seqSynthThreadTrack, inst, tick);
		seqSynth.add(seqSynthThreadTrack, note, 1, tick );
	}
	
	
	/**
	 * Maps an id to a key in 4..63. For example, id 291 gives 18 + 35 = 53, then 52 after the
	 * minus 1. Id 0 gives -1, and masking with 0x3f turns that into 63.
	 */
	public int idToNote(short id) {
		int val = id >> 4;
		int val2 = id & 0xFF;
		// MIDI plays notes from 0-127, but fewer than 127 are playable
		
		int note = ( ( val + val2 ) & 0x7f ) - 1;  // & 0x7f: 0x7f = 127 -- truncate bits above and beyond this value
		// reduce range further by another bit shift
		note = note & 0x3f;
		
		// keep notes at 4 or above
		if( note < 4 ) {
			note = 4;
		}
		return note;
	}

	/**
	 *  Need to maintain the Track Map: Dot Id -> Track
	 */
	public class TrackManagement {
		private Track track;
		private Status status; // enabled, disabled -- turn on and off tracks
		private Dot dot;
		public TrackManagement(Track track, Status status ) {
			this.status = status;
			this.track = track;
		}
		
		public Track getTrack() {
			return track;
		}
		public void setTrack(Track track) {
			this.track = track;
		}
		public Status getStatus() {
			return status;
		}
		public void setStatus(Status status) {
			this.status = status;
		}

		public Dot getDot() {
			return dot;
		}

		public void setDot(Dot dot) {
			this.dot = dot;
		}
	}
	
	
	public static enum Status { ENABLED, DISABLED };
	
	/**
	 * Keyed by dot id; addDotNote looks up its short id argument, so that must equal the dot's
	 * getId value.
	 */
	private HashMap<Integer, TrackManagement> tracksMap = new HashMap<Integer, TrackManagement>();
	private SeqSynthSoundBank soundBank;


	/**
	 * New tracks start DISABLED, and addDotNote plays nothing on them until they are enabled. A
	 * dot not equal to an earlier one but with the same id replaces that id's map entry.
	 */
	public void addTracks(ArrayList<Dot>dotList) {
		
		for( Dot d : dotList) {
			if( dots.contains(d) ) { // skip dots that already have a track
				continue;
			}
			int id = d.getId();

			Track track = seqSynth.getSequence().createTrack();
			log.debug("track for dot "+d.getDotIdStr()+" created");
			TrackManagement tm = new TrackManagement(track, Status.DISABLED);
			tm.setDot(d);
		
			// add to list
			tracksMap.put(new Integer(id), tm);
			dots.add(d); 
		}
	}
	
	
	/**
	 * Each dot must have gone through addTracks first; otherwise tm is null here.
	 */
	public void enableDotTracks(ArrayList<Dot>dots2) {
		for( Dot d : dots2) {
			int id = d.getId();
			TrackManagement tm = tracksMap.get(id);
			log.debug("track for dot "+d.getDotIdStr()+" enabled");
			tm.setStatus(Status.ENABLED);			
		}
	}
	
	public void disableDotTracks(ArrayList<Dot>dots2) {
		seqSynth.getSequence();
		for( Dot d : dots2) {
			int id = d.getId();
			TrackManagement tm = tracksMap.get(id);
			tm.setStatus(Status.DISABLED);
			
			log.debug("track for dot "+d.getDotIdStr()+" disabled");
			
		}
	}
	
	
	public void addDotNote(Dot aDot, short id, int delta, long timePosition) {
		
		// skip if the dot has no track
		TrackManagement tm = tracksMap.get(new Integer(id));
		if( tm == null ) {  // check for null
			log.error("track for "+aDot.getDotIdStr()+" does not exist");
			return;
		}
		Track track = tm.getTrack();
		Status status = tm.getStatus();
		if( status == Status.DISABLED ) {
			Dot d = tm.getDot();
			log.debug("track for dot "+d.getDotIdStr()+" is disabled.");
			return;
		}
		
		int note = this.idToNote(id);
		if( delta < 1 ) {
			delta = 1;
		}
		// Duration is 10 ticks per delta unit, with at least 10; delta 3 gives 30 ticks, 7.5
		// quarter notes.
		delta *= 10;
		
		
		// Compute tick position from timePosition
		// Currently the timePosition is synchronized with the system clock
		// It is initialized with data that was written out instead of gathering data in real time
		// There maybe some files where the traffic is in the past
		long latency = 10000; // msec
		long t1 = (new Date()).getTime()-latency;
		// For example, timePosition equal to now gives 10000 / 1000 * 4 = 40 ticks ahead, and 2.5
		// s before now gives 7 * 4 = 28 after integer division. Times more than 10 s in the past
		// give a negative offset. Four ticks per second matches 60 BPM at resolution 4.
		long t2 = (timePosition-t1) / 1000 * 4; // from msec to sec: /1000; from sec to ticks: *4
		
		currentTick = seqSynth.getSequencer().getTickPosition(); // sequencer tick position
		// t2 is in ticks -- Add to the current tick placement
		int tick = (int)currentTick + (int)t2;
		
		log.debug("sequencer position "+currentTick+" timePosition "+timePosition+" tick position "+tick);

		
		// Each note moves to the next channel, so its instrument change and notes share that
		// channel.
		seqSynth.setActiveChannel();
		
		// Change instrument by name, or to bank 0, program 0 if the dot has none
		String instr = aDot.getInstrument();
		if( instr == null ) {
			int inst = 0;
			seqSynth.changeInstrument(track, 0, inst, tick);
		} else {
			seqSynth.changeInstrument(track, instr, tick);
		}
		
		// A negative dot note falls back to the id-derived note; 0 is used as given.
		int note1 = aDot.getNote();
		if( note1 < 0 ) {
			seqSynth.add(track, note, delta, tick);
		} else {
			seqSynth.add(track, note1, delta, tick);
		}
		
		log.debug("play track for dot "+aDot.getDotIdStr());
		
	}

	
	/**
	 * @return Sequencer Synthesizer
	 */
	public SeqSynth getSeqSynth() {
		// The first call constructs SeqSynth, which blocks for 2 seconds and may open the sound
		// bank file dialog.
		if( seqSynth == null ) {
			seqSynth = new SeqSynth(this);
			return seqSynth;
		}
		
		return seqSynth;
	}


	public SeqSynthSoundBank getSoundBank() {
		if ( this.soundBank == null)
			this.soundBank = new SeqSynthSoundBank();
		return this.soundBank;
	}

	public boolean isStopped() {
		return stopped;
	}
}
