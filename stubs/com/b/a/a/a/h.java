// Stand-in for the billing processor's product details: the price text.
package com.b.a.a.a;

public class h {
    /** Price text, e.g. "$2.99". */
    public final String o;

    h(String price) {
        o = price;
    }
}
