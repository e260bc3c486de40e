/*
 * Integer codes that tell a TCP link from an HTTP link.
 */
package com.evnomex.net;

public class NetLinkType 
{
	public static final int LINKTYPE_TCP = 0x01;
	public static final int LINKTYPE_HTTP = 0x02;
}
