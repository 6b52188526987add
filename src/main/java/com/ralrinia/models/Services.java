/*
 * Holds one service's id and name, both kept as strings.
 */
package com.ralrinia.models;

public class Services {
    public String serviceId, serviceName;
}
