package by.soldalio.quadmaps.models.net;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Count of ratings for each mark; part of a Tracks that travels in Bundles, hence Serializable.
 */
public class EachRateSum implements Serializable {
    /**
     * Boxed: a count the server leaves out stays null, and unboxing it throws.
     */
    @Expose private Integer one;
    @Expose private Integer two;
    @Expose private Integer three;
    @Expose private Integer four;
    @Expose private Integer five;

    public Integer getOne() { return one; }
    public Integer getTwo() { return two; }
    public Integer getThree() { return three; }
    public Integer getFour() { return four; }
    public Integer getFive() { return five; }
}
