/*
 * Turns radio reports from road sensors ("dots") into per-lane vehicle speed, length and occupancy
 * statistics, driven by a clock of 1/1024-second ticks. getTableData and GenLocalTable group the
 * dots into lanes and leading/trailing pairs and build one RF per dot in RfsOut or RfsIn;
 * presentEvent has nothing to pair until they have run. processEvents decodes each dot's ON/OFF
 * edges into its up and down FIFOs and applies the hold filters. On each sync message, syncWork
 * advances the shared localTime/subTime clock through updateOneSec and then calls presentEvent.
 * presentEvent flushes edges older than delayproc seconds, matches each in dot with its out dot
 * and passes the timing to processSpeed, speedAdd and speedAddSingle, which feed the FullLane
 * statistics.
 */
package com.tellanix.api.event;

import com.tellanix.api.msg.snn.SnnDataMSG;
import com.tellanix.api.msg.snp.SnpSyncMSG;
import com.tellanix.api.msg.snp.sensor.SnpModeBMSG;
import com.tellanix.gui.view.chart.DotGraphChartForm;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.util.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One instance owns the tick clock and all per-dot state, and every method reads and writes these
 * fields without locking.
 */
public class DotEventWork {
    private final static Log log = LogFactory.getLog(DotEventWork.class);
    /**
     * timeSynced becomes 1 once syncWork sees a sync on a window boundary. synced becomes 1 after
     * the first update made past that point and selects updateOneSec's non-reboot paths.
     * timingOffset is added to the sync reference before it is taken modulo window.
     */
    private int timeSynced, synced, timingOffset;
    /**
     * Realigned by syncWork on each window boundary and otherwise moved forward by window once the
     * delayed timestamp passes it.
     */
    private long nextReport;
    private int delayproc = EventAPIConstants.DELAY_PROC; /* 5 seconds for which we do reordering */
    private int subTime; /* subTime is 0 to 29 */
    private long aptime; /* timestamp from Access point */
    private int downHold, upHold; /* filter hold times in system clock time */
    /**
     * Length of one sync cycle in seconds; subTime wraps modulo this and localTime grows by 1024 *
     * window ticks per cycle.
     */
    private final int window = EventAPIConstants.SYNC_WINDOW;

    private int localTime; /* localTime is counted in 1/1024 second ticks */
    private long syncedApTime; /*
                                 * syncedApTime is local pc time sync'd to Ap
                                 * timestamp
                                 */
    private long timeDiff;
    private long localRAWTime; /* localRAWTime is computed in the resolution of approximately 30us (sync + local might 
                                * best be used for debugging some timing issues */

    private EventListenerList eventListenerList;
    private int indivspeedLog_en; /* per link speed logging */
    private int indivspeedLog_mode; /* mdoe 0,1,2 for link speed logging, 3
                                     * for detector speed logging */
    private int speedEdge; /* speedEdge selects between measuring speed based
                             * on front edge (0) or the back edge (1) */

    ArrayList<ProcQueueElem> procQueue;
    /**
     * Trailing (in) dots of each pair, created with out flag 0; presentEvent treats these as the
     * start of a speed measurement.
     */
    private ArrayList<RF> RfsIn = new ArrayList<RF>();
    /**
     * Leading (out) dots, including the lone dot of a single-dot lane, which has no DotPairStat.
     */
    private ArrayList<RF> RfsOut = new ArrayList<RF>();
    /**
     * Holds reboot times in seconds; updateBuffers drops entries more than 30 seconds older than
     * the current clock.
     */
    private EventFIFO totalReboots;

    private MainForm mf;

    /**
     * Next id to hand out; the out RF and in RF of one pair share an id, and presentEvent matches
     * the two by comparing it.
     */
    private int dotPairStatId;

    // 0 = MPH 1 = KPH
    private int units = EventAPIConstants.UNITS_IMPERIAL;
	
	/**
	 * Percent by which the two per-dot length estimates in processSpeed may differ before the
	 * sample's confidence is set to 4.
	 */
	private int lengthThreshold = EventAPIConstants.LENGTH_THRESHOLD;
	/**
	 * Numerator of the adaptive downhold formula in processEvents; the hold comes out in ticks.
	 */
	private int adaptiveHold =EventAPIConstants.ADAPTIVE_HOLD ;

    /**
     * Lanes built by GenLocalTable, in table order, with laneId equal to the list index.
     */
    private ArrayList<FullLane> lanestats = new ArrayList<FullLane>();

    /**
     * 1024 * 60 ticks is 60 seconds; an ON pulse longer than this counts as a stuck-high
     * occurrence.
     */
    private long stuckHighTimeout = 1024 * 60;

    /**
     * mf supplies the chart form for handleDotEvent and the dot and dot-pair table stores read by
     * getTableData.
     */
    public DotEventWork(MainForm mf) {
        this.mf = mf;
        eventListenerList = new EventListenerList();
    }

    public void addDotEventListener(DotEventListener l) {
        this.eventListenerList.add(DotEventListener.class, l);
    }

    public void removeDotEventListener(DotEventListener l) {
        this.eventListenerList.remove(DotEventListener.class, l);
    }

    /**
     * getListenerList returns alternating class/listener entries, so stepping back by two from the
     * end calls each DotEventListener in reverse order of registration.
     */
    public void fireDotEvent(DotEvent evt) {
        Object[] listeners = this.eventListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DotEventListener.class) {
                ((DotEventListener) listeners[i + 1]).dotEventOccurred(evt);
            }
        }
    }

    /**
     * Adds el only when no DotEventListener is registered yet, so repeated calls through this
     * method leave at most one listener from this path.
     */
    public void registerDotEventListener(DotEventListener el) {
        if (this.eventListenerList.getListenerCount() > 0) {
            Object[] listeners = this.eventListenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == DotEventListener.class) {
                    log.debug("dot event listener already exists");
                    return;
                }
            }
        }
        this.addDotEventListener(el);
    }

    /**
     * Forwards to the chart form together with this instance; if the form does not exist yet the
     * event is logged and dropped.
     */
    public void handleDotEvent(DotEvent evt) {
        DotGraphChartForm graphChartForm = mf.getGraphChartForm();
        if (graphChartForm == null) {
            log.error("graph chart form is null");
            return;
        }
        graphChartForm.handleDotEvent(evt, this);
    }

    /**
     * The returned listener routes every fired event into handleDotEvent on this instance.
     */
    public DotEventListener createDotEventListner() {
        return new DotEventListener() {
            public void dotEventOccurred(DotEvent evt) {
                handleDotEvent(evt);
            }
        };
    }

    /* the window and timings below are in seconds */
    /* timeDiff = difference between expected and computed reference */
    public void updateOneSec(int timingOffset, SnpSyncMSG sync, int synced, long timestamp) {
        // subTime counts seconds inside the current window and advances before the checks, so it
        // holds the value expected for this sync; the branches below overwrite it when it
        // disagrees.
        subTime++;
        /* regular update every 30 seconds */
        if (synced != 0 && timestamp != aptime + 1 && subTime % window != (sync.getReference() + timingOffset) % window) {
            log.debug("Missing sync packet - Expected: " + subTime + Messages.getString("DotEventWork.0") + (sync.getReference() + timingOffset) % window + " expected timestamp " + (aptime + 1) + " received timestamp " + timestamp);
            // Resynchronise to the reported position. For example, with window 30, reference 27
            // and timingOffset 5, subTime becomes (27 + 5) % 30 = 2.
            subTime = (sync.getReference() + timingOffset) % window;
            // Advance the clock by the whole windows skipped; the integer division drops partial
            // windows, so a gap of 45 seconds with window 30 adds 1024 * 30 ticks.
            localTime += 1024 * window * ((timestamp - aptime) / window);
            // syncedApTime and timeDiff are recomputed only when at least one whole window was
            // skipped; a shorter gap leaves the old anchor in place.
            if ((timestamp - aptime) / window != 0) {
                syncedApTime = (timestamp - subTime);
                timeDiff = new Date().getTime() - syncedApTime - subTime;
            }
        } else if (synced != 0 && sync.getReference() == (window - timingOffset) % window) {
            localTime += 1024 * window;
            subTime = 0;
            syncedApTime = timestamp;
            timeDiff = new Date().getTime() - syncedApTime;
        } else if (synced == 0) /* reboot */
        {
            // The reboot path restarts the tick clock at zero but keeps subTime aligned to the
            // reference, so event timestamps inside the current window still land correctly.
            localTime = 0;
            subTime = (sync.getReference() + timingOffset) % window; /* we can detect this before the next reference */
            syncedApTime = timestamp - subTime;
            timeDiff = new Date().getTime() - syncedApTime;
        }

        // Remembered so that the next call can tell whether exactly one second elapsed.
        aptime = timestamp;
        // Scales ticks by 32 to 1/32768-second units. For example, localTime 30720 and subTime 5
        // give 32 * (30720 + 5120) = 1146880.
        localRAWTime = 32L * (localTime + subTime * 1024);
        log.debug("updateOneSec: localRAWTime " + localRAWTime + " syncedApTime " + syncedApTime + Messages.getString("DotEventWork.1") + localTime + "" + Messages.getString("DotEventWork.2") + subTime + Messages.getString("DotEventWork.3") + timestamp + " timeDiff " + timeDiff);
    }

    /*
     * delay = settle time presentEvent compares the recordeds timestamps
     * against the monotonically increasing clock timing
     */
    public void presentEvent() {
        // Current tick time minus the settle delay. For example, localTime 30720, subTime 10 and
        // delayproc 5 give 30720 + 10240 - 5120 = 35840; only edges older than this are processed.
        int cutoffTime = localTime + subTime * 1024 - delayproc * 1024;
        int handled;
        int up1, up2, down1, down2;
        int leadingTime, trailingTime;
        int delta;
        RF r1, r2;

        log.debug("presentEvent: cutoffTime " + cutoffTime + Messages.getString("DotEventWork.4") + localTime + " subTime " + subTime);

        // Rebuilt on every call, so RFs queued by an earlier call are not carried over.
        procQueue = new ArrayList<ProcQueueElem>();
        // Each pass moves newly settled edges into the processed FIFOs and requeues the dots that
        // have them; the loop repeats until a pass pairs nothing.
        do {
            handled = 0; /* keep calling while we have processing to do */
            /* flush old samples from the various throughput and speed FIFO */
            updateBuffers(RfsIn, cutoffTime);
            updateBuffers(RfsOut, cutoffTime);

            // Iterates a copy because ProcQueue.remove below takes r2 out of procQueue while the
            // loop is running.
            for (Iterator<ProcQueueElem> it = new ArrayList<ProcQueueElem>(procQueue).listIterator(); it.hasNext();) {
                ProcQueueElem pqe = it.next();
                // Skips elements already removed earlier in this pass as the partner of an in dot.
                if (!procQueue.contains(pqe)) {
                    continue;
                }
                r1 = pqe.getRf();

                // Out dots are consumed only as the partner of an in dot. One without a
                // DotPairStat has no partner, and its oldest processed edges are popped only when
                // individual logging is on.
                if (r1.getOut() != 0) {
                    /* orphan output dot, reported only when indivspeedLog_en is set */
                    if (r1.getDotPairStat() == null && indivspeedLog_en != 0) {

                        reportSpeed(r1, 0, 0, r1.getUp_p().pop(), r1.getDown_p().pop(), 4);
                    }
                    continue;
                }

                r2 = null;
                /* look up the paired output sensor in RfsOut */
                for (Iterator<RF> ritr = this.RfsOut.listIterator(); ritr.hasNext();) {
                    RF temp = ritr.next();
                    // Takes the first out dot carrying the same pair id; GenLocalTable gives both
                    // dots of a pair that id.
                    if (r1.getDotPairStatId() == temp.getDotPairStatId()) {
                        r2 = temp;
                        break;
                    }
                }

                if (r2 != null) {
                    // The partner is taken off the queue so the same out dot is not visited again
                    // as an orphan in this pass.
                    ProcQueue.remove(procQueue, r2);
                }

                /* right and left edge speed measurement */
                SpeedPair.SpeedStats ss = r2.getDotPairStat().getSpeedPair().get();
                int confidence = ss.confidence;
                leadingTime = ss.leadingTime;
                trailingTime = ss.trailingTime;

                if (confidence == 0) {
                    continue;
                }

                /* get the left and right edges */
                do {
                    // Discards older processed pulses until the matched up edge appears, popping
                    // the down FIFO alongside so that up and down entries stay paired.
                    up1 = r1.getUp_p().pop();
                    if (up1 != trailingTime) {
                        r1.getDown_p().pop();
                    }
                } while (up1 != trailingTime);
                // The down edge popped right after the matched up edge is the end of that same
                // pulse.
                down1 = r1.getDown_p().pop();

                do {
                    up2 = r2.getUp_p().pop();
                    if (up2 != leadingTime) {
                        r2.getDown_p().pop();
                    }
                } while (up2 != leadingTime);
                down2 = r2.getDown_p().pop();

                // speedEdge 0 uses the front edges, 1 the back edges, and any other value the mean
                // of both differences.
                if (this.speedEdge == 0) {
                    delta = up1 - up2;
                } else if (speedEdge == 1) {
                    delta = down1 - down2;
                } else {
                    delta = ((up1 - up2) + (down1 - down2)) / 2;
                }

                /*
                 * Here we need to test delta to see if it is in an allowed
                 * range
                 */
                if (delta > 0 && delta < 10000) {
                    // Accepts transit times of 1 to 9999 ticks, that is up to just under 10
                    // seconds; other values are only logged, but they still count as handled.
                    processSpeed(delta, up1, up2, down1, down2, r2, r1, confidence);
                } else {
                    log.debug(Messages.getString("DotEventWork.5") + delta);
                }
                // Any pair reaching here, even one with a rejected delta, forces another pass of
                // the outer loop.
                handled++;
            }
        } while (handled != 0);
    }

    /**
     * Only logs the values; speed and length are passed as 0 for orphan out dots.
     */
    public void reportSpeed(RF r1, double speed, double length, double upEdge, double downEdge, double confidence) {
        /* log the individual speed report */
        log.debug(speed + " " + length + Messages.getString("DotEventWork.6") + upEdge + Messages.getString("DotEventWork.7") + downEdge + Messages.getString("DotEventWork.8") + confidence);
    }

    /*
     * update the occupancy and throughput buffers for a dot
     */
    public void updateBuffers(ArrayList<RF> rfs, int cutoffTime) {
        DotPairStat ds;
        SpeedPair sp;

        // A null list is logged and ignored, and the reboot FIFO is left unpruned in that case.
        if (rfs == null) {
            log.debug("r is null");
            return;
        }

        for (Iterator<RF> it = rfs.listIterator(); it.hasNext();) {
            RF rf = it.next();
            // The comparison uses a difference rather than a direct compare, so it stays correct
            // when tick counts wrap past Integer.MAX_VALUE, provided the two times are less than
            // 2^31 ticks apart.
            while (rf.getDown().getSize() > 0 && (rf.getDown().look() - cutoffTime) < 0) {
                ds = rf.getDotPairStat();
                if (ds != null) {
                    sp = ds.getSpeedPair();
                    if (sp != null) {
                        try {
                            // Out dots give the pair's leading edge and in dots its trailing edge;
                            // both use the up edge time.
                            if (rf.getOut() != 0) {
                                sp.newEvent(EventAPIConstants.SPEEDPAIR_EVENT_LEADING, rf.getUp().look());
                            } else {
                                sp.newEvent(EventAPIConstants.SPEEDPAIR_EVENT_TRAILING, rf.getUp().look());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // One vehicle counted per completed pulse that leaves the live FIFOs.
                rf.setCount(rf.getCount() + 1);

                /*
                 * here is where we mess with occupancy computation details of
                 * events over the boundaries Its surprisingly tricky to do the
                 * right thing
                 */
                if ((rf.getUp().look() - rf.getOccStartTime()) < 0) {
                    // The pulse began before the occupancy period started, so only the part after
                    // occStartTime counts. For example, occStart 1000, up 900 and down 1300 add
                    // 300 ticks; a pulse that also ended before 1000 adds nothing.
                    if ((rf.getOccStartTime() - rf.getDown().look()) < 0) {
                        rf.setOccTotalOnTime(rf.getOccTotalOnTime() + rf.getDown().look() - rf.getOccStartTime());
                    }
                } else {
                    // A pulse that starts inside the period contributes its full on time, down
                    // minus up.
                    rf.setOccTotalOnTime(rf.getOccTotalOnTime() + rf.getDown().look() - rf.getUp().look());
                }
                // Moving both edges together keeps the processed FIFOs aligned pulse for pulse for
                // presentEvent.
                rf.getDown_p().push(rf.getDown().pop());
                rf.getUp_p().push(rf.getUp().pop());
            }
            // The dot is queued keyed by its oldest processed down edge.
            if (rf.getDown_p().getSize() > 0) {
                ProcQueue.insertNode(procQueue, rf, rf.getDown_p().look());
            }
        }

        // The reboot window is measured in seconds: entries more than 30 seconds before localTime
        // / 1024 + subTime are dropped.
        while (totalReboots != null && totalReboots.getSize() > 0 && (totalReboots.look() - (localTime / 1024 + subTime - 30)) < 0) {

            totalReboots.pop();
        }
    }

    /*
     * This is for loading the Dot and Dotpair tables and expands the
     * tables into the lanes above. It assumes that the fields below match
     * exactly the column order of each table.
     */
    @SuppressWarnings( { "unchecked" })
    public int getTableData() {
        int i, j;

        // Lanes are collected here by name and only become processing state in GenLocalTable.
        ArrayList<LaneTableRecord> lanetable = new ArrayList<LaneTableRecord>();

        short dotId;
        short trailDot, position, spacing;
        LaneTableRecord lane;
        byte[] name;

        ArrayList<ArrayList> store = mf.getDotTableStore();
        for (i = 0; i < store.size(); i++) {
            ArrayList<Object> row = store.get(i);
            j = 0;

            // The first column only gates the row; a null there skips it, and the next three
            // columns are the dot id, its position within the lane and the lane name.
            if (row.get(j++) != null) {
                dotId = (Short) row.get(j++);
                position = (Short) row.get(j++);
                name = (byte[]) row.get(j++);

                // Positions 0 to 2 are accepted, so a lane can hold three dots at most; a row with
                // a higher position is logged and skipped.
                if (position > 2) {
                    log.error("unsupported position number %d\n" + position);
                    continue;
                }
                lane = null;

                for (LaneTableRecord l : lanetable) {
                    // Names are byte arrays, so lanes are matched by content; two rows naming the
                    // same lane join one record.
                    if (Arrays.equals(l.getName(), name)) {
                        lane = l;
                        break;
                    }
                }
                try {
                    if (lane != null) {
                        // numDots tracks the highest position seen plus one, so rows may arrive in
                        // any order; a gap in positions still counts as a dot.
                        if (lane.getNumDots() < (position + 1)) {
                            lane.setNumDots(position + 1);
                        }
                        lane.setSensorId(position, dotId);
                    } else {
                        lane = new LaneTableRecord();
                        lane.setNumDots(position + 1);
                        lane.setSensorId(position, dotId);
                        lane.setName(name);
                        lanetable.add(lane);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        store = mf.getDotPairTableStore();
        for (i = 0; i < store.size(); i++) {
            ArrayList<Object> row = store.get(i);
            j = 0;

            // Dot-pair rows are the flag column, then the trailing dot id and the spacing in
            // millimetres.
            if (row.get(j++) != null) {
                trailDot = (Short) row.get(j++);
                spacing = (Short) row.get(j++);

                lane = null;
                try {
                    for (int m = 0; m < lanetable.size(); m++) {
                        lane = lanetable.get(m);

                        // The trailing dot decides the slot: a third dot stores the spacing
                        // between dots 1 and 2 in slot 1, a second dot stores the spacing between
                        // dots 0 and 1 in slot 0. A row matching no lane sets nothing.
                        if (lane.getNumDots() >= 3 && lane.getSensorId(2) == trailDot) {
                            lane.setSpacing(1, spacing);
                            break;
                        }
                        if (lane.getNumDots() >= 2 && lane.getSensorId(1) == trailDot) {
                            lane.setSpacing(0, spacing);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Passes on GenLocalTable's 0 or -1.
        return GenLocalTable(lanetable);
    }

    /* Generate the local tables that processing will use */
    public int GenLocalTable(ArrayList<LaneTableRecord> lanetable) {
        int i;
        LaneTableRecord lane;
        FullLane superlane;
        int numDots;
        DotPairStat ds0 = null, ds1 = null;
        RF r;

        // Each table lane yields one FullLane and one or two DotPairStats, whose RFs are appended
        // to RfsOut and RfsIn.
        for (i = 0; i < lanetable.size(); i++) {
            lane = lanetable.get(i);
            superlane = new FullLane();
            // The lane id is the index into lanetable, which is also its index in lanestats when
            // the list starts empty.
            superlane.setLaneId(i);
            superlane.setName(lane.getName());
            lanestats.add(superlane);

            numDots = lane.getNumDots(); /*
                                             * count number of dots in this
                                             * lane
                                             */

            try {
                // With three dots, pair ds0 is dot 0 (out) to dot 1 (in) and pair ds1 is dot 1
                // (out) to dot 2 (in), so dot 1 has an RF in each list.
                if (numDots == 3) {
                    ds0 = new DotPairStat();
                    ds1 = new DotPairStat();
                    superlane.setNumDots(3);
                    ds0.setLeading(1);
                    // For example, 3048 mm * 0.0032808399 gives about 10.0 ft; processSpeed and
                    // the adaptive downhold use this value in feet.
                    ds0.setSpacing((lane.getSpacing(0) * 0.0032808399)); /* convert millimeters to feet */

                    ds0.setSpeedPair(new SpeedPair());
                    ds0.setSpeedPairAdaptiveDownhold(new SpeedPair());

                    ds1.setLeading(2);
                    ds1.setSpacing((lane.getSpacing(1) * 0.0032808399)); /* convert millimeters to feet */
                    ds1.setSpeedPair(new SpeedPair());
                    ds1.setSpeedPairAdaptiveDownhold(new SpeedPair());

                    // The car reference, speed and length buffers are created only for three-dot
                    // lanes; processSpeed and speedAdd use them only when leading is 1 or 2.
                    ds0.setCarRef(new EventFIFO(3));
                    ds1.setCarRef(new EventFIFO(3));

                    ds0.setSpeedBuf(new EventFIFO(3));
                    ds1.setSpeedBuf(new EventFIFO(3));

                    // Five-sample running average of transit times, used by the adaptive downhold
                    // in processEvents.
                    ds0.setSpeedRunningAvg(new EventFIFO(5));
                    ds1.setSpeedRunningAvg(new EventFIFO(5));

                    ds0.setLengthBuf(new EventFIFO(3));
                    ds1.setLengthBuf(new EventFIFO(3));

                    // Each pair of a three-dot lane points at the other so their speeds can be
                    // merged per vehicle.
                    ds0.setOtherDotPairStat(ds1);
                    ds1.setOtherDotPairStat(ds0);

                    // Out dots are created with 1 as the second argument and in dots with 0, which
                    // is what getOut reads in updateBuffers and presentEvent.
                    r = new RF(lane.getSensorId(0), 1, ds0, 0);
                    RfsOut.add(r);
                    r.setDotPairStatId(this.dotPairStatId);
                    r.setSuperLane(superlane);

                    r = new RF(lane.getSensorId(1), 0, ds0, 0);
                    RfsIn.add(r);
                    r.setDotPairStatId(this.dotPairStatId);
                    r.setSuperLane(superlane);

                    // The id advances after both RFs of a pair are tagged, so the pair's out and
                    // in dot share it.
                    this.dotPairStatId++;

                    r = new RF(lane.getSensorId(1), 1, ds1, 1);
                    RfsOut.add(r);
                    r.setDotPairStatId(this.dotPairStatId);
                    r.setSuperLane(superlane);

                    r = new RF(lane.getSensorId(2), 0, ds1, 0);
                    RfsIn.add(r);
                    r.setDotPairStatId(this.dotPairStatId);
                    r.setSuperLane(superlane);

                    this.dotPairStatId++;
                } else if (numDots == 2) {
                    ds0 = new DotPairStat();
                    superlane.setNumDots(2);
                    ds0.setLeading(0);
                    ds0.setSpacing((lane.getSpacing(0) * 0.0032808399)); /* convert millimeters to feet */

                    ds0.setSpeedPair(new SpeedPair());
                    ds0.setSpeedPairAdaptiveDownhold(new SpeedPair());

                    ds0.setSpeedRunningAvg(new EventFIFO(5));

                    r = new RF(lane.getSensorId(0), 1, ds0, 0);
                    RfsOut.add(r);
                    r.setDotPairStatId(this.dotPairStatId);
                    r.setSuperLane(superlane);

                    r = new RF(lane.getSensorId(1), 0, ds0, 0);
                    RfsIn.add(r);
                    r.setDotPairStatId(this.dotPairStatId);
                    r.setSuperLane(superlane);

                    this.dotPairStatId++;
                } else if (numDots == 1) {
                    superlane.setNumDots(1);

                    // A single dot has no partner or DotPairStat but still uses one id, so ids
                    // stay unique across lanes.
                    r = new RF(lane.getSensorId(0), 1, null, 0);
                    RfsOut.add(r);
                    r.setDotPairStatId(this.dotPairStatId);
                    r.setSuperLane(superlane);

                    this.dotPairStatId++;
                } else {
                    // Any count other than 1, 2 or 3 ends the build with -1; lanes and RFs already
                    // built stay in the lists.
                    log.error("too many dots per lane " + i);
                    return -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Exceptions inside the loop are printed and that lane is skipped, so 0 can be returned
        // with some lanes only partly built.
        return 0;
    }

    public void processSpeed(int delta, int up1, int up2, int down1, int down2, RF r2, RF r1, int confidence) {
        double speed, length, length1, length2;
        DotPairStat odps, dps = r2.getDotPairStat();

        // Spacing in feet divided by delta / 1024 seconds is feet per second, scaled by the unit
        // factor. For example, 10 ft over 512 ticks is 20 ft/s before scaling; log setting 3
        // always uses the metric factor.
        if (this.indivspeedLog_en != 3 && units != EventAPIConstants.UNITS_METRIC) {
            speed = 0.6818181818181818 * dps.getSpacing() * (1024.0 / delta);
        } else {
            speed = 1.09728 * dps.getSpacing() * (1024.0 / delta);
        }

        // Each dot's on time multiplied by the speed in feet per tick gives a length estimate. For
        // example, spacing 10, delta 512 and on time 256 give 10 * 256 / 512 = 5.
        length1 = dps.getSpacing() * (down1 - up1) / delta;
        length2 = dps.getSpacing() * (down2 - up2) / delta;
		// With a threshold of 20 and length1 10, the two estimates may differ by at most 2 in
		// either direction before confidence becomes 4.
		if (length1 - length2  > length1 * (lengthThreshold /100.0)
		|| length1 - length2  < -(length1 * (lengthThreshold /100.0))) {
			confidence = 4;
		}
        // The reported length is the mean of both dots' estimates; each branch has its own minimum
        // below which confidence becomes 4, and only the imperial branch also zeroes the length.
        if (indivspeedLog_en == 3) {
            /* length in centimeters */
            length = 30.48 * dps.getSpacing() * (down1 - up1 + down2 - up2) / (2 * delta);
            if (length < 200) {
                confidence = 4;
            }
        } else if (this.units == EventAPIConstants.UNITS_METRIC) {
            /* length in meters */
            length = 0.3048 * dps.getSpacing() * (down1 - up1 + down2 - up2) / (2 * delta);
            if (length < 2) {
                /* set confidence to 4 if length is <2 m */
                confidence = 4;
            }
        } else {
            /* length = vehicle length in ft */
            length = dps.getSpacing() * (down1 - up1 + down2 - up2) / (2 * delta);
            if (length < 9) {
                /* set confidence to 4 if length is <9 ft */
                confidence = 4;
                length = 0;
            }
        }

        // Unless individual logging is on with a non-zero mode, only confidence 1 samples reach
        // the statistics.
        if (this.indivspeedLog_en == 0 || this.indivspeedLog_mode == 0) {
            // post-proc only
            if (confidence != 1) {
                return;
            }

        }

        // odps is the other pair of a three-dot lane and is null for two-dot lanes, which take the
        // leading 0 path and never read it.
        odps = dps.getOtherDotPairStat();

        // Two-dot lanes add the speed directly; three-dot lanes go through the car matching below.
        if (dps.getLeading() == 0) {
            speedAdd(r2, speed, length, up1, down1, confidence, delta);
        }
        /*
         * complicated because we have messages that could get dup'd on the four
         * pairs (or none); 1/2 messages are added if both dots get a good speed
         */
        else if (dps.getLeading() == 1) {
            // Pair ds0 keys a car by up1, the up edge of dot 1, its in dot; pair ds1 keys it by
            // up2, the up edge of dot 1 as its out dot. The same vehicle therefore carries the
            // same key in both carRef FIFOs.
            if (odps.getCarRef().getSize() == 0) {
                dps.getCarRef().push(up1);
                speedAdd(r2, speed, length, up1, down1, confidence, delta);
            } else {
                // Pending keys of the other pair that differ from this car belong to vehicles this
                // pair missed, so their buffered speeds are added on their own.
                while (odps.getCarRef().getSize() > 0 && up1 != odps.getCarRef().look()) /* we've missed a link */
                {
                    odps.getCarRef().pop();
                    speedAddSingle(r2, (double) odps.getSpeedBuf().pop() / 10.0, (double) odps.getLengthBuf().pop() / 10.0);
                }

                speedAdd(r2, speed, length, up1, down1, confidence, delta);
                // A key left at the head matches this car and has just been merged by speedAdd;
                // otherwise this pair's key waits for the other pair.
                if (odps.getCarRef().getSize() != 0) {
                    odps.getCarRef().pop(); /* matching car found */
                } else {
                    dps.getCarRef().push(up1);
                }
            }
        } else {
            // Same matching for pair ds1, keyed by up2, which is dot 1's edge in this pair.
            if (odps.getCarRef().getSize() == 0) {
                dps.getCarRef().push(up2);
                speedAdd(r2, speed, length, up1, down1, confidence, delta);
            } else {
                while (odps.getCarRef().getSize() > 0 && up2 != odps.getCarRef().look()) /* we've missed a link */
                {
                    odps.getCarRef().pop();
                    speedAddSingle(r2, (double) odps.getSpeedBuf().pop() / 10.0, (double) odps.getLengthBuf().pop() / 10.0);
                }

                speedAdd(r2, speed, length, up1, down1, confidence, delta);
                if (odps.getCarRef().getSize() != 0) {
                    odps.getCarRef().pop();
                } else {
                    dps.getCarRef().push(up2);
                }
            }
        }
        log.debug("Speed " + speed + Messages.getString("DotEventWork.9") + delta + Messages.getString("DotEventWork.10") + r1.getSensorId());

    }

    public void speedAdd(RF r1, double speed, double length, int up_edge, int down_edge, int confidence, int delta) {
        double speed2;
        DotPairStat dps = r1.getDotPairStat();
        // The raw transit time in ticks is recorded per pair whatever the lane type.
        dps.getSpeeds().add(delta, 1, 0);

        // Two-dot lanes go straight to the lane statistics; three-dot lanes either merge with a
        // speed buffered by the other pair or buffer this one.
        if (r1.getDotPairStat().getLeading() == 0) {
            speedAddSingle(r1, speed, length);
            if (indivspeedLog_en != 0) {
                reportSpeed(r1, speed, length, up_edge, down_edge, confidence);
            }
        } else {
            Statistic ss, sl;

            DotPairStat odps = dps.getOtherDotPairStat();
            // A buffered speed from the other pair is taken to be the same vehicle, following the
            // car matching in processSpeed.
            if (odps.getSpeedBuf().getSize() > 0) {
                speed2 = (double) odps.getSpeedBuf().pop() / 10.0;

                if (indivspeedLog_en != 0) {
                    // look is used here so the later pop below still returns the same buffered
                    // length.
                    reportSpeed(r1, (speed2 + speed) / 2.0, (((double) odps.getLengthBuf().look() / 10.0) + length) / 2.0, up_edge, down_edge, confidence);
                }

                ss = r1.getSuperLane().getSpeeds();
                sl = r1.getSuperLane().getLength();

                // Both pair values go into the lane statistics, with weights that depend on the
                // unit setting.
                if (this.units == EventAPIConstants.UNITS_METRIC) {
                    ss.add(speed, 0.5, 0);
                    ss.add(speed2, 0.5, 0);

                    sl.add(length, 2, 0);
                    sl.add((double) odps.getLengthBuf().pop() / 10.0, 2, 0);
                } else {
                    ss.add(speed, 1, 0);
                    ss.add(speed2, 1, 0);

                    sl.add(length, 1, 0);
                    sl.add((double) odps.getLengthBuf().pop() / 10.0, 1, 0);
                }
            } else {
                EventFIFO sb = dps.getSpeedBuf();
                // A full buffer is flushed first so the push below does not overflow; the oldest
                // waiting speed is added on its own.
                if (sb.isFull()) {
                    speedAddSingle(r1, (double) dps.getSpeedBuf().pop() / 10.0, (double) dps.getLengthBuf().pop() / 10.0);
                }
                // Stored as tenths in an int, so 42.37 is kept as 423 and read back as 42.3.
                sb.push((int) (speed * 10.0));
                dps.getLengthBuf().push((int) (length * 10.0));
            }
        }
    }

    public void speedAddSingle(RF r2, double speed, double length) {
        // Each value is added twice, so a single-pair sample has the same weight in the lane
        // statistics as a merged one, which adds two values.
        Statistic ss = r2.getSuperLane().getSpeeds();
        Statistic sl = r2.getSuperLane().getLength();

        if (this.units == EventAPIConstants.UNITS_METRIC) {
            ss.add(speed, 0.5, 0);
            ss.add(speed, 0.5, 0);

            sl.add(length, 2, 0);
            sl.add(length, 2, 0);
        } else {
            ss.add(speed, 1, 0);
            ss.add(speed, 1, 0);

            sl.add(length, 1, 0);
            sl.add(length, 1, 0);
        }
    }

    public void syncWork(DotEvent evt) {
        int minute, second;
        long t;
        // The calendar is needed only to read the second within the minute of the event timestamp.
        Calendar calendarTime = Calendar.getInstance();
        Date timestamp = evt.getTimestamp();
        calendarTime.setTime(timestamp);

        minute = calendarTime.get(Calendar.MINUTE);
        second = calendarTime.get(Calendar.SECOND);
        SnpSyncMSG sync = (SnpSyncMSG) evt.getSnpMSG();

        log.debug("syncWork: timestamp " + timestamp.getTime() + Messages.getString("DotEventWork.11") + timeSynced + " window " + window + Messages.getString("DotEventWork.12") + nextReport + " synced " + synced);

        // Processing does not start until a sync arrives on a second that is a multiple of window,
        // so the clock starts on a window boundary.
        if (timeSynced == 0) {
            if ((second % window) == 0) {
                timeSynced = 1;
                nextReport = timestamp.getTime() + window;
                // synced is still 0 here, so updateOneSec takes its reboot path and starts
                // localTime at zero.
                updateOneSec(this.timingOffset, sync, synced, timestamp.getTime() / 1000);
            }
        } else {

            /*
             * timestamp contains UTC time with fully resolved seconds and
             * milliseconds
             */
            updateOneSec(this.timingOffset, sync, synced, timestamp.getTime() / 1000);
            // Set after the update, so the first call in this branch also takes the reboot path;
            // later calls use the window tracking.
            synced = 1;
            long t2 = timestamp.getTime() - delayproc;
            Date timestamp2 = new Date(t2);
            Calendar time2 = Calendar.getInstance();
            time2.setTime(timestamp2);

            t = timestamp2.getTime();
            // Boundary seconds realign nextReport; otherwise it advances once when the delayed
            // time passes it.
            if ((second % window) == 0) {
                nextReport = t + window;
            } else if (t > nextReport) {
                nextReport += window;
            }
            // Runs after every sync once the clock is running, so settled edges are processed
            // about once per sync message.
            this.presentEvent();
        }
    }

    public void processEvents(DotEvent evt, RF r) {
        int sensor_id;
        short event;
        SnnDataMSG msg = evt.getMsg();
        long rxTime = msg.getTime(); // receive time of the message

        // A silence of more than 45 seconds since the dot was last heard counts as a reboot, and
        // the whole gap in seconds is added to its downtime.
        if (r.getLastAlive() != 0 && r.getRepeatedEntry() == 0) {
            if (localTime / 1024 + subTime - r.getLastAlive() > 45) {
                log.debug("REBOOT DETECTED ON DOT  " + r.getSensorId());
                r.setReboots(r.getReboots() + 1);
                r.setDownTime(r.getDownTime() + (localTime / 1024 + subTime - r.getLastAlive()));
            }
        }
        // update the RSSI peak and LQI max
        r.getRssi().add((msg.getRssi() - 45), -1.6666666666666667, 40);
        r.getLqi().add(msg.getLqi() - 11, 1, 0);

        // get the events out of the mode b log
        SnpModeBMSG modeb = (SnpModeBMSG) evt.getSnpMSG();
        ArrayList<Short> events = new ArrayList<Short>();
        // events are reverse sorted as they come off the radio
        // we have to do a reverse queue now.
        for (short s : modeb.getEvents()) {
            // Inserting each entry at index 0 reverses the radio order, so the list runs oldest
            // first.
            events.add(0, s);
        }
        // i counts leading entries equal to the last event seen for this dot, so the loop below
        // starts after them.
        int i = 0;
        for (Short s : events) {
            short e = s.shortValue();
            // An entry whose low 15 bits are all ones ends the list.
            if ((e & 0x7fff) == 0x7fff) {
                break;
            }

            if (e == r.getLastEvent()) {
                i++;
            } else {
                break;
            }
        }
        // A dot heard within 30 seconds whose new packet repeats none of its last event, with a
        // new sequence number, counts as a short reboot.
        if (r.getLastAlive() != 0 && i == 0 && localTime / 1024 + subTime - r.getLastAlive() < 30 && msg.getHeader().getSeq() != r.getLastPktSeqNum()) {
            /*
             * do not consider this reboot if same data is being repeated on rf
             * after reboot
             */
            log.debug("Short Reboot detected on DOT " + r.getSensorId() + " at " + (localTime + subTime * 1024));
            r.setReboots(r.getReboots() + 1);
        }
        
        // lastAlive is kept in whole seconds of the tick clock, localTime / 1024 + subTime,
        // matching the checks above.
        r.setLastAlive(localTime / 1024 + subTime);
        r.setLastPktSeqNum(msg.getHeader().getSeq());

        while (i < events.size() && (events.get(i).shortValue() & 0x7fff) != 0x7fff) {
            // Shifting the short right by 15 leaves 0 or -1 from bit 15, so only entries whose
            // ON/OFF state differs from the last event are processed.
            if ((events.get(i).shortValue() >> 15) != (r.getLastEvent() >> 15)) {
                event = events.get(i).shortValue();
                int currentEvent = event & 0x7fff; /* timestamp in ticks */

                // A timestamp at or beyond the end of the current second belongs to the previous
                // window. For example, with window 30 and subTime 2, 29000 >= 3072, so it becomes
                // 29000 - 30720 = -1720 ticks, before this window's start.
                if ((subTime + 1) * 1024 - currentEvent <= 0) {
                    log.debug(Messages.getString("DotEventWork.13") + currentEvent);
                    currentEvent -= window * 1024; /*
                                                     * allow timestamps to burst
                                                     * over "now"
                                                     */
                }

                // currentEvent is ticks within the window, so adding localTime gives the same
                // clock as cutoffTime in presentEvent.
                int abs_event = localTime + currentEvent; /* absolute timestamp */
                // rxTime is added to the raw time as is, so it is treated in the same
                // 1/32768-second units; the difference divided by 32768 gives seconds.
                double latency = ((localRAWTime + rxTime) - (32L * abs_event)) / (double) 32768; /* latency in seconds */

                r.getLatency().add(latency, (double) 100, 0); /*
                                                                 * keep some
                                                                 * latency
                                                                 * statistics
                                                                 */
                sensor_id = r.getSensorId();
                DotPairStat dps = r.getDotPairStat();
                /*
                 * need to handle the on, off and downhold
                 * 
                 */

                if ((event & 0x8000) != 0) {
                    /* ON event */
                    int upFifoSize = r.getUp().getSize();
                    // An ON after an earlier OFF is accepted only if the gap since that OFF
                    // exceeds the pair's adaptive downhold, or the global downHold when the pair
                    // has none or it is 0.
                    if (r.getDown().getSize() > 0) {
                        int dpsDownHold = 0;
                        int downLast = r.getDown().last();
                        if(dps!=null) dpsDownHold = dps.getDownhold();
                        
                        if ( (dps != null && dpsDownHold !=0 && abs_event - downLast > dpsDownHold) ||
                             ( (dps == null || dpsDownHold ==0) && (abs_event - downLast > downHold))){
                        
                            
                            if (r.getUp().getSize() >= r.getUp().getMaxSize() - 1) {
                                r.getDown().pop(); // keep balance between up
                                                // and down
                            }
                            r.getUp().push(abs_event);
                            log.debug("PUSH sensor " + sensor_id + Messages.getString("DotEventWork.14") + currentEvent + " up FIFO size " + upFifoSize + " abs_event " + abs_event);

                        } else {
                            /* ignore the noise */
                            r.getDown().removeLast();

                            // Seconds since the start of the window added to syncedApTime, used
                            // only in the log line.
                            long event_time = this.syncedApTime + (abs_event - localTime) / 1024;
                            log.debug("downhold not satisfied sensor " + sensor_id + " currentEvent " + currentEvent + " up FIFO size " + upFifoSize + " event_time " + event_time);
                        }
                    } else {
                        // With no earlier OFF there is nothing to merge with, so the ON is pushed
                        // without a hold check.
                        r.getUp().push(abs_event);
                        log.debug("PUSH2 sensor " + sensor_id + Messages.getString("DotEventWork.15") + currentEvent + " up FIFO size " + upFifoSize + " abs_event " + abs_event);
                    }
                } else {
                    /* OFF event */
                    if (r.getUp().getSize() > 0) {
                        int upLast = r.getUp().last();
                        int downFifoSize = r.getDown().getSize();

                        // An OFF is accepted only when the pulse lasted longer than upHold ticks;
                        // an OFF with no pending ON is ignored.
                        if (abs_event - upLast > upHold) {
                            r.getDown().push(abs_event);

                            // A pulse longer than stuckHighTimeout ticks counts as a stuck-high
                            // occurrence.
                            if (abs_event - upLast > stuckHighTimeout) {
                                r.setStuckHighOccur(r.getStuckHighOccur() + 1);
                            }
                            log
                                    .debug(" Stuck High sensor " + r.getSensorId() + " currentEvent " + currentEvent + " down FIFO size " + downFifoSize + Messages.getString("DotEventWork.16") + abs_event);

                        } else {
                            // Too short a pulse drops its ON edge and counts as a filtered pulse.
                            r.getUp().removeLast();

                            log
                                    .debug(" UPhold not satisfied sensorId " + sensor_id + " currentEvent " + currentEvent + " down FIFO size " + downFifoSize + Messages.getString("DotEventWork.17") + abs_event);

                            r.setFilteredPulses(r.getFilteredPulses() + 1);
                        }
                    }
                }

                /* adaptive downhold code */
                SpeedPair spdh = dps != null ? dps.getSpeedPairAdaptiveDownhold() : null;
                // The adaptive downhold is fed ON edges only, and only while a global downHold is
                // set and the dot belongs to a pair.
                if (this.downHold != 0 && (event & 0x8000) != 0 && dps != null && spdh != null) /*
                                                                                                     * downhold
                                                                                                     * not
                                                                                                     * implemented
                                                                                                     * if
                                                                                                     * downhold
                                                                                                     * =
                                                                                                     * 0
                                                                                                     */
                {
                    try {
                        if (r.getOut() != 0) {
                            spdh.newEvent(EventAPIConstants.SPEEDPAIR_EVENT_LEADING, abs_event);
                        } else {
                            spdh.newEvent(EventAPIConstants.SPEEDPAIR_EVENT_TRAILING, abs_event);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A confidence 1 match gives a reliable transit time for this pair.
                    SpeedPair.SpeedStats ss = spdh.get();
                    if (ss.confidence != 0) {
                        if (ss.confidence == 1) {
                            int avg_delta = 0;
                            EventFIFO sra = dps.getSpeedRunningAvg();
                            // Transit times are averaged over the last five matches.
                            sra.push(ss.trailingTime - ss.leadingTime);
                            avg_delta = sra.avg();
                            // adaptiveHold / (spacing / avg) equals adaptiveHold * avg / spacing.
                            // For example, 20 * 512 / 10 gives 1024 ticks, so slower traffic gives
                            // a longer hold.
                            dps.setDownhold( (int)(adaptiveHold / (dps.getSpacing()/avg_delta) ) );
                            // Capped one tick below delayproc seconds in ticks, so the hold stays
                            // shorter than the delay presentEvent waits before processing edges.
                            if (dps.getDownhold() >= 1024 * delayproc) {
                                log.debug("adaptive downhold exceeds delayproc , resetting to max value");
                                dps.setDownhold(1024 * delayproc - 1);
                            }
                            log.debug("downhold updated for lane " + r.getSuperLane().getName() + " to " + dps.getDownhold());
                        }
                    }
                }
            }
            i++;
        }
    }

    public int getIndivspeedLog_en() {
        return indivspeedLog_en;
    }

    public void setIndivspeedLog_en(int indivspeedLog_en) {
        this.indivspeedLog_en = indivspeedLog_en;
    }

    public int getIndivspeedLog_mode() {
        return indivspeedLog_mode;
    }

    public void setIndivspeedLog_mode(int indivspeedLog_mode) {
        this.indivspeedLog_mode = indivspeedLog_mode;
    }

    public int getLocalTime() {
        return localTime;
    }

    public void setLocalTime(int localTime) {
        this.localTime = localTime;
    }

    public long getLocalRAWTime() {
        return localRAWTime;
    }

    /**
     * The int argument is widened to the long field.
     */
    public void setLocalRAWTime(int localRAWTime) {
        this.localRAWTime = localRAWTime;
    }

    public long getSyncedApTime() {
        return syncedApTime;
    }

    public void setSyncedApTime(long syncedApTime) {
        this.syncedApTime = syncedApTime;
    }

    public long getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(long timeDiff) {
        this.timeDiff = timeDiff;
    }

    public ArrayList<RF> getRfsIn() {
        return RfsIn;
    }

    public ArrayList<RF> getRfsOut() {
        return RfsOut;
    }

    public int getDotPairStatId() {
        return dotPairStatId;
    }

    public void setDotPairStatId(int dotPairStatId) {
        this.dotPairStatId = dotPairStatId;
    }
}
