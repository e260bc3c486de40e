/*
 * Alignment flags used by the UI actors; each constant is a distinct single bit, from 1 up to 64.
 */
package gameengine.scenes.scenes2d.ui;

public class Align {
	public static final int CENTER = 1;
	public static final int TOP =  1 << 1;
	public static final int BOTTOM =  1 << 2;
	public static final int LEFT =  1 << 3;
	public static final int RIGHT =  1 << 4;
	public static final int VERTICAL_CENTER = 1 << 5;
	public static final int HORIZONTAL_CENTER = 1 << 6;
}
