/*
 * Contract for writing JSON documents to Elasticsearch and running paged term and date-range
 * searches; initServer sets up the servers the other methods use.
 */
package com.ai.abc.jpa.elastic.repository;

import com.ai.abc.jpa.elastic.model.ElasticPage;
import com.ai.abc.jpa.elastic.model.PageInfo;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public interface ElasticEntityRepository {
	/**
	 * Takes a comma-separated list of host addresses, for example "a:9200,b:9200".
	 */
	public void initServer(String elasticSearchServer);
	
	public void purePersist(String index, String type, String messageBody);
	
	//查询条件封装在Map内，查询结果放入到一个List
	public <T extends Serializable> ElasticPage<T> findEntity(String index, Map<String, Object> equalMap, String beginTime, String endTime,PageInfo pageInfo, Map<String,String> sortMap);

	//查询条件封装在 条件类内
	public <T extends Serializable> ElasticPage<T> findEntity(Object selectObject,Date beginTime, Date endTime, PageInfo pageInfo);	
}
