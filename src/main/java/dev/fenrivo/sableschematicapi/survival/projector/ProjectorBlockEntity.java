/*
 * Runs one projection from the single film slot through a chain of phases. begin builds a
 * ProjectorAdmission and registers with ProjectorTerrainScanScheduler, which then drives scan with
 * per-call budgets until the terrain check collides or completes. place then spawns the bodies
 * through a ProjectorPlacementHandle, starts the reveal and consumes one film. tickServer ends the
 * reveal at revealEnd, or early when the handle stops being valid. The admission and the handle
 * live only in memory, and every visible state change goes through markDirtyAndSync so clients
 * receive it in the update tag.
 */
package dev.fenrivo.sableschematicapi.survival.projector;

import dev.fenrivo.sableschematicapi.SableSchematicApi;
import dev.fenrivo.sableschematicapi.survival.SableSchematicApiBlockEntities;
import dev.fenrivo.sableschematicapi.survival.film.FilmItem;
import dev.fenrivo.sableschematicapi.survival.film.FilmSnapshot;
import dev.fenrivo.sableschematicapi.survival.film.FilmState;
import dev.fenrivo.sableschematicapi.tool.SableSchematicApiItems;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Clearable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Projector block entity holding one recorded film. It validates the target area, scans the
 * terrain over several ticks, places the film's bodies and then runs their reveal.
 */
public final class ProjectorBlockEntity extends BlockEntity implements Clearable {
    private static final String KEY_INVENTORY = "inventory";
    private static final String KEY_PHASE = "phase";
    private static final String KEY_STATUS = "status";
    private static final String KEY_FILM_NAME = "film_name";
    private static final String KEY_BODY_COUNT = "body_count";
    private static final String KEY_CHECKED = "checked";
    private static final String KEY_TOTAL = "total";
    private static final String KEY_REVEAL_END = "reveal_end";

    /**
     * The single slot accepts only recorded films, and while the phase reports busy, inserts hand
     * the stack back and extracts return empty, so automation and players cannot swap the film
     * mid-run.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(final int slot, final ItemStack stack) {
            return slot == 0 && stack.is(SableSchematicApiItems.FILM.get()) && FilmItem.state(stack).isRecorded();
        }

        @Override
        public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate) {
            return phase.busy() ? stack : super.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(final int slot, final int amount, final boolean simulate) {
            return phase.busy() ? ItemStack.EMPTY : super.extractItem(slot, amount, simulate);
        }

        @Override
        protected void onContentsChanged(final int slot) {
            // While busy, the film name and body count are not recomputed, so values set by begin
            // (the blueprint's sub-level count) stay on display until the run ends.
            if (!phase.busy()) {
                refreshFilmSummary();
            }
            markDirtyAndSync();
        }
    };

    private ProjectorPhase phase = ProjectorPhase.IDLE;
    private String status = "";
    private String filmName = "";
    private int bodyCount;
    /**
     * Scan progress: checks done so far and the admission's total, shown as "checked / total"
     * while scanning.
     */
    private long checked;
    private long total;
    /**
     * Game time at which the reveal ends; 0 when no reveal is running.
     */
    private long revealEnd;

    /**
     * The admission and the handle are never written to NBT, so a reload or chunk unload loses
     * them.
     */
    @Nullable
    private transient ProjectorAdmission admission;
    @Nullable
    private transient ProjectorPlacementHandle placementHandle;

    public ProjectorBlockEntity(final BlockPos pos, final BlockState state) {
        super(SableSchematicApiBlockEntities.PROJECTOR.get(), pos, state);
    }

    /**
     * Ticker entry point; client-side levels are ignored, so all phase changes happen on the
     * server.
     */
    public static void serverTick(
            final Level level, final BlockPos pos, final BlockState state, final ProjectorBlockEntity projector
    ) {
        if (level instanceof final ServerLevel serverLevel) {
            projector.tickServer(serverLevel);
        }
    }

    private void tickServer(final ServerLevel level) {
        // Only the reveal is timed here; scanning advances through the scheduler calling scan
        // instead.
        if (this.phase != ProjectorPhase.REVEALING) {
            return;
        }
        // A missing or no-longer-valid handle ends the reveal early with the anchor_moved status.
        if (this.placementHandle == null || !this.placementHandle.valid(level)) {
            this.stopReveal("sable_schematic_api.projector.status.anchor_moved");
        } else if (level.getGameTime() >= this.revealEnd) {
            this.finishReveal();
        }
    }

    public ItemStackHandler inventory() {
        return this.inventory;
    }

    public IItemHandler automationInventory() {
        return this.inventory;
    }

    @Override
    public void clearContent() {
        this.inventory.setStackInSlot(0, ItemStack.EMPTY);
    }

    public ProjectorPhase phase() {
        return this.phase;
    }

    public String status() {
        return this.status;
    }

    public String filmName() {
        return this.filmName;
    }

    public int bodyCount() {
        return this.bodyCount;
    }

    public long checked() {
        return this.checked;
    }

    public long total() {
        return this.total;
    }

    public long revealEnd() {
        return this.revealEnd;
    }

    /** Dispatches projector UI operations by current phase. */
    public void operate(final ServerPlayer player) {
        // A click cancels a running admission, stops a running reveal, or otherwise starts a new
        // run; this means a click also restarts from FAILED or COMPLETED.
        if (this.phase.admission()) {
            this.cancelAdmission();
        } else if (this.phase == ProjectorPhase.REVEALING) {
            this.stopReveal("sable_schematic_api.projector.status.stopped");
        } else {
            this.begin(player);
        }
    }

    /**
     * Redstone can only start a run, and it passes no entity for the ray; it never cancels or
     * stops one.
     */
    public void activateFromRedstone() {
        if (!this.phase.busy()) {
            this.begin(null);
        }
    }

    private void begin(@Nullable final Entity rayEntity) {
        // Runs only on the server level; an empty slot or unrecorded film fails before any
        // admission is created.
        if (!(this.level instanceof final ServerLevel level)) {
            return;
        }
        final FilmState film = FilmItem.state(this.inventory.getStackInSlot(0));
        if (!film.isRecorded()) {
            this.fail("sable_schematic_api.projector.status.no_film");
            return;
        }
        // The VALIDATING state is synced before the admission is built, so clients see it even
        // when building throws.
        this.phase = ProjectorPhase.VALIDATING;
        this.status = "sable_schematic_api.projector.status.validating";
        this.checked = 0L;
        this.total = 0L;
        this.markDirtyAndSync();
        try {
            this.admission = ProjectorAdmission.begin(level, this.worldPosition, rayEntity, film);
            // From here the body count comes from the blueprint actually loaded rather than from
            // the film's summary.
            this.bodyCount = this.admission.blueprint().subLevels().size();
            this.total = this.admission.totalChecks();
            this.phase = ProjectorPhase.SCANNING_TERRAIN;
            this.status = "sable_schematic_api.projector.status.scanning";
            // Registration is what makes scan get called on later ticks; without it the run would
            // stay in SCANNING_TERRAIN.
            ProjectorTerrainScanScheduler.add(this);
            this.markDirtyAndSync();
        } catch (final ProjectorAdmissionException exception) {
            this.fail(exception.translationKey());
        } catch (final RuntimeException exception) {
            SableSchematicApi.LOGGER.error("Projector admission failed", exception);
            this.fail("sable_schematic_api.projector.status.invalid_blueprint");
        }
    }

    /**
     * Returns how many checks of the budget were used, and 0 when this projector is not scanning.
     * The anchor is re-validated on every call before spending budget. After scanning, a collision
     * fails the run, completion places the bodies within this same call, and partial progress is
     * synced only when checks were actually used.
     */
    int scan(final int budget) {
        if (!(this.level instanceof final ServerLevel level)
                || this.phase != ProjectorPhase.SCANNING_TERRAIN
                || this.admission == null) {
            return 0;
        }
        if (!this.admission.validForPlacement(level, this.worldPosition)) {
            this.fail("sable_schematic_api.projector.status.anchor_moved");
            return 0;
        }
        final int used = this.admission.scanTerrain(level, budget);
        this.checked = this.admission.checked();
        if (this.admission.collided()) {
            this.fail("sable_schematic_api.projector.status.terrain_collision");
        } else if (this.admission.complete()) {
            this.place(level);
        } else if (used > 0) {
            this.markDirtyAndSync();
        }
        return used;
    }

    private void place(final ServerLevel level) {
        // The admission is read into a local once, and a null admission is reported as an invalid
        // blueprint rather than left to throw.
        final ProjectorAdmission task = this.admission;
        if (task == null) {
            this.fail("sable_schematic_api.projector.status.invalid_blueprint");
            return;
        }
        this.phase = ProjectorPhase.PLACING;
        this.status = "sable_schematic_api.projector.status.placing";
        this.markDirtyAndSync();
        try {
            // The slot contents must still equal the film the admission was built from; otherwise
            // placement aborts with film_changed.
            if (!FilmItem.state(this.inventory.getStackInSlot(0)).equals(task.film())) {
                throw new ProjectorAdmissionException("sable_schematic_api.projector.status.film_changed");
            }
            this.placementHandle = ProjectorPlacementHandle.place(level, this.worldPosition, task);
            if (this.placementHandle.placedBodyIds().isEmpty()) {
                throw new ProjectorAdmissionException("sable_schematic_api.projector.status.no_bodies");
            }
            this.phase = ProjectorPhase.REVEALING;
            this.status = "sable_schematic_api.projector.status.revealing";
            // The reveal's end is fixed as the current game time plus the handle's duration,
            // before the reveal service is started with it.
            this.revealEnd = level.getGameTime() + this.placementHandle.durationTicks();
            ProjectorRevealService.start(level, this.worldPosition, this.placementHandle, this.revealEnd);
            // One film is consumed only after the reveal has started, so any earlier failure
            // leaves the film in the slot. The stack is copied before shrinking, and written back
            // through setStackInSlot.
            final ItemStack remaining = this.inventory.getStackInSlot(0).copy();
            remaining.shrink(1);
            this.inventory.setStackInSlot(0, remaining);
            // The handle now owns the placed bodies; the admission is no longer needed.
            this.admission = null;
            this.markDirtyAndSync();
        } catch (final ProjectorAdmissionException exception) {
            // Placed bodies are rolled back before fail, so a failed placement does not leave
            // bodies behind in the world.
            this.rollbackFailedPlacement(level);
            this.fail(exception.translationKey());
        } catch (final RuntimeException exception) {
            this.rollbackFailedPlacement(level);
            SableSchematicApi.LOGGER.error("Projector placement failed", exception);
            this.fail("sable_schematic_api.projector.status.place_failed");
        }
    }

    /** Stops the reveal groups of a failed placement, then undoes the placement itself. */
    private void rollbackFailedPlacement(final ServerLevel level) {
        if (this.placementHandle == null) {
            return;
        }
        // The reveal groups are stopped first, with true, and only then is the placement rolled
        // back and the handle dropped.
        ProjectorRevealGroups.stop(level, this.placementHandle, true);
        this.placementHandle.rollback(level);
        this.placementHandle = null;
    }

    /**
     * Normal end of the reveal: the service is finished with false. stopReveal differs only by
     * passing true and by the status key it records.
     */
    private void finishReveal() {
        if (this.level instanceof final ServerLevel level && this.placementHandle != null) {
            ProjectorRevealService.finish(level, this.placementHandle, false);
        }
        this.placementHandle = null;
        this.phase = ProjectorPhase.COMPLETED;
        this.status = "sable_schematic_api.projector.status.completed";
        this.revealEnd = 0L;
        // Both endings re-read the slot, since placing shrank the film stack.
        this.refreshFilmSummary();
        this.markDirtyAndSync();
    }

    private void stopReveal(final String reason) {
        if (this.level instanceof final ServerLevel level && this.placementHandle != null) {
            ProjectorRevealService.finish(level, this.placementHandle, true);
        }
        this.placementHandle = null;
        this.phase = ProjectorPhase.COMPLETED;
        this.status = reason;
        this.revealEnd = 0L;
        this.refreshFilmSummary();
        this.markDirtyAndSync();
    }

    private void cancelAdmission() {
        // Leaving the scheduler first means no further scan call can reach a closed admission.
        ProjectorTerrainScanScheduler.remove(this);
        if (this.admission != null) {
            this.admission.close();
        }
        this.admission = null;
        this.phase = ProjectorPhase.IDLE;
        this.status = "sable_schematic_api.projector.status.cancelled";
        this.checked = 0L;
        this.total = 0L;
        this.markDirtyAndSync();
    }

    /**
     * Closes and drops the admission, like a cancel, but keeps checked, total and bodyCount
     * unchanged and stores the given translation key as the status.
     */
    private void fail(final String translationKey) {
        ProjectorTerrainScanScheduler.remove(this);
        if (this.admission != null) {
            this.admission.close();
        }
        this.admission = null;
        this.phase = ProjectorPhase.FAILED;
        this.status = translationKey;
        this.markDirtyAndSync();
    }

    /** Stops a running reveal or cancels a running admission. */
    public void abortForRemoval() {
        if (this.phase == ProjectorPhase.REVEALING) {
            this.stopReveal("sable_schematic_api.projector.status.stopped");
        } else if (this.phase.admission()) {
            this.cancelAdmission();
        }
    }

    @Override
    public void setRemoved() {
        // Admission and placement state is transient, so it is dropped here.
        this.abortForRemoval();
        super.setRemoved();
    }

    public Component statusLine() {
        // The status field holds a translation key; a blank key shows as the idle status.
        return Component.translatable(this.status.isBlank() ? "sable_schematic_api.projector.status.idle" : this.status);
    }

    public Component filmLine() {
        return Component.translatable("sable_schematic_api.projector.ui.film", this.filmName.isBlank() ? "-" : this.filmName);
    }

    public Component bodyLine() {
        return Component.translatable("sable_schematic_api.projector.ui.bodies", this.bodyCount);
    }

    /**
     * While scanning, this shows checks against the total. While revealing, it shows the remaining
     * ticks as seconds with one decimal, clamped at zero; for example, 130 ticks left gives "6.5".
     * Any other phase shows the phase name.
     */
    public Component progressLine() {
        if (this.phase == ProjectorPhase.SCANNING_TERRAIN) {
            return Component.translatable("sable_schematic_api.projector.ui.scan", this.checked, this.total);
        }
        if (this.phase == ProjectorPhase.REVEALING && this.level != null) {
            final long remaining = Math.max(0L, this.revealEnd - this.level.getGameTime());
            return Component.translatable(
                    "sable_schematic_api.projector.ui.reveal_remaining",
                    String.format(Locale.ROOT, "%.1f", remaining / 20.0D)
            );
        }
        return Component.translatable("sable_schematic_api.projector.ui.phase", this.phase.name());
    }

    private void refreshFilmSummary() {
        final FilmState film = FilmItem.state(this.inventory.getStackInSlot(0));
        // An empty slot, or a film without a snapshot, yields an empty name (shown as "-") and a
        // body count of 0.
        this.filmName = film.snapshot().map(FilmSnapshot::name).orElse("");
        this.bodyCount = film.snapshot().map(snapshot -> snapshot.summary().subLevels()).orElse(0);
    }

    private void markDirtyAndSync() {
        this.setChanged();
        if (this.level instanceof final ServerLevel serverLevel) {
            // The block update makes the server send getUpdatePacket, which carries getUpdateTag
            // to clients.
            serverLevel.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put(KEY_INVENTORY, this.inventory.serializeNBT(registries));
        // Admission and placement state is transient, so busy phases are saved as idle.
        tag.putString(KEY_PHASE, this.phase.busy() ? ProjectorPhase.IDLE.name() : this.phase.name());
        // A busy phase also saves a blank status. Progress and revealEnd are not written here, so
        // after a load they read back as 0.
        tag.putString(KEY_STATUS, this.phase.busy() ? "" : this.status);
        tag.putString(KEY_FILM_NAME, this.filmName);
        tag.putInt(KEY_BODY_COUNT, this.bodyCount);
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains(KEY_INVENTORY)) {
            this.inventory.deserializeNBT(registries, tag.getCompound(KEY_INVENTORY));
        }
        try {
            this.phase = ProjectorPhase.valueOf(tag.getString(KEY_PHASE));
        } catch (final IllegalArgumentException ignored) {
            this.phase = ProjectorPhase.IDLE;
        }
        this.status = tag.getString(KEY_STATUS);
        this.filmName = tag.getString(KEY_FILM_NAME);
        this.bodyCount = tag.getInt(KEY_BODY_COUNT);
        this.checked = tag.getLong(KEY_CHECKED);
        this.total = tag.getLong(KEY_TOTAL);
        this.revealEnd = tag.getLong(KEY_REVEAL_END);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        // Unlike saveAdditional, this sends the live phase (busy ones included), the status and
        // the progress, so clients can render the scan and reveal lines.
        final CompoundTag tag = new CompoundTag();
        tag.putString(KEY_PHASE, this.phase.name());
        tag.putString(KEY_STATUS, this.status);
        tag.putString(KEY_FILM_NAME, this.filmName);
        tag.putInt(KEY_BODY_COUNT, this.bodyCount);
        tag.putLong(KEY_CHECKED, this.checked);
        tag.putLong(KEY_TOTAL, this.total);
        tag.putLong(KEY_REVEAL_END, this.revealEnd);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
