// Stand-in for Create's AllDataComponents: the clipboard's pages, kept on the stack (not saved or synced here).
package com.simibubi.create;

import com.simibubi.create.content.equipment.clipboard.ClipboardEntry;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AllDataComponents {
    static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, Create.ID);

    /**
     * Create gives this component a codec; here it has none.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<List<ClipboardEntry>>>> CLIPBOARD_PAGES =
            COMPONENTS.register("clipboard_pages", () -> DataComponentType.<List<List<ClipboardEntry>>>builder().build());

    private AllDataComponents() {
    }
}
