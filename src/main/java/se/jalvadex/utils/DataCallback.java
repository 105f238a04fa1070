/*
 * One-method callback that receives a result as an untyped Object, which receivers must cast.
 */
package se.jalvadex.utils;

public abstract class DataCallback {
    public abstract void run(Object data);
}
