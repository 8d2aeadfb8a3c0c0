/*
 * Writes a PrintData payload to the output stream of the owning ParallelPortManager, either once
 * through sendString or repeatedly from its own thread while the manager reports the port open.
 */
package ru.dalrelin.jxt.print;

import java.io.IOException;

public class Transmitter implements Runnable {
	private ParallelPortManager owner;
	private Thread thr;
	private boolean first = true;
	private PrintData prnData;
	
	public Transmitter(ParallelPortManager owner, PrintData data){
		this.owner = owner;
		this.prnData = data;
	}
	public void run(){
		sendData();
	}
	
	public void sendString(){
		// A null or empty payload writes nothing.
		int count = (prnData.getByteArray() == null) ? 0 : prnData.getByteArray().length;
		if (count > 0) {
			try{
				owner.getOut().write(prnData.getByteArray());
			}catch(IOException ex){
				if (owner.isOpen())
				System.out.println(
					owner.getPort().getName() + ": Cannot write to output stream");
			}
		}
	}

	private void sendData(){
		if (!(owner.isOpen())) return;
		
		// Writes the whole payload again on each pass until closePort clears the open flag.
		while (owner.isOpen()) {
			sendString();
		}	
	}	
	private void startTransmit(){
		if (owner.isOpen() && thr == null){
			thr = new Thread(this, "Transmitter "+owner.getPort().getName());
			thr.start();
		}
	}
	
	public void stopTransmit(){
		// Only drops the thread reference; the running loop ends when the manager reports the port
		// closed.
		thr = null;
	}

	public void setPrnData(PrintData prnData) {
		this.prnData = prnData;
	}

}
