/*
 * Integration tests for the Elasticsearch-backed entity repository against an in-process node.
 * Setup indexes four documents into orders and one into archive, each with amount and day equal to
 * its position plus one, then refreshes once. Every test reads that shared data, so extra
 * documents there would shift the expected counts.
 */
package com.ai.abc.jpa.elastic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ai.abc.jpa.elastic.model.ElasticPage;
import com.ai.abc.jpa.elastic.model.PageInfo;
import com.ai.abc.jpa.elastic.repository.ElasticEntityRepository;
import com.ai.abc.jpa.elastic.repository.impl.ElasticEntityRepositoryImpl;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ElasticEntityRepositoryImplTest {
	public static class Doc implements Serializable {
		public String name;
		public int amount;
	}

	/**
	 * Query-by-example input for the condition overload of findEntity; a list field matches any of
	 * its items.
	 */
	public static class Condition {
		public List<String> name;
		public String city;
	}

	private static ElasticTestNode node;
	/**
	 * Shared by all tests; initServer must run on it in setup before any query.
	 */
	private static ElasticEntityRepository repository = new ElasticEntityRepositoryImpl();

	@BeforeClass
	public static void storeDocuments() throws Exception {
		node = new ElasticTestNode();
		repository.initServer(node.address());
		String[][] docs = { { "orders", "alpha", "paris" }, { "orders", "beta", "paris" }, { "orders", "gamma", "rome" },
				{ "orders", "delta", "oslo" }, { "archive", "omega", "paris" } };
		for (int i = 0; i < docs.length; i++) {
			// The day is i + 1 written after a single zero, so this format only holds for up to
			// nine documents.
			repository.purePersist(docs[i][0], "_doc", String.format(
					"{\"name\":\"%s\",\"city\":\"%s\",\"amount\":%d,\"create_date\":\"2026-01-0%dT00:00:00\"}",
					docs[i][1], docs[i][2], i + 1, i + 1));
		}
		// Without a refresh, Elasticsearch may not yet expose the new documents to search.
		node.refresh();
	}

	@AfterClass
	public static void stopNode() throws Exception {
		node.close();
	}

	/**
	 * Keeps page order, so list equality also checks sorting.
	 */
	private static List<Object> names(ElasticPage<?> page) {
		List<Object> names = new ArrayList<Object>();
		for (JSONObject result : page.getResults()) {
			names.add(result.get("name"));
		}
		return names;
	}

	/**
	 * Queries only the orders index, so the archive document never appears, ordered by amount.
	 */
	private static ElasticPage<?> find(Map<String, Object> equalMap, String begin, String end, PageInfo pageInfo,
			String sortType) {
		Map<String, String> sortMap = new HashMap<String, String>();
		sortMap.put("sortFieldName", "amount");
		sortMap.put("sortType", sortType);
		return repository.findEntity("orders", equalMap, begin, end, pageInfo, sortMap);
	}

	@Test
	public void findsByEqualityAndByAnyItemOfAList() {
		// Omega is also in paris but lives in archive, so the total is 2.
		ElasticPage<?> page = find(Collections.<String, Object>singletonMap("city", "paris"), null, null, null, "ASC");
		assertEquals(2, page.getTotalSize());
		assertEquals(Arrays.asList("alpha", "beta"), names(page));
		// A list matches any item; empty begin and end strings add no date bound.
		page = find(Collections.<String, Object>singletonMap("name", new ArrayList<String>(Arrays.asList("alpha", "gamma"))),
				"", "", null, "ASC");
		assertEquals(Arrays.asList("alpha", "gamma"), names(page));
	}

	@Test
	public void findsInsideCreateDateRangeAndWithEachEndOpen() {
		// The begin bound is inclusive and the end bound exclusive: days two to four give beta and
		// gamma but not delta, and up to day two gives only alpha.
		assertEquals(Arrays.asList("beta", "gamma"), names(find(null, "2026-01-02T00:00:00", "2026-01-04T00:00:00", null, "ASC")));
		assertEquals(Arrays.asList("gamma", "delta"), names(find(null, "2026-01-03T00:00:00", null, null, "ASC")));
		assertEquals(Arrays.asList("alpha"), names(find(null, null, "2026-01-02T00:00:00", null, "ASC")));
	}

	@Test
	public void pagesAndSortsBothWays() {
		PageInfo pageInfo = new PageInfo();
		// The start number is an offset into the sorted hits: alpha, beta, gamma, delta skips one
		// and takes two, while the total still counts all four.
		pageInfo.setStartNumber(1);
		pageInfo.setPageSize(2);
		ElasticPage<?> page = find(null, null, null, pageInfo, "ASC");
		assertEquals(4, page.getTotalSize());
		assertEquals(Arrays.asList("beta", "gamma"), names(page));
		assertEquals(1, page.getStartNumber());
		assertEquals(2, page.getPageSize());
		// Descending order is delta, gamma, beta, alpha, so the same window gives gamma then beta.
		assertEquals(Arrays.asList("gamma", "beta"), names(find(null, null, null, pageInfo, "DESC")));
	}

	@Test
	public void listsDocumentsAsTheCallersClass() {
		// Gamma is the third stored document, hence amount 3.
		List<Doc> docs = find(Collections.<String, Object>singletonMap("name", "gamma"), null, null, null, "ASC").getList(Doc.class);
		assertEquals(1, docs.size());
		assertEquals("gamma", docs.get(0).name);
		assertEquals(3, docs.get(0).amount);
	}

	@Test
	public void reportsAnUnreachableServer() throws Exception {
		ElasticTestNode stopped = new ElasticTestNode();
		ElasticEntityRepository unreachable = new ElasticEntityRepositoryImpl();
		unreachable.initServer(stopped.address());
		// This search runs while the node is up; after close, both calls must throw
		// UncheckedIOException.
		unreachable.findEntity("_all", null, null, null, null, null);
		stopped.close();
		try {
			unreachable.purePersist("orders", "_doc", "{\"name\":\"lost\"}");
			fail("persist reported no error");
		} catch (UncheckedIOException expected) {
		}
		try {
			unreachable.findEntity("orders", null, null, null, null, null);
			fail("search reported no error");
		} catch (UncheckedIOException expected) {
		}
	}

	@Test
	public void findsByConditionObjectInEveryIndex() throws Exception {
		Condition condition = new Condition();
		// City stays null, and the result shows a null field adds no filter.
		condition.name = Arrays.asList("alpha", "beta", "omega");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		PageInfo pageInfo = new PageInfo();
		pageInfo.setPageSize(10);
		pageInfo.setSortName("amount");
		pageInfo.setDirection("DESC");
		// Searches every index: alpha falls before day two, leaving beta (amount 2) and omega
		// (amount 5), listed by amount descending.
		ElasticPage<?> page = repository.findEntity(condition, format.parse("2026-01-02"), format.parse("2026-01-06"), pageInfo);
		assertEquals(2, page.getTotalSize());
		assertEquals(Arrays.asList("omega", "beta"), names(page));
	}
}
