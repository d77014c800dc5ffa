/*
 * Builds the OkHttp client and the one-time Forest setup that concrete model clients reuse for
 * plain and streamed (SSE) requests. The constructor calls init, which reads the static
 * ChatConfig, so setChatConfig must run before a client is created for its values to apply.
 * Forest's global settings come from whichever instance is built first, while each instance gets
 * its own OkHttp client.
 */
package tax.szz.ai.sdk.api;

import com.dtflys.forest.Forest;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSources;

import tax.szz.ai.sdk.api.forest.ChatLogHandler;
import tax.szz.ai.sdk.api.interceptor.HeaderMaskInterceptor;

/**
 * 模型sdk抽象类
 */
public abstract class AbstractChatBlender implements ChatBlender {

    /**
     * Replaced by addInterceptor, so streams created after that call use the extended client.
     */
    protected OkHttpClient httpClient;
    /**
     * 是否已经初始化过forest
     */
    private static boolean forestInitSign = false;

    /**
     * ChatConfig 单例对象懒加载
     */
    private static final class ChatConfigHolder {
        /**
         * Default config, held until setChatConfig swaps it for instances built later.
         */
        private static ChatConfig config = ChatConfig.builder().build();
    }

    protected AbstractChatBlender() {
        // okhttp 和 forest的初始化
        this.init();
    }

    public static ChatConfig getChatConfig() {
        return ChatConfigHolder.config;
    }

    public static void setChatConfig(ChatConfig config) {
        ChatConfigHolder.config = config;
    }

    /**
     * okhttp 和 forest的初始化
     */
    protected void init() {
        final ChatConfig config = getChatConfig();

        // okHttp的基础请求参数初始化
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.SECONDS)
                // 隐藏头部输出
                .addInterceptor(new HeaderMaskInterceptor())
                .writeTimeout(config.getWriteTimeout(), TimeUnit.SECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.SECONDS)
                .build();

        // forest初始化
        if (!forestInitSign) {
            // The flag is never reset in this class, so settings from a later config never reach
            // Forest.
            Forest.config()
                    .setMaxRetryCount(config.getRetryCount())
                    .setReadTimeout(config.getReadTimeout(), TimeUnit.SECONDS)
                    .setConnectTimeout(config.getConnectTimeout(),TimeUnit.SECONDS)
                    .setLogHandler(new ChatLogHandler());
            forestInitSign = true;
        }
    }

    public void addInterceptor(Interceptor interceptor) {
        // OkHttp clients are immutable, so a copy with the extra interceptor replaces the field.
        this.httpClient = this.httpClient.newBuilder().addInterceptor(interceptor).build();
    }

    protected EventSource.Factory createRequestFactory() {
        return EventSources.createFactory(httpClient);
    }

}
