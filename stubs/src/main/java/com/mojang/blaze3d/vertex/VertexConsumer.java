// Stand-in for Mojang's VertexConsumer: takes the vertices of one render type; this one keeps them.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class VertexConsumer {
    public final List<Vertex> vertices = new ArrayList<>();

    /** Starts a vertex; the setters that follow fill it in. */
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    /** ARGB. */
    public VertexConsumer setColor(int color) {
        vertices.getLast().color = color;
        return this;
    }

    public VertexConsumer setNormal(float x, float y, float z) {
        // The normal is dropped here; Minecraft's BufferBuilder writes it when the format has one.
        return this;
    }

    /** One vertex, relative to the camera. */
    public static final class Vertex {
        public final float x;
        public final float y;
        public final float z;
        public int color = 0xFFFFFFFF;

        private Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
