/*
 * A mutable holder filled through setters, with no validation; the lists are stored by reference,
 * so later changes the caller makes to them show through.
 */
package com.nordenor.android.sdk.type;

import android.location.Location;

import java.util.List;

/**
 * Who the ad is for. Values left unset are not sent to the ad network.
 */
public class TargetingParams {
    /**
     * Defaults to 0; no range is enforced.
     */
    private int age;
    /**
     * Null until set.
     */
    private Gender gender;
    /**
     * Both flags default to false.
     */
    private boolean forChildren;
    private boolean forFamily;
    private String city;
    private String region;
    /**
     * A platform Location, null until set.
     */
    private Location location;
    /**
     * Kept as the same list the caller passed, not a copy.
     */
    private List<String> keywords;
    /**
     * Also stored by reference and null until set.
     */
    private List<String> searchQueries;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public boolean isForChildren() {
        return forChildren;
    }

    public void setForChildren(boolean forChildren) {
        this.forChildren = forChildren;
    }

    public void setForFamily(boolean forFamily) {
        this.forFamily = forFamily;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public List<String> getSearchQueries() {
        return searchQueries;
    }

    public void setSearchQueries(List<String> searchQueries) {
        this.searchQueries = searchQueries;
    }
}
