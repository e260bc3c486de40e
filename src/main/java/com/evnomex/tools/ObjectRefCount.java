package com.evnomex.tools;

/**
 * An object with a reference count. NetFactory keeps one per registered listener: a listener put
 * again only raises the count, and its entry is dropped once release() brings the count to zero
 * or less, so it takes as many removes as puts.
 */
public class ObjectRefCount<T>
{
	private T mObject = null;
	private int mRefCount = 0;

	public T getObject()
	{
		return mObject;
	}

	public void setObject(T object)
	{
		mObject = object;
	}

	/**
	 * @return the count after the raise
	 */
	public int addRef()
	{
		return ++mRefCount;
	}

	/**
	 * Lowers the count, never below zero.
	 * @return the count after the release
	 */
	public int release()
	{
		if (mRefCount > 0)
			mRefCount--;
		return mRefCount;
	}

	public int getRefCount()
	{
		return mRefCount;
	}
}
