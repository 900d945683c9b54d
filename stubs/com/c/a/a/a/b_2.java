// Stand-in for the styled dialog library's header style.
package com.c.a.a.a;

public enum b_2 {
    HEADER_WITH_ICON
}
