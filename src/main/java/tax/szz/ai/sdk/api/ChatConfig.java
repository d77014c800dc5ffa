package tax.szz.ai.sdk.api;

import lombok.Builder;
import lombok.Data;

/**
 * AI配置
 *
 */
@Data
@Builder
public class ChatConfig {

    /**
     * 默认建立连接的过期时间 4.5 * 1000s
     */
    @Builder.Default
    private Integer connectTimeout = 4500;
    /**
     * 默认向远端写资源的过期时间 4.5 * 1000s
     */
    @Builder.Default
    private Integer writeTimeout = 4500;
    /**
     * 默认从远端读取资源的过期时间 4.5 * 1000s
     */
    @Builder.Default
    private Integer readTimeout = 4500;
    /**
     * 默认forest重试次数为3
     */
    @Builder.Default
    private Integer retryCount = 3;

}
