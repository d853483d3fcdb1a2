package com.just.agentweb;

/**
 * Stand-in for AgentWeb's DefaultWebClient (com.just.agentweb, not served by the registry): only
 * the ways a link to another app may be opened.
 */
public class DefaultWebClient {

    public enum OpenOtherPageWays {
        /** open the other app directly */
        DERECT,
        /** ask the user first */
        ASK,
        /** never open another app */
        DISALLOW
    }
}
