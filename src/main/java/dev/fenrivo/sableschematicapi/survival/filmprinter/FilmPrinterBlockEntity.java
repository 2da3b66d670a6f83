/*
 * Runs a block that turns a filled blueprint manuscript and a blank film into a recorded film,
 * charging the quoted materials through FilmPrinterPayment. Each server tick first syncs the
 * block's book and tape look. It then either pushes queued refunds or retries placing a finished
 * film; when enabled with no redstone signal, it advances an incremental material quote and then
 * advances the running task or tries to pay for and start a new one. The quote, its subject and
 * the derived budget live only in memory and are rebuilt after load, while task, phase, receipt
 * and refund queue are saved to NBT. Clients get saved state through the block update tag and the
 * budget through a separately hashed material snapshot, and automation sees the inventory through
 * a restricted view.
 */
package dev.fenrivo.sableschematicapi.survival.filmprinter;

import dev.fenrivo.sableschematicapi.api.blueprint.survival.CostLine;
import dev.fenrivo.sableschematicapi.blueprint.SableBlueprint;
import dev.fenrivo.sableschematicapi.compat.create.CreateBlueprintCompat;
import dev.fenrivo.sableschematicapi.survival.BlueprintCannonMaterialBudget;
import dev.fenrivo.sableschematicapi.survival.BlueprintPayloads;
import dev.fenrivo.sableschematicapi.survival.BudgetLine;
import dev.fenrivo.sableschematicapi.survival.SableSchematicApiBlockEntities;
import dev.fenrivo.sableschematicapi.survival.film.FilmBlueprintFreezer;
import dev.fenrivo.sableschematicapi.survival.film.FilmItem;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintAlias;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintManuscriptItem;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintManuscriptState;
import dev.fenrivo.sableschematicapi.survival.manuscript.BlueprintWorldStore;
import dev.fenrivo.sableschematicapi.tool.SableSchematicApiItems;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public final class FilmPrinterBlockEntity extends BlockEntity {
    /**
     * Slot indices into inventory; AutomationInventory exposes only the first SLOT_COUNT - 1 of
     * them, so the clipboard has to stay the last index.
     */
    public static final int MANUSCRIPT_SLOT = 0;
    public static final int INPUT_FILM_SLOT = 1;
    public static final int OUTPUT_FILM_SLOT = 2;
    public static final int CLIPBOARD_SLOT = 3;
    public static final int SLOT_COUNT = 4;
    /**
     * Budget passed to the quote compiler's step on each unpaused tick, so a blueprint is quoted
     * over as many ticks as it needs instead of in one.
     */
    private static final int QUOTE_WORK_PER_TICK = 4096;

    /**
     * Period for recheckTicks and quoteSourceCheckTicks. Both are tested with a post-decrement, so
     * after a reset to 20 they fire again 21 ticks later: values 20 down to 1 fail the test and 0
     * passes.
     */
    private static final int RECHECK_INTERVAL = 20;
    /**
     * Sides tried, in this order, when pushing refunds; UP is never used.
     */
    private static final Direction[] MATERIAL_DIRECTIONS = {
            Direction.NORTH,
            Direction.SOUTH,
            Direction.WEST,
            Direction.EAST,
            Direction.DOWN
    };

    /**
     * NBT keys shared by saveAdditional, loadAdditional and getUpdateTag; the last three keys are
     * used only inside the material snapshot.
     */
    private static final String KEY_INVENTORY = "inventory";

    private static final String KEY_ENABLED = "enabled";

    private static final String KEY_PHASE = "phase";

    private static final String KEY_TASK_NAME = "task_name";

    private static final String KEY_TASK_HASH = "task_hash";

    private static final String KEY_TOTAL_WORK = "total_work";

    private static final String KEY_COMPLETED_WORK = "completed_work";

    private static final String KEY_TASK_FILM = "task_film";

    private static final String KEY_RECEIPT = "receipt";

    private static final String KEY_REFUND = "refund";

    private static final String KEY_FAILURE = "failure";

    private static final String KEY_REFUNDABLE = "refundable";

    private static final String KEY_NEXT_BUDGET = "next_budget";

    private static final String KEY_QUOTE_ISSUE = "quote_issue";

    private static final String KEY_QUOTE_READY = "quote_ready";
    /**
     * Backing inventory; its change hook routes every content change through onInventoryChanged,
     * which drives quote invalidation and syncing.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(SLOT_COUNT) {
        @Override
        public int getSlotLimit(int slot) {
            // The manuscript and clipboard slots hold a single item; the two film slots take up to
            // 64.
            return switch (slot) {
                case MANUSCRIPT_SLOT, CLIPBOARD_SLOT -> 1;
                default -> 64;
            };
        }

        @Override
        public boolean isItemValid(int slot, final ItemStack stack) {
            return switch (slot) {
                // Only filled manuscripts, unrecorded film for input and recorded film for output
                // are accepted, and a clipboard only while the "create" mod is loaded.
                case MANUSCRIPT_SLOT -> FilmPrinterBlockEntity.isFilledManuscript(stack);
                case INPUT_FILM_SLOT -> FilmPrinterBlockEntity.isEmptyFilm(stack);
                case OUTPUT_FILM_SLOT -> FilmPrinterBlockEntity.isRecordedFilm(stack);
                case CLIPBOARD_SLOT ->
                        ModList.get().isLoaded("create") && CreateBlueprintCompat.isClipboard(stack);
                default -> false;
            };
        }

        @Override
        protected void onContentsChanged(final int slot) {
            FilmPrinterBlockEntity.this.onInventoryChanged(slot);
        }

        @Override
        protected void onLoad() {
            // Resize to the current slot count, keeping the stacks that were loaded.
            if (this.stacks.size() == SLOT_COUNT) {
                return;
            }
            final List<ItemStack> old = new ArrayList<>(this.stacks);
            this.setSize(SLOT_COUNT);
            for (int index = 0; index < Math.min(old.size(), SLOT_COUNT); index++) {
                this.stacks.set(index, old.get(index));
            }
        }
    };
    /**
     * Restricted view handed to automation; it reads and writes the same stacks as inventory.
     */
    private final IItemHandler automationInventory = new AutomationInventory();

    /**
     * Set by the player through setEnabled; forced false on refund, on payment trouble and
     * whenever portable data is saved or restored.
     */
    private boolean enabled;

    /**
     * Persisted state machine; this class uses IDLE, MANUFACTURING, OUTPUT_BLOCKED, REFUNDING and
     * FAILED.
     */
    private FilmPrinterPhase phase = FilmPrinterPhase.IDLE;

    private String taskName = "";

    private String taskHash = "";

    /**
     * Work units of the running task, copied from the quote at start; completedWork climbs toward
     * max(1, totalWork).
     */
    private long totalWork;

    private long completedWork;

    /**
     * Recorded film the task produces; held here until the output slot can take it.
     */
    private ItemStack taskFilm = ItemStack.EMPTY;

    /**
     * Items paid for the running task, used as the refund basis; dropped once the task completes.
     */
    private PaymentReceipt receipt = PaymentReceipt.EMPTY;

    /**
     * Stacks waiting to be delivered to neighbouring handlers while in REFUNDING.
     */
    private final List<ItemStack> refundQueue = new ArrayList<>();

    private String failure = "";

    /**
     * True from task start until the task completes or is refunded; gates canRequestRefund.
     */
    private boolean refundable;

    /**
     * Countdown to the next periodic budget refresh, or refund push in REFUNDING; 0 means it runs
     * on the next tick.
     */
    private int recheckTicks;
    /**
     * Countdown before the manuscript's source hash is checked again while a finished quote
     * exists.
     */
    private int quoteSourceCheckTicks;

    /**
     * One-shot flag letting tryStartTask attempt a payment; cleared on each attempt and re-armed
     * by the periodic recheck, inventory changes, enable changes and finished quotes.
     */
    private boolean paymentCheckDue = true;
    /**
     * Incremental compiler for the current subject; non-null only while a quote is being built.
     */
    @Nullable
    private BlueprintMaterialQuoteCompiler quoteCompiler;

    /**
     * Finished quote, admitted or rejected; null when none exists or one is still compiling.
     */
    @Nullable
    private BlueprintMaterialQuote nextQuote;

    /**
     * Identity of what was quoted: the source SHA-256, a colon, then the rotation in degrees, e.g.
     * "<sha>:90". A change in either part forces a new quote.
     */
    private String quoteSubject = "";

    /**
     * Per-item required and available counts for an admitted quote; empty otherwise.
     */
    private List<BudgetLine> nextBudget = List.of();

    /**
     * Last published material snapshot; its hash below stays blank until the first publish.
     */
    private CompoundTag materialSnapshot = new CompoundTag();

    private String materialSnapshotHash = "";
    /**
     * Client-side copies filled by acceptClientMaterialSnapshot and returned by the accessors
     * whenever the level is client-side.
     */
    private transient List<BudgetLine> clientMaterialBudget = List.of();
    private transient String clientMaterialSnapshotHash = "";
    private transient boolean clientQuoteReady;
    private transient String clientQuoteIssue = "";

    public FilmPrinterBlockEntity(final BlockPos pos, final BlockState blockState) {
        super(SableSchematicApiBlockEntities.FILM_PRINTER.get(), pos, blockState);
    }

    /**
     * Ticker entry point; all work happens only on a ServerLevel.
     */
    public static void serverTick(final Level level, final BlockPos pos, final BlockState state, final FilmPrinterBlockEntity printer) {
        if (level instanceof final ServerLevel serverLevel) {
            printer.tickServer(serverLevel);
        }
    }

    public ItemStackHandler inventory() {
        return this.inventory;
    }

    public IItemHandler automationInventory() {
        return this.automationInventory;
    }

    public boolean enabled() {
        return this.enabled;
    }

    /**
     * Toggling zeroes the recheck countdown and re-arms the payment check, so a newly enabled
     * printer refreshes its budget and tries to start on the next tick. Setting the current value
     * does nothing.
     */
    public void setEnabled(final boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        this.recheckTicks = 0;
        this.paymentCheckDue = true;
        this.markDirtyAndSync();
    }

    public FilmPrinterPhase phase() {
        return this.phase;
    }

    public String taskName() {
        return this.taskName;
    }

    public String taskHash() {
        return this.taskHash;
    }

    public long totalWork() {
        return this.totalWork;
    }

    public long completedWork() {
        return this.completedWork;
    }

    public String failure() {
        return this.failure;
    }

    /**
     * On the client these accessors answer from the last received snapshot, on the server from the
     * live quote.
     */
    public List<BudgetLine> nextBudget() {
        return this.level != null && this.level.isClientSide()
                ? this.clientMaterialBudget
                : this.nextBudget;
    }

    public boolean quoteReady() {
        return this.level != null && this.level.isClientSide()
                ? this.clientQuoteReady
                : this.nextQuote != null && this.nextQuote.admitted();
    }

    /**
     * Empty when no quote exists or the quote carries no issue.
     */
    public String quoteIssue() {
        if (this.level != null && this.level.isClientSide()) {
            return this.clientQuoteIssue;
        }
        return this.nextQuote == null
                ? ""
                : this.nextQuote.issue()
                .map(issue -> issue.message().getString())
                .orElse("");
    }

    /**
     * Returns copies, so callers cannot alter the queued stacks.
     */
    public List<ItemStack> refundQueue() {
        return this.refundQueue.stream().map(ItemStack::copy).toList();
    }

    public boolean isPausedBySignal() {
        return this.level != null && this.level.hasNeighborSignal(this.worldPosition);
    }

    /**
     * A refund is offered only for a paid task: while manufacturing and paused by the toggle or a
     * redstone signal, or after failure. An enabled, unpowered, manufacturing printer therefore
     * returns false.
     */
    public boolean canRequestRefund() {
        return this.refundable && (
                this.phase == FilmPrinterPhase.MANUFACTURING && (!this.enabled || this.isPausedBySignal())
                        || this.phase == FilmPrinterPhase.FAILED
        );
    }

    /**
     * Queues every receipt item plus one film item, matching the blank taken from the input slot
     * at start, then drops the task and switches to REFUNDING with the printer disabled;
     * pushRefunds delivers the queue. Returns false and changes nothing when canRequestRefund
     * does.
     */
    public boolean requestRefund() {
        if (!this.canRequestRefund()) {
            return false;
        }
        for (final ItemStack item : this.receipt.items()) {
            PaymentReceipt.merge(this.refundQueue, item);
        }
        PaymentReceipt.merge(this.refundQueue, new ItemStack(SableSchematicApiItems.FILM.get()));
        this.clearTask();
        this.phase = FilmPrinterPhase.REFUNDING;
        this.enabled = false;
        this.failure = "";
        this.recheckTicks = 0;
        this.markDirtyAndSync();
        return true;
    }

    /**
     * Setting recheckTicks to the interval postpones the periodic refresh, since it is done here.
     * An admitted quote gets its budget recomputed at once; otherwise the source countdown is
     * zeroed so the next unpaused tick re-hashes the manuscript source.
     */
    public void forceMaterialSnapshotRefresh(final ServerLevel level) {
        this.recheckTicks = RECHECK_INTERVAL;
        this.paymentCheckDue = true;
        if (this.nextQuote != null && this.nextQuote.admitted()) {
            this.refreshBudget(level);
        } else {
            this.quoteSourceCheckTicks = 0;
        }
        this.ensureMaterialSnapshotPublished(level.registryAccess());
    }

    public String clientMaterialSnapshotHash() {
        return this.clientMaterialSnapshotHash;
    }

    public String materialSnapshotHash() {
        return this.materialSnapshotHash;
    }

    public CompoundTag materialSnapshot() {
        return this.materialSnapshot.copy();
    }

    /**
     * Publishes only when nothing has been published yet; later snapshots come from refreshBudget
     * and the quote paths.
     */
    public void ensureMaterialSnapshotPublished(final HolderLookup.Provider registries) {
        if (this.materialSnapshotHash.isBlank()) {
            this.publishMaterialSnapshot(registries);
        }
    }

    /**
     * Client-only; a null or blank hash is ignored, so the previously shown budget stays.
     */
    public void acceptClientMaterialSnapshot(final String hash, final CompoundTag snapshot) {
        if (this.level == null || !this.level.isClientSide() || hash == null || hash.isBlank()) {
            return;
        }
        this.clientMaterialBudget = readBudget(snapshot, this.level.registryAccess());
        this.clientQuoteReady = snapshot.getBoolean(KEY_QUOTE_READY);
        this.clientQuoteIssue = snapshot.getString(KEY_QUOTE_ISSUE);
        this.clientMaterialSnapshotHash = hash;
    }

    /**
     * Runs only on the server, outside REFUNDING, with "create" loaded and a clipboard present.
     * Putting the written stack back through setStackInSlot also fires the inventory change
     * handling.
     */
    public void writeBudgetToClipboard() {
        if (this.level == null || this.level.isClientSide() || this.phase == FilmPrinterPhase.REFUNDING || !ModList.get().isLoaded("create")) {
            return;
        }
        final ItemStack clipboard = this.inventory.getStackInSlot(CLIPBOARD_SLOT);
        if (clipboard.isEmpty() || !CreateBlueprintCompat.isClipboard(clipboard)) {
            return;
        }
        if (CreateBlueprintCompat.writeBudgetToClipboard(clipboard, this.nextBudget)) {
            this.inventory.setStackInSlot(CLIPBOARD_SLOT, clipboard);
            this.markDirtyAndSync();
        }
    }

    /**
     * Checks run in priority order, so REFUNDING, OUTPUT_BLOCKED and FAILED are shown even while
     * the printer is paused.
     */
    public Component statusLine() {
        if (this.phase == FilmPrinterPhase.REFUNDING) {
            return Component.translatable("sable_schematic_api.film_printer.ui.refunding");
        }
        if (this.phase == FilmPrinterPhase.OUTPUT_BLOCKED) {
            return Component.translatable("sable_schematic_api.film_printer.ui.output_blocked");
        }
        if (this.phase == FilmPrinterPhase.FAILED) {
            return Component.translatable("sable_schematic_api.film_printer.ui.failed", this.failure);
        }
        if (!this.enabled) {
            return Component.translatable("sable_schematic_api.film_printer.ui.paused");
        }
        if (this.isPausedBySignal()) {
            return Component.translatable("sable_schematic_api.film_printer.ui.redstone_paused");
        }
        return this.phase == FilmPrinterPhase.MANUFACTURING
                ? Component.translatable("sable_schematic_api.film_printer.ui.manufacturing")
                : Component.translatable("sable_schematic_api.film_printer.ui.ready");
    }

    public Component taskLine() {
        return this.taskName.isBlank()
                ? Component.translatable("sable_schematic_api.film_printer.ui.no_task")
                : Component.translatable("sable_schematic_api.film_printer.ui.task", this.taskName);
    }

    /**
     * Shows at most the first 12 characters of the hash.
     */
    public Component hashLine() {
        return this.taskHash.isBlank()
                ? Component.translatable("sable_schematic_api.film_printer.ui.hash_none")
                : Component.translatable("sable_schematic_api.film_printer.ui.hash", this.taskHash.substring(0, Math.min(12, this.taskHash.length())));
    }

    /**
     * The total is shown as at least 1, matching the target used by advanceManufacturing.
     */
    public Component progressLine() {
        if (this.taskName.isBlank()) {
            return Component.translatable("sable_schematic_api.film_printer.ui.progress_none");
        }
        return Component.translatable(
                "sable_schematic_api.film_printer.ui.progress",
                this.completedWork,
                Math.max(1L, this.totalWork)
        );
    }

    /**
     * Reads the manuscript live; a quote issue outranks the ready state, and a filled manuscript
     * with neither is shown as still quoting.
     */
    public Component nextLine() {
        final BlueprintManuscriptState state = BlueprintManuscriptItem.state(this.inventory.getStackInSlot(MANUSCRIPT_SLOT));
        if (!state.isFilled()) {
            return Component.translatable("sable_schematic_api.film_printer.ui.next_none");
        }

        final String name = state.alias().orElseThrow().blueprintName();
        if (!this.quoteIssue().isBlank()) {
            return Component.translatable("sable_schematic_api.film_printer.ui.next_rejected", name, this.quoteIssue());
        }
        return Component.translatable(this.quoteReady()
                ? "sable_schematic_api.film_printer.ui.next_ready"
                : "sable_schematic_api.film_printer.ui.next_quoting", name);
    }

    /**
     * Order matters: REFUNDING and OUTPUT_BLOCKED return before anything else, and the periodic
     * budget refresh runs even while paused, whereas quoting, manufacturing and starting run only
     * when enabled with no redstone signal.
     */
    private void tickServer(final ServerLevel level) {
        this.updateVisualState(level);

        if (this.phase == FilmPrinterPhase.REFUNDING) {
            // Refund delivery uses the same 21-tick cadence as the budget recheck.
            if (this.recheckTicks-- <= 0) {
                this.recheckTicks = RECHECK_INTERVAL;
                this.pushRefunds(level);
            }
            return;
        }

        if (this.phase == FilmPrinterPhase.OUTPUT_BLOCKED) {
            this.tryDepositOutput(level);
            return;
        }

        // Every 21 ticks the payment check is re-armed and the budget recomputed, so materials
        // that arrive later can still start a task.
        if (this.recheckTicks-- <= 0) {
            this.recheckTicks = RECHECK_INTERVAL;
            this.paymentCheckDue = true;
            this.refreshBudget(level);
        }

        final boolean paused = !this.enabled || level.hasNeighborSignal(this.worldPosition);
        if (paused) {
            return;
        }

        // The next quote keeps compiling during manufacturing, so the following job can be ready
        // when this one finishes.
        this.advanceQuote(level);
        if (this.phase == FilmPrinterPhase.MANUFACTURING) {
            this.advanceManufacturing(level);
        } else if (this.phase == FilmPrinterPhase.IDLE) {
            this.tryStartTask(level);
        }
    }

    /**
     * Starts or continues a quote for the manuscript. With a finished quote, the source is
     * re-hashed only when quoteSourceCheckTicks runs out. A changed hash or rotation invalidates
     * the quote and builds a new compiler from the stored blueprint, and any read or parse error
     * becomes a rejected quote.
     */
    private void advanceQuote(final ServerLevel level) {
        if (this.quoteCompiler != null) {
            this.advanceActiveQuote(level);
            return;
        }

        final BlueprintManuscriptState manuscript = BlueprintManuscriptItem.state(this.inventory.getStackInSlot(MANUSCRIPT_SLOT));
        // Removing the manuscript clears and republishes once; the cleared fields then keep this
        // branch from repeating on later ticks.
        if (!manuscript.isFilled()) {
            if (this.quoteCompiler != null || this.nextQuote != null || !this.quoteSubject.isBlank()) {
                this.invalidateQuote();
                this.publishMaterialSnapshot(level.registryAccess());
                this.markDirtyAndSync();
            }
            return;
        }

        // Post-decrement: from 20 the source is left alone for 20 ticks and re-hashed on the 21st.
        if (this.nextQuote != null && this.quoteSourceCheckTicks-- > 0) {
            return;
        }
        final BlueprintAlias alias = manuscript.alias().orElseThrow();
        final String currentSha;
        try {
            currentSha = BlueprintWorldStore.currentSha256(level.getServer(), alias);
        } catch (final IOException exception) {
            // An unreadable source becomes a rejected quote, retried after one interval.
            this.finishRejectedQuote("source_unavailable", exception.getMessage());
            this.quoteSourceCheckTicks = RECHECK_INTERVAL;
            return;
        }
        final String subject = currentSha + ":" + manuscript.rotation().degrees();
        // A blank hash is treated as a missing source; the subject is stored so the rejection
        // holds until the hash changes.
        if (currentSha.isBlank()) {
            this.finishRejectedQuote("source_missing", "The manuscript blueprint no longer exists.");
            this.quoteSubject = subject;
            this.quoteSourceCheckTicks = RECHECK_INTERVAL;
            return;
        }
        this.quoteSourceCheckTicks = RECHECK_INTERVAL;
        // An unchanged subject means the existing quote or compiler still applies, and only the
        // step below runs.
        if (!Objects.equals(subject, this.quoteSubject)) {
            this.invalidateQuote();
            this.quoteSubject = subject;
            try {
                final CompoundTag root = BlueprintWorldStore.readRoot(
                        BlueprintWorldStore.uploadPath(level.getServer(), alias.ownerId(), alias.blueprintName())
                );
                final SableBlueprint blueprint = SableBlueprint
                        .loadWithDiagnostics(root)
                        .blueprint();
                this.quoteCompiler = new BlueprintMaterialQuoteCompiler(
                        level,
                        this.worldPosition,
                        blueprint
                );
            } catch (final IOException | RuntimeException exception) {
                this.finishRejectedQuote("source_invalid", exception.getMessage());
                return;
            }
        }
        this.advanceActiveQuote(level);
    }

    /**
     * Runs one bounded compile step per call. On completion the result replaces the compiler, the
     * payment check is re-armed and the budget and snapshot are republished.
     */
    private void advanceActiveQuote(final ServerLevel level) {
        if (this.quoteCompiler == null) {
            return;
        }
        final BlueprintMaterialQuoteCompiler.StepResult step = this.quoteCompiler.step(QUOTE_WORK_PER_TICK);
        if (step.done()) {
            this.nextQuote = this.quoteCompiler.result();
            this.quoteCompiler = null;
            this.paymentCheckDue = true;
            this.refreshBudget(level);
            // refreshBudget publishes admitted quotes only; a rejected one is published here, with its issue.
            this.publishMaterialSnapshot(level.registryAccess());
            this.markDirtyAndSync();
        }
    }

    /**
     * Runs once per armed paymentCheckDue with an admitted quote. It re-checks the source hash
     * against the quoted subject and freezes the blueprint into a film stack. It then confirms
     * room in the output slot and affordable materials, charges them, and only then takes one
     * blank film and enters MANUFACTURING.
     */
    private void tryStartTask(final ServerLevel level) {
        if (!this.paymentCheckDue || this.nextQuote == null || !this.nextQuote.admitted()) {
            return;
        }
        // Cleared before the checks, so a missing film, full output or unaffordable quote waits
        // for the next re-arm instead of retrying every tick.
        this.paymentCheckDue = false;

        final ItemStack manuscriptStack = this.inventory.getStackInSlot(MANUSCRIPT_SLOT);
        final BlueprintManuscriptState manuscript = BlueprintManuscriptItem.state(manuscriptStack);
        if (!manuscript.isFilled() || !this.hasEmptyFilm()) {
            return;
        }

        final BlueprintAlias alias = manuscript.alias().orElseThrow();
        try {
            final String currentSha = BlueprintWorldStore.currentSha256(level.getServer(), alias);
            final String subject = currentSha + ":" + manuscript.rotation().degrees();
            // The source changed since quoting; the quote is dropped and the check re-armed so a
            // fresh quote is built before anything is paid.
            if (!Objects.equals(subject, this.quoteSubject)) {
                this.invalidateQuote();
                this.paymentCheckDue = true;
                return;
            }
            final FilmBlueprintFreezer.FrozenBlueprint frozen = FilmBlueprintFreezer.freeze(level.getServer(), manuscript);
            final ItemStack output = frozen.createFilmStack();
            if (!this.canAcceptOutput(output)) {
                return;
            }

            if (!FilmPrinterPayment.canAfford(level, this.worldPosition, this.nextQuote)) {
                return;
            }

            final FilmPrinterPayment.Result payment = FilmPrinterPayment.consume(level, this.worldPosition, this.nextQuote);
            if (payment.status() != FilmPrinterPayment.Status.SUCCESS) {
                // PARTIAL_FAILURE means some items were taken: they are queued for refund and the
                // printer stops. Any other non-success status changes nothing beyond a sync.
                if (payment.status() == FilmPrinterPayment.Status.PARTIAL_FAILURE) {
                    for (final ItemStack item : payment.receipt().items()) {
                        PaymentReceipt.merge(this.refundQueue, item);
                    }
                    this.phase = FilmPrinterPhase.REFUNDING;
                    this.enabled = false;
                }
                this.markDirtyAndSync();
                return;
            }

            final ItemStack consumedFilm = this.inventory.extractItem(INPUT_FILM_SLOT, 1, false);
            // If the extracted stack is not blank film, the payment is refunded rather than
            // starting a task without film.
            if (!isEmptyFilm(consumedFilm)) {
                for (final ItemStack item : payment.receipt().items()) {
                    PaymentReceipt.merge(this.refundQueue, item);
                }
                this.phase = FilmPrinterPhase.REFUNDING;
                this.enabled = false;
                this.markDirtyAndSync();
                return;
            }

            this.phase = FilmPrinterPhase.MANUFACTURING;
            this.taskName = alias.blueprintName();
            this.taskHash = frozen.filmState().objectSha256().orElse("");
            // Work units come from the quote, which is then dropped; the next unpaused tick starts
            // quoting again for whatever manuscript is present.
            this.totalWork = this.nextQuote.workUnits();
            this.completedWork = 0L;
            this.taskFilm = output;
            this.receipt = payment.receipt();
            this.refundable = true;
            this.failure = "";
            this.invalidateQuote();
            this.recheckTicks = 0;
            this.paymentCheckDue = true;
            this.markDirtyAndSync();
        } catch (final IOException | RuntimeException exception) {
            // Freeze or source errors leave the phase unchanged and only record the message; the
            // payment check stays cleared until re-armed.
            this.failure = exception.getMessage() == null ? "Failed to freeze blueprint." : exception.getMessage();
            this.markDirtyAndSync();
        }
    }

    /**
     * Adds BLOCKS_PER_TICK each tick, capped at the target. For example totalWork 100 at 30 per
     * tick gives 30, 60, 90, 100 and finishes on the fourth tick; totalWork 0 is treated as 1. On
     * completion the receipt is dropped, so the task can no longer be refunded, and the film is
     * offered to the output slot.
     */
    private void advanceManufacturing(final ServerLevel level) {
        final long target = Math.max(1L, this.totalWork);
        this.completedWork = Math.min(target, this.completedWork + FilmPrinterConfig.BLOCKS_PER_TICK.get());
        this.markDirtyAndSync();
        if (this.completedWork < target) {
            return;
        }

        this.phase = FilmPrinterPhase.OUTPUT_BLOCKED;
        this.receipt = PaymentReceipt.EMPTY;
        this.refundable = false;
        level.playSound(null, this.worldPosition, SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, SoundSource.BLOCKS, 0.8F, 1.0F);
        this.tryDepositOutput(level);
        this.markDirtyAndSync();
    }

    /**
     * Stays in OUTPUT_BLOCKED, retried every tick, until the output slot takes the whole film,
     * then returns to IDLE with an immediate recheck. A missing film turns the task into FAILED.
     */
    private void tryDepositOutput(final ServerLevel level) {
        if (this.taskFilm.isEmpty()) {
            this.phase = FilmPrinterPhase.FAILED;
            this.failure = "Recorded film output is missing.";
            this.markDirtyAndSync();
            return;
        }
        if (!this.canAcceptOutput(this.taskFilm)) {
            return;
        }
        final ItemStack remainder = this.inventory.insertItem(OUTPUT_FILM_SLOT, this.taskFilm.copy(), false);
        if (!remainder.isEmpty()) {
            return;
        }
        this.clearTask();
        this.phase = FilmPrinterPhase.IDLE;
        this.failure = "";
        this.recheckTicks = 0;
        this.paymentCheckDue = true;
        this.markDirtyAndSync();
    }

    /**
     * Each queued stack is offered to the item handlers on MATERIAL_DIRECTIONS in order, each
     * queried on the face that points back at the printer. Fully delivered stacks are removed
     * without advancing the index, and partly delivered ones are shortened; an empty queue returns
     * the printer to IDLE.
     */
    private void pushRefunds(final ServerLevel level) {
        boolean changed = false;
        for (int index = 0; index < this.refundQueue.size(); ) {
            ItemStack remainder = this.refundQueue.get(index);
            for (final Direction direction : MATERIAL_DIRECTIONS) {
                if (remainder.isEmpty()) {
                    break;
                }
                final BlockPos targetPos = this.worldPosition.relative(direction);
                final BlockState state = level.getBlockState(targetPos);
                final BlockEntity blockEntity = level.getBlockEntity(targetPos);
                final Direction side = direction == Direction.DOWN ? Direction.UP : direction.getOpposite();
                final IItemHandler handler = level.getCapability(
                        Capabilities.ItemHandler.BLOCK,
                        targetPos,
                        state,
                        blockEntity,
                        side
                );
                if (handler != null) {
                    remainder = ItemHandlerHelper.insertItem(handler, remainder, false);
                }
            }
            if (remainder.isEmpty()) {
                this.refundQueue.remove(index);
                changed = true;
                continue;
            }
            // Only records a change when items moved, comparing with the count still stored at
            // this index.
            if (remainder.getCount() != this.refundQueue.get(index).getCount()) {
                this.refundQueue.set(index, remainder);
                changed = true;
            }
            index++;
        }
        if (this.refundQueue.isEmpty()) {
            this.phase = FilmPrinterPhase.IDLE;
            this.failure = "";
            changed = true;
        }
        if (changed) {
            this.markDirtyAndSync();
        }
    }

    /**
     * Recomputes availability for each cost line of an admitted quote. Each line keeps a one-count
     * copy of the item with the quoted count as required; a cost of 32 planks becomes one plank,
     * required 32, plus whatever availability reports. Missing or rejected quotes are left alone.
     */
    private void refreshBudget(final ServerLevel level) {
        if (this.nextQuote == null || !this.nextQuote.admitted()) {
            return;
        }
        final List<BudgetLine> updated = new ArrayList<>();
        for (final CostLine line : this.nextQuote.lines()) {
            final ItemStack required = line.stack();
            final BlueprintCannonMaterialBudget.Availability availability = BlueprintCannonMaterialBudget.availability(
                    level,
                    this.worldPosition,
                    required.copyWithCount(1)
            );
            updated.add(new BudgetLine(
                    required.copyWithCount(1),
                    required.getCount(),
                    availability.available(),
                    availability.unlimited()
            ));
        }
        // Keeps the existing list when nothing changed, but always republishes the snapshot.
        final List<BudgetLine> snapshot = List.copyOf(updated);
        if (!budgetEquals(this.nextBudget, snapshot)) {
            this.nextBudget = snapshot;
        }
        this.publishMaterialSnapshot(level.registryAccess());
    }

    /**
     * Replaces any quote with a rejected one holding the code and message, falling back to a
     * generic message when the message is null or blank.
     */
    private void finishRejectedQuote(final String code, @Nullable final String message) {
        final String detail = message == null || message.isBlank() ? "Blueprint quote failed." : message;
        this.nextQuote = BlueprintMaterialQuote.rejected(
                BlueprintQuoteIssue.of(code, detail)
        );
        this.quoteCompiler = null;
        this.nextBudget = List.of();
        // Publishing needs registries, so it is skipped when the level is not a ServerLevel.
        if (this.level instanceof final ServerLevel serverLevel) {
            this.publishMaterialSnapshot(serverLevel.registryAccess());
        }
        this.markDirtyAndSync();
    }

    /**
     * Drops all quote state and zeroes the source countdown so the next advanceQuote checks the
     * source at once. It does not republish; callers that need clients updated publish themselves.
     */
    private void invalidateQuote() {
        this.quoteCompiler = null;
        this.nextQuote = null;
        this.quoteSubject = "";
        this.nextBudget = List.of();
        this.quoteSourceCheckTicks = 0;
    }

    /**
     * Builds the client view of the quote: subject, ready flag, issue text and budget. Its hash is
     * stored alongside and is what clients record when they accept a snapshot.
     */
    private void publishMaterialSnapshot(final HolderLookup.Provider registries) {
        final CompoundTag snapshot = new CompoundTag();
        snapshot.putString("subject", this.quoteSubject);
        snapshot.putBoolean(KEY_QUOTE_READY, this.nextQuote != null && this.nextQuote.admitted());
        snapshot.putString(KEY_QUOTE_ISSUE, this.nextQuote == null
                ? ""
                : this.nextQuote.issue()
                .map(issue -> issue.message().getString())
                .orElse(""));
        snapshot.put(KEY_NEXT_BUDGET, writeBudget(this.nextBudget, registries));
        this.materialSnapshot = snapshot;
        this.materialSnapshotHash = hashSnapshot(snapshot);
    }

    /**
     * SHA-256 of the compressed NBT, formatted by BlueprintPayloads; an IOException from the
     * in-memory stream is rethrown as IllegalStateException.
     */
    private static String hashSnapshot(final CompoundTag snapshot) {
        try (final ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            NbtIo.writeCompressed(snapshot, output);
            return BlueprintPayloads.hashString(BlueprintPayloads.sha256(output.toByteArray()));
        } catch (final IOException exception) {
            throw new IllegalStateException("Failed to hash film-printer material snapshot.", exception);
        }
    }

    private static ListTag writeBudget(final List<BudgetLine> budget, final HolderLookup.Provider registries) {
        final ListTag list = new ListTag();
        for (final BudgetLine line : budget) {
            final CompoundTag entry = new CompoundTag();
            entry.put("item", line.item().saveOptional(registries));
            entry.putInt("required", line.required());
            entry.putInt("available", line.available());
            entry.putBoolean("unlimited", line.unlimited());
            list.add(entry);
        }
        return list;
    }

    /**
     * Entries whose item parses as empty are skipped.
     */
    private static List<BudgetLine> readBudget(final CompoundTag snapshot, final HolderLookup.Provider registries) {
        final ListTag budget = snapshot.getList(KEY_NEXT_BUDGET, Tag.TAG_COMPOUND);
        final List<BudgetLine> lines = new ArrayList<>(budget.size());
        for (int i = 0; i < budget.size(); i++) {
            final CompoundTag entry = budget.getCompound(i);
            final ItemStack item = ItemStack.parseOptional(registries, entry.getCompound("item"));
            if (!item.isEmpty()) {
                lines.add(new BudgetLine(
                        item,
                        entry.getInt("required"),
                        entry.getInt("available"),
                        entry.getBoolean("unlimited")
                ));
            }
        }
        return List.copyOf(lines);
    }

    private boolean hasEmptyFilm() {
        return isEmptyFilm(this.inventory.getStackInSlot(INPUT_FILM_SLOT));
    }

    /**
     * True when the output slot is empty, or holds the same item and components with room for at
     * least one more.
     */
    private boolean canAcceptOutput(final ItemStack output) {
        final ItemStack existing = this.inventory.getStackInSlot(OUTPUT_FILM_SLOT);
        return existing.isEmpty() || (ItemStack.isSameItemSameComponents(existing, output)
                && existing.getCount() < existing.getMaxStackSize());
    }

    private void clearTask() {
        this.taskName = "";
        this.taskHash = "";
        this.totalWork = 0L;
        this.completedWork = 0L;
        this.taskFilm = ItemStack.EMPTY;
        this.receipt = PaymentReceipt.EMPTY;
        this.refundable = false;
    }

    /**
     * True when any slot holds an item or any task, receipt, refund or non-idle phase state is
     * present.
     */
    public boolean hasPortableContents() {
        for (int slot = 0; slot < this.inventory.getSlots(); slot++) {
            if (!this.inventory.getStackInSlot(slot).isEmpty()) {
                return true;
            }
        }
        return this.phase != FilmPrinterPhase.IDLE
                || !this.taskFilm.isEmpty()
                || !this.receipt.items().isEmpty()
                || !this.refundQueue.isEmpty();
    }

    /**
     * Full saved state with enabled forced false, so a restored printer never resumes on its own.
     */
    public CompoundTag savePortableData(final HolderLookup.Provider registries) {
        final CompoundTag tag = new CompoundTag();
        this.saveAdditional(tag, registries);
        tag.putBoolean(KEY_ENABLED, false);
        return tag;
    }

    /**
     * Works on a copy, leaving the caller's tag untouched; loading also drops any quote, which
     * later ticks rebuild.
     */
    public void restorePortableData(final CompoundTag tag, final HolderLookup.Provider registries) {
        final CompoundTag portable = tag.copy();
        portable.putBoolean(KEY_ENABLED, false);
        this.loadAdditional(portable, registries);
        this.enabled = false;
        this.markDirtyAndSync();
    }

    public FilmPrinterItemSummary itemSummary() {
        boolean hasInventory = false;
        for (int slot = 0; slot < this.inventory.getSlots(); slot++) {
            if (!this.inventory.getStackInSlot(slot).isEmpty()) {
                hasInventory = true;
                break;
            }
        }
        // Sums refund counts in a long, clamped at Integer.MAX_VALUE so the int cast cannot wrap.
        long refundItems = 0;
        for (final ItemStack item : this.refundQueue) {
            refundItems = Math.min(Integer.MAX_VALUE, refundItems + item.getCount());
        }
        return new FilmPrinterItemSummary(
                this.taskName,
                this.phase.name(),
                this.completedWork,
                this.totalWork,
                hasInventory,
                (int) refundItems
        );
    }

    /**
     * A manuscript change invalidates the quote. An unfilled manuscript is published here because
     * advanceQuote will then see cleared fields and not publish; a filled one is quoted on the
     * next unpaused tick. Any slot change re-arms the recheck and payment check.
     */
    private void onInventoryChanged(final int slot) {
        if (slot == MANUSCRIPT_SLOT) {
            this.invalidateQuote();
            if (this.level instanceof final ServerLevel serverLevel
                    && !isFilledManuscript(this.inventory.getStackInSlot(MANUSCRIPT_SLOT))) {
                this.publishMaterialSnapshot(serverLevel.registryAccess());
            }
        }
        this.recheckTicks = 0;
        this.paymentCheckDue = true;
        this.updateVisualState(this.level);
        this.markDirtyAndSync();
    }

    /**
     * Mirrors the filled-manuscript and recorded-output slots into the BOOK and TAPE block
     * properties. The block is written only when one differs, since this runs every server tick.
     */
    private void updateVisualState(@Nullable final Level level) {
        if (level == null) {
            return;
        }
        final BlockState state = this.getBlockState();
        if (!(state.getBlock() instanceof FilmPrinterBlock)) {
            return;
        }
        final boolean book = isFilledManuscript(this.inventory.getStackInSlot(MANUSCRIPT_SLOT));
        final boolean tape = isRecordedFilm(this.inventory.getStackInSlot(OUTPUT_FILM_SLOT));
        if (state.getValue(FilmPrinterBlock.BOOK) != book || state.getValue(FilmPrinterBlock.TAPE) != tape) {
            level.setBlock(this.worldPosition, state
                            .setValue(FilmPrinterBlock.BOOK, book)
                            .setValue(FilmPrinterBlock.TAPE, tape),
                    Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Marks the entity for saving and, on the server, sends a block update whose packet carries
     * getUpdateTag to clients.
     */
    private void markDirtyAndSync() {
        this.setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put(KEY_INVENTORY, this.inventory.serializeNBT(registries));
        tag.putBoolean(KEY_ENABLED, this.enabled);
        tag.putString(KEY_PHASE, this.phase.name());
        tag.putString(KEY_TASK_NAME, this.taskName);
        tag.putString(KEY_TASK_HASH, this.taskHash);
        tag.putLong(KEY_TOTAL_WORK, this.totalWork);
        tag.putLong(KEY_COMPLETED_WORK, this.completedWork);
        tag.put(KEY_TASK_FILM, this.taskFilm.saveOptional(registries));
        tag.put(KEY_RECEIPT, this.receipt.save(registries));
        tag.putString(KEY_FAILURE, this.failure);
        tag.putBoolean(KEY_REFUNDABLE, this.refundable);
        final ListTag refund = new ListTag();
        for (final ItemStack item : this.refundQueue) {
            refund.add(item.saveOptional(registries));
        }
        tag.put(KEY_REFUND, refund);
    }

    /**
     * Tolerant load: a missing inventory keeps the current stacks, an unknown phase becomes IDLE
     * and negative work counts become 0. Quote state is not stored, so it is cleared and both
     * checks run on the next tick.
     */
    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains(KEY_INVENTORY)) {
            this.inventory.deserializeNBT(registries, tag.getCompound(KEY_INVENTORY));
        }
        this.enabled = tag.getBoolean(KEY_ENABLED);
        try {
            this.phase = FilmPrinterPhase.valueOf(tag.getString(KEY_PHASE));
        } catch (final IllegalArgumentException exception) {
            this.phase = FilmPrinterPhase.IDLE;
        }
        this.taskName = tag.getString(KEY_TASK_NAME);
        this.taskHash = tag.getString(KEY_TASK_HASH);
        this.totalWork = Math.max(0L, tag.getLong(KEY_TOTAL_WORK));
        this.completedWork = Math.max(0L, tag.getLong(KEY_COMPLETED_WORK));
        this.taskFilm = ItemStack.parseOptional(registries, tag.getCompound(KEY_TASK_FILM));
        this.receipt = PaymentReceipt.load(tag.getCompound(KEY_RECEIPT), registries);
        this.failure = tag.getString(KEY_FAILURE);
        this.refundable = tag.getBoolean(KEY_REFUNDABLE);
        this.refundQueue.clear();
        final ListTag refund = tag.getList(KEY_REFUND, Tag.TAG_COMPOUND);
        for (int i = 0; i < refund.size(); i++) {
            PaymentReceipt.merge(this.refundQueue, ItemStack.parseOptional(registries, refund.getCompound(i)));
        }
        this.invalidateQuote();
        this.recheckTicks = 0;
        this.paymentCheckDue = true;
    }

    /**
     * Client copy of the printer state; task film and receipt are left out, and the material
     * snapshot travels separately through acceptClientMaterialSnapshot.
     */
    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        final CompoundTag tag = super.getUpdateTag(registries);
        tag.putBoolean(KEY_ENABLED, this.enabled);
        tag.putString(KEY_PHASE, this.phase.name());
        tag.putString(KEY_TASK_NAME, this.taskName);
        tag.putString(KEY_TASK_HASH, this.taskHash);
        tag.putLong(KEY_TOTAL_WORK, this.totalWork);
        tag.putLong(KEY_COMPLETED_WORK, this.completedWork);
        tag.putString(KEY_FAILURE, this.failure);
        tag.putBoolean(KEY_REFUNDABLE, this.refundable);
        tag.put(KEY_INVENTORY, this.inventory.serializeNBT(registries));
        final ListTag refund = new ListTag();
        for (final ItemStack item : this.refundQueue) {
            refund.add(item.saveOptional(registries));
        }
        tag.put(KEY_REFUND, refund);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Compares item identity and components rather than stack size, because stored budget items
     * are one-count copies; required, available and unlimited are compared directly.
     */
    private static boolean budgetEquals(final List<BudgetLine> left, final List<BudgetLine> right) {
        if (left.size() != right.size()) {
            return false;
        }
        for (int i = 0; i < left.size(); i++) {
            final BudgetLine a = left.get(i);
            final BudgetLine b = right.get(i);
            if (a.required() != b.required()
                    || a.available() != b.available()
                    || a.unlimited() != b.unlimited()
                    || !ItemStack.isSameItemSameComponents(a.item(), b.item())) {
                return false;
            }
        }
        return true;
    }

    private static boolean isFilledManuscript(final ItemStack stack) {
        return stack.is(SableSchematicApiItems.BLUEPRINT_MANUSCRIPT.get())
                && BlueprintManuscriptItem.state(stack).isFilled();
    }

    /**
     * Blank film is a FILM stack whose state is not recorded; isRecordedFilm below is its
     * complement among FILM stacks.
     */
    private static boolean isEmptyFilm(final ItemStack stack) {
        return stack.is(SableSchematicApiItems.FILM.get())
                && !FilmItem.state(stack).isRecorded();
    }

    private static boolean isRecordedFilm(final ItemStack stack) {
        return stack.is(SableSchematicApiItems.FILM.get())
                && FilmItem.state(stack).isRecorded();
    }

    // Exposes every slot except the clipboard; the output slot can only be extracted from.
    private final class AutomationInventory implements IItemHandler {

        @Override
        public int getSlots() {
            return SLOT_COUNT - 1;
        }

        @Override
        public ItemStack getStackInSlot(final int slot) {
            return FilmPrinterBlockEntity.this.inventory.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate) {
            // Automation cannot insert into the output slot; the whole stack comes back as
            // remainder.
            if (slot == OUTPUT_FILM_SLOT) {
                return stack;
            }
            return FilmPrinterBlockEntity.this.inventory.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(final int slot, final int amount, final boolean simulate) {
            // Only the output slot can be extracted from; other slots report nothing taken.
            if (slot != OUTPUT_FILM_SLOT) {
                return ItemStack.EMPTY;
            }
            return FilmPrinterBlockEntity.this.inventory.extractItem(slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(final int slot) {
            return FilmPrinterBlockEntity.this.inventory.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(final int slot, final ItemStack stack) {
            return slot != OUTPUT_FILM_SLOT && FilmPrinterBlockEntity.this.inventory.isItemValid(slot, stack);
        }
    }
}
