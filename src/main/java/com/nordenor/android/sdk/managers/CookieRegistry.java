package com.nordenor.android.sdk.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide copy of the HTTP cookies by domain, rebuilt by {@link HttpFacade} from its store.
 */
public class CookieRegistry {
    private static final Map<String, List<String>> cookies = new HashMap<>();

    public static synchronized void clear() {
        cookies.clear();
    }

    public static synchronized void putCookie(String domain, String cookie) {
        List<String> list = cookies.get(domain);
        if (list == null) {
            list = new ArrayList<>();
            cookies.put(domain, list);
        }
        list.add(cookie);
    }
}
