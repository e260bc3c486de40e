package gameengine;

import java.util.Map;

/** <p>
 * Stores simple meta data about your game. The Preferences class can be used to store user settings and other persistent options.
 * <p/>
 * <p>
 * Preferences are access by getting an instance via {@link Application#getPreferences(String)} and then using the getters and
 * setters to modify the contents of this object. Calling {@link #flush()} will store the objects's contents to the storage
 * medium. To clear the preferences object use {@link #clear()}, after which a call to {@link #flush()} will clear the contents of
 * the underlying medium. </p> */
public interface Preferences {

	/**
	 * These puts change only this object. Values reach storage only after flush.
	 */
	public abstract void putString(String key, String val);
	public abstract void putBoolean (String key, boolean val);
	public abstract void putFloat (String key, float val);
	public abstract void putInteger (String key, int val);
	public abstract void putLong (String key, long val);
	
	public abstract String getString(String key) ;
	/**
	 * The two-argument getters return defValue when the key is absent.
	 */
	public abstract String getString(String key, String defValue) ;
	public abstract boolean getBoolean (String key) ;
	public abstract boolean getBoolean(String key, boolean defValue);
	public abstract float getFloat(String key);
	public abstract float getFloat(String key, float defValue);
	public abstract long getLong(String key);
	public abstract long getLong(String key, long defValue);
	public abstract int getInteger(String key);
	public abstract int getInteger(String key, int defValue);
	

	/** @return whether the preferences contains the specified key. */
	public abstract boolean contains (String key);

	/** Removes all stored values. Note that for an actual reset to be conducted changes to this object need to be
	 * {@link #flush() committed}. */
	public abstract void clear ();

	/** Writes the changes to the storage medium. */
	public abstract void flush ();

	/** @return a map of all elements in this object. */
	public abstract Map<String, ?> get ();

	/**
	 * Counterpart of get(). Like the single puts, these values need a flush to persist.
	 */
	public abstract void put(Map<String, ?> vals);
}
