/*
 * Null-or-empty checks for Bundle, List, array and Map, each returning true when the argument is
 * null or holds no elements; instances carry no state and acquire returns a new one each call.
 */
package com.component.tools;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public final class EmptyTool {

	public static EmptyTool acquire() {
		return new EmptyTool();
	}

	private EmptyTool() {

	}

	/**
	 * 检查bundle对象是否为空
	 * @param bundle
	 * @return
	 */
	public boolean isBundleEmpty(Bundle bundle){
		boolean result = false;
		if(bundle == null){
			result = true;
		}else if(bundle.isEmpty()){
			result = true;
		}
		return result;
	}
	
	/**
	 * 泛型方法，检查list对象是否为空
	 * @param list
	 * @return
	 */
	public <T> boolean isListEmpty(List<T> list){
		boolean result = false;
		if(list == null){
			result = true;
		}else if(list.isEmpty()){
			result = true;
		}
		return result;
	}
	
	/**
	 * 泛型方法，检查array对象是否为空
	 * @param array
	 * @return
	 */
	public <T> boolean isArrayEmpty(T[] array){
		boolean result = false;
		if(array == null){
			result = true;
		}else if(array.length == 0){
			result = true;
		}
		return result;
	}
	
	/**
	 * 泛型方法，检查map对象是否为空
	 * @param map
	 * @return
	 */
	public <K,V> boolean isMapEmpty(Map<K, V> map){
		boolean result = false;
		if(map == null){
			result = true;
		}else if(map.isEmpty()){
			result = true;
		}
		return result;
	}
}
