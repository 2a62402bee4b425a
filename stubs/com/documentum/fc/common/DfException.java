// Stand-in for DFC's DfException: a checked exception whose message may start with a "[MESSAGE_ID]".
package com.documentum.fc.common;

public class DfException extends Exception {

    private String message;

    public DfException() {
    }

    public DfException(String message) {
        this.message = message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * The token inside a leading "[...]" of the message, or "" when there is none.
     */
    public String getMessageId() {
        if (message == null || !message.startsWith("[") || message.indexOf(']') < 0)
            return "";
        return message.substring(1, message.indexOf(']'));
    }
}
