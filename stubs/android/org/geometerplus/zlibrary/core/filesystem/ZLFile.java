package org.geometerplus.zlibrary.core.filesystem;

/**
 * Stand-in for the outside e-book reader's file type: a file named by its path.
 */
public class ZLFile {
	private final String path;

	private ZLFile(String path) {
		this.path = path;
	}

	public static ZLFile createFileByPath(String path) {
		return new ZLFile(path);
	}

	public String getPath() {
		return path;
	}
}
