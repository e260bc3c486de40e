/*
 * Holds a mutable 2D vector whose set, add and sub change this instance and return it so calls can
 * chain; each distance method goes through the static dst.
 */
package gameengine.math;

import java.io.Serializable;

/**
 * A point or direction in 2D with float components.
 */
public class Vector2 implements Serializable {
	private static final long serialVersionUID = 1L;

	public float x;
	public float y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(Vector2 v) {
		set(v);
	}

	public Vector2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 set(Vector2 v) {
		x = v.x;
		y = v.y;
		return this;
	}

	/**
	 * Changes this vector in place; call cpy() first to keep the original, as in v.cpy().add(1,
	 * 0).
	 */
	public Vector2 add(float x, float y) {
		this.x += x;
		this.y += y;
		return this;
	}

	public Vector2 sub(float x, float y) {
		this.x -= x;
		this.y -= y;
		return this;
	}

	/**
	 * The distance from the origin, so (3, 4) gives 5.
	 */
	public float len() {
		return (float) Math.sqrt(x * x + y * y);
	}

	public float dst(Vector2 v) {
		return dst(x, y, v.x, v.y);
	}

	public float dst(float x, float y) {
		return dst(this.x, this.y, x, y);
	}

	/** Distance between the points (x1, y1) and (x2, y2). */
	public static float dst(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public Vector2 cpy() {
		return new Vector2(this);
	}

	public String toString() {
		return "[" + x + ":" + y + "]";
	}
}
