package gameengine.math;

import java.io.Serializable;

/**
 * An axis-aligned rectangle given by its corner (x, y) and its width and height.
 */
public class Rectangle implements Serializable {
	private static final long serialVersionUID = 1L;

	public float x, y;
	public float width, height;

	public Rectangle() {
	}

	public Rectangle(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rectangle(Rectangle rect) {
		set(rect);
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void set(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void set(Rectangle rect) {
		x = rect.x;
		y = rect.y;
		width = rect.width;
		height = rect.height;
	}

	/** True when the point lies inside, edges included. */
	public boolean contains(float x, float y) {
		return this.x <= x && this.x + width >= x && this.y <= y && this.y + height >= y;
	}

	/** True when the other rectangle lies wholly inside this one. */
	public boolean contains(Rectangle rect) {
		return rect.x >= x && rect.x + rect.width <= x + width && rect.y >= y && rect.y + rect.height <= y + height;
	}

	/** True when the two rectangles share some area. */
	public boolean overlaps(Rectangle r) {
		return x < r.x + r.width && x + width > r.x && y < r.y + r.height && y + height > r.y;
	}

	public String toString() {
		return x + "," + y + "," + width + "," + height;
	}
}
