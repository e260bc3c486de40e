/*
 * Integer codes for the guide flow: window ids, icon ids, guide commands, message ids and sequence
 * flags. Every group except SEQUENCE has NONE equal to 0.
 */
package com.evnomex.model;

public class GUIDERID 
{
	public static class WINDOWID
	{
		/**
		 * Window ids run 0 through 6 with no gaps.
		 */
		public static final int NONE				= 0;		
		public static final int GUIDER				= 1;
		public static final int CITYSCREEN			= 2;
		public static final int JOBSYSTEM			= 3;
		public static final int BUILD_RESIDENCE 	= 4;
		public static final int BUILD_GRANGE 		= 5;
		public static final int BUILD_LUMBERMILL	= 6;
	}
	
	public static class ICON
	{
		public static final int NONE 					= 0;
		public static final int TASKICON				= 1;
		public static final int TASK_CLOSE_ICON			= 2;
		public static final int RESIDENCE_BUILD_ICON	= 3;
		public static final int BUILD_BUTTON_ICON		= 4;
		public static final int GRANGE_BUILD_ICON		= 5;
		public static final int LUMBERMILL_BUILD_ICON	= 6;		
	}
	
	public static class GUIDECMD
	{
		public static final int NONE = 0; 
		public static final int NEXTGUIDE = 1;
		public static final int NEXTSTEP = 2;
		public static final int PUSHDIALOG = 3;
		public static final int PUSHACTOR = 4;
		public static final int OPENWINDOW = 5;	
		public static final int SHUTWINDOW = 6;
		public static final int PUSHMIXTURE = 7;
		public static final int ENDSTEP = 8;
		public static final int ENDITEM = 9;
		public static final int ENDGUIDE = 10;
		
		/**
		 * Request codes start at 100, apart from the plain commands 0 through 10.
		 */
		public static final int REQUEST_NONE = 100;
		public static final int REQUEST_TASKLIST = 101; 
		public static final int REQUEST_BUILD_RESIDENCE = 102;
		public static final int REQUEST_BUILD_GRANGE = 103;
		public static final int REQUEST_BUILD_LUMBERMILL = 104;
		
	}
	
	public static class MESSAGEID
	{
		public static final int NONE 		= 0;
		/**
		 * 100 sits apart from the lifecycle codes 1 through 8 and is listed out of value order.
		 */
		public static final int DIALOG_SHOW	= 100;
		public static final int STARTGUIDE	= 1;
		public static final int STARTITEM	= 2;
	    public static final int STARTSTEP	= 3;
		public static final int ENDSTEP		= 4;
		public static final int ENDITEM		= 5; 	
		public static final int ENDGUIDE	= 6;
		public static final int OPENWINDOW	= 7;
		public static final int SHUTWINDOW	= 8;
	}
	
	public static class SEQUENCE
	{
		/**
		 * The values 1, 2 and 4 are distinct powers of two, so they can be ORed into one int and
		 * tested with AND; for example, LUMBERMILL | GRANGE is 5.
		 */
		public static final int LUMBERMILL = 1;
		public static final int RESIDENCE 	= 2; 
		public static final int GRANGE 		= 4;
	}
}
