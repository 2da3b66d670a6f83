// Stand-in for Taffy's AlignItems: how flex items are placed across the main axis.
package dev.vfyjxf.taffy.style;

public enum AlignItems {
    CENTER,
    FLEX_START,
    STRETCH
}
