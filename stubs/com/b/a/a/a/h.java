// Stand-in for the billing processor's product details: product id and price text.
package com.b.a.a.a;

public class h {
    public final String productId;
    /** Price text, e.g. "$2.99". */
    public final String o;

    h(String productId, String price) {
        this.productId = productId;
        o = price;
    }
}
