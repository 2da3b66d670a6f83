// Stand-in for LowDragLib2's Icons: the library's built-in icon textures, known by name. Nothing is drawn.
package com.lowdragmc.lowdraglib2.gui.texture;

public final class Icons {
    public static final IGuiTexture CHECK = new Icon("check");
    public static final IGuiTexture CLOSE = new Icon("close");
    public static final IGuiTexture DELETE = new Icon("delete");
    public static final IGuiTexture DOWN_ARROW_NO_BAR = new Icon("down_arrow_no_bar");
    public static final IGuiTexture EYE = new Icon("eye");
    public static final IGuiTexture LEFT = new Icon("left");
    public static final IGuiTexture PLAY = new Icon("play");
    public static final IGuiTexture PLAY_PAUSE = new Icon("play_pause");
    public static final IGuiTexture REPLAY = new Icon("replay");
    public static final IGuiTexture RIGHT = new Icon("right");
    public static final IGuiTexture RIGHT_ARROW_NO_BAR = new Icon("right_arrow_no_bar");
    public static final IGuiTexture SAVE = new Icon("save");
    public static final IGuiTexture TRANSFORM_TRANSLATE = new Icon("transform_translate");
    public static final IGuiTexture UP = new Icon("up");

    private Icons() {
    }

    private record Icon(String name) implements IGuiTexture {
        @Override
        public IGuiTexture copy() {
            return this;
        }
    }
}
