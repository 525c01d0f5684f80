package com.tellanix.api.table;

import com.tellanix.api.msg.SimpleMessage;
import com.tellanix.api.msg.snn.Constants;
import com.tellanix.api.msg.snn.SnnMessage;
import com.tellanix.api.msg.snn.SnnStatusRSP;
import com.tellanix.api.msg.snn.SnnTableOpMSG;
import com.tellanix.api.msg.snn.SnnTableOpREQ;
import com.tellanix.api.transport.SimpleMessageListener;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.util.Messages;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for table interactions. 
 */
public abstract class TableRequester extends SimpleMessageListener implements Runnable
{
	/** A log. */
	private static final Log log = LogFactory.getLog(TableRequester.class);
	/** The connection to read/write requests etc with. */
	private SnpConnection connection;
	/** The queue of messages awaiting processing. */
	private ArrayList<SnnMessage> queue = new ArrayList<SnnMessage>();
	/** The sequence number of the current pending request. */
	private int requestSeq = -1;
	/** Indication of whether we are running or not. */
	protected boolean running = false;
	/** The identifier of the table being managed. */
	protected byte tableId;
	/** The owner of the operations. */
	protected TableOwner owner;
	/** The timeout of the request. */
	protected int timeout = 10000;
	/** The error code if any. */
	protected int errorCode = Constants.SNN_STATUS_CODE_UNKNOWN_ERROR;
	/** The table descriptors, describing the tables semantics. */
	protected TableDescriptor[] descriptors;
	/** The actual running thread of the request.*/
	private Thread runner;

	/**
	 * Construct the base table requester.
	 * 
	 * @param owner The owner of the requester.
	 * @param conn The connection to the system.
	 * @param table The identifier of the table to be managed.
	 */
	public TableRequester(TableOwner owner, SnpConnection conn, int table)
	{
		this(owner, conn, table, TableDescriptor.find(table));
	}

	/**
	 * Construct the base table requester.
	 * 
	 * @param owner The owner of the requester.
	 * @param conn The connection to the system.
	 * @param table The identifier of the table to be managed.
	 * @param cols The table descriptors, available as an array.
	 */
	public TableRequester(TableOwner owner, SnpConnection conn, int table, TableDescriptor[] cols)
	{
		this.owner = owner;
		this.connection = conn;
		// Only the low byte of the id is kept, so ids above 127 become negative; for example 200
		// is stored as -56.
		this.tableId = (byte) table;
		this.descriptors = cols;
	}

	/**
	 * Send an SNN request to the connection.
	 * 
	 * @param msg The message to send.
	 * @throws IOException If the message cannot be sent.
	 */
	public void send(SnnMessage msg) throws IOException
	{
		// The sequence number is recorded before sending so that a reply arriving at once is
		// already accepted by onMessage. Only replies carrying the latest sent number are queued;
		// replies to earlier requests are dropped.
		requestSeq = msg.getHeader().getSeq();
		connection.sendMsg(msg);
	}

	/**
	 * Called in the body of the thread. This method sets up the listener for the
	 * connection, and then executes the sequence of requests specific to the
	 * implementation on the connection. After success, or failure, it calls the
	 * owners onSuccess or onFailure methods.
	 */
	public void run()
	{
		boolean failed = false;
		// A second run while one is active does not execute; it reports failure to the owner
		// instead.
		if (!running) {
			running = true;
			// Each run starts with an empty queue, so replies left over from an earlier run are
			// discarded.
			queue = new ArrayList<SnnMessage>();
			try {
				// The listener must be registered before request() sends anything, or early
				// replies would be lost; the finally block removes it on every exit path.
				connection.registerMessageListener(this);
				if (!request()) {
					log.error("request failed"); //$NON-NLS-1$
					failed = true;
				}
			} catch (OperationCancelledException oce) {
				log.info("operation cancelled by user"); //$NON-NLS-1$
				failed = true;
			} catch (Exception e) {
				log.error("encountered an exception in request", e); //$NON-NLS-1$
				failed = true;
			} finally {
				if (connection != null) {
					connection.unregisterMessageListener(this);
				}
			}
		} else {
			log.debug("requester already running"); //$NON-NLS-1$
			failed = true;
		}
		// running is cleared before the owner is called back, so a callback sees the requester as
		// stopped.
		running = false;
		// owner is null after cancel(), and then neither callback is made.
		if (owner != null) {
			if (failed) {
				owner.onFailure(this);
			} else {
				owner.onSuccess(this);
			}
		}
	}

	/**
	 * The request specific method to be implemented by the various selectors and
	 * updaters.
	 * 
	 * @return true if successful, false if failure, for whatever reason.
	 * @throws Exception If there is an exception, a message is printed to the log.
	 */
	public abstract boolean request() throws Exception;

	/**
	 * The callback method for incoming messages.
	 * 
	 * @param msg The incoming message.
	 */
	public void onMessage(SimpleMessage msg)
	{
		log.trace(Messages.getString("TableRequester.0")); //$NON-NLS-1$
		// Nothing is queued unless a run is active. notifyAll wakes a thread blocked in
		// waitForReply.
		if (running) {
			synchronized (queue) {
				if (!(msg instanceof SnnMessage)) {
					log.trace(Messages.getString("TableRequester.1") + msg); //$NON-NLS-1$
				} else if (msg instanceof SnnMessage) {
					SnnMessage snn = (SnnMessage) msg;
					if (requestSeq == snn.getHeader().getSeq()) {
						log.trace(Messages.getString("TableRequester.2") + msg); //$NON-NLS-1$
						queue.add((SnnMessage) msg);
						queue.notifyAll();
					}
				}
			}
		}
	}

	/**
	 * Wait for a specified reply of this message on the incoming queue.
	 * 
	 * @param req The request we're waiting for a response to.
	 * @return The status of the response.
	 * @throws IOException If there is an exception.
	 */
	public int waitForReply(SnnMessage req) throws IOException
	{
		int ourSeq = req.getHeader().getSeq();
		// When not running this returns the failure status 1 at once, without waiting.
		if (running) {
			synchronized (queue) {
				// Look for any status messages in the queue
				for (SnnMessage msg : queue) {
					if (msg instanceof SnnStatusRSP) {
						SnnStatusRSP rsp = (SnnStatusRSP) msg;
						if (rsp.getHeader().getSeq() == ourSeq) {
							// Removing inside the for-each works only because the method returns
							// straight away; continuing the loop would throw
							// ConcurrentModificationException.
							queue.remove(msg);
							errorCode = rsp.getCode();
							log.debug("rsp status " + rsp.getStatus() + " code " + rsp.getCode() + " seqno " + rsp.getHeader().getSeq()); //$NON-NLS-1$ //$NON-NLS-2$
							return rsp.getStatus();
						}
					}
				}
				// Up to 10 wait rounds. wait() releases the queue lock so onMessage can add
				// replies. An empty queue after a wait counts as a timeout; a queue holding only
				// other messages leads to another round.
				for (int retries = 0; retries < 10; retries++) {
					try {
						// wait() takes milliseconds, so timeout is in seconds here: execute(10)
						// waits up to 10 000 ms per round.
						queue.wait(timeout * 1000);
						if (queue.size() == 0) {
							errorCode = Constants.SNN_STATUS_CODE_TIMEOUT;
							break;
						}
						// Short random pause before scanning the queue
						Thread.sleep(0L, (int) (Math.random() * 500000) + 500000);
						for (SnnMessage msg : queue) {
							if (msg instanceof SnnStatusRSP) {
								SnnStatusRSP rsp = (SnnStatusRSP) msg;
								if (rsp.getHeader().getSeq() == ourSeq) {
									log.debug("rsp status " + rsp.getStatus() + " code " + rsp.getCode() + " seqno " + rsp.getHeader().getSeq()); //$NON-NLS-1$ //$NON-NLS-2$
									queue.remove(msg);
									errorCode = rsp.getCode();
									if (rsp.getStatus() != 0) {
										System.out.println(Messages.getString("TableRequester.3")); //$NON-NLS-1$
									}
									return rsp.getStatus();
								}
							}
						}
					} catch (InterruptedException e) {
						// Interrupted, e.g. by cancel(); stop running.
						running = false;
						throw new OperationCancelledException();
					}
				}
			}
		}
		// Reached on timeout, after the rounds run out, or when not running. Resetting the
		// sequence makes onMessage drop late replies to this request; 1 is a non-zero failure
		// status.
		requestSeq = -1;
		return 1;
	}

	/**
	 * Get the next SnnMessage off the incoming queue.
	 * 
	 * @return The next message off the queue, if it exists, or null if the queue is empty.
	 */
	public SnnMessage getNextMessage()
	{
		SnnMessage ret = null;
		synchronized (queue) {
			if (queue.size() > 0) {
				// Oldest message first; null on an empty queue.
				ret = queue.get(0);
				queue.remove(ret);
			}
		}
		return ret;
	}

	/**
	 * Get the next SnnTableOpMSG off the queue that matches the specified request.
	 * 
	 * @param req The message request that the response will match.
	 * @return The next SnnTableOpMSG matching the table row/column of the request, or null if not found.
	 */
	public SnnTableOpMSG getNextTableOpMsg(SnnTableOpREQ req)
	{
		SnnTableOpMSG ret = null;
		synchronized (queue) {
			// A match needs the same sequence, table, row and column. Non-matching table-op
			// messages are logged and stay queued.
			for (SnnMessage m : queue) {
				if (m instanceof SnnTableOpMSG) {
					SnnTableOpMSG msg = (SnnTableOpMSG) m;
					if (req.getHeader().getSeq() == msg.getHeader().getSeq() && req.getTableId() == msg.getTableId()
							&& req.getRowId() == msg.getRowId() && req.getColumnId() == msg.getColumnId()) {
						ret = msg;
						break;
					} else {
						log.error("invalid msg in queue (s" + msg.getHeader().getSeq() + //$NON-NLS-1$
								"," + msg.getTableId() + "," + msg.getRowId() + "," + msg.getColumnId() + ") " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								"expecting (s" + req.getHeader().getSeq()+ //$NON-NLS-1$
								"," + req.getTableId() + "," + req.getRowId() + "," + req.getColumnId() + ") "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					}
				}
			}
			if (ret != null) {
				// Removal happens after the loop so the iteration is not disturbed.
				queue.remove(ret);
			}
			return ret;
		}
	}

	/**
	 * Spawn a new thread and execute the current request.
	 * 
	 * @param timeout The timeout on the request - required param.
	 */
	public void execute(int timeout)
	{
		// Each call starts a new thread; runner keeps only the latest one, which is the one
		// cancel() interrupts.
		this.timeout = timeout;
		runner = new Thread(this);
		runner.setName(Messages.getString("TableRequester.4")); //$NON-NLS-1$
		runner.start();
	}

	/**
	 * Get the error code.
	 * 
	 * @return The error code from an asynchronous or synchronous request.
	 */
	public int getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Cancel the current operation.
	 */
	public void cancel()
	{
		// The owner is cleared first so the cancelled run calls neither onSuccess nor onFailure.
		// The interrupt ends a wait or sleep in waitForReply with OperationCancelledException.
		// runner is set only by execute, so this must follow an execute call.
		owner = null;
		runner.interrupt();
	}

	/**
	 * Get the appropriate error string for the current error code.
	 * 
	 * @return The error string representation of the error code (if any).
	 */
	public String getErrorString()
	{
		// Codes not matched below keep this generic text followed by the numeric code.
		String ret = Messages.getString("TableRequester.5") + String.valueOf(errorCode); //$NON-NLS-1$
		if (errorCode == Constants.SNN_STATUS_CODE_UNKNOWN_ERROR) {
			ret = Messages.getString("TableRequester.6"); //$NON-NLS-1$
		} else if (errorCode == Constants.SNN_STATUS_CODE_PERM) {
			ret = Messages.getString("TableRequester.7"); //$NON-NLS-1$
		} else if (errorCode == Constants.SNN_STATUS_CODE_TIMEOUT) {
			ret = Messages.getString("TableRequester.8"); //$NON-NLS-1$
		} else if (errorCode == TableConstants.ReturnCode.STATUS_FIELD_ERROR) {
			ret = Messages.getString("TableRequester.9"); //$NON-NLS-1$
		} else if (errorCode == TableConstants.ReturnCode.STATUS_OVERFLOW) {
			ret = Messages.getString("TableRequester.10"); //$NON-NLS-1$
		}
		return ret;
	}

	/**
	 * Get the owner of the parent class for callbacks.
	 * 
	 * @return The owner of the parent class, if any, that gets called back for success/failure and updates.
	 */
	public TableOwner getOwner()
	{
		return owner;
	}

	/**
	 * Set the owner of the parent class for callbacks, i.e. success/failure and updates.
	 * 
	 * @param owner The owner to use for callbacks.
	 */
	public void setOwner(TableOwner owner)
	{
		this.owner = owner;
	}
}
