package tax.szz.ai.sdk.api.group;

/**
 * 
 * Chatgpt分组接口
 * 
 *
 */
public interface ChatgptGroup {

}
