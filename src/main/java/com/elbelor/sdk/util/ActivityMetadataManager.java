/*
 * Keeps objects per activity class name under integer refs so each can be claimed once later.
 * putMetadata files a non-null object under the next ref for its class, and popMetadata takes it
 * back out. Both maps are created together on the first non-null put.
 */
package com.elbelor.sdk.util;

import java.util.HashMap;

public final class ActivityMetadataManager {
    private static HashMap<String, HashMap<Integer, Object>> metadataMap = null;
    private static HashMap<String, Integer> metadataIndex = null;

    /**
     * Returns the stored object and removes it, so a second pop of the same ref gives null; null
     * also means nothing was stored for that class or ref.
     */
    public static Object popMetadata(Class<?> activity, int ref) {
        Object metadata = null;
        if (ActivityMetadataManager.metadataMap != null) {
            String name = activity.getName();
            HashMap<Integer, Object> subMap = ActivityMetadataManager.metadataMap.get(name);
            if (subMap != null) {
                metadata = subMap.get(ref);
                if (metadata != null) {
                    subMap.remove(ref);
                }
            }
        }
        return metadata;
    }

    public static int putMetadata(Class<?> activity, Object metadata) {
        int ref = -1;
        // A null object is not stored and yields -1.
        if (metadata != null) {
            if (ActivityMetadataManager.metadataMap == null) {
                ActivityMetadataManager.metadataMap = new HashMap<>();
                ActivityMetadataManager.metadataIndex = new HashMap<>();
            }

            String name = activity.getName();
            // Refs count up per class from 0 and are never reused: two puts give 0 and 1, and
            // after popping 0 the next put gives 2.
            Integer lastIndex = ActivityMetadataManager.metadataIndex.get(name);
            if (lastIndex != null) {
                ref = lastIndex + 1;
            } else {
                ref = 0;
            }

            ActivityMetadataManager.metadataIndex.put(name, ref);
            HashMap<Integer, Object> subMap = ActivityMetadataManager.metadataMap.get(name);
            if (subMap == null) {
                subMap = new HashMap<>();
                ActivityMetadataManager.metadataMap.put(name, subMap);
            }

            subMap.put(ref, metadata);
        }
        return ref;
    }
}
