/*
 * Reads and writes object fields by reflection: it walks the non-final declared fields of an
 * object's runtime class through a callback, groups a list into a map keyed by a named field, and
 * gets or sets a named field. Lookups by name use getField, so they find only public fields,
 * inherited ones included, while the walk uses getDeclaredFields and sees private fields of the
 * class itself but not of its superclasses. Reflection failures are printed or swallowed rather
 * than thrown, so callers get null or an early return instead.
 */
package cn.evledex.android.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectUtils {

	/**
	 * Callback for eachField; returning false stops the walk after the current field.
	 */
	public interface Handler{
		public <T> boolean handle(T t, Field field, Object fieldValue);
	}

	/**
	 * Skips every final field, static finals included; setAccessible lets private fields be read,
	 * and an access failure prints the trace and ends the whole walk, not just that field.
	 */
	public static <T> void eachField(T t, Handler handler) {
		@SuppressWarnings("unchecked")
		Class<T> c = (Class<T>) t.getClass();
		Field[] fs = c.getDeclaredFields();
		for (Field f : fs) {
			if(Modifier.isFinal(f.getModifiers())){
				continue;
			}
			Object o;
			f.setAccessible(true);
			try {
				o = f.get(t);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return;
			}
			boolean _continue = handler.handle(t,f,o);
			if(!_continue){
				return;
			}
		}
	}
	
	/**
	 * Returns null, not an empty map, for a null or empty list or when the first element has no
	 * public field named groupBy; e.g. items whose city is "A","B","A" give {A:[1st,3rd],
	 * B:[2nd]}, each list in input order.
	 */
	public static <T> Map<Object,List<T>> groupList(List<T> list,String groupBy){
		Map<Object,List<T>> map = null;
		if(list == null || list.size() <= 0){
			return map;
		}
		Field field;
		try {
			// The field is resolved from the first element only, so every element must have that
			// same field.
			field = list.get(0).getClass().getField(groupBy);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return map;
		}
		map = new HashMap<Object, List<T>>();
		for(T t:list){
			try {
				Object key = field.get(t);
				List<T> _subList = map.get(key);
				if(_subList == null){
					_subList = new ArrayList<T>();
					map.put(key, _subList);
				}
				_subList.add(t);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Returns null both when the field is missing and when its value is null, because every
	 * exception is swallowed.
	 */
	public static <T> Object getFiledValue(T t, String name) {
		Object o = null;
		try {
			Field field = t.getClass().getField(name);
			field.setAccessible(true);
			o = field.get(t);
		} catch (Exception e) {
		}
		return o;
	}

	public static <T> void setFiledValue(T t, String name, Object value) {
		try {
			Field field = t.getClass().getField(name);
			field.setAccessible(true);
			field.set(t, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
