package gameengine.utils;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * The tasks of one {@link GmTimer}, ordered by their next execution time. Callers synchronize on
 * the queue.
 */
class TaskQueue {
	private final PriorityQueue<GmTimerTask> queue = new PriorityQueue<GmTimerTask>(16,
			new Comparator<GmTimerTask>() {
				public int compare(GmTimerTask a, GmTimerTask b) {
					return Long.compare(a.nextExecutionTime, b.nextExecutionTime);
				}
			});

	void add(GmTimerTask task) {
		queue.add(task);
	}

	/** The task due first; the queue must not be empty. */
	GmTimerTask getMin() {
		return queue.peek();
	}

	void removeMin() {
		queue.poll();
	}

	/** Moves the first task to the given time and back into order. */
	void rescheduleMin(long newTime) {
		GmTimerTask task = queue.poll();
		task.nextExecutionTime = newTime;
		queue.add(task);
	}

	boolean isEmpty() {
		return queue.isEmpty();
	}

	int size() {
		return queue.size();
	}

	void clear() {
		queue.clear();
	}
}
