/*
 * Holds a javax.comm port identifier, looked up by name or given directly; it stays null when no
 * name is given or no port matches.
 */
package ru.dalrelin.jxt.control;

import java.util.Enumeration;

import javax.comm.CommPortIdentifier;

public class PrintPort {
	private CommPortIdentifier portId;

	public PrintPort(String portName) {
		if (portName==null) System.out.println("Printer port was not saved in the preferences");
		else setPortId(portName);
	}

	public PrintPort(CommPortIdentifier pid) {
		portId = pid;
	}

	public CommPortIdentifier getPortId() {
		return portId;
	}

	/**
	 * Scans the identifiers javax.comm reports and keeps the first whose name matches exactly;
	 * with no match portId keeps its previous value and a message goes to standard error.
	 */
	public void setPortId(String name) {
		CommPortIdentifier pId;
		Enumeration ports = CommPortIdentifier.getPortIdentifiers();
		while (ports.hasMoreElements()) {
			pId = (CommPortIdentifier)ports.nextElement();
			if (pId.getName().equals(name)) {
				portId = pId;
				return;
			}
		}
		System.err.println("Port "+name+" hasn't been found. PortId is null");
	}

	public boolean equals(Object o) {
		if (o == null) return false;
		if (o == this) return true;
		if (!(o instanceof PrintPort))
			return false;
		PrintPort other = (PrintPort)o;
		// Two ports with null identifiers are equal, and a null one never equals a non-null one;
		// otherwise only port names are compared.
		if (portId == null || other.getPortId() == null)
			return portId == other.getPortId();
		if (!other.getPortId().getName().equals(portId.getName()))
			return false;
		return true;
	}

	public String toString() {
		if (getPortId() == null) return "port: none";
		return "port: " + getPortId().getName() + " type " + getPortId().getPortType();
	}

}
