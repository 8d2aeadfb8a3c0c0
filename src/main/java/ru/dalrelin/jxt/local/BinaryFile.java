package ru.dalrelin.jxt.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.dom.Element;

import ru.dalrelin.jxt.Base64;
import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.JXTProtocolException;
import ru.dalrelin.jxt.ProgramError;

/**
 * Бинарный файл.
 */

public class BinaryFile implements LocalFile {
	BinaryIdentity identity;
	File file;

	public static final String DIRECTORY = "binary";
	public static final String XML_ELEMENT = "binary";
	public static final String LINK_TAG = "binary";

	/**
	 * Используется для создания BinaryFile из существующего файла.
	 *
	 * @param file файл имеет имя, отвечающее спецификации {@code anyid[\w&&[^-]]-(\d+).(\w+)}
	 * @throws Identity.BadFileNameException имя файла {@code file} не отвечает требованию, указанному в описании параметра
	 */
	public BinaryFile(File file) throws Identity.BadFileNameException {
		this.file = file;
		// The name must split into an id and a numeric version, as in "img-3.bin"; otherwise
		// BadFileNameException is thrown.
		identity = new BinaryIdentity(file.getName()); //может выбросить BadFileNameException
	}

	public BinaryFile(BinaryIdentity identity, File file) {
		this.identity = identity;
		this.file = file;
	}

	/**
	 * Декодирует содержимое элемента из Base64 и сохраняет его в бинарный файл.
	 *
	 * @param directory каталог, в который будет сохранен файл
	 */
	public BinaryFile(File directory, Element binaryElement) throws JXTProtocolException, ProgramError {
		try {
			// Any runtime failure while reading the element is reported as a protocol error, not a
			// program error.
			identity = new BinaryIdentity(binaryElement);
		} catch (RuntimeException e) {
			throw new JXTProtocolException("Некорректный элемент <binary>", e);
		}

		try {
			// The name is built from the element's id and version. A name that resolves outside
			// the directory, for example through "..", is rejected as a protocol error.
			file = fileInDirectory(directory, identity.getFileName());
		} catch (IllegalArgumentException e) {
			throw new JXTProtocolException("Некорректный элемент <binary>", e);
		}

		// The whole decoded content is held in memory before it is written.
		byte tmp[] = Base64.decode(JXT.getText(binaryElement));
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(tmp);
		} catch (IOException e) {
			throw new ProgramError("Не удается сохранить бинарный файл " + identity, e);
		}
	}

	/**
	 * Копирование файла {@code source} в каталог {@code directory}.
	 *
	 * @param directory каталог, куда копируется {@code source}
	 * @param source    файл, который копируется в {@code directory}
	 * @param identity  идентификатор, под которым копируемый файл будет внесен в каталог {@code directory}
	 */
	public BinaryFile(File directory, File source, BinaryIdentity identity) throws ProgramError {
		this.identity = identity;

		try {
			file = fileInDirectory(directory, identity.getFileName());
		} catch (IllegalArgumentException e) {
			throw new ProgramError("Не удается скопировать бинарный файл " + identity, e);
		}

		// The first pass writes zero bytes. After that, each write outputs the previous read. The
		// -1 that ends the loop is never written.
		byte buffer[] = new byte[1024];
		int count = 0;

		try (FileInputStream in = new FileInputStream(source);
				FileOutputStream out = new FileOutputStream(file)) {
			do {
				out.write(buffer, 0, count);
				count = in.read(buffer, 0, buffer.length);
			} while (count != -1);
		} catch (IOException e) {
			throw new ProgramError("Не удается скопировать бинарный файл из " +
			source.getAbsolutePath() + " в " + file.getAbsolutePath(), e);
		}
	}

	/**
	 * Возвращает идентификатор файла.
	 */
	public Identity getIdentity() {
		return identity;
	}

	public File getFile() {
		return file;
	}

	public static Identity createIdentity(Element base) {
		return new BinaryIdentity(base);
	}

	/**
	 * Both paths are made canonical before comparing, so ".." and links are resolved first.
	 * Path.startsWith compares whole name elements, so "binary2" does not count as inside
	 * "binary". A failure to resolve a path is also rejected.
	 */
	private static File fileInDirectory(File directory, String name) {
		File file = new File(directory, name);
		try {
			if (file.getCanonicalFile().toPath().startsWith(directory.getCanonicalFile().toPath()))
				return file;
		} catch (IOException e) {
			throw new IllegalArgumentException("Bad file name: " + name, e);
		}
		throw new IllegalArgumentException("Bad file name: " + name);
	}
}
