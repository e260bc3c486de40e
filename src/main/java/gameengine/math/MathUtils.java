package gameengine.math;

import java.util.Random;

/**
 * Random numbers shared by the game.
 */
public class MathUtils {
	public static Random random = new Random();

	/** A random int from start to end, both included. */
	public static int random(int start, int end) {
		return start + random.nextInt(end - start + 1);
	}

	/** A random int from 0 to range, both included. */
	public static int random(int range) {
		return random.nextInt(range + 1);
	}

	/** A random float from 0 (included) to 1 (excluded). */
	public static float random() {
		return random.nextFloat();
	}

	/** A random float from start (included) to end (excluded). */
	public static float random(float start, float end) {
		return start + random.nextFloat() * (end - start);
	}

	public static boolean randomBoolean() {
		return random.nextBoolean();
	}
}
