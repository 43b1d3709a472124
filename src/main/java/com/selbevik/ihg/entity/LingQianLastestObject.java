/*
 * Holds one recent claim entry: a name, an int position, an int received cash amount and a time
 * string. It can be built in a single call through its four-argument constructor, or changed later
 * through setters.
 */
package com.selbevik.ihg.entity;

public class LingQianLastestObject {

    /**
     * Name and time are strings, while position and receivedCash are ints, so they default to 0 if
     * set by reflection without values.
     */
    private String name;

    private int position;

    private int receivedCash;

    private String time;

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public int getReceivedCash() {
        return receivedCash;
    }

    public String getTime() {
        return time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setReceivedCash(int receivedCash) {
        this.receivedCash = receivedCash;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Since this is the only declared constructor, Java adds no no-argument constructor. Every
     * instance created in code must therefore supply all four values.
     */
    public LingQianLastestObject(String name, int position, int receivedCash, String time) {
        this.name = name;
        this.position = position;
        this.receivedCash = receivedCash;
        this.time = time;
    }

    @Override
    public String toString() {
        // The int fields print without quotes and the strings print inside quotes. For example,
        // ("a", 3, 10, "t") prints name='a', position=3, receivedCash=10, time='t'.
        return "LingQianLastestObject{" +
                "name='" + name + '\'' +
                ", position=" + position +
                ", receivedCash=" + receivedCash +
                ", time='" + time + '\'' +
                '}';
    }
}
