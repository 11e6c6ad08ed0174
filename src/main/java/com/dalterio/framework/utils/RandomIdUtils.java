package com.dalterio.framework.utils;

import java.util.UUID;

/**
 * 随机ID
 */
public class RandomIdUtils {

    /**
     * A random UUID with its dashes removed: 32 lowercase hex characters.
     */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
