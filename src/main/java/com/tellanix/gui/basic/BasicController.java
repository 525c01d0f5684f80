package com.tellanix.gui.basic;

import com.tellanix.api.msg.SimpleMessage;
import com.tellanix.api.msg.snn.Constants;
import com.tellanix.api.msg.snn.SnnMessage;
import com.tellanix.api.msg.snn.SnnStatusRSP;
import com.tellanix.api.transport.SimpleMessageListener;
import com.tellanix.api.transport.SnpConnection;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs one request/reply exchange on its own thread. It listens on the connection only for the
 * duration of request(), then reports to the owner.
 */
public abstract class BasicController extends SimpleMessageListener implements Runnable {
   private static final Log log = LogFactory.getLog(BasicController.class);
 
   private SnpConnection connection;
   private ArrayList<SnnMessage> queue = new ArrayList<SnnMessage>();
   
   /**
    * Sequence number of the pending request; only incoming messages with this sequence number
    * are queued. Messages must be sent using the {@link #send(SnnMessage)} method so that it is set.
    */
   private int requestSeq = -1;

   /** 
    * If true, only status responses are queued; otherwise every matching SnnMessage is queued.
    */
   private boolean onlyQueueRspMsg = false;
   
   private Thread controllerThread= null;
   
   protected Owner owner;
   protected int errorCode = Constants.SNN_STATUS_CODE_UNKNOWN_ERROR;
   protected boolean running = false;

   public BasicController(Owner owner, SnpConnection conn) {
      this.owner = owner;
      this.connection = conn;
   }
   
   /**
    * requestSeq is set before sending, so a reply that arrives at once is not dropped as a
    * mismatch.
    */
   public void send(SnnMessage msg) throws IOException {
      requestSeq = msg.getHeader().getSeq();
      connection.sendMsg(msg);
   }
   
   /* 
    * (non-Javadoc)
    * @see java.lang.Runnable#run()
    */
   public void run() {
      boolean failed = false;
      if (!running) {
         log.debug("starting running basic controller");
         running = true;
         // A fresh queue per run discards replies left over from an earlier run.
         queue = new ArrayList<SnnMessage>();
         try {
            connection.registerMessageListener(this);
            if (!request()) {
               log.error("request failed");
               failed = true;
            }
         } catch (Exception e) {
            log.error("encountered an exception in request", e);
            failed = true;
         } finally {
            // Unregistered in finally, so a throwing request() does not leave this listener
            // attached.
            if (connection != null) {
               connection.unregisterMessageListener(this);
            }
         }
      } else {
         log.debug("controller already running");
         failed = true;
      }
      // Cleared before the owner callbacks, so an owner may start the controller again from them.
      running = false;
      if (failed) {
         onFailure();
      } else {
         onSuccess();
      }
   }
   
   /**
    * The subclass defines how the request(s) are constructed and sent, while the controller is
    * registered as a listener on the connection.
    * @return false if the request failed.
    */
   public abstract boolean request() throws Exception;
   
   /* 
    * Put messages whose sequence number matches the pending request into a queue (use 
    * {@link BasicController#setOnlyQueueRspMsg(boolean)} to queue status responses only)
    * for subsequent matching by {@link #waitForReply(SnnMessage)}. 
    * 
    * (non-Javadoc)
    * @see com.tellanix.api.transport.SimpleMessageListener#onMessage(com.tellanix.api.msg.SimpleMessage)
    */
   public void onMessage(SimpleMessage msg) {
      // Called from the connection's reader thread. It synchronizes on queue because waitForReply
      // waits on it.
      if (running) {
         synchronized (queue) {
            if (!(msg instanceof SnnMessage)) {
               log.debug("basic runner dropping msg: " + msg);
            } else if (msg instanceof SnnMessage) {
               SnnMessage snn = (SnnMessage) msg;
               if (onlyQueueRspMsg && !(msg instanceof SnnStatusRSP)) {
                  // return before adding msg to the queue
                  return;
               }
               if (requestSeq == snn.getHeader().getSeq()) {
                  log.debug("basic runner adding msg to queue: " + msg);
                  queue.add((SnnMessage) msg);
                  queue.notifyAll();
               } else {
                  // sequence number doesn't belong to the pending request
                  log.debug("not match " + requestSeq + " != " + snn.getHeader().getSeq());
               }
            }
         }
      }
   }

   /**
    * Wait for the status response to a request. The queue is checked first; then the method
    * waits up to ten times five seconds for a matching response, giving up as soon as a wait
    * ends with an empty queue. Only works while the controller is running.<p>
    *   
    * @param req The request for which a reply is being waited.
    * @return The status of the response, or 1 if none was received.
    */
   public int waitForReply(SnnMessage req) {
      int ourSeq = req.getHeader().getSeq();
      int ret = Constants.SNN_STATUS_FAILED;
      if (running) {
         synchronized (queue) {
            // Covers replies that arrived before the wait began.
            for (SnnMessage msg : queue) {
               if (msg instanceof SnnStatusRSP) {
                  SnnStatusRSP rsp = (SnnStatusRSP) msg;
                  if (rsp.getHeader().getSeq() == ourSeq) {
                     queue.remove(msg);
                     errorCode = rsp.getCode();
                     log.debug("error code: " + errorCode + " status: " + rsp.getStatus());
                     return rsp.getStatus();
                  }
               }
            }
            // At most 10 waits of 5 seconds, i.e. 50 seconds in all.
            for (int i = 0; i < 10; i++) {
               try {
	               // notified by onMessage when a matching message is queued
	               queue.wait(5000);
	               if (queue.size() == 0) {
	                  errorCode = Constants.SNN_STATUS_CODE_TIMEOUT;
	                  log.debug("no responses after 5 seconds");
	                  break;
	               } else {
	                  SnnMessage msg = queue.get(queue.size()-1); // the last message is the right one
	                  if (msg instanceof SnnStatusRSP) {
	                     SnnStatusRSP rsp = (SnnStatusRSP) msg;
	                     if (rsp.getHeader().getSeq() == ourSeq) {
	                        queue.remove(msg);
	                        errorCode = rsp.getCode();
	                        log.debug("error code: " + errorCode + " status: " + rsp.getStatus());
	                        return rsp.getStatus();
	                     }
	                  }
	               }
               } catch (InterruptedException e) {
            	   // in case 'running' got changed, just break.
            	   if (!running) break;
                  log.debug("thread interrupted; continuing");
               }
            }
         }
      }
      // Reached only when no matching status was returned. The return paths above leave requestSeq
      // unchanged.
      requestSeq = -1; // clear pending sequence number
      return ret;
   }
   
   /**
    * Get the next SnnMessage delivered to the controller.
    */
   public SnnMessage getNextMessage() {
      SnnMessage ret = null;
      synchronized (queue) {
         if (queue.size() > 0) {
            ret = queue.get(0);
            queue.remove(ret);
         }
      }
      return ret;
   }
 
   /**
    * Each call starts a new thread. A run that starts while another is active reports failure.
    */
   public void execute() {
	   controllerThread = new Thread(this);
	   controllerThread.setName("basic controller");
	   controllerThread.start();
   }

   public int getErrorCode() {
      return errorCode;
   }
   
   public Thread getControllerThread() {
	   return controllerThread;
   }
   
   /**
    * Setting false makes onMessage drop everything. A wait in progress sees it only when
    * interrupted.
    */
   public void setRunning(boolean val) {
      running = val;
   }

   public void setOnlyQueueRspMsg(boolean onlyQueueRspMsg)
   {
      this.onlyQueueRspMsg = onlyQueueRspMsg;
   }
   
   /**
    * Both callbacks run on the controller thread, not the Swing event thread.
    */
   public static interface Owner {
      public void onSuccess(BasicController controller);
      public void onFailure(BasicController controller);
   }

   public void onSuccess() {
      log.debug("basic controller process completed successfully");
      if (owner != null) {
         owner.onSuccess(this);
      }
   }
   
   public void onFailure() {
      log.debug("basic controller process completed with failure");
      if (owner != null) {
         owner.onFailure(this);
      }
   }

}
