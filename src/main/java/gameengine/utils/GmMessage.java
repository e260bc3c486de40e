package gameengine.utils;

/**
 * A message passed between threads: a code in what, two int arguments and an object.
 */
public class GmMessage {
	public int what;
	public int arg1;
	public int arg2;
	public Object obj;

	public GmMessage() {
	}

	public GmMessage(int what, int arg1, int arg2, Object obj) {
		this.what = what;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.obj = obj;
	}
}
