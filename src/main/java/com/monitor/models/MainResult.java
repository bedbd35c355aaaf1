package com.monitor.models;

/**
 * The server's yes or no answer, as {"result": true}.
 */
public class MainResult {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
