package tax.szz.ai.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.dtflys.forest.Forest;
import com.dtflys.forest.logging.ForestLogger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import org.junit.Rule;
import org.junit.Test;

import tax.szz.ai.sdk.api.example.EchoBlenderExample;
import tax.szz.ai.sdk.api.example.EchoBlenderExample.EchoRequest;
import tax.szz.ai.sdk.api.example.EchoBlenderExample.EchoResponse;
import tax.szz.ai.sdk.api.forest.ChatLogHandler;

public class AbstractChatBlenderTest {

    @Rule
    public MockWebServer server = new MockWebServer();

    private EchoBlenderExample blender() {
        return new EchoBlenderExample(server.url("/chat").toString(), "sk-secret");
    }

    @Test
    public void chatConfigSetsClientTimeoutsAndForestLogHandler() {
        AbstractChatBlender.setChatConfig(ChatConfig.builder().connectTimeout(2).writeTimeout(3).readTimeout(4).build());
        EchoBlenderExample blender = blender();
        assertEquals(2000, blender.httpClient.connectTimeoutMillis());
        assertEquals(3000, blender.httpClient.writeTimeoutMillis());
        assertEquals(4000, blender.httpClient.readTimeoutMillis());
        assertTrue(Forest.config().getLogHandler() instanceof ChatLogHandler);
    }

    @Test
    public void blockingCompletionSendsKeyButPrintsItMasked() throws Exception {
        server.enqueue(new MockResponse().setBody("answer"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals("answer", ((EchoResponse) blender().completions(new EchoRequest("hi"))).text);
        } finally {
            System.setOut(out);
        }
        assertEquals("Bearer sk-secret", server.takeRequest().getHeader("Authorization"));
        assertTrue(printed.toString().contains("[AI-Chat] POST " + server.url("/chat") + " Authorization: ******"));
        assertFalse(printed.toString().contains("sk-secret"));
    }

    @Test
    public void streamedCompletionDeliversEventsThenClose() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/event-stream")
                .setBody("data: one\n\ndata: two\n\n"));
        List<String> seen = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        blender().completions(new EchoRequest("one two"), new EventSourceListener() {
            @Override
            public void onEvent(EventSource eventSource, String id, String type, String data) {
                seen.add(data);
            }

            @Override
            public void onClosed(EventSource eventSource) {
                seen.add("closed");
                done.countDown();
            }

            @Override
            public void onFailure(EventSource eventSource, Throwable t, okhttp3.Response response) {
                seen.add("failed");
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.asList("one", "two", "closed"), seen);
    }

    @Test
    public void forestLogLinesCarryThePrefix() {
        blender();
        List<String> logged = new CopyOnWriteArrayList<>();
        Forest.config().getLogHandler().setLogger(new ForestLogger() {
            @Override
            public void info(String content, Object... args) {
                logged.add(content);
            }
        });
        server.enqueue(new MockResponse().setBody("ok"));
        Forest.get(server.url("/").toString()).execute();
        assertFalse(logged.isEmpty());
        for (String line : logged) {
            assertTrue(line, line.startsWith("[Forest] [AI-Chat] "));
        }
    }
}
