/*
 * Holds one page of search results: total hit count, requested offset and page size, and each
 * hit's source as a JSONObject, which getList turns into typed objects.
 */
package com.ai.abc.jpa.elastic.model;

import com.ai.abc.core.model.AbstractModel;
import com.ai.abc.util.serializer.BusinessObjectsSerializer;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ElasticPage<T extends Serializable>  extends AbstractModel {
	private long totalSize;
	private int startNumber;
	private int pageSize;
	private List<JSONObject> results;
	
	/**
	 * Serializes each stored JSONObject back to JSON text and passes it with clazz to
	 * BusinessObjectsSerializer.deserialize, keeping hit order; results must be set before the
	 * call.
	 */
	public <T> List<T> getList(Class<T> clazz){
		List<T> list = new ArrayList<T>();
		for(JSONObject jsonObject:results) {
			list.add(BusinessObjectsSerializer.deserialize(jsonObject.toJSONString(), clazz));
		}
		return list;
	}
	public long getTotalSize() {
		return totalSize;
	}
	
	public int getStartNumber() {
		return startNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<JSONObject> getResults() {
		return results;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setStartNumber(int startNumber) {
		this.startNumber = startNumber;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setResults(List<JSONObject> results) {
		this.results = results;
	}

}
