package com.tellanix.api.event;

public class ProcQueueElem
{
    /**
     * Package-private so ProcQueue can read event and rf directly.
     */
    int event;     //The time to process the RF
    RF rf;           		//The RF to process
    
    
    /**
	 * @return the event
	 */
	public int getEvent() {
		return event;
	}


	/**
	 * @param event the event to set
	 */
	public void setEvent(int event) {
		this.event = event;
	}


	/**
	 * @return the rf
	 */
	public RF getRf() {
		return rf;
	}


	/**
	 * @param rf the rf to set
	 */
	public void setRf(RF rf) {
		this.rf = rf;
	}
}
