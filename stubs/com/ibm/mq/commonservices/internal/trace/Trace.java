/*
 * Stand-in for the installation's common services, which are not to be had here: the trace
 * handle that the other stand-in calls take. It records nothing.
 */
package com.ibm.mq.commonservices.internal.trace;

public class Trace
{
    private static final Trace DEFAULT = new Trace();

    public static Trace getDefault()
    {
        return DEFAULT;
    }
}
