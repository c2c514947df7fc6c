/*
 * Holds one activity lifecycle stage as an int, expected to be one of the four constants; the
 * constructor accepts any value unchecked.
 */
package com.fenvabex.fm.event;

public class AppActivityMsg {

    public static final int CREATE = 1;
    public static final int RESEUME = 2;
    public static final int PAUSE = 3;
    public static final int DESTROY  = 4;
    private int lifeCycle;

    public AppActivityMsg(int lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public int getLifeCycle() {
        return lifeCycle;
    }
}
