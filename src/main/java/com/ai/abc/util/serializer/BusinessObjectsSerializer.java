/*
 * Turns a JSON string into an instance of the given class using fastjson.
 */
package com.ai.abc.util.serializer;

import com.alibaba.fastjson.JSON;

public class BusinessObjectsSerializer {
	public static <T> T deserialize(String jsonString, Class<T> clazz) {
		return JSON.parseObject(jsonString, clazz);
	}
}
