/*
 * Loads book records into string maps from a fixed folder that holds one JSON file per book. doHis
 * starts a background download task for a book URL unless that URL is already listed in
 * AppConstants.listUrl.
 */
package com.drarator.commons;

import android.content.Context;

import com.galvimex.muldownloadtest.AppConstants;
import com.galvimex.muldownloadtest.task.Async;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookRoomUtil {
	/**
	 * Returns an empty list when the folder is missing, because listFiles then gives null and the
	 * loop's exception is caught. A file that cannot be read still adds a map, which may be empty.
	 */
	public static List<Map<String, String>> getbooklist() {
		// 将要填入数据的List
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			File file = new File(
					"/mnt/sdcard/drarator/booklist/");
			File[] filelist = file.listFiles();
			for (File f : filelist) {
				String data = fileToStr(f);
				Map<String, String> map = strToMap(data);
				list.add(map);
			}
			System.out.println(list.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * When the key is missing, getString throws, and the result stays the empty string.
	 */
	private static String getString(JSONObject jsonObject, String search) {
		String data = "";
		try {
			data = jsonObject.getString(search);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println(data);
		return data;
	}

	/**
	 * Lines are joined without separators; a read error returns whatever was read before it.
	 */
	private static String fileToStr(File file) {
		String content = "";
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String readLine = null; 
			
			while((readLine = br.readLine()) != null){   
				content+=readLine;
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Text that is not a JSON object yields an empty map, since parsing fails before any put. Each
	 * missing key maps to the empty string.
	 */
	private static Map<String, String> strToMap(String data) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			System.out.println(data);
			JSONObject jsonObject = new JSONObject(data);
			map.put("book_randomid", getString(jsonObject, "book_randomid"));
			map.put("book_name", getString(jsonObject, "book_name"));
			map.put("book_author", getString(jsonObject, "book_author"));
			map.put("category_name", getString(jsonObject, "category_name"));
			map.put("book_words_count",
					getString(jsonObject, "book_words_count"));
			map.put("book_price", getString(jsonObject, "book_price"));
			map.put("book_introduction",
					getString(jsonObject, "book_introduction"));
			map.put("book_ext", getString(jsonObject, "book_ext"));
			map.put("book_id", getString(jsonObject, "book_id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * The URL match ignores case. The map must hold book_name, book_randomid and book_ext; for a
	 * randomid of "42" and an ext of "txt", the task's file name is "42.txt".
	 */
	public static void doHis(String url, Map<String, String> map, Context context) {
		boolean isHas = false;
		for (String url_list : AppConstants.listUrl) {
			if (url.equalsIgnoreCase(url_list)) {
				isHas = true;
				break;
			}
		}
		if (!isHas) {
			Async asyncTask = new Async();
			HashMap<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("name", map.get("book_name"));
			dataMap.put("url", url);
			String filename = new File(map.get("book_randomid") + "." + map.get("book_ext")).getName();
			asyncTask.setFilename(filename);
			asyncTask.setDataMap(dataMap);
			asyncTask.setContext(context);
			// The task is registered in mapTask under its URL before it starts.
			AppConstants.mapTask.put(url, asyncTask);
			asyncTask.execute(url);
		}
	}
}
