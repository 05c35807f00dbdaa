/*
 * Holds synthesis request parameters as string pairs. Only keys from a fixed whitelist are
 * accepted, and values must be one or two characters long. The constructor fills the whitelist and
 * seeds tts_thread_priority with "5". setParam checks the key, then the value, then stores the
 * pair, returning 0 on success, 1 for an unknown key or 2 for a bad value. getParams returns the
 * map itself, so later setParam calls show through it.
 */
package com.baidu.speechsynthesizer.a;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
 * a single request param class
 */
public class TtsParams {

    private HashMap<String, String> params = new HashMap<String, String>();

    Set<String> knownKeys = new HashSet<String>();

    public TtsParams() {

        knownKeys.add("lan");
        knownKeys.add("spd");
        knownKeys.add("pit");
        knownKeys.add("vol");
        knownKeys.add("aue");
        knownKeys.add("rate");
        knownKeys.add("per");
        knownKeys.add("num");
        knownKeys.add("en");
        knownKeys.add("sty");
        knownKeys.add("bcg");
        knownKeys.add("ter");
        knownKeys.add("puc");
        knownKeys.add("tts_thread_priority");
        knownKeys.add("tts_vocoder_optimization");
        knownKeys.add("sample_rate");
        knownKeys.add("custom_synth");
        knownKeys.add("open_xml");

        params.put("tts_thread_priority", "5");
    }

    public int setParam(String key, String value) {

        if (!isKnownKey(key)) {
            return 1;
        }
        if (!isValidValue(value)) {
            return 2;
        }

        params.put(key, value);

        return 0;
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    private boolean isKnownKey(String key) {

        return knownKeys.contains(key);
    }

    private boolean isValidValue(String value) {

        // Accepts only lengths 1 or 2: "5" and "15" pass, while "" and "100" fail. A null value
        // throws NullPointerException here.
        if (value.length() > 0 && value.length() <= 2) {
            return true;
        } else {
            return false;
        }
    }

}
