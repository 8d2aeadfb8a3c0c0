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
 * Слушатель смены владельца порта.
 */
public interface CommPortOwnershipListener extends EventListener {

	public static final int PORT_OWNED = 1;

	public static final int PORT_UNOWNED = 2;

	public static final int PORT_OWNERSHIP_REQUESTED = 3;

	public void ownershipChange(int type);
}
