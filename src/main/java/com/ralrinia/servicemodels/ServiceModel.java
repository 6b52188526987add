/*
 * One flat class serves every user call, each filling only its own fields; the user's full name
 * arrives nested as field_full_name.und, a list of value holders.
 */
package com.ralrinia.servicemodels;

import java.util.List;

/** Request and response body of the portal's user calls; unset fields stay out of the JSON. */
public class ServiceModel {
    public String username, password, name, uid, mail, current_pass, pass_pass1, pass_pass2, token;
    public User user;

    public static class User {
        public String uid, name, mail;
        public FieldFullName field_full_name;
    }

    public static class FieldFullName {
        public List<Value> und;
    }

    public static class Value {
        public String value;
    }
}
