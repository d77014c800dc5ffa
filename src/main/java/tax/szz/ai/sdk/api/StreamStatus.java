/*
 * States of a streamed answer: added content, finish, error, stop.
 */
package tax.szz.ai.sdk.api;

public enum StreamStatus {
    ADD,
    FINISH,

    /**
     * 异常
     */    
    ERROR,
    /**
     * 多回答时，stream中一些不可见元素停止
     */
    STOP,
}
