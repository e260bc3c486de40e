/*
 * Unchecked exception carrying a message, a cause or both, each passed straight to
 * RuntimeException so callers need not declare it.
 */
package gameengine.utils;

public class GmRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 6735854402467673117L;

	public GmRuntimeException(String detailMessage) {
		super(detailMessage);
	}

	public GmRuntimeException(Throwable throwable) {
		super(throwable);
	}

	public GmRuntimeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
