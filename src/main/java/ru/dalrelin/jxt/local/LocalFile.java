/*
 * Common contract for stored files: each one exposes its identity and its location on disk.
 */
package ru.dalrelin.jxt.local;

import java.io.File;

public interface LocalFile {
	Identity getIdentity();
	File getFile();
}
