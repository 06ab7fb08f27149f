// Stand-in for ASNE's SocialPerson: a small working replacement written for this project; only the members the app calls.
package com.github.gorbin.asne.core.persons;

public class SocialPerson {

    public String id;
    public String name;
}
