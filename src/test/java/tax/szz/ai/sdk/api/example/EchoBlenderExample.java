/*
 * Shows how a model adapter plugs into the blender base. Blocking and streamed completions both
 * build the same POST, which carries the prompt as plain text and a bearer key. The blocking path
 * runs it on the shared httpClient and reads the whole body, while the streamed path hands it to
 * the base's event source factory. The shorter overloads use the host and key given at
 * construction. main starts a MockWebServer that answers with one server-sent event per word,
 * configures the base, then runs a blocking call and a streamed call and waits for the stream to
 * end.
 */
package tax.szz.ai.sdk.api.example;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.CountDownLatch;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

import tax.szz.ai.sdk.api.AbstractChatBlender;
import tax.szz.ai.sdk.api.ChatConfig;
import tax.szz.ai.sdk.api.Response;
import tax.szz.ai.sdk.api.StreamStatus;
import tax.szz.ai.sdk.api.entity.callback.CallBack;
import tax.szz.ai.sdk.api.entity.chat.CompletionRequest;

/**
 * 示例：一个模型的blender，main 中的 MockWebServer 代替模型的服务器
 */
public class EchoBlenderExample extends AbstractChatBlender {

    private final String hostUrl;
    private final String key;

    public EchoBlenderExample(String hostUrl, String key) {
        this.hostUrl = hostUrl;
        this.key = key;
    }

    /**
     * 携带提示词的请求
     */
    public static class EchoRequest extends CompletionRequest {
        public final String prompt;

        public EchoRequest(String prompt) {
            this.prompt = prompt;
        }
    }

    /**
     * 模型的回答
     */
    public static class EchoResponse implements Response {
        public final String text;

        public EchoResponse(String text) {
            this.text = text;
        }
    }

    /**
     * Casts to EchoRequest, so any other CompletionRequest fails with ClassCastException; a null
     * key still produces the header text "Bearer null".
     */
    private static Request post(String hostUrl, String key, CompletionRequest completionRequest) {
        return new Request.Builder().url(hostUrl)
                .header("Authorization", "Bearer " + key)
                .post(RequestBody.create(MediaType.get("text/plain"), ((EchoRequest) completionRequest).prompt))
                .build();
    }

    @Override
    public Response completions(CompletionRequest completionRequest) {
        return completions(hostUrl, key, completionRequest);
    }

    @Override
    public Response completions(String hostUrl, String key, CompletionRequest completionRequest) {
        // try-with-resources closes the response once the body has been read in full, and IO
        // errors are rethrown unchecked because the overridden signature declares no checked
        // exceptions.
        try (okhttp3.Response response = httpClient.newCall(post(hostUrl, key, completionRequest)).execute()) {
            return new EchoResponse(response.body().string());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public EventSource completions(CompletionRequest completionRequest, EventSourceListener eventSourceListener) {
        return completions(hostUrl, key, completionRequest, eventSourceListener);
    }

    @Override
    public EventSource completions(String hostUrl, String key, CompletionRequest completionRequest,
            EventSourceListener eventSourceListener) {
        // The listener receives the events; the returned event source is only a handle to the
        // stream.
        return createRequestFactory().newEventSource(post(hostUrl, key, completionRequest), eventSourceListener);
    }

    public static void main(String[] args) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                StringBuilder events = new StringBuilder();
                // The body is trimmed and split on runs of whitespace, so "hello there" becomes
                // "data: hello" and "data: there", each ended by a blank line; an empty body still
                // yields one empty event.
                for (String word : request.getBody().readUtf8().trim().split("\\s+")) {
                    events.append("data: ").append(word).append("\n\n");
                }
                return new MockResponse().setHeader("Content-Type", "text/event-stream").setBody(events.toString());
            }
        });
        server.start();
        // Timeouts are in seconds and are set before the blender is built, so its client picks
        // them up.
        setChatConfig(ChatConfig.builder().connectTimeout(10).writeTimeout(10).readTimeout(30).build());
        EchoBlenderExample blender = new EchoBlenderExample(server.url("/chat").toString(),
                args.length > 0 ? args[0] : "sk-demo");
        EchoRequest request = new EchoRequest(args.length > 1 ? args[1] : "hello there");

        System.out.println(((EchoResponse) blender.completions(request)).text);

        // Either onClosed or onFailure releases the latch, so main stops waiting whether the
        // stream ends or fails.
        CountDownLatch done = new CountDownLatch(1);
        CallBack print = System.out::println;
        blender.completions(request, new EventSourceListener() {
            @Override
            public void onEvent(EventSource eventSource, String id, String type, String data) {
                print.callBack(StreamStatus.ADD + " " + data);
            }

            @Override
            public void onClosed(EventSource eventSource) {
                print.callBack(StreamStatus.FINISH.name());
                done.countDown();
            }

            @Override
            public void onFailure(EventSource eventSource, Throwable t, okhttp3.Response response) {
                // On failure it prints the throwable's message, or the HTTP response when no
                // throwable is given.
                print.callBack(StreamStatus.ERROR + " " + (t != null ? t.getMessage() : response));
                done.countDown();
            }
        });
        done.await();
        server.shutdown();
        System.exit(0);
    }
}
