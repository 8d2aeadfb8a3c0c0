/*
 * Stand-in for the Java Communications API (javax.comm): no package registry serves it, and a
 * parallel port is a device these machines lack. Only the members the terminal calls are here.
 * It lists one parallel port, LPT1, whose output is appended to the file named by the system
 * property jxt.parallelPort; when that file cannot be written (the property unset, or naming a
 * directory or an unwritable path) the printer reports an error, as a real port would.
 */
package javax.comm;

import java.util.EventListener;

/**
 * Слушатель событий параллельного порта.
 */
public interface ParallelPortEventListener extends EventListener {

	public void parallelEvent(ParallelPortEvent ev);
}
