/*
 * Exercises the shared blender base through the echo example, using a MockWebServer that the JUnit
 * rule starts and stops for each test. The tests check several things: chat configuration reaches
 * the HTTP client timeouts while the process-wide Forest setup keeps its first values; blocking
 * calls send the real key but print it masked; interceptors added later still apply to streamed
 * calls; image generation forwards its request; and Forest log lines get the chat prefix. Tests
 * that read Forest state call blender() first.
 */
package tax.szz.ai.sdk.api;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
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

import tax.szz.ai.sdk.api.entity.image.ImageRequest;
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
    public void chatConfigSetsClientTimeoutsButForestOnlyOnce() {
        // Builds one blender before the new config is set, so Forest is already set up, and the
        // final assertion expects the raised retry count never to reach Forest.
        blender();
        Integer retries = Forest.config().getMaxRetryCount();
        // Timeouts are given in seconds, so 2, 3 and 4 must show up as 2000, 3000 and 4000 ms on
        // the client of a blender created after this call.
        AbstractChatBlender.setChatConfig(ChatConfig.builder()
                .connectTimeout(2).writeTimeout(3).readTimeout(4).retryCount(retries + 1).build());
        EchoBlenderExample blender = blender();
        assertEquals(2000, blender.httpClient.connectTimeoutMillis());
        assertEquals(3000, blender.httpClient.writeTimeoutMillis());
        assertEquals(4000, blender.httpClient.readTimeoutMillis());
        assertTrue(Forest.config().getLogHandler() instanceof ChatLogHandler);
        assertEquals(retries, Forest.config().getMaxRetryCount());
    }

    @Test
    public void blockingCompletionSendsKeyButPrintsItMasked() throws Exception {
        server.enqueue(new MockResponse().setBody("answer"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures standard output so the masked request line can be searched, and autoflush makes
        // each println reach the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals("answer", ((EchoResponse) blender().completions(new EchoRequest("hi"))).text);
        } finally {
            System.setOut(out);
        }
        // The server must receive the real bearer token, while the captured output may hold only
        // the asterisk form and never the key itself.
        assertEquals("Bearer sk-secret", server.takeRequest().getHeader("Authorization"));
        assertTrue(printed.toString().contains("[AI-Chat] POST " + server.url("/chat") + " Authorization: ******"));
        assertFalse(printed.toString().contains("sk-secret"));
    }

    @Test
    public void streamedCompletionRunsThroughAddedInterceptor() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/event-stream")
                .setBody("data: one\n\ndata: two\n\n"));
        EchoBlenderExample blender = blender();
        // The interceptor is added after construction, and the header arriving at the server shows
        // that the streamed call passed through it.
        blender.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("X-Added", "yes").build()));
        List<String> seen = new CopyOnWriteArrayList<>();
        CountDownLatch closed = new CountDownLatch(1);
        blender.completions(new EchoRequest("one two"), new EventSourceListener() {
            @Override
            public void onEvent(EventSource eventSource, String id, String type, String data) {
                seen.add(data);
            }

            @Override
            public void onClosed(EventSource eventSource) {
                closed.countDown();
            }
        });
        // Waits on the latch for onClosed because events arrive on another thread; two data frames
        // must yield exactly one and two, in that order.
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("one", "two"), seen);
        assertEquals("yes", server.takeRequest().getHeader("X-Added"));
    }

    @Test
    public void generateImageHandsTheRequestOn() {
        ImageRequest request = new ImageRequest();
        List<ImageRequest> got = new CopyOnWriteArrayList<>();
        // The anonymous subclass overrides only the four-argument generateImage, so the
        // one-argument call must reach it with the very same object, while a plain echo blender is
        // expected to return null.
        ChatBlender drawing = new EchoBlenderExample(null, null) {
            @Override
            public Response generateImage(String hostUrl, String key, ImageRequest imageRequest) {
                got.add(imageRequest);
                return null;
            }
        };
        drawing.generateImage(request);
        assertSame(request, got.get(0));
        assertNull(blender().generateImage(request));
    }

    @Test
    public void forestLogLinesCarryThePrefix() {
        blender();
        List<String> logged = new CopyOnWriteArrayList<>();
        // Swaps the logger on the global Forest log handler to collect the content of info calls,
        // and the first line must start with both the Forest and the chat prefixes.
        Forest.config().getLogHandler().setLogger(new ForestLogger() {
            @Override
            public void info(String content, Object... args) {
                logged.add(content);
            }
        });
        server.enqueue(new MockResponse().setBody("ok"));
        Forest.get(server.url("/").toString()).execute();
        assertTrue(logged.get(0), logged.get(0).startsWith("[Forest] [AI-Chat] "));
    }
}
