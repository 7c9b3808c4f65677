/**
 * Runs a start-and-wait state machine around a thread on itself and forwards scroll to owner when
 * one is set. While state is 4, step and isReady return false. Phase 0 starts the thread and moves
 * to phase 10. There, state 1 starts the thread again, and any other state sets phase 0 with state
 * -1. Phase 100 makes step return true. run does nothing, so each thread ends at once.
 */
public final class Worker implements Runnable {
	public int state;
	public int[] buffer;
	public int phase;
	public int index;
	public Scroller owner;

	public final void run() {
	}

	public final void scroll(int d) {
		if (owner != null)
			owner.scroll(d);
	}

	public final boolean step() {
		if (state == 4)
			return false;

		if (phase == 0) {
			phase = 10;
			new Thread(this).start();
			state = 4;
		} else if (phase == 10) {
			if (state == 1) {
				new Thread(this).start();
				state = 4;
			} else {
				phase = 0;
				state = -1;
			}
		} else if (phase == 100) {
			if (index == 1)
				buffer[index] = 0;
			return true;
		}
		return false;
	}

	public final boolean isReady() {
		if (state == 4)
			return false;

		if (phase == 0)
			return true;
		else if (phase == 10) {
			if (state == -1)
				return false;
			return true;
		}
		return false;
	}
}
