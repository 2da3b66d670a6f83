/*
 * Lists the two ways group cards can be ordered, each holding the translation key for its label.
 */
package dev.fenrivo.sableschematicapi.survival.physicsmanager.client;

/** Ordering of physical cluster groups. */
public enum PhysicsManagerSortMode {
    DISTANCE("gui.sable_schematic_api.physics_manager.sort.distance"),
    NAME("gui.sable_schematic_api.physics_manager.sort.name");

    /**
     * Key looked up for the sort button text.
     */
    private final String translationKey;

    PhysicsManagerSortMode(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() { return translationKey; }
}
