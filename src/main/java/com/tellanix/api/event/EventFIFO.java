package com.tellanix.api.event;

//**FIFO*********************************
//This is an array used to keep track of the last time the up and down
//events happened
//maxSize - size of this particular FIFO, initialized to FIFO_SIZE
public class EventFIFO 
{
	private int head;
	private int tail;
	private int size;
	private int maxSize;
	private int[] contents;
	
	/**
	 * Ring buffer where head == tail means empty, so maxSize1 slots hold at most maxSize1 - 1
	 * items. A capacity of 16 keeps 15.
	 */
	public EventFIFO(int maxSize1)
	{
		this.size = maxSize1;
		this.maxSize = maxSize1;
		this.head = 0;
		this.tail = 0;
		this.contents = new int[this.size];
	}
	public int pop()
	{
		//zero-capacity or empty FIFO
		if(size == 0 || head == tail) return 0;
		
		int returnval = contents[head];
		
		head++;
		if(head == size)
			head = 0;
		
		return returnval;
	}

	//normal return 0
	//return -1 if end of buffer reached. This should signal data being deleted
	//from the FIFO if push is used more than size times
	public int push(int item)
	{
		contents[tail] = item;
		tail++;
		if(tail == size)
			tail = 0;
		if(tail == head)
		{
			head++;
			if(head == size)
				head = 0;
			return -1;
		}
		else
			return 0;
	}
	
	public void removeLast()
	{
		// Drops the newest item. It does nothing on an empty FIFO.
		if(tail == head)
			return;
		if(tail == 0)
			tail = (size - 1);
		else
			tail --;
	}

	public int getSize()
	{
		int returnval = tail - head;
		if(returnval < 0)
			return size + returnval;
		else
			return returnval;
	}
	
	public boolean isFull(){
		// Full means size - 1 items, because of the reserved empty slot.
		if(getSize() == size - 1)
			return true;
		
		return false;
	}
	
	public int look()
	{
		// On an empty FIFO this returns whatever value sits at head, not a sentinel. It returns -1
		// only for zero capacity.
		if(size > 0)
			return contents[head];
		else
			return -1;
	}
	
	public int last()
	{
		if(size > 0) 
		{
			if(tail == 0)
				return contents[size - 1];
			else
				return contents[tail - 1];
		}
		else
			return -1;
	}
	
	public void revert()
	{
		// pop leaves the value in its slot, so stepping head back brings back the item most
		// recently popped.
		if(head == 0)
			head = size - 1;
		else
			head --;
	}
	
	public int avg()
	{
		// Integer division truncates: items 3 and 4 average to 3. The int sum can overflow for
		// large values.
		if(head == tail)
			return 0;
		int i = head;
		int sum = 0;

		do{
			sum = sum + contents[i];
			i++;
			if(i == size)
				i = 0;
		}while(i != tail);
				
		return sum / getSize();
	}
	
	//resets the structure
	public void reset()
	{
		// Only the indices are cleared. The old values stay in contents, and getMaxSize is
		// unchanged.
		head = 0;  
		tail = 0;
	}
	public int getMaxSize() {
		return maxSize;
	}
}
