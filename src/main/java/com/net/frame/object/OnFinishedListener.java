/*
 * Callback that receives any number of untyped values when work finishes.
 */
package com.net.frame.object;

public interface OnFinishedListener
{
    public void finish(final Object... args);
}
