/*
 * Turns a string map into JSON text and writes it as UTF-8 to a file named by the book id in a
 * fixed directory, replacing any earlier file of that name. Write errors are only printed.
 */
package com.drarator.commons;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps a book's record in /mnt/sdcard/drarator/booklist/, where BookRoomUtil.getbooklist reads it.
 */
public class Utils {

	public static String mapToJson(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	public static void saveFile(String json, String book_randomid) {
		try {
			File dir = new File("/mnt/sdcard/drarator/booklist/");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, book_randomid));
			out.write(json.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
