package tax.szz.ai.sdk.api;

import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

import tax.szz.ai.sdk.api.entity.chat.CompletionRequest;
import tax.szz.ai.sdk.api.entity.image.ImageRequest;

/**
 * 模型sdk总接口
 *
 */
public interface ChatBlender {

    /**
     * chat对话
     * 
     * @param completionRequest 请求参数
     * @return 公共的response
     */
    Response completions(CompletionRequest completionRequest);

    /**
     * chat对话
     * 
     * @param hostUrl               需要请求的模型地址
     * @param key                   请求需要用的Key(模型的校验Key)
     * @param completionRequest      请求参数
     * @return 公共的Response
     */
    Response completions(String hostUrl, String key, CompletionRequest completionRequest);

    /**
     * stream chat对话
     * 
     * @param completionRequest 请求参数
     * @param eventSourceListener 回调监听器
     */
    EventSource completions(CompletionRequest completionRequest, EventSourceListener eventSourceListener);

    /**
     * stream chat对话
     * 
     * @param hostUrl               需要请求sse的domain
     * @param key                   请求需要用的Key(模型的校验Key)
     * @param completionRequest     请求参数
     * @param eventSourceListener   回调
     */
    EventSource completions(String hostUrl, String key, CompletionRequest completionRequest,
            EventSourceListener eventSourceListener);

    /**
     * 生成图片
     * @param imageRequest
     */
    default Response generateImage(ImageRequest imageRequest) {
        // Hands the request on with null host and key, so a model overriding only the
        // three-argument form handles this call too.
        return generateImage(null, null, imageRequest);
    }

    /**
     * 生成图片
     * @param imageRequest
     */
    default Response generateImage(String hostUrl, String key, ImageRequest imageRequest) {
        // Models that don't override this return null, so callers must check the result.
        System.out.println("[Ai-Chat] 该模型暂未实现该方法");
        return null;
    }

}
