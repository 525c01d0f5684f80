package com.tellanix.api.event;

import com.tellanix.util.Messages;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//*******************************************************************
//SpeedPair
//Indivdual speed is a speed feature that calculates speed for a single file lane using
//leading and trailing events captured for the length of the vehicle
//trailing is a list holding the last 10 trailing events, newest first
//Timeouts are also entered into this structure
//leading is similar
public class SpeedPair
{
	/**
	 * Inner class, not static, so an instance needs an enclosing SpeedPair. Confidence stays 0
	 * when calc fails.
	 */
	public class SpeedStats{
		public int confidence;			// 0 being event not processed, 1 being high confidence, 2 being low confidence, and 3 is ambiguous event
		public int leadingTime;		// the leading event
		public int trailingTime;		// the trailingTime
	}

	private static final Log log = LogFactory.getLog(SpeedPair.class);

	/**
	 * delta is in 1/1024 s ticks and 3600/5280 turns per-second into mph. Example: distance 10,
	 * delta 1024 gives 6.82. A delta of 0 gives Infinity rather than throwing, and a negative
	 * delta gives a negative speed.
	 */
	public static double speedFormula(int distance, int delta) throws Exception //speed in mph
	{
		if(distance <= 0)
			throw new Exception(Messages.getString("SpeedPair.0"));  //$NON-NLS-1$
		//speed = distance / (delta / 1024 sec) * (3600 / 5280)
		return 0.68181818181818181818 * distance * (1024.0/delta);
	}

	private ArrayList<Integer> leading = new ArrayList<Integer>();
	private ArrayList<Integer> trailing = new ArrayList<Integer>();
	private int previousDelta;
	private int timeout;							//when the car was known to not be at the dot anymore
	private int trailingTime;
	private int leadingTime;
	
	/**
	 * Newest event at index 0. Past SPEEDPAIR_LIST_SIZE (10), the oldest entry at the end is
	 * dropped.
	 */
	private void queueEvent(ArrayList<Integer> queue, int eventTime){
		queue.add(0, (new Integer(eventTime)));	// add this event to head
        // might have to remove from tail
        if (queue.size() > EventAPIConstants.SPEEDPAIR_LIST_SIZE)
            queue.remove(queue.size()-1);
	}

	public void newEvent(int eventType, int eventTime) throws Exception {
		log.debug("eventType" + eventType + Messages.getString("SpeedPair.1") + eventTime);  //$NON-NLS-1$//$NON-NLS-2$
		if(eventType == EventAPIConstants.SPEEDPAIR_EVENT_LEADING) {
			log.debug("leading event " + eventTime); //$NON-NLS-1$
			queueEvent(leading, eventTime);
		} else if(eventType == EventAPIConstants.SPEEDPAIR_EVENT_TRAILING) {
			log.debug("trailing event " + eventTime); //$NON-NLS-1$
			queueEvent(trailing, eventTime);
		} else if(eventType == EventAPIConstants.SPEEDPAIR_EVENT_TIMEOUT) {
			log.debug("timeout " + eventTime); //$NON-NLS-1$
			// Only the latest timeout is kept; each new one overwrites the previous one.
			timeout = eventTime;
		} else
			throw new Exception(Messages.getString("SpeedPair.2") + eventType); //$NON-NLS-1$
	}

	public SpeedStats get(){
		SpeedStats ret = new SpeedStats();
		try
		{
			// Exceptions from calc are printed and swallowed. leadingTime and trailingTime then
			// keep the values from the last successful calc.
			ret.confidence = calc();
		} catch (Exception e)
		{		
			e.printStackTrace();
		}
		ret.leadingTime = leadingTime;
		ret.trailingTime = trailingTime;
		return ret;
	}



	private int calc() throws Exception
	{
		// Both lists are newest first, so the last index is the oldest event. The method returns 0
		// without changing anything when either side has only events at or after the timeout.
		// Times are compared by subtracting, to stay ordered across wraparound.
		int i = 0, j = 0;

		//Skip leading events not older than the oldest trailing event
		while(i < leading.size()){
			// i counts the newest leading events that are at or after the oldest trailing event.
			if(trailing.size() == 0 || (leading.get(i) -  trailing.get(trailing.size() - 1)) < 0)	//need timeouts
				break;
			i++;
		}

		//If there is nothing in leading, or the oldest event is newer than the timeout, exit - not enough information
		if(i==0 && (leading.size() == 0 || leading.get(0) - timeout >= 0))
			return 0;

		//Skip trailing events not older than the last skipped leading event
                    while(j < trailing.size()){
			// j counts the newest trailing events at or after the newest leading event older than
			// the oldest trailing one. j stays 0 when i is 0.
			if(leading.size() == 0 || (i<= 0)  || (trailing.get(j) -  leading.get(i - 1)) < 0)	//need timeouts
				break;
			j++;
		}

		//If there is nothing in trailing, or the oldest event is newer than the timeout, exit - not enough information
		if((j==0) && (trailing.size() == 0 || trailing.get(0) - timeout >= 0))
			return 0;
		if(leading.size()==0 || trailing.size() == 0)
			throw new Exception(Messages.getString("SpeedPair.3"));  //$NON-NLS-1$

		int closesti=0;
		int closestj=0;

		// Exactly one leading event and one trailing event lie outside the skipped runs, so the
		// oldest of each form the pair. Both are consumed and the delta is saved for later
		// guesses.
		if(i == leading.size() - 1 && j == trailing.size() - 1){	//Confident speed calculation
			previousDelta = trailing.get(j) - leading.get(i);

			trailingTime = trailing.get(j);
			leadingTime = leading.get(i);

			leading.remove(leading.size() - 1);
			trailing.remove(trailing.size() - 1);

			return 1; //This is a confident speed calculation
		}
		else if(leading.size() - i == trailing.size() - j)	//Uneventful calc 1-1 calculation
		{
			// Equal counts remain outside the skipped runs, so the oldest events are paired one to
			// one and consumed.
			previousDelta = trailing.get(trailing.size() - 1) - leading.get(leading.size() - 1);

			trailingTime = trailing.get(trailing.size() - 1);
			leadingTime = leading.get(leading.size() - 1);

			leading.remove(leading.size() - 1);
			trailing.remove(trailing.size() - 1);
			return 2; //This is an uneventful calculation 1-1
		}
		else //No obvious event found so need to guess
		{
			//closesti, closestj store the index of the guessed time
			int closestDelta = Integer.MAX_VALUE;		
			int delta;
			for(int ii  = i; ii < leading.size(); ii++) //pair the oldest trailing event with each candidate leading event
			{
				delta = trailing.get(trailing.size() - 1) - leading.get(ii);
				if(delta <= 0)
					continue;
				if(1.0/Math.abs(delta - previousDelta) > 1.0/closestDelta)
				{
					closestDelta = Math.abs(delta - previousDelta);
					closesti = ii;
					closestj = trailing.size() - 1;
				}
			}

			for(int jj  = j; jj < trailing.size(); jj++) //pair the oldest leading event with each candidate trailing event
			{
				log.debug("jj "+jj+Messages.getString("SpeedPair.4")+trailing.size()+Messages.getString("SpeedPair.5")+leading.size()); //$NON-NLS-2$
				delta = trailing.get(jj) - leading.get(leading.size() - 1);
				if(delta <= 0)
					continue;
				if(1.0/Math.abs(delta - previousDelta) > 1.0/closestDelta)
				{
					closestDelta = Math.abs(delta - previousDelta);
					closesti = leading.size() - 1;
					closestj = jj;
				}
			}

			trailingTime = trailing.get(closestj);
			leadingTime = leading.get(closesti);

			// Discards the chosen event and every older one in each list.
			chop(trailing, closestj);
			chop(leading, closesti);

			return 3; //This is an ambiguous speed calculation
		}
	}
	// drops every element from index x to the end of the queue
	private void chop(ArrayList<Integer> queue, int x){
		// Removing at index x repeatedly shifts the tail down until the list has exactly x
		// entries.
		while(queue.size() > x)
			queue.remove(x);
	}
	/**
	 * @return the leading
	 */
	public ArrayList<Integer> getLeading() {
		// Returns the live list, so changes made by the caller affect later calc results.
		return leading;
	}

	/**
	 * @param leading the leading to set
	 */
	public void setLeading(ArrayList<Integer> leading) {
		this.leading = leading;
	}

	/**
	 * @return the leadingTime
	 */
	public int getLeadingTime() {
		return leadingTime;
	}

	/**
	 * @param leadingTime the leadingTime to set
	 */
	public void setLeadingTime(int leadingTime) {
		this.leadingTime = leadingTime;
	}

	/**
	 * @return the previousDelta
	 */
	public int getPreviousDelta() {
		return previousDelta;
	}

	/**
	 * @param previousDelta the previousDelta to set
	 */
	public void setPreviousDelta(int previousDelta) {
		this.previousDelta = previousDelta;
	}

	/**
	 * @return the timeout
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * @return the trailing
	 */
	public ArrayList<Integer> getTrailing() {
		return trailing;
	}

	/**
	 * @param trailing the trailing to set
	 */
	public void setTrailing(ArrayList<Integer> trailing) {
		this.trailing = trailing;
	}

	/**
	 * @return the trailingTime
	 */
	public int getTrailingTime() {
		return trailingTime;
	}

	/**
	 * @param trailingTime the trailingTime to set
	 */
	public void setTrailingTime(int trailingTime) {
		this.trailingTime = trailingTime;
	}
}
