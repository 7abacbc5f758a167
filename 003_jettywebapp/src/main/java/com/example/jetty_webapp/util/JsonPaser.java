/*
 * Maps JSON text onto plain Java objects by reflection. The string-taking parseList and
 * parseObject overloads turn text into a JSONArray or JSONObject, optionally picking a named node
 * first, and pass it to the two parse methods, which call each other: an array is mapped element
 * by element, and an object is mapped field by field into a new instance, recursing for nested
 * objects and arrays. Parse errors are logged and end in null or partly filled results rather than
 * thrown exceptions.
 */
package com.example.jetty_webapp.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析工具类，利用反射机制使整个解析过程显得更为自动化，只需要按照一定的规则来定义JavaBean
 * 即可实现自动解析。如果属性较少，并且JavaBean内部没有自定义类，则可手动解析。
 * 属性声明规则如下： (1).类属性变量的名称要和JSON数据的字段名称一一对应 (2).类属性变量的类型要和JSON数据匹配。对应规则简述如下：
 * JSON | JAVA Object : JavaBean String : String Number : Long or Integer
 * or Double Boolean : Boolean Array : ArrayList
 * 
 * 
 */
public class JsonPaser {
	private final static String TAG = "JsonPaser";

	/**
	 * 根据泛型返回解析指定的JSON 数据
	 * 
	 * @param jsonStr
	 *            : JSON数据
	 * @param node
	 *            : 欲解析的JSON节点
	 * @param clazz
	 *            : 类名称
	 * @return
	 */
	public static <T> ArrayList<T> parseList(String jsonStr, String node,
			Class<T> clazz) {

		// If the text is not an object or lacks node, jsonArray stays null and parse then returns
		// null instead of a list.
		JSONArray jsonArray = null;
		try {
			JSONObject o = new JSONObject(jsonStr);
			jsonArray = o.getJSONArray(node);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parse(jsonArray, clazz);
	}

	public static <T> ArrayList<T> parseList(String jsonStr, Class<T> clazz) {
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(jsonStr);
		} catch (JSONException e) {
			Log.i(TAG, "JSON格式错误，不是一个JSON数组" + jsonStr);
			e.printStackTrace();
		}

		return parse(jsonArray, clazz);
	}

	/**
	 * 根据泛型解析单个对象
	 * 
	 * @param jsonStr
	 * @param node
	 * @param clazz
	 * @return
	 */
	public static <T> T parseObject(String jsonStr, String node, Class<T> clazz) {
		JSONObject jsonObj = null;
		Object jsonNode = null;
		try {
			jsonObj = new JSONObject(jsonStr);
			// A node holding a string, number, boolean or array is returned as it is through an
			// unchecked cast, so clazz must match its runtime type; a missing node throws
			// JSONException and gives null.
			jsonNode = jsonObj.get(node);
			if (jsonNode != null && !(jsonNode instanceof JSONObject)) {
				return (T) jsonNode;
			}
		} catch (JSONException e) {
			Log.i(TAG, "JSON格式错误，不是一个JSON数组" + jsonStr);
			e.printStackTrace();
			return null;
		}
		return parse(((JSONObject) jsonNode), clazz);
	}

	public static <T> T parseObject(String jsonStr, Class<T> clazz) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			Log.i(TAG, "JSON格式错误，不是一个JSON数组" + jsonStr);
			e.printStackTrace();
			return null;
		}
		return parse(jsonObj, clazz);
	}

	/**
	 * 解析JSON数组,相同格式的JSON
	 * 
	 * @param jsonArray
	 *            : JSON数组 <JSONObject>
	 * @param clazz
	 *            : 类名称
	 * @return 获取指定类名称的对象集合
	 */
	public static <T> ArrayList<T> parse(JSONArray jsonArray, Class<T> clazz) {
		// Returns null for a null array; JSONObject elements are mapped to clazz and other values
		// are added unchanged, and a JSONException mid-loop leaves only the elements read so far.
		ArrayList<T> retList = null;
		if (jsonArray != null) {
			try {
				int length = jsonArray.length();
				retList = new ArrayList<T>(length);
				for (int i = 0; i < length; i++) {
					Object obj = jsonArray.get(i);
					if (obj instanceof JSONObject) {
						JSONObject jsonObj = (JSONObject) obj;
						retList.add(parse(jsonObj, clazz));
					} else {
						retList.add((T) obj);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return retList;
	}

	/**
	 * 根据JSONObject 解析对象
	 * 
	 * @param jsonObj
	 *            : JSON
	 * @param clazz
	 *            : 对象名称
	 * @return
	 */
	public static <T> T parse(JSONObject jsonObj, Class<T> clazz) {
		T instance = null;
		try {
			// clazz needs a no-argument constructor; if it cannot be called, instance stays null
			// and null is returned.
			instance = clazz.newInstance();
			// getDeclaredFields covers only fields declared in clazz itself, so inherited fields
			// are not filled; JSON keys with no matching field are ignored.
			Field[] fields = clazz.getDeclaredFields();
			if (fields == null) {
				return instance;
			}
			// 获取字段数量
			int fieldsSize = fields.length;
			for (int i = 0; i < fieldsSize; i++) {
				// 设置属性访问支持
				fields[i].setAccessible(true);
				// 获取字段名称
				String fieldName = fields[i].getName();
				// 获取字段类型
				Class fieldClass = fields[i].getType();
				// 查看JSON中是否存在指定的属性名称,非空检查
				if (jsonObj.has(fieldName)) {
					Object value = jsonObj.get(fieldName);
					if (value != null) {
						try {
							// 判断属性类型,是否为复合类型
							if (value instanceof JSONObject) {
								Object valueObj = parse(
										(JSONObject) value, fieldClass);
								fields[i].set(instance, valueObj);
							} else if (value instanceof JSONArray) {
								// The field must be declared with a type argument, e.g.
								// ArrayList<AppInfo>, since its first argument is the class each
								// element is mapped to.
								Type type = fields[i].getGenericType();
								Type[] actualTypes = ((ParameterizedType) type)
										.getActualTypeArguments();
								ArrayList valueObj = parse(
										(JSONArray) value,
										(Class) actualTypes[0]);
								fields[i].set(instance, valueObj);
							} else if (value instanceof Double
									&& (fields[i].getType().equals(
											float.class) || fields[i]
											.getType().equals(Float.class))) {
								// 如果转化的数据是float类型就强制转换成float类型
								Float f = new Float((Double) value);
								// org.json yields Double for decimal numbers, so a float or Float
								// field receives the narrowed value; e.g. 2.5 becomes 2.5f.
								fields[i].set(instance, f);
							} else {
								fields[i].set(instance, value);
							}
						} catch (IllegalArgumentException e) {
							// A value whose type does not fit the field, such as a String for an
							// int field, is logged and that field is skipped while the remaining
							// fields are still filled.
							Log.i(TAG, fields[i].getType().getName() + " "
									+ fields[i].getName() + "设置失败　　　值的类型为："
									+ value.getClass().getName());
							e.printStackTrace();
						}
					}
				}
			}
		} catch (InstantiationException e) {
			Log.i(TAG, "实例化失败,类名:" + clazz.getName());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.i(TAG, "实例化失败,类名:" + clazz.getName() + "原因：没有找到默认的构造方法~！");
			e.printStackTrace();
		} catch (JSONException e) {
			// A JSONException ends the loop and returns the instance holding only the fields set
			// before it.
			e.printStackTrace();
		}
		return instance;
	}
}
