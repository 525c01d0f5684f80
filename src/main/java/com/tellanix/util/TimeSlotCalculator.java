package com.tellanix.util;

import com.tellanix.gui.model.Dot;
import com.tellanix.gui.model.SystemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * setSystemModel and setDotTable must both be called before the timeslot methods.
 */
public class TimeSlotCalculator {
    private SystemModel systemModel;

    private Map<Short, Dot> dotTable;

    /**
     * find out all available timeslot of a dot
     * 
     * @param dotAddress
     *            dot address
     * @param newDotIsRepeater
     *            only used when the dot is not in the dot table; if new dot
     *            is a repeater
     * @param allSlots use the flag to show all the timeslots 
     * @return available list
     */
    public List<Integer> getAvailableTimeslot(short dotAddress,
            boolean newDotIsRepeater, boolean allSlots) {
        List<Integer> ret = new ArrayList<Integer>();
        boolean repeater = false;
        // Until the model is initialized, no slot is offered.
        if (!systemModel.isInitialized()) {
            return ret;
        }

        Dot thisDot = dotTable.get(dotAddress);
        int totalTS = systemModel.getTotalTimeslot();
        int config = 0; // for up-repeaters
        int distance = 0; // distance to the ap, in # of repeaters
        if (thisDot != null) {
            repeater = thisDot.isRepeater();
            if (thisDot.isRepeater()) {
                distance++;
                config = thisDot.getRfConfig();
            }
            // A repeaterId of 0 or less means the dot talks to the AP directly.
            if (thisDot.getRepeaterId() > 0) {
                short repeaterId = (short) thisDot.getRepeaterId();
                Dot up = dotTable.get(repeaterId);
                // A repeater uses its own RF config; a plain dot uses that of its upstream
                // repeater.
                if (!thisDot.isRepeater() && up != null) {
                    config = up.getRfConfig();
                }

                // Counts one hop per repeater up the chain. The chain must end at an id missing
                // from the table, since a cycle never ends.
                while (up != null) {
                    repeaterId = (short) up.getRepeaterId();
                    up = dotTable.get(repeaterId);
                    distance++;
                }
            }
        } else {
            if (newDotIsRepeater) {
                distance++;
            }
        }

        AddValidTimeslots(ret, totalTS, config, distance);

        if (repeater) {
            // a repeater can only select timeslot 64 or below
            Iterator<Integer> iter = ret.iterator();
            while (iter.hasNext()) {
                int ts = iter.next();
                if (ts > 64) {
                    iter.remove();
                }
            }
        }

        // mark inused timeslots in the hashtable
        Map<Integer, Dot> inusedSlots = new HashMap<Integer, Dot>();
        for (Dot dot : dotTable.values()) {
            // Only dots of the same kind block a slot, and this dot's own slot counts as taken.
            if (repeater == dot.isRepeater()) {
                inusedSlots.put(dot.getSlot(), dot);
            }
        }

        // filter out inused ones
        if (!allSlots) {
            Iterator<Integer> iter = ret.iterator();
            while (iter.hasNext()) {
                int ts = iter.next();
                Dot dot = inusedSlots.get(ts);
                if (dot == null) {
                    continue;
                }
                iter.remove();
            }
        }

        return ret;
    }

    /**
     * @param dotAddress
     *            dot address
     * @param showAll show all timeslots, including those in use
     * @return next available timeslot for the dot. '-1' if no timeslot 
     *         available.
     */
    public int getNextAvailableTimeslot(short dotAddress, boolean showAll) {
        // Unknown addresses are treated as non-repeaters.
        List<Integer> l = getAvailableTimeslot(dotAddress, false, showAll);
        int ret = -1;
        if (l.size() > 0) {
            ret = l.get(0);
        }
        return ret;
    }

    public SystemModel getSystemModel() {
        return systemModel;
    }

    public void setSystemModel(SystemModel systemModel) {
        this.systemModel = systemModel;
    }

    public Map<Short, Dot> getDotTable() {
        return dotTable;
    }

    public void setDotTable(Map<Short, Dot> dotTable) {
        this.dotTable = dotTable;
    }

    /**
     * add timeslots from start to end, stepping by increment
     * 
     * @param list
     *            add timeslots into this list
     * @param start
     *            start no.
     * @param end
     *            end no.
     * @param increment
     *            increment for iteration
     */
    private void AddTS(List<Integer> list, int start, int end, int increment) {

        // A start above end adds nothing.
        for (int i = start; i <= end; i += increment)
            list.add(i);
    }

    private void AddValidTimeslots(List<Integer> list, int totalTS, int config,
            int distance) {
        int inc;
        // Next to the AP the config is ignored and every slot is offered; further out, slots step
        // by 4.
        if (distance == 0) {
            config = 0;
            inc = 1;
        } else {
            // single config has P+Q==4
            inc = 4;
        }

        // More than 32 but fewer than 64 slots runs no range and offers nothing. With 128 slots
        // and distance 0, the ranges are 6–32, 36–62, 70–96 and 100–126.
        if (totalTS <= 32) {
            // For example, 32 slots, distance 1 and config 1 start at 4+6+2=12 and end at 30,
            // giving 12, 16, 20, 24 and 28.
            AddTS(list, 4 + distance * 6 + config * 2, totalTS - 2, inc);
        } else {
            // repeater-listen ranges
            for (int i = 0; i < totalTS / 64; i++) {
                // both transmit and repeater-listen show up on the range app
                // listen..ap repeater tx
                AddTS(list, i * 64 + 6 + distance * 8 + config * 2, i * 64 + 32,
                        inc);
                AddTS(list, i * 64 + 36 + distance * 8 + config * 2, i * 64
                        + 62, inc);
            }
        }
    }

}
