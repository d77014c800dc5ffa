/*
 * Registered as Forest's log handler in AbstractChatBlender.init; prefixes each logged content
 * string with "[AI-Chat] ".
 */
package tax.szz.ai.sdk.api.forest;

import com.dtflys.forest.logging.DefaultLogHandler;

public class ChatLogHandler extends DefaultLogHandler {

    @Override
    public void logContent(String content) {
        super.logContent("[AI-Chat] " + content);
    }
}
