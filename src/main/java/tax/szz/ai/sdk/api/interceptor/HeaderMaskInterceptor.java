/*
 * Logs each outgoing call as one System.out line with the method, the URL and every header name,
 * each value replaced by asterisks, then passes the unchanged request on down the chain.
 */
package tax.szz.ai.sdk.api.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * 输出请求日志时隐藏头部的值，请求本身原样发出
 */
public class HeaderMaskInterceptor implements Interceptor {

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder line = new StringBuilder("[AI-Chat] ").append(request.method()).append(' ').append(request.url());
        for (String name : request.headers().names()) {
            line.append(' ').append(name).append(": ******");
        }
        System.out.println(line);
        return chain.proceed(request);
    }
}
