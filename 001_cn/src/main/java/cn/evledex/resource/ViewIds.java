/*
 * Holds the view id for activity_main, assigned in a static block.
 */
package cn.evledex.resource;

public final class ViewIds {
    public static final int activity_main;

    static {
        activity_main = 2131623936;
    }
}
