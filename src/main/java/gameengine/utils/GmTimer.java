package gameengine.utils;

/**
 * Runs {@link GmTimerTask}s on one background thread, like java.util.Timer. Times are in
 * milliseconds.
 */
public class GmTimer {
	private final TaskQueue queue = new TaskQueue();
	private final TimerThread thread = new TimerThread(queue);

	public GmTimer() {
		thread.setName("GmTimer");
		thread.setDaemon(true);
		thread.start();
	}

	/** Runs the task once after delay. */
	public void schedule(GmTimerTask task, long delay) {
		sched(task, now() + Math.max(0L, delay), 0L);
	}

	/**
	 * Runs the task after delay, then again period after each run ends. The period is also kept
	 * on the task (getPeriod) when this timer has already been cancelled, so the task can be
	 * scheduled again on a new timer.
	 */
	public void schedule(GmTimerTask task, long delay, long period) {
		sched(task, now() + Math.max(0L, delay), -Math.abs(period));
	}

	/** Stops the thread and drops every scheduled task; tasks running now finish. */
	public void cancel() {
		synchronized (queue) {
			thread.newTasksMayBeScheduled = false;
			queue.clear();
			queue.notify();
		}
	}

	private void sched(GmTimerTask task, long time, long period) {
		synchronized (queue) {
			synchronized (task.lock) {
				task.period = period;
				task.nextExecutionTime = time;
				if (task.state == 3 || !thread.newTasksMayBeScheduled) {
					return;
				}
				task.state = 1;
			}
			queue.add(task);
			if (queue.getMin() == task) {
				queue.notify();
			}
		}
	}

	private static long now() {
		return System.nanoTime() / 1000000;
	}
}
