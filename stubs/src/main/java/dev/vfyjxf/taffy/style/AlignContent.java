// Stand-in for Taffy's AlignContent: how a flex container places its lines (and, as justify-content, its items) along an axis.
package dev.vfyjxf.taffy.style;

public enum AlignContent {
    CENTER,
    FLEX_END,
    SPACE_BETWEEN
}
