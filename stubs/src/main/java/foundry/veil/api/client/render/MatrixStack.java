// Stand-in for Veil's MatrixStack: the frame's model-view transforms, handed to render hooks.
package foundry.veil.api.client.render;

public class MatrixStack {
}
