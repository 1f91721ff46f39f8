package com.evlara.android;

/**
 * Stand-in for the evlara ad SDK's ad answer: the body of a successful AdRequest2.
 */
public class AdResponse {

    private final String body;

    public AdResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
