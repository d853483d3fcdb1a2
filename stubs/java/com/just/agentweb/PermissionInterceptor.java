package com.just.agentweb;

/**
 * Stand-in for AgentWeb's PermissionInterceptor (com.just.agentweb, not served by the registry):
 * asked before a page's permission request is answered; true means the app handles it itself.
 */
public interface PermissionInterceptor {

    boolean intercept(String url, String[] permissions, String action);
}
