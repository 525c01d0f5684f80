/*
 * Turns mode B and stop-bar dot events into presence pulses on a PulseGraphChart, with one subplot
 * per dot. It also estimates a speed from the time between two dots' events over a distance typed
 * into a text field. setDots stores the dots and starts the graph, which launches a thread that
 * re-plots every dot's present state each second. update decodes each event's 16-bit entries into
 * timestamped up or down points and, when MIDI is enabled, into sequencer notes. createRfs must
 * run before handleSpeedEvent because it creates the SpeedPair.
 */
package com.tellanix.gui.graphchart;

import com.tellanix.api.event.DotEvent;
import com.tellanix.api.event.DotEventWork;
import com.tellanix.api.event.RF;
import com.tellanix.api.event.SpeedPair;
import com.tellanix.api.msg.snp.MessageCodes;
import com.tellanix.api.msg.snp.sensor.SnpModeBMSG;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.Dot;
import com.tellanix.gui.music.SeqSynth;
import com.tellanix.gui.music.SeqSynthThread;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;

import javax.sound.midi.Sequencer;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;

public class DotModeBChart {
	private static final Log log = LogFactory.getLog(DotModeBChart.class);

	public DotModeBChart() {
	}

	private ArrayList<Dot> dots = null;

	private ArrayList<RF> rfsGraph;

	private SpeedPair speedPair;

	/**
	 * Routes the event to the SpeedPair slot named by the dot's RF leading value, which createRfs
	 * sets to 1 or 2. Any other value is logged and ignored. With a positive distance it then
	 * reads speed statistics until confidence is 0, showing a computed speed only when it lies
	 * between 0 and 200.
	 */
	public void handleSpeedEvent(DotEvent evt, int event, double val) {
		Dot d = evt.getDot();
		RF r = d.getRf();
		int leading = r.getLeading();
		try {

			log.debug("leading " + leading + Messages.getString("DotModeBChart.2") + event); //$NON-NLS-1$

			if (leading == 1) {
				speedPair.newEvent(1, event);
			} else if (leading == 2) {
				speedPair.newEvent(2, event);
			} else {
				log.debug("invalid leading " + leading); //$NON-NLS-1$
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		int distance = getDistanceValue();
		if (distance <= 0)
			return;

		SpeedPair.SpeedStats ss = speedPair.get();
		while (ss.confidence != 0) {
			ss = speedPair.get();
			int delta = ss.leadingTime - ss.trailingTime;
			try {
				double sp = SpeedPair.speedFormula(distance, delta);
				Double speed = new Double(sp);
				String sstr = speed.toString();
				if (sp >= 0 && sp <= 200.0) {
					speedTF.setText(sstr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Needs at least two dots. The first gets an RF with leading 1 and the second gets leading 2,
	 * and these are the values handleSpeedEvent dispatches on. A new SpeedPair replaces any
	 * earlier one.
	 */
	public void createRfs() {

		if (dots == null)
			return;

		rfsGraph = new ArrayList<RF>();
		speedPair = new SpeedPair();
		Dot d = dots.get(0);
		RF r = new RF(d.getId(), 1, null, 0);
		d.setRf(r);
		r.setLeading(1);
		rfsGraph.add(r);
		d = dots.get(1);
		r = new RF(d.getId(), 0, null, 0);
		d.setRf(r);
		r.setLeading(2);
		rfsGraph.add(r);
	}

	/**
	 * Read once when the chart is built and may be null at that point; update looks it up again
	 * while it is still null.
	 */
	private MainForm mainForm = Application.getGuiApplication().getMainForm();

	private JTextField distanceField = new JTextField();
	private JTextField speedTF = new JTextField();

	private String distanceStr;

	/**
	 * Returns -1 and paints the field red when it is empty or not an integer, such as "12m".
	 * Otherwise it paints the field white and returns the parsed number, which may be zero or
	 * negative, so callers reject values <= 0.
	 */
	public int getDistanceValue() {
		distanceStr = distanceField.getText(); // get content of JTextField the
												// user typed in
		if (distanceStr.length() <= 0) {
			distanceField.setBackground(Color.RED); // highlight notifier in red
			log.error("invalid distance input " + distanceStr); //$NON-NLS-1$
			return -1;
		}
		int distance;
		try {
			distance = Integer.parseInt(distanceStr);
		} catch (Exception e) {
			distanceField.setBackground(Color.RED); // highlight notifier in red
			return -1;
		}

		distanceField.setBackground(Color.white);
		return distance;
	}

	/**
	 * Returns 0.0 when delta is not positive, or when speedFormula throws because s keeps its
	 * initial value; callers treat 0 as no result.
	 */
	public static double calcSpeed(int distance, int delta) {
		if (delta > 0.0) {
			double s = 0.0;
			try {
				s = SpeedPair.speedFormula(distance, delta);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}
		return 0.0;
	}

	/**
	 * Works only with exactly two dots and a positive distance. The gap between their last
	 * up-event times becomes the delta; abs makes it 300 ms for 1500 and 1200 in either order. A
	 * positive speed is shown cut to 8 characters, "????" when it is above 200, "!!!!" on an
	 * exception, and "****" when both times are equal.
	 */
	public void estimateSpeed() {
		if (dots == null)
			return;

		int distance = getDistanceValue();
		if (dots.size() != 2)
			return;

		if (distance <= 0)
			return;

		long up1 = dots.get(0).getLastUpEventTime().getTime();
		long up2 = dots.get(1).getLastUpEventTime().getTime();

		double diff = Math.abs(up2 - up1);
		if (diff > 0) {
			double speed = calcSpeed(distance, (int) diff);
			if (speed > 0) {
				try {
					Double sp = new Double(speed);
					String sstr = sp.toString();
					if (sstr.length() > 8)
						sstr = sstr.substring(0, 8);
					if (sp >= 0 && sp <= 200.0)
						speedTF.setText(sstr);
					else
						speedTF.setText("????"); //$NON-NLS-1$
				} catch (Exception e) {
					e.printStackTrace();
					speedTF.setText("!!!!"); //$NON-NLS-1$
				}
			}
		} else {
			speedTF.setText("****"); //$NON-NLS-1$
		}
	}

	private boolean midiInitialized = false;
	private boolean midiEnabled = false;

	private PulseGraphChart pulseGraphChart = new PulseGraphChart(Messages.getString("DotModeBChart.0"), ""); //$NON-NLS-1$ //$NON-NLS-2$

	private SeqSynthThread seqSynthThread;

	private SeqSynth seqSynth;

	private static final long latencyOffset = 0;

	/**
	 * Starts a SeqSynthThread when none exists or the old one has stopped, then returns without
	 * setting midiInitialized. Only a later call that finds the thread running marks MIDI as
	 * initialized.
	 */
	public void initializeMidi() {
		if (!midiEnabled)
			return;
		if (!midiInitialized) {
			if (seqSynthThread == null || seqSynthThread.isStopped()) {
				initSeqSynthThread();
				Thread th = new Thread(seqSynthThread);
				th.setName(Messages.getString("DotModeBChart.6")); //$NON-NLS-1$
				th.start();
				return;
			} else
				midiInitialized = true;
		}
	}

	public void initializeModeBPulseGraph() {
		ArrayList<String> dotNames = new ArrayList<String>();
		String title = null;
		// Builds the title by joining dot ids with '/', so ids A and B give "A/B". With no dots
		// the localized fallback title is used.
		for (Dot d : dots) {
			String name = d.getDotIdStr();
			dotNames.add(name);
			if (title == null)
				title = name;
			else
				title += '/' + name;
		}
		if (title == null)
			title = Messages.getString("DotModeBChart.7"); //$NON-NLS-1$

		pulseGraphChart.setTitle(title);
		pulseGraphChart.populate(dotNames);

		JPanel p = new JPanel();

		pulseGraphChart.content.add(BorderLayout.SOUTH, p);

		log.debug("starting periodic thread"); //$NON-NLS-1$

		// Loops while stopped is false, calling updatePerSec about once a second so each series
		// keeps getting the dot's current level even when no events arrive.
		periodicThread = new Thread(new Runnable() {
			public void run() {

				while (!stopped) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					log.debug(" periodic thread calling update per sec"); //$NON-NLS-1$
					updatePerSec();
				}
			}
		});

		periodicThread.start();
	}

	/**
	 * Shows an alert and keeps the existing objects if a thread or synth is already set, so each
	 * chart creates at most one SeqSynthThread.
	 */
	public void initSeqSynthThread() {
		if (!midiEnabled)
			return;
		if (seqSynthThread != null) {
			AlertDialog.showAlertDialog(Messages.getString("DotModeBChart.8")); //$NON-NLS-1$
			return;
		}
		seqSynthThread = new SeqSynthThread();

		log.debug("new SeqSynth thread"); //$NON-NLS-1$

		if (seqSynth != null) {
			AlertDialog.showAlertDialog(Messages.getString("DotModeBChart.9")); //$NON-NLS-1$
			return;
		}

		seqSynth = seqSynthThread.getSeqSynth();
	}

	public void addDotNote(Dot aDot, short id, int delta, long timePosition) {

		initializeMidi();
		// Negative deltas become 1, so a note is never added with a negative gap.
		if (delta < 0)
			delta = 1;
		if (midiEnabled)
			seqSynthThread.addDotNote(aDot, id, delta, timePosition);
	}

	/**
	 * Plots the dot's present state (1.0 or 0.0) at the current millisecond; a dot without a
	 * subplot is logged and skipped.
	 */
	public void updateDotSeries(Dot aDot, int i) {
		Millisecond ms = new Millisecond();

		if (pulseGraphChart == null)
			return;
		double val = aDot.isPresent() ? 1.0 : 0.0;
		String name = aDot.getDotIdStr();
		log.debug("looking up dot " + name + Messages.getString("DotModeBChart.10")); //$NON-NLS-1$ //$NON-NLS-2$
		int idx = pulseGraphChart.getSubplotIndex(name);
		if (idx < 0) {
			log.error("sub plot index is invalid for the dot  " + name); //$NON-NLS-1$
			return;
		}
		TimeSeries ts = pulseGraphChart.datasets[idx].getSeries(0);
		if (ts != null) {
			addOrUpdate(ts, ms, val);
		} else {
			log.debug("time series for dot " + aDot.getDotIdStr() + " at position " + i + Messages.getString("DotModeBChart.11")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Handles only MODE_B and stop-bar payloads, only for dots in this chart, and only once the
	 * synced AP time is at least 100. Each 16-bit event carries an up flag in bit 15 and a time
	 * offset in the low 15 bits. The offset is added to the time base plus the time difference
	 * from DotEventWork.
	 */
	public void update(DotEvent evt) {
		if (dots == null)
			return;

		Dot aDot = evt.getDot();

		if (aDot == null) {
			log.error("dot inside event data is null"); //$NON-NLS-1$
			return;
		}

		int i = dots.indexOf(aDot);

		String name = aDot.getDotIdStr();
		if (i < 0) {
			log.debug("Dot " + name + Messages.getString("DotModeBChart.12")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		if (mainForm == null)
			mainForm = Application.getGuiApplication().getMainForm();

		if (mainForm == null) {
			log.error("mainForm is null"); //$NON-NLS-1$
			return;
		}

		int payload = evt.getPayload();
		if (payload == MessageCodes.MODE_B || payload >= MessageCodes.STOPBAR_START && payload <= MessageCodes.STOPBAR_END) {

			SnpModeBMSG modeb = (SnpModeBMSG) evt.getSnpMSG();
			DotEventWork dotEventWork = mainForm.getDotEventWork();

			ArrayList<Short> events = new ArrayList<Short>();

			for (Short x : modeb.getEvents()) {
				// Inserting at index 0 reverses the message's order, so events are processed
				// last-first.
				events.add(0, x);
			}

			log.debug("events size " + events.size() //$NON-NLS-1$
					+ Messages.getString("DotModeBChart.13") + aDot.getLastEvent() //$NON-NLS-1$
					+ " lastUpEvent " + aDot.getLastUpEventTime().getTime()); //$NON-NLS-1$

			int ix = 0;
			int timeDelta = 1;
			long lastTimeVal = 0;

			long timeBase = dotEventWork.getSyncedApTime() - latencyOffset;
			if (timeBase < 100) {
				log.debug("not synchronized yet"); //$NON-NLS-1$
				return;
			}
			log.debug("time base is " + timeBase); //$NON-NLS-1$

			// pull the time base back so that no event lies in the future
			for (short x1 : events) {
				short event = x1;

				int currentEvent = event & 0x7fff;

				Date d = new Date();
				long timeVal = timeBase + dotEventWork.getTimeDiff() + currentEvent;
				Date d2 = new Date();
				d.setTime(timeVal);

				// If an event would land after now, the base is pulled back by the excess. An
				// event 40 ms in the future lowers timeBase by 40, and later events use the
				// adjusted base.
				if (d.compareTo(d2) > 0) {
					long v1 = d.getTime();
					long v2 = d2.getTime();
					long diff = v1 - v2;
					timeBase -= diff;
					log.debug("time base adjusted by " + diff + Messages.getString("DotModeBChart.14") + timeBase); //$NON-NLS-1$
				}
			}

			for (short x : events) {
				short event = x;

				int upOrDown = event & 0x8000;
				int currentEvent = event & 0x7fff;
				int abs_event = dotEventWork.getLocalTime() + currentEvent;

				Date d = new Date();
				long timeVal = timeBase + dotEventWork.getTimeDiff() + currentEvent;
				Date d2 = new Date();
				log.debug("time base is " + timeBase + Messages.getString("DotModeBChart.15") + d2 + " " + d2.getTime()); //$NON-NLS-1$ //$NON-NLS-2$

				d.setTime(timeVal);

				// An event still in the future ends the whole update, and the remaining events are
				// not plotted.
				if (d.compareTo(d2) > 0) {
					log
							.debug("!!!!"
									+ d
									+ Messages.getString("DotModeBChart.17")
									+ d.getTime() + ") " //$NON-NLS-1$
									+ Messages.getString("DotModeBChart.19") + d2 + " ( " + d2.getTime() + " ) " //$NON-NLS-1$ //$NON-NLS-2$
							);
					return;
				}

				Millisecond ms = new Millisecond(d);
				log.debug("[" + ix + "]" //$NON-NLS-1$ //$NON-NLS-2$
						+ Messages.getString("DotModeBChart.23") + name
						+ Messages.getString("DotModeBChart.24") + upOrDown
						+ " currentEvent " + currentEvent + " localTime " //$NON-NLS-1$ //$NON-NLS-2$
						+ dotEventWork.getLocalTime() + " localRAWTime " //$NON-NLS-1$
						+ dotEventWork.getLocalRAWTime() + " abs_event " + abs_event //$NON-NLS-1$
						+ Messages.getString("DotModeBChart.25")
						+ dotEventWork.getSyncedApTime() + " timeVal " + timeVal + " " //$NON-NLS-1$ //$NON-NLS-2$
						+ d);
				ix++;

				double val = 0.0;
				if (upOrDown != 0) {
					val = 1.0;
					if (aDot.isPresent() == false)
						aDot.setPresent(true);

					// The first up event uses a delta of 1, and later ones use the gap to the
					// previous event of either kind, since lastTimeVal is set after every event.
					// Integer division then scales the gap: 2048 ms gives 2048/1024*4 = 8, and
					// gaps under 1024 ms give 0.
					if (lastTimeVal == 0)
						timeDelta = 1;
					else {
						timeDelta = (int) (timeVal - lastTimeVal);
						// convert to ticks
						timeDelta /= 1024;
						timeDelta *= 4;
					}

					log.debug(Messages.getString("DotModeBChart.26") //$NON-NLS-1$
							+ aDot.getDotIdStr()
							+ Messages.getString("DotModeBChart.27") //$NON-NLS-1$
							+ timeDelta + Messages.getString("DotModeBChart.28") //$NON-NLS-1$
							+ timeVal

					);
					addDotNote(aDot, aDot.getId(), timeDelta, timeVal);

				} else {
					val = 0.0;
					// A down event clears presence, so the per-second updates plot 0 until the
					// next up event.
					aDot.setPresent(false);
				}

				String dotIdName = aDot.getDotIdStr();
				log.debug("update chart for dot " + dotIdName);
				int idx = pulseGraphChart.getSubplotIndex(dotIdName);

				if (idx < 0) {
					log.error("sub plot index is invalid "
							+ "  for dot " + dotIdName);
					return;
				}

				TimeSeries ts = pulseGraphChart.datasets[idx].getSeries(0);
				if (ts != null) {
					addOrUpdate(ts, ms, val);
				}
				lastTimeVal = timeVal;
			}
		}
	}

	/**
	 * Posts the change to the Swing event thread with invokeLater, so the series is changed there
	 * and not on the calling thread.
	 */
	private void addOrUpdate(final TimeSeries ts, final Millisecond ms,
			final double val) {
		Runnable task = new Runnable() {

			public void run() {
				ts.addOrUpdate(ms, val);
			}
		};
		try {
			SwingUtilities.invokeLater(task);
		} catch (Exception e) {
			log.error("failed to update chart"); //$NON-NLS-1$
		}
	}

	private Thread periodicThread;
	private boolean stopped = false;

	public void updatePerSec() {

		for (int i = 0; i < dots.size(); i++) {
			Dot aDot = dots.get(i);
			updateDotSeries(aDot, i);
		}

	}

	public SeqSynthThread getSeqSynthThread() {
		return seqSynthThread;
	}

	public SeqSynth getSeqSynth() {
		return seqSynth;
	}

	public ArrayList<Dot> getDots() {
		return dots;
	}

	/**
	 * Needs seqSynth to be set already; starts the sequencer only if it is not running.
	 */
	public void startSequencer() {
		if (!midiEnabled)
			return;
		Sequencer sequencer = seqSynth.getSequencer();
		if (!sequencer.isRunning())
			seqSynth.startSequencer(60);
	}

	/**
	 * Must not be given null, since it reads dots.size(), and with MIDI enabled seqSynthThread
	 * must already exist. Each call starts the graph again, including another periodic thread.
	 */
	public void setDots(ArrayList<Dot> dots) {
		this.dots = dots;
		log.debug(" initializing mode b pulse graph with " + dots.size() + " dots"); //$NON-NLS-1$ //$NON-NLS-2$
		if (midiEnabled)
			seqSynthThread.enableDotTracks(dots);
		startGraph();
	}

	public void startGraph() {
		initializeModeBPulseGraph();
		pulseGraphChart.pack();
		pulseGraphChart.setVisible(true);

		pulseGraphChart.fixedAutoRange(30000);
	}

	public boolean isMidiInitialized() {
		return midiInitialized;
	}

	public PulseGraphChart getPulseGraphChart() {
		return pulseGraphChart;
	}

	public boolean isMidiEnabled() {
		return midiEnabled;
	}

	public void setMidiEnabled(boolean midiEnabled) {
		this.midiEnabled = midiEnabled;
	}
}
