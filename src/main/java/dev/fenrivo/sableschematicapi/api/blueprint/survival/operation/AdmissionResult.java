package dev.fenrivo.sableschematicapi.api.blueprint.survival.operation;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** A mapper's answer: whether the operation may run, and, when refused, why (null gives a default reason). */
public record AdmissionResult(boolean admitted, @Nullable Component reason) {
}
