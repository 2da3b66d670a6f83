// Stand-in for Sable's physics system of a level: it hands out the pipeline the bodies are simulated in.
package dev.ryanhcode.sable.api.physics;

public class SubLevelPhysicsSystem {
    private final PhysicsPipeline pipeline = new PhysicsPipeline();

    public PhysicsPipeline getPipeline() {
        return pipeline;
    }
}
