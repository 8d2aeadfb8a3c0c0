/*
 * Stand-in for the Java Communications API (javax.comm): no package registry serves it, and a
 * parallel port is a device these machines lack. Only the members the terminal calls are here.
 * It lists one parallel port, LPT1, whose output is appended to the file named by the system
 * property jxt.parallelPort; when that file cannot be written (the property unset, or naming a
 * directory or an unwritable path) the printer reports an error, as a real port would.
 */
package javax.comm;

import java.util.EventObject;

/**
 * Событие параллельного порта.
 */
public class ParallelPortEvent extends EventObject {

	/** Ошибка принтера. */
	public static final int PAR_EV_ERROR = 1;

	private int eventType;

	ParallelPortEvent(ParallelPort source, int eventType) {
		super(source);
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}
