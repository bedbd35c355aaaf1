package com.monitor.models;

/**
 * A text from the server, as {"text": "..."}.
 */
public class Text {
    private String text;

    public String getText() {
        return text;
    }
}
