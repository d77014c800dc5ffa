/*
 * Contract for objects that expose a single string value.
 */
package tax.szz.ai.sdk.api;

/**
 * 
 * 模型的实体
 *
 */
public interface Model {

    String getValue();
}
