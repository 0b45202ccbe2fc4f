/*
 * Declares three public static final int constants in a final class that has no other members.
 */
package com.applovin.impl.sdk.network.xmfu.ktfnzxtonniofehcifghotf;

public final class rrjqbrjvrvvbyrmvqlyamjmqypqqu
{
    public static final int ADRYAONSOR = 1753435033;

    public static final int MOYCJXQUJV = -1355208546;

    public static final int QJDMACCAJT = 570731975;
}
