/*
 * Turns server responses into maps. Each method uses getData to cut out the text between a named
 * opening and closing tag, parses that text as JSON and copies a fixed set of keys into string
 * maps. Account methods return one map whose status is "1" on success and "-1" otherwise; book
 * methods return one map per JSON array element. Parse errors are printed, and whatever was built
 * up to that point is returned, so callers may get partial or empty results.
 */
package com.drarator.commons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于解析所有接口的数据
 */
public class PraseData {

	/**
	 * Fills the member fields only when the loginResult text is exactly "success". If memberInfo
	 * is missing or is not JSON, the map holds just status "1", because status is put before
	 * parsing.
	 */
	public static Map<String, String> login(String xml) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			String retult = getData(xml, "loginResult");
			if ("success".equals(retult)) {
				map.put("status", "1");
				String memberinfo = getData(xml, "memberInfo");
				JSONObject jsonObject = new JSONObject(memberinfo);
				map.put("member_id", jsonObject.getString("member_id"));
				map.put("member_name", jsonObject.getString("member_name"));
				map.put("member_gold", jsonObject.getString("member_gold"));
				map.put("member_nickname",
						jsonObject.getString("member_nickname"));
				map.put("member_mail", jsonObject.getString("member_mail"));
			}else{
				// Any other result is reported as "-1", including the empty string that a missing
				// tag gives.
				map.put("status", "-1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Same shape as login, but keyed on the regResult tag.
	 */
	public static Map<String, String> reg(String xml) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			String retult = getData(xml, "regResult");
			if ("success".equals(retult)) {
				map.put("status", "1");
				String memberinfo = getData(xml, "memberInfo");
				JSONObject jsonObject = new JSONObject(memberinfo);
				map.put("member_id", jsonObject.getString("member_id"));
				map.put("member_name", jsonObject.getString("member_name"));
				map.put("member_gold", jsonObject.getString("member_gold"));
				map.put("member_nickname",
						jsonObject.getString("member_nickname"));
				map.put("member_mail", jsonObject.getString("member_mail"));
			}else{
				map.put("status", "-1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Same shape as login, but keyed on the setpwdResult tag.
	 */
	public static Map<String, String> rereg(String xml) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			String retult = getData(xml, "setpwdResult");
			if ("success".equals(retult)) {
				map.put("status", "1");
				String memberinfo = getData(xml, "memberInfo");
				JSONObject jsonObject = new JSONObject(memberinfo);
				map.put("member_id", jsonObject.getString("member_id"));
				map.put("member_name", jsonObject.getString("member_name"));
				map.put("member_gold", jsonObject.getString("member_gold"));
				map.put("member_nickname",
						jsonObject.getString("member_nickname"));
				map.put("member_mail", jsonObject.getString("member_mail"));
			}else{
				map.put("status", "-1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Uses only the first array element, and book_id is not copied. An empty array leaves the map
	 * empty; a missing bookResult tag makes parsing "" fail, which also returns an empty map.
	 */
	public static Map<String, String> bookdetail(String xml) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			String bookresult = getData(xml, "bookResult");
			JSONArray jsonArray = new JSONArray(bookresult);
			if (jsonArray != null && jsonArray.length() > 0) {
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				map.put("book_randomid",
						jsonObject.getString("book_randomid"));
				map.put("book_name", jsonObject.getString("book_name"));
				map.put("book_author", jsonObject.getString("book_author"));
				map.put("category_name",
						jsonObject.getString("category_name"));
				map.put("book_words_count",
						jsonObject.getString("book_words_count"));
				map.put("book_price",
						jsonObject.getString("book_price"));
				map.put("book_introduction",
						jsonObject.getString("book_introduction"));
				map.put("book_ext", jsonObject.getString("book_ext"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * One map per array element, with category_description and category_id read alongside the book
	 * keys. If an element lacks a key, the exception stops the loop and the maps built before it
	 * are returned.
	 */
	public static List<Map<String, String>> category(String xml) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			String categoryresult = getData(xml, "categoryResult");
			JSONArray jsonArray = new JSONArray(categoryresult);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("book_id", jsonObject.getString("book_id"));
				map.put("book_randomid",
						jsonObject.getString("book_randomid"));
				map.put("category_name",
						jsonObject.getString("category_name"));
				map.put("category_description", jsonObject
						.getString("category_description"));
				map.put("category_id", jsonObject.getString("category_id"));
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same pattern as category, reading categoryListResult and only book_* keys.
	 */
	public static List<Map<String, String>> categorylist(String xml) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			String categorylistresult = getData(xml,
					"categoryListResult");
			JSONArray jsonArray = new JSONArray(categorylistresult);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("book_id", jsonObject.getString("book_id"));
				map.put("book_randomid",
						jsonObject.getString("book_randomid"));
				map.put("book_name", jsonObject.getString("book_name"));
				map.put("book_author", jsonObject.getString("book_author"));
				map.put("book_description", jsonObject
						.getString("book_description"));
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads the buyListResult tag and, unlike rank and search, also copies book_ext.
	 */
	public static List<Map<String, String>> booklist(String xml) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			String buylistresult = getData(xml, "buyListResult");
			JSONArray jsonArray = new JSONArray(buylistresult);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("book_id", jsonObject.getString("book_id"));
				map.put("book_randomid",
						jsonObject.getString("book_randomid"));
				map.put("book_name", jsonObject.getString("book_name"));
				map.put("book_author", jsonObject.getString("book_author"));
				map.put("book_description", jsonObject
						.getString("book_description"));
				map.put("book_ext", jsonObject.getString("book_ext"));
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same pattern as categorylist, reading rankResult.
	 */
	public static List<Map<String, String>> rank(String xml) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			String rankresult = getData(xml, "rankResult");
			JSONArray jsonArray = new JSONArray(rankresult);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("book_id", jsonObject.getString("book_id"));
				map.put("book_randomid",
						jsonObject.getString("book_randomid"));
				map.put("book_name", jsonObject.getString("book_name"));
				map.put("book_author", jsonObject.getString("book_author"));
				map.put("book_description", jsonObject
						.getString("book_description"));
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same pattern, reading searchResult.
	 */
	public static List<Map<String, String>> search(String xml) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			String searchresult = getData(xml, "searchResult");
			JSONArray jsonArray = new JSONArray(searchresult);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("book_id", jsonObject.getString("book_id"));
				map.put("book_randomid",
						jsonObject.getString("book_randomid"));
				map.put("book_name", jsonObject.getString("book_name"));
				map.put("book_author", jsonObject.getString("book_author"));
				map.put("book_description", jsonObject
						.getString("book_description"));
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds two lists: data1 from recommendResult and data2 from 5starResult. Only JSONException
	 * is caught, so other exceptions reach the caller. If the first section fails, neither key is
	 * present.
	 */
	public static Map<String, Object> recommend(String xml) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			String recommendresult = getData(xml, "recommendResult");
			JSONArray jsonArray = new JSONArray(recommendresult);
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, String> item = new HashMap<String, String>();
				item.put("book_id", jsonObject.getString("book_id"));
				item.put("book_randomid",
						jsonObject.getString("book_randomid"));
				item.put("book_name", jsonObject.getString("book_name"));
				item.put("book_author", jsonObject.getString("book_author"));
				item.put("book_description", jsonObject
						.getString("book_description"));
				list.add(item);
			}
			// Stored only after every item has parsed, so a failure anywhere in the first array
			// leaves data1 out entirely.
			map.put("data1", list);
			// If this section fails, the returned map still holds data1.
			String starresult = getData(xml, "5starResult");
			JSONArray jsonArray2 = new JSONArray(starresult);
			List<Map<String, String>> list2 = new ArrayList<Map<String, String>>();
			for (int i = 0; i < jsonArray2.length(); i++) {
				JSONObject jsonObject = jsonArray2.getJSONObject(i);
				Map<String, String> item = new HashMap<String, String>();
				item.put("book_id", jsonObject.getString("book_id"));
				item.put("book_randomid",
						jsonObject.getString("book_randomid"));
				item.put("book_name", jsonObject.getString("book_name"));
				item.put("book_author", jsonObject.getString("book_author"));
				item.put("book_description", jsonObject
						.getString("book_description"));
				list2.add(item);
			}
			map.put("data2", list2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 解析xml文件<name></name>中间的"name"的位置
	 * 
	 * @return 找到返回<name>的位置，找不到返回-1
	 */
	private static int getIndex(String xml, String name) {
		return xml.indexOf("<" + name + ">");
	}

	/**
	 * 取<XXX></XXX>之间的值XXX; "" when either tag is missing
	 */
	private static String getData(String xml, String name) {
		// Takes the first opening tag and the first closing tag. For "<r><x>ok</x></r>" and name
		// "x", the substring runs from "<x>" to just before "</x>", giving "<x>ok"; removing "<x>"
		// leaves "ok".
		int start = getIndex(xml, name);
		int end = xml.indexOf("</" + name + ">");
		// A closing tag found before the opening tag passes this check, and substring then throws
		// because end is below start.
		if (start < 0 || end < 0) {
			return "";
		}
		// end is exclusive, so the closing tag itself is dropped.
		String result = xml.substring(start, end);
		// replaceAll treats the tag as a regular expression and removes every copy of the opening
		// tag, including nested tags with the same name.
		result = result.replaceAll("<" + name + ">", "");
		return result;
	}
}
