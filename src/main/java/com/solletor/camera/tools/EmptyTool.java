/*
 * Null-or-empty checks for bundles, lists, arrays and maps; each returns true when its argument is
 * null or has no elements.
 */
package com.solletor.camera.tools;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public final class EmptyTool {

    /**
     * Returns a new stateless instance on each call.
     */
    public static EmptyTool acquire() {
        return new EmptyTool();
    }

    private EmptyTool(){}

    public boolean isBundleEmpty(Bundle bundle){
        return bundle == null || bundle.isEmpty();
    }

    public <T> boolean isListEmpty(List<T> list){
        return list == null || list.isEmpty();
    }

    public <T> boolean isArrayEmpty(T[] array){
        return array == null || array.length == 0;
    }

    public <K,V> boolean isMapEmpty(Map<K,V> map){
        return map == null || map.isEmpty();
    }
}
