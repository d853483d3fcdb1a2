package com.just.agentweb;

/**
 * Stand-in for AgentWeb's DefaultWebClient (com.just.agentweb, not served by the registry): only
 * the ways a link to another app may be opened.
 */
public class DefaultWebClient {

    public enum OpenOtherPageWays {
        /** ask the user first */
        ASK
    }
}
