/*
 * Holds a location's title and nid together, both public strings.
 */
package com.ralrinia.models;

public class LocationData {
    public String locationTitle, locationNid;
}
