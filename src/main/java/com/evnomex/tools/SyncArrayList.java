package com.evnomex.tools;

import java.util.ArrayList;

/**
 * A first-in first-out list shared between threads: AsyncHttpClient's callers push requests
 * from any thread, and its worker takes them from the front. Every method locks the list.
 */
public class SyncArrayList<T>
{
	/**
	 * How long removeFront waits for an element when the list is empty, so the worker's loop
	 * does not spin while nothing is queued and still sees its stop flag soon.
	 */
	private static final long WAIT_MS = 100;

	private final ArrayList<T> mList = new ArrayList<T>();

	public synchronized void add(T obj)
	{
		mList.add(obj);
		notifyAll();
	}

	/**
	 * Takes the oldest element. When the list is empty it waits up to WAIT_MS for one and then
	 * returns null if none came.
	 */
	public synchronized T removeFront()
	{
		if (mList.isEmpty())
		{
			try {
				wait(WAIT_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (mList.isEmpty())
			return null;
		return mList.remove(0);
	}

	public synchronized void clear()
	{
		mList.clear();
	}
}
