/*
 * Wraps one shared Gson for whole-document parsing. getValue reads a single top-level key and
 * returns null when the text is not a JSON object or the key is missing or JSON null.
 */
package com.selbevik.ihg.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON 工具类（Gson）。实体按字段名映射。
 */
public class JsonUtils {

	/**
	 * Gson is thread-safe, so one instance serves every call.
	 */
	private static final Gson GSON = new Gson();

	public static <T> T parseJsonStrToObject(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	/**
	 * 按 Type 解析，例如 new TypeToken&lt;ArrayList&lt;String&gt;&gt;() {}.getType()
	 */
	public static Object parseJsonStrToObject(String json, Type type) {
		return GSON.fromJson(json, type);
	}

	/**
	 * 取 JSON 对象中 key 的值：对象/数组返回其 JSON 文本，字符串/数字/布尔返回其文本；没有该 key 或值为 null 时返回 null
	 */
	public static String getJsonSubStringByKey(String json, String key) {
		JsonElement value = getValue(json, key);
		if (value == null) {
			return null;
		}
		if (value.isJsonPrimitive()) {
			// For example, {"a":5} gives "5", {"a":"x"} gives x without quotes, and {"a":[1]}
			// gives "[1]".
			return value.getAsString();
		}
		return value.toString();
	}

	/**
	 * 把 JSON 对象中 key 的值（一个对象）转为 Map，按原顺序；没有该 key 时返回空 Map
	 */
	public static Map<String, String> getJsonByKey(String json, String key) {
		JsonElement value = getValue(json, key);
		if (value == null) {
			return new LinkedHashMap<String, String>();
		}
		// Values are read as strings, so {"m":{"k":1}} gives k mapped to "1". A nested object or
		// array value cannot be read as a string, and Gson throws.
		return GSON.fromJson(value, new TypeToken<LinkedHashMap<String, String>>() {}.getType());
	}

	private static JsonElement getValue(String json, String key) {
		// Text that is not valid JSON makes parseString throw JsonSyntaxException, and this method
		// does not catch it.
		JsonElement root = JsonParser.parseString(json);
		// A top-level array or primitive is treated the same as a missing key.
		if (!root.isJsonObject()) {
			return null;
		}
		JsonElement value = root.getAsJsonObject().get(key);
		if (value == null || value.isJsonNull()) {
			return null;
		}
		return value;
	}
}
