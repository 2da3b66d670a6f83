// Stand-in for Create's mod class: registers the clipboard and its data, when the host is started with Create.
package com.simibubi.create;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(Create.ID)
public class Create {
    public static final String ID = "create";

    public Create(IEventBus modEventBus) {
        AllItems.ITEMS.register(modEventBus);
        AllDataComponents.COMPONENTS.register(modEventBus);
    }
}
