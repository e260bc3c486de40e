/*
 * Worker thread that runs timer tasks from a shared TaskQueue in order of next execution time. It
 * waits on the queue's monitor while the queue is empty or the earliest task is not yet due, then
 * fires due tasks. When the loop ends, scheduling is switched off and the queue emptied.
 */
package gameengine.utils;

class TimerThread extends Thread {
	/**
	 * While true, an empty queue makes the thread wait rather than return.
	 */
	boolean newTasksMayBeScheduled = true;
	private TaskQueue queue;

	TimerThread(TaskQueue queue) {
		this.queue = queue;
	}

	public void run() {
		try {
			this.mainLoop();
		} finally {
			synchronized (this.queue) {
				this.newTasksMayBeScheduled = false;
				this.queue.clear();
			}

		}

	}

	private void mainLoop() {
		while (true) {
			do {
				try {
					boolean taskFired;
					GmTimerTask task;
					synchronized (this.queue) {
						while (this.queue.isEmpty() && this.newTasksMayBeScheduled) {
							this.queue.wait();
						}

						if (this.queue.isEmpty()) {
							return;
						}

						task = this.queue.getMin();
						Object lock = task.lock;
						long currentTime;
						long executionTime;
						synchronized (lock) {
							// state 3: cancelled task, drop it from the queue
							if (task.state == 3) {
								this.queue.removeMin();
								continue;
							}

							// Milliseconds from the monotonic clock, so nextExecutionTime must use
							// the same scale.
							currentTime = System.nanoTime() / 1000000;
							executionTime = task.nextExecutionTime;
							taskFired = executionTime <= currentTime;
							if (taskFired) {
								if (task.period == 0l) {
									this.queue.removeMin();
									task.state = 2;
								} else {
									// Period 100 planned at 1000 gives 1100; period -100 at now
									// 1005 gives 1105.
									this.queue.rescheduleMin(task.period < 0l ? currentTime - task.period
											: task.period + executionTime);
								}
							}
						}

						if (!taskFired) {
							this.queue.wait(executionTime - currentTime);
						}
					}

					if (taskFired) {
						// Runs outside the queue lock; an exception here ends the loop and the
						// finally clears the queue.
						task.run();
					}
				} catch (InterruptedException e) {
					// interrupted while waiting: keep looping
				}
			} while (true);
		}
	}
}
