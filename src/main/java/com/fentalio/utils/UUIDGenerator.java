/*
 * Produces random identifiers by stripping the hyphens from a random UUID.
 */
package com.fentalio.utils;

import java.util.UUID;

public class UUIDGenerator {

    /**
     * 32位不带横线的UUID
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
