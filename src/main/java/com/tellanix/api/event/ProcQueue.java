package com.tellanix.api.event;

import java.util.ArrayList;

//ProcQueue: inserts new RF events into the proper location in the queue
//such that they are processed at the appropriate time
public class ProcQueue {
    // Insert node into process queue, before the first element with a later event time

    public static void insertNode(ArrayList<ProcQueueElem> procQueue, RF rf, int event) {

        // The queue stays sorted by event time; a new element goes before the first element with a
        // later time.
        ProcQueueElem temp = new ProcQueueElem();
        temp.setRf(rf);
        temp.setEvent(event);

        int idx = 0;

        for (ProcQueueElem pqe : procQueue) {
            // Subtracting and testing for a negative result keeps the order right across int
            // wraparound, as long as the two times are less than 2^31 apart. An equal time does
            // not insert, so ties keep arrival order.
            if(event - pqe.event < 0) {
                procQueue.add(idx, temp);
                return;
            }
            idx++;
        }

        procQueue.add(temp);
    }

    // remove the first ProcQueueElem referring to the given RF from the ArrayList procQueue

    public static void remove(ArrayList<ProcQueueElem> procQueue, RF rf) {

        ProcQueueElem elem = null;

        // Matches by identity and removes only the first element for this RF; any other entries
        // for it stay queued.
        for (ProcQueueElem pqe : procQueue) {
            if (rf == pqe.rf) {
                elem = pqe;
                break;
            }
        }

        if (elem != null) {
            // Removing after the loop avoids changing the list while the for-each iterates over
            // it.
            procQueue.remove(elem);
        }
    }

}//end ProcQueue class
