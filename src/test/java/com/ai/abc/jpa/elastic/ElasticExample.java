/*
 * Stores three books in a throwaway in-process node and refreshes so they are searchable. It then
 * finds the English ones from a start time onward and prints each one mapped onto Book.
 */
package com.ai.abc.jpa.elastic;

import com.ai.abc.jpa.elastic.model.ElasticPage;
import com.ai.abc.jpa.elastic.repository.ElasticEntityRepository;
import com.ai.abc.jpa.elastic.repository.impl.ElasticEntityRepositoryImpl;
import java.util.Collections;

public class ElasticExample {
	public static class Book {
		public String title;
		public String create_date;
	}

	public static void main(String[] args) throws Exception {
		ElasticTestNode node = new ElasticTestNode();
		ElasticEntityRepository repository = new ElasticEntityRepositoryImpl();
		repository.initServer(node.address());
		repository.purePersist("books", "_doc", "{\"title\":\"walden\",\"lang\":\"en\",\"create_date\":\"2026-03-01T10:00:00\"}");
		repository.purePersist("books", "_doc", "{\"title\":\"candide\",\"lang\":\"fr\",\"create_date\":\"2026-03-02T10:00:00\"}");
		repository.purePersist("books", "_doc", "{\"title\":\"emma\",\"lang\":\"en\",\"create_date\":\"2026-03-03T10:00:00\"}");
		node.refresh();
		// Walden and emma are English and at or after the begin time; the empty end string leaves
		// the range open, so the total printed is 2.
		ElasticPage<?> page = repository.findEntity("books", Collections.<String, Object>singletonMap("lang", "en"),
				"2026-03-01T00:00:00", "", null, null);
		System.out.println("total: " + page.getTotalSize());
		// Book has no lang field, so only title and create_date are printed.
		for (Book book : page.getList(Book.class)) {
			System.out.println(book.title + " " + book.create_date);
		}
		node.close();
		System.exit(0);
	}
}
