package tax.szz.ai.sdk.api.entity.chat;

/**
 * chat对话的请求参数，各模型在此基础上扩展自己的字段
 */
public class CompletionRequest {

}
