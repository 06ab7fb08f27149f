// Stand-in for ASNE's AccessToken: a small working replacement written for this project; only the members the app calls.
package com.github.gorbin.asne.core;

public class AccessToken {

    public final String token;

    public AccessToken(String token) {
        this.token = token;
    }
}
