/*
 * Mutable holder for one login row's username, password and uid.
 */
package com.ralrinia.database;

public class LoginCredentials {
    public String username;
    public String password;
    public String uid;
}
