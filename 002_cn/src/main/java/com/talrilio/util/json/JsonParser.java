package com.talrilio.util.json;

import java.lang.reflect.Type;
import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

/**
 * JSON of the app's models, through Gson: only fields marked @Expose are written and read.
 */
public class JsonParser<T> {

	private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	public String toJson(T object) {
		return GSON.toJson(object);
	}

	public T parse(String json, Type type) {
		return GSON.fromJson(json, type);
	}

	public T fromJson(String json, Type type) {
		return parse(json, type);
	}

	public static <E> E parseObject(String json, Class<E> type) {
		return GSON.fromJson(json, type);
	}

	/**
	 * A JSON array of objects: "[{...},{...}]" gives one element each.
	 */
	public static <E> ArrayList<E> parseList(String json, Class<E> type) {
		ArrayList<E> list = new ArrayList<E>();
		for (JsonElement element : com.google.gson.JsonParser.parseString(json).getAsJsonArray()) {
			list.add(GSON.fromJson(element, type));
		}
		return list;
	}
}
