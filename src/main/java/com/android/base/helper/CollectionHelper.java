/*
 * Null-tolerant emptiness test for any collection: null counts as empty.
 */
package com.android.base.helper;

import java.util.Collection;

public class CollectionHelper {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
