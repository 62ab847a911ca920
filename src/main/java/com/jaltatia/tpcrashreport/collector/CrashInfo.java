/*
 * String map kept as a JSON object, filled by collectors on several threads and later written out
 * as JSON text. put is synchronized so those threads can add keys at once, and the keys are plain
 * strings or CollectType names.
 */
package com.jaltatia.tpcrashreport.collector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

public final class CrashInfo {
    private final JSONObject json;

    public CrashInfo() {
        this.json = new JSONObject();
    }

    public synchronized void put(@NonNull String key, @Nullable String value) {
        try {
            // A null value is stored as an empty string, so the key stays present instead of being
            // dropped by JSONObject.
            if(value == null) {
                json.put(key, "");
            } else {
                json.put(key, value);
            }
        } catch (Exception e) {
        }
    }

    @NonNull
    public Map<String, Object> toMap() {
        // Reads the JSON without the lock, so call it only after all puts have finished, as
        // CrashReportTask does.
        Map<String, Object> retval = new HashMap<String, Object>(json.length());
        Iterator<String> jIter = json.keys();
        while(jIter.hasNext()) {
            String key = jIter.next();
            retval.put(key, this.get(key));
        }
        return retval;
    }

    public synchronized void put(@NonNull CollectType key, @Nullable String value) {
        this.put(key.toString(), value);
    }

    public Object get(@NonNull String key) {
        return json.opt(key);
    }

    public String toJson() {
        try {
            Map<String, Object> data = this.toMap();
            JSONStringer js = new JSONStringer().object();
            for(Map.Entry<String, Object> pair: data.entrySet()) {
                js.key(pair.getKey()).value(pair.getValue());
            }
            js.endObject();
            return js.toString();
        } catch(Exception e) {
            // Any failure while building the text gives an empty string.
            return "";
        }
    }
}
