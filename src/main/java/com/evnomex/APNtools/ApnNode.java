package com.evnomex.APNtools;

/**
 * One access point (APN) entry of the phone's carrier settings.
 */
public class ApnNode {

	private final String mId;
	private final String mApn;
	private final String mType;

	/**
	 * Null values are kept as "".
	 */
	public ApnNode(String id, String apn, String type) {
		mId = id == null ? "" : id;
		mApn = apn == null ? "" : apn;
		mType = type == null ? "" : type;
	}

	/** The row id in content://telephony/carriers, or "" when unknown. */
	public String getId() {
		return mId;
	}

	/** The access point name, e.g. "cmnet" or "cmwap"; "" when unknown. */
	public String getApn() {
		return mApn;
	}

	/** The APN types of the entry, e.g. "default,supl" or "mms"; "" for any. */
	public String getType() {
		return mType;
	}
}
