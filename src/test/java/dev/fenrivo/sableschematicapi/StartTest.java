/*
 * Runs the host's Start main with standard output captured, then checks that the printed report
 * names each registry entry, server config default and client hook listed below. Each expected
 * line only has to occur somewhere as a substring, so extra output and the order of lines do not
 * matter.
 */
package dev.fenrivo.sableschematicapi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Start;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startPrintsWhatTheModRegisteredWithDefaultConfig() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The autoflushing stream gathers everything main prints; the finally block puts the real
        // System.out back even when main throws, so later tests still print normally.
        System.setOut(new PrintStream(printed, true));
        try {
            Start.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        // RegisterKeyMappingsEvent appears twice in the listener line, so the report has to name
        // it twice, in that order.
        for (String line : new String[]{
                "with player Dev in minecraft:overworld",
                "item: sable_schematic_api:honey_welder",
                "payload: sable_schematic_api:honey_welder_control",
                "data_component_type: sable_schematic_api:blueprint_manuscript_state",
                "data_component_type: sable_schematic_api:film_state",
                "data_component_type: sable_schematic_api:film_printer_portable_state",
                "data_component_type: sable_schematic_api:film_printer_item_summary",
                "data_component_type: sable_schematic_api:honey_welder_state",
                "server config manuscript.maxUploadBytes = 16777216",
                "server config filmPrinter.blocksPerTick = 64",
                "server config projector.halfConeAngleDegrees = 45.0",
                "server config honeyWelder.capacity = 1000",
                "server config honeyWelder.fuelPerBottle = 250",
                "SableSchematicApiClient listens to: RegisterKeyMappingsEvent, RegisterKeyMappingsEvent, FMLClientSetupEvent",
                "key mappings: none",
                "item predicate: sable_schematic_api:blueprint_manuscript sable_schematic_api:filled",
                "item predicate: sable_schematic_api:film sable_schematic_api:recorded",
                "Veil level render hooks: 2",
                "Veil shader preprocessor: SableFrontierShaderPreProcessor"}) {
            // The message supplier only builds the full dump when a line is missing.
            assertTrue(text.contains(line), () -> line + " missing from:\n" + text);
        }
    }
}
