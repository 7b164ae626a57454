// Stand-in for the Sweet Pricing SDK's event properties: named values.
package com.sweetpricing.dynamicpricing;

import java.util.LinkedHashMap;

public class Properties extends LinkedHashMap<String, Object> {
    public Properties putValue(String name, Object value) {
        put(name, value);
        return this;
    }
}
