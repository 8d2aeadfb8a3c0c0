/*
 * Stand-in for the Java Communications API (javax.comm): no package registry serves it, and a
 * parallel port is a device these machines lack. Only the members the terminal calls are here.
 * It lists one parallel port, LPT1, whose output is appended to the file named by the system
 * property jxt.parallelPort; when that file cannot be written (the property unset, or naming a
 * directory or an unwritable path) the printer reports an error, as a real port would.
 */
package javax.comm;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Идентификатор порта: единственный параллельный порт LPT1.
 */
public class CommPortIdentifier {

	public static final int PORT_PARALLEL = 2;

	private static final CommPortIdentifier LPT1 = new CommPortIdentifier("LPT1");

	private String name;
	private String owner;
	private Vector listeners = new Vector();

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	public static Enumeration getPortIdentifiers() {
		return Collections.enumeration(Collections.singletonList(LPT1));
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		return PORT_PARALLEL;
	}

	public synchronized boolean isCurrentlyOwned() {
		return owner != null;
	}

	public synchronized String getCurrentOwner() {
		return owner;
	}

	public void addPortOwnershipListener(CommPortOwnershipListener l) {
		listeners.add(l);
	}

	public void removePortOwnershipListener(CommPortOwnershipListener l) {
		listeners.remove(l);
	}

	/**
	 * Открывает порт. Если порт занят, владельцу посылается PORT_OWNERSHIP_REQUESTED;
	 * не отдал порт - PortInUseException сразу, без ожидания timeout.
	 */
	public ParallelPort open(String appName, int timeout) throws PortInUseException {
		if (isCurrentlyOwned())
			fireOwnershipChange(CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED);
		synchronized (this) {
			if (owner != null)
				throw new PortInUseException(owner);
			owner = appName;
		}
		fireOwnershipChange(CommPortOwnershipListener.PORT_OWNED);
		return new ParallelPort(this);
	}

	void release() {
		synchronized (this) {
			owner = null;
		}
		fireOwnershipChange(CommPortOwnershipListener.PORT_UNOWNED);
	}

	private void fireOwnershipChange(int type) {
		Object[] l = listeners.toArray();
		for (int i = 0; i < l.length; i++)
			((CommPortOwnershipListener) l[i]).ownershipChange(type);
	}
}
