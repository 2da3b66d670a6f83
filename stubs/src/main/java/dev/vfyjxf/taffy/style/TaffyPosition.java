// Stand-in for Taffy's position type.
package dev.vfyjxf.taffy.style;

public enum TaffyPosition {
    ABSOLUTE
}
