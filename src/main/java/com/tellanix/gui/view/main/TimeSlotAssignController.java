/*
 * Reassigns radio time slots to dots whose slot is duplicated or flagged as needing configuration.
 * It first records the slots held by every other non-repeater dot. It then gives each flagged dot
 * the first slot offered by the TimeSlotCalculator that no recorded dot holds, sending one
 * SnnDotCommandReq per dot and waiting for its reply before handling the next. A failure reported
 * through the owner raises a dialog on the given frame.
 */
package com.tellanix.gui.view.main;

import com.tellanix.api.msg.snn.Constants;
import com.tellanix.api.msg.snn.SnnDotCommandReq;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.BasicController;
import com.tellanix.gui.model.Dot;
import com.tellanix.util.Messages;
import com.tellanix.util.TimeSlotCalculator;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TimeSlotAssignController extends BasicController {
  static private final Log log = LogFactory.getLog(TimeSlotAssignController.class);

  private TimeSlotCalculator timeSlotCalculator = null;
  private Map<Short,Dot> dotTable = null;

  /**
   * Callback owner handed to BasicController; on failure it shows the base message, plus a second
   * one when the controller's error code equals SNN_STATUS_CODE_PERM.
   */
  static class TimeSlotAssignControllerOwner implements BasicController.Owner {
    Component frame = null;
    TimeSlotAssignControllerOwner(Component frame){
      this.frame = frame;
    }
    public void onSuccess(BasicController controller) {
      log.debug("successfully started access point");
    }

    public void onFailure(BasicController controller) {
      String msg = Messages.getString("TimeSlotAssignController.0");
      if (controller.getErrorCode() == Constants.SNN_STATUS_CODE_PERM) {
        msg += Messages.getString("TimeSlotAssignController.1");
      }
      JOptionPane.showMessageDialog(frame, msg);
      log.debug("failed to start access point");

    }
  }

  public TimeSlotAssignController(Component frame, SnpConnection connection, Map<Short,Dot> dotTable, TimeSlotCalculator timeSlotCalculator) {
    super(new TimeSlotAssignControllerOwner(frame), connection);
    this.dotTable = dotTable;
    this.timeSlotCalculator = timeSlotCalculator;
  }

  public boolean request() throws IOException {
    log.debug("processing time slot assignment request");

    // Maps slot number to the dot holding it; a later dot with the same slot replaces the earlier
    // entry. Each newly assigned slot is added here, so no two dots in assignList get the same
    // slot.
    Map<Integer,Dot> timeSlotMap = new HashMap<Integer,Dot>();

    //Set up initial mapping of time slots to dots for slots already configured properly.
    List<Dot> assignList = new ArrayList<Dot>();
    for (Dot dot : dotTable.values()) {
      if(dot.isRepeater()){
        continue; //ignore repeaters
      }

      if (dot.isDuplicatedTimeSlot()) {
        assignList.add(dot);
        log.info("adding dot "+dot.getDotIdStr()+" "+"to list ");
      } else if(dot.isSlotConfigurationRequired()){
        assignList.add(dot);
        log.info("adding dot "+dot.getDotIdStr()+" "+"to list ");
      } else {
        timeSlotMap.put(dot.getSlot(), dot);
      }
    }

    //Iterate over list and assign all remaining dots.
    for (Dot dot : assignList) {
      int slotNum = -1;
      short dotId = dot.getId();
      List<Integer> availableList = timeSlotCalculator.getAvailableTimeslot(dotId,false,false);
      // Takes the first offered slot not yet in timeSlotMap; slotNum stays -1 when every offered
      // slot is taken or the list is empty, and that dot is only logged.
      for (int slot : availableList) {
        if(timeSlotMap.get(slot) == null) {
          slotNum = slot;
          break;
        }
      }
      if(slotNum < 0){
        log.info("failed to find a time slot for "+ dot.getDotIdStr());
      } else {
        timeSlotMap.put(slotNum, dot);

      
    // For slot 3 the command is 5 | (3 << 4) = 0x35.
    SnnDotCommandReq req = new SnnDotCommandReq();
        // command code in the low nibble, slot number above it
        req.setCommand((short) (5 | (slotNum << 4)));
        short sid = dot.getId();
        req.setDotId(sid);
        // Compute checksum
        int ref = 411;
        // Adds both bytes of the id to the base 411 and reduces modulo 30, so ref falls in 0..29;
        // for id 0x0102 that is 411 + 2 + 1 = 414, and 414 % 30 = 24.
        ref += (sid & 0x000000FF);
        ref += (sid & 0x0000FF00) >> 8;
        ref = (ref & 0x0000FFFF) % 30;
        if (ref > 0xFF) {
            throw new RuntimeException(Messages.getString("TimeSlotAssignController.4") + ref + Messages.getString("TimeSlotAssignController.5"));
        }
        req.setReference((byte) ref);

        log.info("setting dot "+dot.getDotIdStr()+" to slot "+slotNum);
        // Each request is sent and its reply awaited before the next dot; only a return of 0 is
        // logged.
        send(req);
        int retVal = waitForReply(req);
        if (retVal == 0) {
            log.error("successfully updated dot "+sid +" to time slot "+slotNum);
        }

      }
    }


    //Pause here.
    try {
      // An interrupt just ends the pause, and the method returns true whether or not any dot got a
      // slot.
      Thread.sleep(300);
    } catch (InterruptedException ex) {
    }

    return true;
  }


}
