// Stand-in for the Smaato SOMA ad SDK: targeting sent with an ad request; the stand-in network
// names it in the ad it serves.
package com.smaato.soma.internal.requests.settings;

import java.util.Map;
import java.util.TreeMap;

public class UserSettings {
    public enum Gender { MALE, FEMALE }

    private final Map<String, Object> values = new TreeMap<>();

    public void setAge(int age) {
        values.put("age", age);
    }

    public void setUserGender(Gender gender) {
        values.put("gender", gender);
    }

    public void setCity(String city) {
        values.put("city", city);
    }

    public void setRegion(String region) {
        values.put("region", region);
    }

    public void setCOPPA(boolean coppa) {
        values.put("coppa", coppa);
    }

    public void setLatitude(double latitude) {
        values.put("latitude", latitude);
    }

    public void setLongitude(double longitude) {
        values.put("longitude", longitude);
    }

    public void setKeywordList(String keywords) {
        values.put("keywords", keywords);
    }

    public void setSearchQuery(String searchQuery) {
        values.put("search", searchQuery);
    }

    @Override
    public String toString() {
        return values.isEmpty() ? "" : " for " + values;
    }
}
