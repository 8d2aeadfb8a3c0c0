/*
 * Stand-in for the Java Communications API (javax.comm): no package registry serves it, and a
 * parallel port is a device these machines lack. Only the members the terminal calls are here.
 * It lists one parallel port, LPT1, whose output is appended to the file named by the system
 * property jxt.parallelPort; when that file cannot be written (the property unset, or naming a
 * directory or an unwritable path) the printer reports an error, as a real port would.
 */
package javax.comm;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * Открытый параллельный порт. Выход дописывается в файл из свойства jxt.parallelPort;
 * если записать не удалось, принтер сообщает об ошибке (PAR_EV_ERROR) и запись бросает
 * IOException.
 */
public class ParallelPort {

	/** Системное свойство с именем файла, в который «печатает» порт. */
	public static final String FILE_PROPERTY = "jxt.parallelPort";

	private CommPortIdentifier id;
	private ParallelPortEventListener listener;
	private boolean notifyOnError;
	private boolean printerError;

	ParallelPort(CommPortIdentifier id) {
		this.id = id;
	}

	public String getName() {
		return id.getName();
	}

	public InputStream getInputStream() throws IOException {
		return InputStream.nullInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return new OutputStream() {
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				print(b, off, len);
			}
		};
	}

	private void print(byte[] b, int off, int len) throws IOException {
		String file = System.getProperty(FILE_PROPERTY);
		try {
			if (file == null)
				throw new IOException(FILE_PROPERTY + " is not set");
			try (FileOutputStream out = new FileOutputStream(file, true)) {
				out.write(b, off, len);
			}
			printerError = false;
		} catch (IOException e) {
			printerError = true;
			if (notifyOnError && listener != null)
				listener.parallelEvent(new ParallelPortEvent(this, ParallelPortEvent.PAR_EV_ERROR));
			throw e;
		}
	}

	public void addEventListener(ParallelPortEventListener l) throws TooManyListenersException {
		if (listener != null)
			throw new TooManyListenersException();
		listener = l;
	}

	public void removeEventListener() {
		listener = null;
	}

	public void notifyOnBuffer(boolean enable) {
	}

	public void notifyOnError(boolean enable) {
		notifyOnError = enable;
	}

	public boolean isPrinterTimedOut() {
		return false;
	}

	public boolean isPrinterError() {
		return printerError;
	}

	public boolean isPaperOut() {
		return false;
	}

	public void close() {
		id.release();
	}
}
