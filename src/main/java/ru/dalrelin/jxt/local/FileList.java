package ru.dalrelin.jxt.local;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Element;

import ru.dalrelin.jxt.JXT;
import ru.dalrelin.jxt.JXTProtocolException;
import ru.dalrelin.jxt.ProgramError;
import ru.dalrelin.jxt.iface.data.JXTroot;

/**
 * Список файлов в директории
 */

class FileList extends Hashtable<Identity, LocalFile> {
	File directory;
	Class<?> type;

	/**
	 * DIRECTORY is read by reflection from type's public static field and names a subdirectory of
	 * parentDirectory. type also needs public constructors taking (File) and (File, Element).
	 */
	public FileList(Class<?> type, File parentDirectory) throws ProgramError {
		this.type = type;
		try {
			Field field = type.getField("DIRECTORY");
			directory = new File(parentDirectory, (String) field.get(null));
		} catch (Exception e) {                           // если продолжать (или нет) нельзя ничего
			throw new ProgramError("type " + type, e);   // страшного не будет - просто так не должно случиться
		}
		collect();
	}

	public LocalFile getLocalFile(Identity identity) {
		return super.get(identity);
	}

	/**
	 * Returns null if nothing matches. Because of the strict comparison, an id whose only versions
	 * are 0 or negative also yields null.
	 */
	public LocalFile getLastLocalFile(String id) {
		Iterator<Identity> iterator = keySet().iterator();
		long maxVer = 0;
		LocalFile ret = null;

		while (iterator.hasNext()) {
			Identity identity = iterator.next();
			if (!identity.getID().equals(id))
				continue;
			if (identity.getVersion() > maxVer) {
				maxVer = identity.getVersion();
				ret = get(identity);
			}
		}
		return ret;
	}

	/**
	 * Создает идентификатор из XML-элемента, сопоставляет его с существующим набором идентификаторов,
	 * находит или создает объект File.
	 *
	 * @param element XML-элемент, идентифицирующий файл
	 * @return файл, найденный или созданный, в зависимости от параметров в элементе.
	 * @throws JXTProtocolException приходящий элемент некорректен
	 */
	public LocalFile setLocalFile(Element element) throws JXTProtocolException, ProgramError {
		// For JXTroot, unless reset is true, the element updates the newest existing data file
		// with that id instead of creating a file, and the file is also listed under the version
		// it now has. If no such file exists, a ProgramError is thrown.
		if (type.equals(jxtRootClass == null ?
						jxtRootClass = classForName("ru.dalrelin.jxt.iface.data.JXTroot") :
						jxtRootClass) &&
			!JXT.getBoolean(element.getAttribute("reset"))) {
			String id = element.getAttribute("id");
			JXTroot dataFile = (JXTroot) getLastLocalFile(id);
			if (dataFile == null)
				throw new ProgramError("не найден файл данных id=" + id);
			String root = element.getAttribute("root");
			String base = element.getAttribute("name");
			dataFile.update(element, root, base);
			super.put(dataFile.getIdentity(), dataFile);
			return dataFile;
		} else {
			// Matches a constructor of exactly (File, Element).
			Class<?> cl[] = {directory.getClass(),
							 elementClass == null ?
							 elementClass = classForName("org.w3c.dom.Element") :
							 elementClass};
			Object obj[] = {directory, element};
			LocalFile localFile;
			try {
				Constructor<?> constructor = type.getConstructor(cl);
				localFile = (LocalFile) constructor.newInstance(obj);
			} catch (NoSuchMethodException e) {
				throw new ProgramError(e);      // плохо - глюки в программе
			} catch (SecurityException e) {
				throw new ProgramError(e);      // плохо - запрет доступа
			} catch (java.lang.IllegalArgumentException e) {
				throw new ProgramError(e);      // не должно случиться
			} catch (IllegalAccessException e) {
				throw new ProgramError(e);      // не должно случиться
			} catch (InstantiationException e) {
				throw new ProgramError(e);      // плохо - не удается создать файл
			} catch (InvocationTargetException e) {
				// Protocol errors from the constructor are rethrown unchanged, so callers can tell
				// bad input apart from program errors.
				Throwable ee = e.getTargetException();
				if (ee instanceof JXTProtocolException)
					throw (JXTProtocolException) ee;
				throw new ProgramError("", ee);
			}
			// Replaces any entry with an equal identity.
			super.put(localFile.getIdentity(), localFile);
			return localFile;
		}
	}

	/**
	 * Собирает в хэш-таблицу объектов LocalFile все имеющиеся в каталоге XML-файлы.
	 * Файлы с некорректными именами или содержимым удаляются.
	 */
	public void collect() throws ProgramError {
		if (!this.directory.exists())
			this.directory.mkdirs();
		File files[] = null;
		// If the directory cannot be listed, files is null. The resulting NullPointerException
		// surfaces as a ProgramError.
		files = this.directory.listFiles(new Filter());

		Class<?> cl[] = {fileClass == null ? fileClass = classForName("java.io.File") : fileClass};
		try {
			for (int i = 0; i < files.length; i++) {
				Object obj[] = {files[i]};
				Constructor<?> constructor = type.getConstructor(cl);
				LocalFile localFile;
				try {
					localFile = (LocalFile) constructor.newInstance(obj);
				} catch (InvocationTargetException e) {
					Throwable ee = e.getTargetException();
					// Files whose name or content the type rejects are deleted from disk. Any
					// other constructor failure aborts the whole collection.
					if (ee instanceof Identity.BadFileNameException)
						files[i].delete();
					else if (ee instanceof JXTProtocolException)
						files[i].delete();
					else
						throw new ProgramError(ee);
					continue;
				}
				put(localFile.getIdentity(), localFile);
			}
		} catch (Exception e) {
			throw new ProgramError(e);
		}
	}

	public String toString() {
		String ret = "path: " + directory + "\n";
		Iterator<Identity> iterator = keySet().iterator();
		while (iterator.hasNext())
			ret += iterator.next() + "\n";
		return ret;
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (!(obj instanceof FileList))
			return false;
		FileList other;
		other = (FileList) obj;
		return type.equals(other.type);
	}

	public int hashCode() {
		return type.hashCode();
	}

	public File getDirectory()  {
		return directory;
	}

	static Class<?> jxtRootClass;
	static Class<?> elementClass;
	static Class<?> fileClass;

	static Class<?> classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static class Filter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			// Accepts names like "form_1-12.xml", and "img-3.bin" for binaries. \w excludes '-', so
			// the id part has no dash. The unescaped '.' matches any character.
			return name.matches("\\w+-\\d+.(xml|bin)");
		}
	}
}
