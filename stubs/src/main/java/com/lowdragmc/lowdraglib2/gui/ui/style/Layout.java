// Stand-in for LowDragLib2's element layout (Taffy flexbox values): each setter keeps its value in a field; null
// means "not set". Nothing is laid out.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;

public class Layout {
    private Float width;
    private Float height;
    private Float widthPercent;
    private Float heightPercent;
    private Float paddingTop;
    private Float paddingRight;
    private Float paddingBottom;
    private Float paddingLeft;
    private Float gap;
    private Float flex;
    private Float flexShrink;
    private FlexDirection flexDirection;
    private AlignItems alignItems;
    private AlignItems alignSelf;
    private AlignContent justifyContent;
    private TaffyPosition positionType;
    private Float left;
    private Float top;

    /** A fixed width in pixels; replaces a percentage width. */
    public Layout width(float width) {
        this.width = width;
        this.widthPercent = null;
        return this;
    }

    /** A fixed height in pixels; replaces a percentage height. */
    public Layout height(float height) {
        this.height = height;
        this.heightPercent = null;
        return this;
    }

    /** The height follows the content; replaces a fixed or percentage height. */
    public Layout heightAuto() {
        this.height = null;
        this.heightPercent = null;
        return this;
    }

    /** A width in percent of the parent; replaces a fixed width. */
    public Layout widthPercent(float percent) {
        this.widthPercent = percent;
        this.width = null;
        return this;
    }

    /** A height in percent of the parent; replaces a fixed height. */
    public Layout heightPercent(float percent) {
        this.heightPercent = percent;
        this.height = null;
        return this;
    }

    public Layout paddingAll(float padding) {
        paddingTop = paddingRight = paddingBottom = paddingLeft = padding;
        return this;
    }

    public Layout paddingHorizontal(float padding) {
        paddingLeft = paddingRight = padding;
        return this;
    }

    /** The gap between rows and between columns. */
    public Layout gapAll(float gap) {
        this.gap = gap;
        return this;
    }

    public Layout flex(float flex) {
        this.flex = flex;
        return this;
    }

    public Layout flexShrink(float flexShrink) {
        this.flexShrink = flexShrink;
        return this;
    }

    public Layout flexDirection(FlexDirection flexDirection) {
        this.flexDirection = flexDirection;
        return this;
    }

    public Layout alignItems(AlignItems alignItems) {
        this.alignItems = alignItems;
        return this;
    }

    public Layout alignSelf(AlignItems alignSelf) {
        this.alignSelf = alignSelf;
        return this;
    }

    public Layout justifyContent(AlignContent justifyContent) {
        this.justifyContent = justifyContent;
        return this;
    }

    public Layout positionType(TaffyPosition positionType) {
        this.positionType = positionType;
        return this;
    }

    public Layout left(float left) {
        this.left = left;
        return this;
    }

    public Layout top(float top) {
        this.top = top;
        return this;
    }

    /** The fixed width, or 0 when the width is not fixed. */
    public float fixedWidth() {
        return width == null ? 0.0F : width;
    }

    /** The fixed height, or 0 when the height is not fixed. */
    public float fixedHeight() {
        return height == null ? 0.0F : height;
    }
}
