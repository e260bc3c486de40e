/*
 * Integer error codes for the network layer: zero means no error, and the rest lie between 500 and
 * 533. The values are neither consecutive nor in declaration order, so compare against the
 * constants rather than assume a sequence.
 */
package com.evnomex.net;

public class NETERROR 
{
	public static final int NETERROR_NONE = 0;
	public static final int NETERROR_CONNECT_FAILURE = 500;
	public static final int NETERROR_CONNECTQUERYACCESS = 504;
	public static final int NETERROR_CONNECTACCESS = 505;
	
	public static final int  NETERROR_USERIDENTIFY_SEND = 506;
	public static final int  NETERROR_USERIDENTIFY_ACK = 507;
    public static final int NETERROR_SEND_SYSEXCEPTION = 508;
    public static final int NETERROR_CONNECT_SYSEXCEPTION = 510;
    
	public static final int NETERROR_SEND_DISCONNECTFAILURE = 509;
	
	public static final int NETERROR_SYSEXCEPTION = 511;
	public static final int NETERROR_SEND = 503;
	public static final int NETERROR_CLOSESOCKET = 533;
    public static final int NETERROR_TIMEOUT     = 522;
	public NETERROR()
	{
		
	}
}
