package gameengine.utils;

/**
 * A task that a {@link GmTimer} runs once or repeatedly on its thread.
 */
public abstract class GmTimerTask implements Runnable {
	/** Guards state, nextExecutionTime and period. */
	final Object lock = new Object();

	/** 0 not yet scheduled, 1 scheduled, 2 ran once and is not repeated, 3 cancelled. */
	int state = 0;

	/** Next time to run, in milliseconds of System.nanoTime() / 1000000. */
	long nextExecutionTime;

	/**
	 * Milliseconds between runs: positive repeats at a fixed rate, negative with a fixed delay
	 * after each run, 0 runs once.
	 */
	long period = 0;

	protected GmTimerTask() {
	}

	public abstract void run();

	/**
	 * Stops further runs. Returns true if this prevented a run that was still due: a scheduled
	 * repeating task, or a one-shot task that had not run yet.
	 */
	public boolean cancel() {
		synchronized (lock) {
			boolean result = (state == 1);
			state = 3;
			return result;
		}
	}

	/** The period in milliseconds given when the task was last scheduled, 0 if never. */
	public long getPeriod() {
		synchronized (lock) {
			return Math.abs(period);
		}
	}
}
