/*
 * Single-method callback taking one string message, usable as a lambda.
 */
package tax.szz.ai.sdk.api.entity.callback;

@FunctionalInterface
public interface CallBack {

    public void callBack(String message);

}
