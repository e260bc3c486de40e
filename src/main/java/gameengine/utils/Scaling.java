package gameengine.utils;

import gameengine.math.Vector2;

/**
 * How a source size is fitted into a target size. apply returns the resulting size in a shared
 * vector, which is only valid until the next call.
 */
public enum Scaling {
	/** Keeps the aspect ratio and makes the source as large as fits inside the target. */
	fit,
	/** Keeps the aspect ratio and makes the source cover the target; it may be larger. */
	fill,
	/** Takes the target size, whatever the aspect ratio. */
	stretch,
	/** Keeps the source size. */
	none;

	private static final Vector2 temp = new Vector2();

	public Vector2 apply(float sourceWidth, float sourceHeight, float targetWidth, float targetHeight) {
		switch (this) {
		case fit: {
			float targetRatio = targetHeight / targetWidth;
			float sourceRatio = sourceHeight / sourceWidth;
			float scale = targetRatio > sourceRatio ? targetWidth / sourceWidth : targetHeight / sourceHeight;
			temp.x = sourceWidth * scale;
			temp.y = sourceHeight * scale;
			break;
		}
		case fill: {
			float targetRatio = targetHeight / targetWidth;
			float sourceRatio = sourceHeight / sourceWidth;
			float scale = targetRatio < sourceRatio ? targetWidth / sourceWidth : targetHeight / sourceHeight;
			temp.x = sourceWidth * scale;
			temp.y = sourceHeight * scale;
			break;
		}
		case stretch:
			temp.x = targetWidth;
			temp.y = targetHeight;
			break;
		case none:
		default:
			temp.x = sourceWidth;
			temp.y = sourceHeight;
			break;
		}
		return temp;
	}
}
