/*
 * Finds and opens a parallel port for raw output. It tries the port saved in preferences first,
 * then each parallel port the comm API reports, and holds the chosen port until closePort. It
 * registers as the port's event listener to collect printer status errors into a PrintError. It
 * also registers as an ownership listener, so it can retry a queued open when another owner
 * releases the port and close when another application asks for it. The open flag is the shared
 * state: the Transmitter checks it through isOpen and writes through getOut.
 */
package ru.dalrelin.jxt.print;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.CommPortOwnershipListener;
import javax.comm.ParallelPort;
import javax.comm.ParallelPortEvent;
import javax.comm.ParallelPortEventListener;
import javax.comm.PortInUseException;

import ru.dalrelin.jxt.control.PrintPort;
import ru.dalrelin.jxt.control.prefs.Prefs;

public class ParallelPortManager 
	implements ParallelPortEventListener, CommPortOwnershipListener 
{
	/**
	 * Port being tried or held; after a failed search it is left at the last identifier examined,
	 * or null.
	 */
	private CommPortIdentifier portID; 
	private ParallelPort port = null;
	private InputStream in;
	private OutputStream out;
	private OutputStream outSave = null;
	private boolean open = false;
	private PrintError error;
	private Thread rcvThread = null;
	/**
	 * True while an open is queued because another owner holds the port; ownershipChange retries
	 * the open when the port is released.
	 */
	private boolean waiting = false;
	private Transmitter transmitter;
	
	public ParallelPortManager(PrintData data)
		throws PortInUseException, IOException{
		error = new PrintError();
		// Must run before the Transmitter exists, so nothing here may touch it.
		createPortId();
		transmitter = new Transmitter(this, data);
	}
	
	public void createPortId() throws PortInUseException, IOException {
		portID = null;
	// read port from preferences		
		PrintPort prefPort = Prefs.getPrintPort();
		// A stored port is tried first; if it does not open, its listener is removed and the
		// search falls through to enumeration.
		if (prefPort.getPortId() != null){
			System.out.println("Port has been found in the preferences.");
			portID = prefPort.getPortId();
			// openPort also returns true when the open was only queued, so port != null is what
			// shows a real open.
			if (openPort()&&port != null) {
				System.out.println("port has been opened."+
							portID.getName()); 
				return; 
			}
			portID.removePortOwnershipListener(this);
			waiting = false;
		}
		Enumeration ports = CommPortIdentifier.getPortIdentifiers(); 
		while (ports.hasMoreElements()) { 
			portID = (CommPortIdentifier) ports.nextElement();
			System.out.println("portId="+portID.getName());
			// Serial and other port types are skipped.
			if (portID.getPortType() != CommPortIdentifier.PORT_PARALLEL) { 
				portID = null; // we don't want this one 
				continue; 
			}	
			System.out.println("parallel port has been detected");
			if (portID.isCurrentlyOwned()) { 
				System.out.println("Detected "+portID.getName()+" in use by " 
							+ portID.getCurrentOwner()); 
			}
			try{
				if (openPort()&&port != null) { 
					System.out.println("port has been opened"); 
					break; 
				}
				// A queued open is dropped here so the next parallel port can be tried.
				portID.removePortOwnershipListener(this);
				waiting = false;
			}
			catch (PortInUseException e) { 
				System.out.println(portID.getName() + " in use by " + e.currentOwner); 
				throw e; 
			}
		}
		// Reached when neither the preferred port nor any enumerated parallel port opened.
		if (open == false) throw new IOException("Порт не может быть открыт.");
	}
	
	private boolean openPort() throws PortInUseException, IOException {
		// Reopening first releases a port already held.
		if (open) closePort(); 
		portID.addPortOwnershipListener(this); 
		try { 
		// The comm API waits up to 2000 ms for the current owner to give up the port before
		// throwing PortInUseException.
		port = (ParallelPort) portID.open("ParallelPortManager",2000); 	
		if (port == null) { 
			open = false; 
			portID.removePortOwnershipListener(this);
			throw new IOException("Error opening port " + portID.getName()); 
		} 
		else { 
			open = true; 
			waiting = false;
			//save parallel port streams 
			try {
				in = port.getInputStream();}
			catch (IOException e) {
				System.out.println("Cannot open input stream "+e.getMessage());
			} 
			// Stream failures, here and just above, are only logged, so in or out can stay null
			// while open is true.
			try {
				out = port.getOutputStream();}
			catch (IOException e) {
				System.out.println("Cannot open output stream "+e.getMessage());
			}
			try {
				port.addEventListener(this); 
			} catch (TooManyListenersException tmle) { tmle.printStackTrace(); }
			// Buffer and error notifications arrive in parallelEvent, where only errors are acted
			// on.
			port.notifyOnBuffer(true); 
			port.notifyOnError(true); 			
		} 
		} catch (PortInUseException e) { 
			System.out.println("Queueing open for " + portID.getName() + ": port in use by " + e.currentOwner); 
			// The open stays pending with the ownership listener still registered, so a later
			// PORT_UNOWNED can retry it; port stays null meanwhile.
			waiting = true; 
		}
		return true; 
	}
	
	public void closePort() { 
		if (open) { 
		System.out.println("Closing " + port.getName()); 
		// open is cleared first so the Transmitter's loop, which polls isOpen, ends.
		open = false; 
		transmitter.stopTransmit();
		if (rcvThread != null) { 
			rcvThread.interrupt(); 
			rcvThread = null; 
		} 
		// Listeners are removed before close so no further events reach this object.
		port.removeEventListener(); 
		portID.removePortOwnershipListener(this); 
		port.close(); 
		port = null; 
		} 
	}
	
	public ParallelPort getPort() { 
		return this.open ? port : null; 
	}
	
	private OutputStream getOutputStream() { 
		return out; 
	}
	
	private void setOutputStream(OutputStream newout) { 
		outSave = getOutputStream(); 
		out = newout; 
	}
	
	public void parallelEvent(ParallelPortEvent ev){ 
		if (port == null) { 
			// Events that arrive after closePort has nulled the port are ignored.
			System.out.println(portID.getName() + " got parallel event on a closed port"); 
			return;
		}
		switch (ev.getEventType()) {
			case ParallelPortEvent.PAR_EV_ERROR:
				// Each error event appends the printer's current status lines to the shared
				// PrintError, which printData checks after sending.
				error.setError(port);
		    	break;
			default:	
		}
	}
	
	public void ownershipChange(int type) { 
		switch (type) {
			case CommPortOwnershipListener.PORT_OWNED:
			    System.out.println(portID.getName() + ": PORT_OWNED"); 
			    break;
			case CommPortOwnershipListener.PORT_UNOWNED: 
				System.out.println(portID.getName() + ": PORT_UNOWNED"); 
				// Only a queued open is retried; failures are recorded and shown in a dialog with
				// no parent.
				if (waiting) {
					try {
						openPort();
					} catch (PortInUseException e) {
						String err = portID.getName() + " доступен, но используется пользователем " 
												+ e.currentOwner; 
						System.out.println(portID.getName() + " s/b free but is in use by " +  e.currentOwner);
						error.setError(err);	
						error.showError(null);
					} catch (IOException e){
						System.out.println("In port " + portID.getName() + 
										" i/o streams can not be open. " + e.getMessage());
						error.setError("В порте " + portID.getName() + 
										" входные/выходные потоки не могут быть открыты " );
						error.showError(null);
					} 
				} 
				break; 
			case CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED: 
				System.out.println(portID.getName() + ": PORT_OWNERSHIP_REQUESTED"); 
				// Another application asked for the port, so this one gives it up.
				if (open) closePort(); 
				break;
			default:
		}
	} 
	
	public PrintError getPortError(){
		return error;
	}

	public CommPortIdentifier getPortID() {
		return portID;
	}

	public Transmitter getTransmitter() {
		return transmitter;
	}
	public boolean isOpen(){
		return open;
	}

	public InputStream getIn() {
		return in;
	}

	public OutputStream getOut() {
		return out;
	}

}
