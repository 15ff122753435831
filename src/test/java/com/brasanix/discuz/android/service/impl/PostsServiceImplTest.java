/*
 * Runs PostsServiceImpl against the local ForumServer, which setUp starts before each test, and
 * checks the BaseResultModel fields rs, data, alert, hasNext, errorInfo and searchId. One test
 * fills the local copy with a network read, stops the server and reads the copy back. Another
 * passes the search id from page one into page two. The last binds its own HttpServer to
 * ForumServer.PORT and answers with HTML, so the service fails while reading the answer rather
 * than while connecting.
 */
package com.brasanix.discuz.android.service.impl;

import com.brasanix.discuz.TestSupport;
import com.brasanix.discuz.android.model.AnnoModel;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.TopicModel;
import com.brasanix.discuz.stub.ForumServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the lists rest on: the local copy, search paging and answers that fail.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsServiceImplTest {

    /**
     * A new instance for each test, built on the Robolectric application.
     */
    private PostsServiceImpl service;

    @Before
    public void setUp() {
        // Started before the service is built, so calls in the tests reach a server unless a test
        // stops it first.
        TestSupport.startServer();
        service = new PostsServiceImpl(RuntimeEnvironment.getApplication());
    }

    @Test
    public void localCopyIsTheLastNetworkAnswerToTheSameRequest() {
        // With true the local copy is read; nothing has been saved yet, so the result is rs 0 with
        // no data and alert 0.
        BaseResultModel<List<TopicModel>> none = service.getTopicListByLocal(1, 1, 10, "all", null, 0, true, 0);
        assertEquals(0, none.getRs());
        assertNull(none.getData());
        assertEquals(0, none.getAlert());

        // With false the same request goes to the network and its answer becomes the local copy:
        // 11 items, the first an AnnoModel.
        BaseResultModel<List<TopicModel>> network = service.getTopicListByLocal(1, 1, 10, "all", null, 0, false, 0);
        assertTrue(network.getData().get(0) instanceof AnnoModel);
        assertEquals(11, network.getData().size());
        // The server is stopped, so the next result can only come from the local copy.
        ForumServer.stop();
        BaseResultModel<List<TopicModel>> local = service.getTopicListByLocal(1, 1, 10, "all", null, 0, true, 0);
        assertEquals(1, local.getHasNext());
        assertEquals(network.getData().get(1).getTopicId(), local.getData().get(1).getTopicId());
        // Only the filter arguments differ, and this request has no copy, so the copy is kept per
        // request.
        assertNull(service.getTopicListByLocal(1, 1, 10, "all", "typeid", 1, true, 0).getData());

        // A network read with no server gives alert 1 and the unreachable-server message, unlike
        // the empty local read above, which left alert 0.
        BaseResultModel<List<TopicModel>> failed = service.getTopicListByLocal(1, 1, 10, "all", null, 0, false, 0);
        assertEquals(0, failed.getRs());
        assertEquals("The server can't be reached", failed.getErrorInfo());
        assertEquals(1, failed.getAlert());
    }

    @Test
    public void searchPagesGoOnWithTheServersSearchId() {
        // Search id 0 starts a new search; with 2 items per page, hasNext 1 says more follow.
        BaseResultModel<List<TopicModel>> first = service.getSearchTopicList(1, 2, "camera", 0);
        assertEquals(2, first.getData().size());
        assertEquals(1, first.getHasNext());
        // The id from page one is passed back, and the server keeps it; page two starts with topic
        // 21.
        BaseResultModel<List<TopicModel>> second = service.getSearchTopicList(2, 2, "camera", first.getSearchId());
        assertEquals(first.getSearchId(), second.getSearchId());
        assertEquals(21, second.getData().get(0).getTopicId());
    }

    @Test
    public void answerThatDoesNotParseFailsWithTheParseMessage() throws IOException {
        // Frees ForumServer.PORT so the HttpServer below can bind to it and get the service's
        // request.
        ForumServer.stop();
        HttpServer broken = HttpServer.create(new InetSocketAddress("localhost", ForumServer.PORT), 0);
        broken.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Status 200 with an HTML body, so the request succeeds and only reading the
                // answer fails.
                byte[] body = "<html>busy</html>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        broken.start();
        try {
            BaseResultModel<List<TopicModel>> result = service.getUserTopicList(1, 1, 10, "topic");
            assertEquals(0, result.getRs());
            assertEquals("The server's answer could not be read", result.getErrorInfo());
            assertNull(result.getData());
        } finally {
            broken.stop(0);
        }
    }
}
