/*
 * Holds a rectangle in whole pixels as public fields with getters and setters, a copy constructor,
 * a point test and a text form; values are stored as given.
 */
package gameengine.math;

import java.io.Serializable;

/**
 * A rectangle in whole pixels: corner (x, y), width and height.
 */
public class RectangleI implements Serializable {
	private static final long serialVersionUID = 1L;

	public int x, y;
	public int width, height;

	public RectangleI() {
	}

	public RectangleI(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public RectangleI(RectangleI rect) {
		x = rect.x;
		y = rect.y;
		width = rect.width;
		height = rect.height;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * All four edges count as inside, so with x 10 and width 5, the point at x 15 is inside and x
	 * 16 is not.
	 */
	public boolean contains(int x, int y) {
		return this.x <= x && this.x + width >= x && this.y <= y && this.y + height >= y;
	}

	public String toString() {
		return x + "," + y + "," + width + "," + height;
	}
}
