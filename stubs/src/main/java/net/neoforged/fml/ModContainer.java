// Stand-in for FML's ModContainer: the loaded mod, and the configs it registers (loaded at once here).
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, ModConfigSpec> configs = new LinkedHashMap<>();

    /** A container is made for each loaded mod, so the mod now counts as loaded. */
    public ModContainer(String modId) {
        this.modId = modId;
        ModList.get().loaded.add(modId);
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.put(type, spec);
        spec.afterReload();
    }

    public Map<ModConfig.Type, ModConfigSpec> configs() {
        return configs;
    }
}
