// A real Elasticsearch 7.15.2 node inside the test JVM, with its Netty4 HTTP layer on a free port of 127.0.0.1.
package com.ai.abc.jpa.elastic;

import java.nio.file.Files;
import java.util.Collections;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.http.HttpServerTransport;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

public class ElasticTestNode extends Node {
	public ElasticTestNode() throws Exception {
		// A fresh temporary home keeps each node's data apart, and single-node discovery avoids
		// waiting for peers. Port 0 lets the OS pick ports, so two nodes can run at once.
		super(InternalSettingsPreparer.prepareEnvironment(Settings.builder()
				.put("path.home", Files.createTempDirectory("elastic").toString())
				.put("discovery.type", "single-node").put("http.port", 0).put("transport.port", 0)
				.put("network.host", "127.0.0.1").build(), Collections.emptyMap(), null, () -> "test-node"),
				Collections.singletonList(Netty4Plugin.class), true);
		start();
	}

	public String address() {
		// Reads the port actually bound, since port 0 was requested, in the host:port form that
		// initServer takes.
		return "127.0.0.1:" + injector().getInstance(HttpServerTransport.class).boundAddress().publishAddress().getPort();
	}

	public void refresh() {
		// Refreshes every index and blocks until done, so just-indexed documents become visible to
		// search.
		client().admin().indices().prepareRefresh().get();
	}
}
