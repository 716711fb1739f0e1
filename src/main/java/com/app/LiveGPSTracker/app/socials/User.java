/*
 * A plain bean holding a token, an id, a name, a surname and an email, with a getter and setter
 * per field and no logic; every field is null until set.
 */
package com.app.LiveGPSTracker.app.socials;

// The Facebook user SocialsActivity signs in; kept as Gson JSON in the pref "facebook_request_user"
public class User {
    /**
     * Private fields and the implicit no-argument constructor let Gson fill the object by
     * reflection when reading it back.
     */
    private String authToken;
    private String facebookID;
    private String name;
    private String surname;
    private String email;

    public String getAuthToken() {
        return authToken;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookID() {
        return facebookID;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookID(String facebookID) {
        this.facebookID = facebookID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }
}
