/*
 * Reads and writes Elasticsearch documents through one lazily built RestHighLevelClient that
 * initServer creates and that purePersist and both findEntity methods use directly, so initServer
 * must run first. The object-based findEntity converts its query object, dates and PageInfo into
 * the map-based form and delegates. That method builds a bool query of term filters plus a
 * create_date range, applies paging and sorting, and copies hit sources into an ElasticPage.
 */
package com.ai.abc.jpa.elastic.repository.impl;

import com.ai.abc.jpa.elastic.model.ElasticPage;
import com.ai.abc.jpa.elastic.model.PageInfo;
import com.ai.abc.jpa.elastic.repository.ElasticEntityRepository;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.http.HttpHost;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchType;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.TermsQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElasticEntityRepositoryImpl implements ElasticEntityRepository{
	public final Logger log = LoggerFactory.getLogger(ElasticEntityRepositoryImpl.class);
	private  String elasticSearchServer = "203.0.113.21:10020";
	/**
	 * Built once by getClient and shared by every request; stays null until initServer runs.
	 */
	private  RestHighLevelClient client = null;
	
	public void initServer(String elasticSearchServer) {
		log.debug("ElasticEntityRepositoryImpl esServer="+elasticSearchServer);
		this.elasticSearchServer = elasticSearchServer;
		getClient();
	}
	
	/**
	 * Builds the client only when none exists, one HttpHost per comma-separated entry, so
	 * "h1:9200,h2:9200" yields two hosts; a later initServer call updates elasticSearchServer but
	 * keeps the existing client.
	 */
	private RestHighLevelClient getClient() {
		if (client == null) {
			String [] servers = elasticSearchServer.split(",");
			HttpHost[] httpHosts = new HttpHost[servers.length];
			for (int i = 0; i < servers.length; i++) {
				httpHosts[i] = HttpHost.create(servers[i]);
			}
			RestClientBuilder builder = RestClient.builder(httpHosts);
			client = new RestHighLevelClient(builder);
		}
		return client;
	}
	
	@Override
	public void purePersist(String index, String type, String messageBody) {
		// 创建请求对象
		IndexRequest request = new IndexRequest(index).source(messageBody, XContentType.JSON);
		IndexResponse indexResponse;
		try {
			// The body is sent as JSON text unchanged and no document id is set, so Elasticsearch
			// assigns one, which the debug log shows.
			indexResponse = client.index(request, RequestOptions.DEFAULT);
			log.debug(String.format("索引名称:%s; 更新内容:%s; 文档ID:%s; 状态：%s",indexResponse.getIndex(),  messageBody, indexResponse.getId(), indexResponse.status()));
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public <T extends Serializable> ElasticPage<T> findEntity(String index,Map<String, Object> equalMap, String startDate, String stopDate, PageInfo pageInfo,Map<String, String> sortMap) {
		SearchRequest searchRequest = new SearchRequest();// 创建一个 request 对象 可携同带参数对象 范围AggregationBuilder 条件
		SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();  // 创建一个 SearchSourceBuilder 对象
		List<TermsQueryBuilder> list = new ArrayList<TermsQueryBuilder>();
		// Each non-null map value becomes one terms filter on its key: a List matches any of its
		// elements, and any other value matches its toString form; null values are dropped and add
		// no condition.
		if (equalMap != null && !equalMap.isEmpty()) {
			for (Map.Entry<String, Object> entry : equalMap.entrySet()) {
				String mapKey = entry.getKey();
				if (entry.getValue() != null) {
					TermsQueryBuilder termsQueryBuilder = null;
					if (entry.getValue() instanceof List) {
						log.debug("mapKey="+mapKey + ",entry.getValue()="+entry.getValue());
						termsQueryBuilder = QueryBuilders.termsQuery(mapKey, (List) entry.getValue());
					} else {
						String mapValue = entry.getValue().toString();
						termsQueryBuilder = QueryBuilders.termsQuery(mapKey,new String[] { mapValue });
					}
					list.add(termsQueryBuilder);
				}
			}
		}
		BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
		// With both dates set, documents match start <= create_date < stop; with only one set,
		// just that side is bounded; with neither, no range clause is added.
		if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(stopDate)) {
			boolQueryBuilder.must(QueryBuilders.rangeQuery("create_date").gte(startDate).lt(stopDate));
		} else if (StringUtils.isNotEmpty(startDate)) {
			boolQueryBuilder.must(QueryBuilders.rangeQuery("create_date").gte(startDate));
		} else if (StringUtils.isNotEmpty(stopDate)) {
			boolQueryBuilder.must(QueryBuilders.rangeQuery("create_date").lt(stopDate));
		}
		// 构造条件部分SearchSourceBuilder，为每一项must单独一行
		for(TermsQueryBuilder termsQueryBuilder:list) {
			boolQueryBuilder.must(termsQueryBuilder);
		}
		// The term filters and the range are all must clauses, so a hit has to satisfy every
		// condition; with none of them the bool query matches all documents.
		sourceBuilder.query(boolQueryBuilder);
		
		ElasticPage<T> elasticPage = new ElasticPage<T>();
		// Without pageInfo no from or size is set, so Elasticsearch's default page applies and the
		// page's startNumber and pageSize stay 0.
		if (pageInfo != null) {  // 分页
			sourceBuilder.from(pageInfo.getStartNumber()).size(pageInfo.getPageSize());
			elasticPage.setStartNumber(pageInfo.getStartNumber());
			elasticPage.setPageSize(pageInfo.getPageSize());
		}
		
		// Sorting needs both keys; only the exact string "ASC" sorts ascending, so "asc", null or
		// any other value sorts descending.
		if (sortMap!=null && sortMap.containsKey("sortFieldName") && sortMap.containsKey("sortType")) { //排序
			SortBuilder sortBuilder = SortBuilders.fieldSort(sortMap.get("sortFieldName"));
			String sortType = sortMap.get("sortType"); //ASC,DESC
			if ("ASC".equals(sortType)) {
				sortBuilder.order(SortOrder.ASC);
			}
			else {
				sortBuilder.order(SortOrder.DESC);
			}
			sourceBuilder.sort(sortBuilder);
		}
		
		searchRequest.indices(index);
		searchRequest.source(sourceBuilder);
		// DFS_QUERY_THEN_FETCH gathers term statistics from all shards before scoring, keeping
		// relevance consistent across shards at the cost of an extra round trip.
		searchRequest.searchType(SearchType.DFS_QUERY_THEN_FETCH); 

		SearchResponse searchResponse = null;
		try {
			searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);
		} catch (IOException e) {
			log.error("elastic client.search error"+e.getLocalizedMessage());
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}
		log.debug("searchResponse="+searchResponse);
		// totalSize is the hit count Elasticsearch reports for the whole query, not the number of
		// hits in this page.
		long totalSize = searchResponse.getHits().getTotalHits().value;
		Iterator<SearchHit> searchHits =searchResponse.getHits().iterator();
		List<JSONObject> listResult = new ArrayList<JSONObject>();
		while (searchHits.hasNext()) {
			SearchHit searchHit = searchHits.next();
			JSONObject jsonObject = JSONObject.parseObject(searchHit.getSourceAsString());
			listResult.add(jsonObject);
		}
		log.debug("listResult="+listResult);
		elasticPage.setTotalSize(totalSize);
		elasticPage.setResults(listResult);
		return elasticPage;
	}
	
	@Override
	public <T extends Serializable> ElasticPage<T> findEntity(Object selectObject,Date beginTime, Date endTime, PageInfo pageInfo) {
		// Sort keys are added only when pageInfo has a non-empty sortName; a null direction then
		// falls through to descending order.
		Map<String, String> sortMap = new HashMap<String, String>();
		if (pageInfo != null && StringUtils.isNotEmpty(pageInfo.getSortName())) {
			sortMap.put("sortFieldName", pageInfo.getSortName());
			sortMap.put("sortType", pageInfo.getDirection());
		}
		// The query object is converted by fastjson into a JSONObject whose properties become the
		// equality filters, and the search runs against "_all" indices.
		return findEntity("_all", (JSONObject) JSON.toJSON(selectObject), formatDate(beginTime), formatDate(endTime), pageInfo, sortMap);
	}
	
	/**
	 * Formats as ISO date-time without zone, pattern yyyy-MM-dd'T'HH:mm:ss; null gives null, which
	 * leaves that side of the range open.
	 */
	private String formatDate(Date date) {
		return date == null ? null : DateFormatUtils.ISO_DATETIME_FORMAT.format(date);
	}

}
