/*
 * Holds bytes in a fixed-size circular array, filled from an input stream or one byte at a time
 * and drained from the front, while get peeks at the oldest byte without removing it. _readPointer
 * marks the oldest byte and _writePointer the next free slot, so _bytesInQueue is what tells full
 * from empty when the two pointers are equal. The methods that touch this state are synchronized
 * on the instance.
 */
package utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Queue of bytes.
 * Provides methods to get data from the queue without removing these data from queue.
 */
public class ByteQueue
{
	public ByteQueue(int capacity)
	{
		if (capacity < 1)
		{
			throw new IllegalArgumentException();
		}
		this._capacity = capacity;
		this._queue = new byte[capacity];
		this._bytesInQueue = 0;
		this._writePointer = 0;
		this._readPointer = 0;
	}

	public synchronized void read(InputStream in, int count) throws IOException
	{
		if (_bytesInQueue + count > _capacity)
		{
			throw new RuntimeException("Cannot read " + count + " bytes from input stream - queue is full");
		}
		// A block that would run past the array end is read in two parts. Example: with capacity
		// 8, write pointer 6 and count 5, it reads 2 bytes into slots 6–7, then 3 into slots 0–2,
		// which leaves the write pointer at 3.
		if (_writePointer + count > _capacity)
		{
			int count1 = _capacity - _writePointer;
			readFully(in, _writePointer, count1);
			count1 = count - count1;
			readFully(in, 0, count1);
			_writePointer = count1;
		}
		else
		{
			readFully(in, _writePointer, count);
			_writePointer += count;
			// Wrapping to 0 keeps the pointer within 0..capacity-1 when a block ends exactly at
			// the array end.
			if (_writePointer == _capacity) _writePointer = 0;
		}
		_bytesInQueue += count;
	}

	public synchronized int getFreeSpace()
	{
		return _capacity - _bytesInQueue;
	}

	/**
	 * No lock is needed here because _capacity is final.
	 */
	public int getCapacity()
	{
		return _capacity;
	}

	public synchronized int getSize()
	{
		return _bytesInQueue;
	}

	public synchronized boolean isEmpty()
	{
		return _bytesInQueue == 0;
	}

	public synchronized boolean isFull()
	{
		return _bytesInQueue == _capacity;
	}

	public synchronized void add(byte b)
	{
		if (_bytesInQueue == _capacity)
		{
			throw new RuntimeException("Queue is full");
		}
		_queue[_writePointer] = b;
		_writePointer++;
		if (_writePointer == _capacity)
		{
			_writePointer = 0;
		}
		_bytesInQueue++;
	}

	public synchronized byte get()
	{
		if (_bytesInQueue == 0)
		{
			throw new RuntimeException("Queue is empty");
		}
		return _queue[_readPointer];
	}

	public synchronized byte remove()
	{
		if (_bytesInQueue == 0)
		{
			throw new RuntimeException("Queue is empty");
		}
		byte b = _queue[_readPointer];
		_readPointer++;
		if (_readPointer == _capacity)
		{
			_readPointer = 0;
		}
		_bytesInQueue--;
		return b;
	}

	public synchronized void removeOne()
	{
		if (_bytesInQueue == 0)
		{
			throw new RuntimeException("Queue is empty");
		}
		// Discards the oldest byte as remove does, but without reading it.
		_readPointer++;
		if (_readPointer == _capacity)
		{
			_readPointer = 0;
		}
		_bytesInQueue--;
	}


	/**
	 * Reads exactly len bytes into the queue array at off, or throws EOFException at end of stream.
	 */
	private void readFully(InputStream in, int off, int len) throws IOException
	{
		if (in.readNBytes(_queue, off, len) < len)
		{
			throw new EOFException();
		}
	}

	/**
	 * Capacity.
	 */
	private final int _capacity;

	/**
	 * Queue itself.
	 */
	private final byte[] _queue;

	/**
	 * Number of bytes in the queue.
	 */
	private int _bytesInQueue;

	/**
	 * Write pointer.
	 */
	private int _writePointer;

	/**
	 * Read pointer.
	 */
	private int _readPointer;
}
