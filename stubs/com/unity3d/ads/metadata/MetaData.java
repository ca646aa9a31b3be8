// Stand-in for Unity Ads' MetaData (third party, not served here): keeps the values set and prints
// them when committed.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaData {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        System.out.println("[stub] MetaData.commit " + values);
    }
}
