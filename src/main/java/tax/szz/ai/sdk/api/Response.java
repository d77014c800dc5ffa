/*
 * Empty marker type returned by the completion and image calls.
 */
package tax.szz.ai.sdk.api;

public interface Response {

}
