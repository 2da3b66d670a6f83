/*
 * Prices a blueprint in slices, so callers can spread the work across repeated step calls, each
 * with its own budget. A phase machine runs in order. First it quotes every block of every
 * sub-level. Then it collects post-process operations from each registered sidecar parser,
 * dropping duplicate stable keys. Then it admits and prices each operation, either in one call or
 * through a resumable cursor. Every quote merges into one accumulator. A denial, a missing
 * registry entry or a runtime exception moves the machine to FAILED with an issue. result() may be
 * called only after step reports done.
 */
package dev.fenrivo.sableschematicapi.survival.filmprinter;

import dev.fenrivo.sableschematicapi.api.blueprint.BlueprintPlaceSession;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintBlockCostContext;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintBuildBlockPayload;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.BlueprintNbtLoadMode;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.CostLine;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.CostQuote;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.CostSeverity;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.operation.AdmissionResult;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.operation.BlueprintIncrementalPostProcessCostStrategy;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.operation.BlueprintPostProcessAdmissionContext;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.operation.BlueprintPostProcessCostContext;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.operation.BlueprintPostProcessCostStrategy;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.operation.BlueprintPostProcessMapper;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.operation.BlueprintPostProcessOperation;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.operation.BlueprintPostProcessOperationParser;
import dev.fenrivo.sableschematicapi.api.blueprint.survival.operation.BlueprintPostProcessRegistry;
import dev.fenrivo.sableschematicapi.blueprint.SableBlueprint;
import dev.fenrivo.sableschematicapi.survival.BlueprintBlockCostRules;
import dev.fenrivo.sableschematicapi.survival.BlueprintBuildPayloads;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class BlueprintMaterialQuoteCompiler {
    private final SableBlueprint blueprint;
    private final BlueprintBlockCostContext blockContext;
    private final BlueprintPostProcessAdmissionContext admissionContext;
    private final BlueprintPostProcessCostContext operationCostContext;
    private final QuoteAccumulator accumulator = new QuoteAccumulator();
    private final Set<String> operationKeys = new HashSet<>();
    private final List<BlueprintPostProcessOperation> operations = new ArrayList<>();
    /**
     * DONE and FAILED are terminal states; once either is reached, step returns at once with zero
     * work.
     */
    private Phase phase = Phase.BLOCKS;
    /**
     * Together with blockIndex, marks the next block to quote; both persist between step calls, so
     * block pricing resumes where the last budget ran out.
     */
    private int subLevelIndex;
    private int blockIndex;
    private int operationIndex;
    /**
     * Counts one unit per fully priced block plus the units reported by incremental operation
     * steps; non-incremental operations add nothing.
     */
    private long workUnits;
    /**
     * Open only while an incremental strategy is pricing the operation at operationIndex; reset to
     * null when that operation finishes.
     */
    private BlueprintIncrementalPostProcessCostStrategy.Cursor operationCursor;
    /**
     * Set only on failure; when set, result() returns a rejected quote instead of the accumulated
     * lines.
     */
    private BlueprintQuoteIssue issue;

    /**
     * Builds one place session, centred on the machine block, and shares it between the admission
     * and cost contexts, so both see the same session state.
     */
    public BlueprintMaterialQuoteCompiler(ServerLevel level, BlockPos machinePos, SableBlueprint blueprint) {
        this.blueprint = blueprint;
        Vec3 origin = Vec3.atCenterOf(machinePos);
        this.blockContext = new BlueprintBlockCostContext(level, origin);
        BlueprintPlaceSession session = new BlueprintPlaceSession(
                level,
                new Vector3d(origin.x, origin.y, origin.z),
                blueprint.globalExtraData()
        );
        this.admissionContext = new BlueprintPostProcessAdmissionContext(session, blueprint, level);
        this.operationCostContext = new BlueprintPostProcessCostContext(session, blueprint, level);
    }

    /**
     * Processes up to maxWorkUnits units, then returns how many were spent and whether compilation
     * has finished.
     */
    public StepResult step(int maxWorkUnits) {
        if (maxWorkUnits <= 0) {
            throw new IllegalArgumentException("maxWorkUnits must be positive");
        }
        if (this.isDone()) {
            return new StepResult(0, true);
        }
        int processed = 0;
        try {
            // Phase switches, preparation and non-incremental operations return 0 and use no
            // budget. For example, a budget of 3 with two blocks left spends 2 units on blocks,
            // then prepares operations and prices every non-incremental one before it stops or
            // finishes.
            while (processed < maxWorkUnits && !this.isDone()) {
                if (this.phase == Phase.BLOCKS) {
                    processed += this.stepBlock();
                } else if (this.phase == Phase.PREPARE_OPERATIONS) {
                    this.prepareOperations();
                } else if (this.phase == Phase.OPERATIONS) {
                    processed += this.stepOperation(maxWorkUnits - processed);
                }
            }
        } catch (RuntimeException exception) {
            // A runtime exception fails the quote with its message instead of propagating; this
            // includes int or long overflow from Math.addExact. The returned count still includes
            // units spent before the throw.
            this.reject(
                    "quote_exception",
                    exception.getMessage() == null ? "Blueprint quote failed." : "Blueprint quote failed: " + exception.getMessage()
            );
        }
        return new StepResult(processed, this.isDone());
    }

    public boolean isDone() {
        return this.phase == Phase.DONE || this.phase == Phase.FAILED;
    }

    /**
     * Throws until step has reached DONE or FAILED.
     */
    public BlueprintMaterialQuote result() {
        if (!this.isDone()) {
            throw new IllegalStateException("Blueprint quote is not complete");
        }
        return this.issue == null
                ? BlueprintMaterialQuote.admitted(this.accumulator.lines(), this.workUnits)
                : BlueprintMaterialQuote.rejected(this.issue);
    }

    /**
     * Quotes exactly one block per call and returns 1, even when that block causes a rejection.
     * Finished or empty sub-levels are skipped. Returns 0 after switching to PREPARE_OPERATIONS
     * once every sub-level is consumed.
     */
    private int stepBlock() {
        List<SableBlueprint.SubLevelData> subLevels = this.blueprint.subLevels();
        while (this.subLevelIndex < subLevels.size()) {
            SableBlueprint.SubLevelData subLevel = subLevels.get(this.subLevelIndex);
            if (this.blockIndex >= subLevel.blocks().size()) {
                this.subLevelIndex++;
                this.blockIndex = 0;
                continue;
            }
            // blockIndex advances before the block is quoted, so a block is never revisited.
            BlueprintBuildBlockPayload payload = BlueprintBuildPayloads.resolve(
                    this.blueprint,
                    subLevel,
                    subLevel.blocks().get(this.blockIndex++)
            );
            // A DENY decision fails the whole quote before any cost for that block is added.
            if (payload.nbtDecision().mode() == BlueprintNbtLoadMode.DENY) {
                this.reject("nbt_denied", "A blueprint block is denied by the survival NBT policy.");
                return 1;
            }
            if (!this.addQuote(BlueprintBlockCostRules.quotePlacement(payload, this.blockContext))) {
                return 1;
            }
            // The NBT load cost is quoted only when the decision says NBT will be loaded.
            if (payload.nbtDecision().loadsNbt() && !this.addQuote(BlueprintBlockCostRules.quoteNbtLoad(payload, this.blockContext))) {
                return 1;
            }
            // Reached only by blocks whose quotes were all accepted.
            this.workUnits = Math.addExact(this.workUnits, 1L);
            return 1;
        }
        this.phase = Phase.PREPARE_OPERATIONS;
        return 0;
    }

    private void prepareOperations() {
        // Sorting the sidecar ids by their string form fixes the order in which operations are
        // gathered, whatever order the registry iterates in.
        List<ResourceLocation> sidecarIds = BlueprintPostProcessRegistry.registeredSidecarIds().stream()
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .toList();
        BlueprintPlaceSession session = this.operationCostContext.session();
        for (ResourceLocation sidecarId : sidecarIds) {
            BlueprintPostProcessOperationParser parser = BlueprintPostProcessRegistry.parser(sidecarId);
            if (parser == null) {
                this.reject("missing_parser", "Missing post-process parser for " + sidecarId + ".");
                return;
            }
            // If the key is absent, getCompound yields an empty tag, and the parser receives that.
            CompoundTag sidecarData = this.blueprint.globalExtraData().getCompound(sidecarId.toString());
            for (BlueprintPostProcessOperation operation : parser.parse(session, sidecarData, this.blueprint)) {
                // When two operations share a stable key, from the same parser or different ones,
                // only the first is kept and priced.
                if (this.operationKeys.add(operation.stableKey())) {
                    this.operations.add(operation);
                }
            }
        }
        this.phase = Phase.OPERATIONS;
    }

    /**
     * Looks up the mapper, requires admission and looks up the cost strategy on every call.
     * Because these checks come before the cursor check, they rerun on each resumed call of an
     * incremental operation. Returns 0 and sets DONE once every operation has been handled.
     */
    private int stepOperation(int remainingWork) {
        if (this.operationIndex >= this.operations.size()) {
            this.phase = Phase.DONE;
            return 0;
        }
        BlueprintPostProcessOperation operation = this.operations.get(this.operationIndex);
        BlueprintPostProcessMapper<BlueprintPostProcessOperation> mapper =
                BlueprintPostProcessRegistry.mapper(operation.type());
        if (mapper == null) {
            this.reject("missing_mapper", "Missing post-process mapper for " + operation.type() + ".");
            return 0;
        }
        AdmissionResult admission = mapper.admit(operation, this.admissionContext);
        if (!admission.admitted()) {
            // Unlike reject, keeps the mapper's own reason component when one is supplied. Falls
            // back to a literal message only when the reason is null.
            this.issue = new BlueprintQuoteIssue(
                    "admission_denied",
                    admission.reason() == null
                            ? Component.literal("Post-process admission denied for " + operation.type() + ".")
                            : admission.reason()
            );
            this.phase = Phase.FAILED;
            return 0;
        }
        BlueprintPostProcessCostStrategy<BlueprintPostProcessOperation> strategy =
                BlueprintPostProcessRegistry.cost(operation.type());
        if (strategy == null) {
            this.reject("missing_cost", "Missing post-process cost strategy for " + operation.type() + ".");
            return 0;
        }
        if (strategy instanceof BlueprintIncrementalPostProcessCostStrategy<?> incrementalRaw) {
            // The cast is unchecked; the strategy is assumed to accept whatever operation type the
            // registry mapped it to.
            @SuppressWarnings("unchecked")
            BlueprintIncrementalPostProcessCostStrategy<BlueprintPostProcessOperation> incremental =
                    (BlueprintIncrementalPostProcessCostStrategy<BlueprintPostProcessOperation>) incrementalRaw;
            if (this.operationCursor == null) {
                // Opens a cursor on the operation's first call; later calls resume the same
                // cursor.
                this.operationCursor = incremental.begin(operation, this.operationCostContext);
            }
            // Passes the remaining budget to the cursor, never less than 1.
            BlueprintIncrementalPostProcessCostStrategy.Step step = this.operationCursor.step(Math.max(1, remainingWork));
            if (!this.addQuote(step.quote())) {
                // On a denied step, the cursor's units still count toward the processed total but
                // are not added to workUnits.
                return step.workUnits();
            }
            // An unfinished cursor that does no work would never complete.
            if (!step.done() && step.workUnits() == 0) {
                // Prevents an endless loop on a cursor that reports zero work but is not done.
                this.reject("stalled_cost", "Incremental post-process quote made no progress.");
                return 0;
            }
            this.workUnits = Math.addExact(this.workUnits, step.workUnits());
            // The index advances only when the cursor reports done; otherwise the same operation
            // resumes on the next loop pass or step call.
            if (step.done()) {
                this.operationCursor = null;
                this.operationIndex++;
            }
            return step.workUnits();
        }
        // A non-incremental strategy prices the whole operation in one call and returns 0, so it
        // uses no budget.
        if (!this.addQuote(strategy.quote(operation, this.operationCostContext))) {
            return 0;
        }
        this.operationIndex++;
        return 0;
    }

    /**
     * A quote of DENY severity fails compilation and is not merged; any other severity is merged,
     * and true lets the caller continue.
     */
    private boolean addQuote(CostQuote quote) {
        if (quote.severity() == CostSeverity.DENY) {
            this.reject("cost_denied", "A blueprint cost rule denied film printing.");
            return false;
        }
        this.accumulator.add(quote);
        return true;
    }

    private void reject(String code, String message) {
        this.issue = BlueprintQuoteIssue.of(code, message);
        this.phase = Phase.FAILED;
    }

    /**
     * Reports the units spent in one step call and whether the compiler reached a terminal phase.
     */
    public record StepResult(int processedWorkUnits, boolean done) {
    }

    private enum Phase {BLOCKS, PREPARE_OPERATIONS, OPERATIONS, DONE, FAILED}

    /**
     * Merges cost lines that share item and components. Lines keep the order in which each item
     * first appeared.
     */
    private static final class QuoteAccumulator {
        private final List<CostLine> lines = new ArrayList<>();

        private void add(CostQuote quote) {
            for (CostLine incoming : quote.lines()) {
                ItemStack stack = incoming.stack();
                // Empty stacks and stacks with a non-positive count are skipped.
                if (stack.isEmpty() || stack.getCount() <= 0) {
                    continue;
                }
                int matching = -1;
                for (int i = 0; i < this.lines.size(); i++) {
                    if (ItemStack.isSameItemSameComponents(this.lines.get(i).stack(), stack)) {
                        matching = i;
                        break;
                    }
                }
                if (matching < 0) {
                    this.lines.add(incoming);
                    continue;
                }
                // On a match, the first line keeps its rule id and description, and its stack
                // count is raised in place by the incoming count. For example, 3 existing plus 5
                // incoming gives 8. Math.addExact throws on int overflow, and step turns that into
                // a failure.
                CostLine existing = this.lines.get(matching);
                ItemStack merged = existing.stack();
                merged.setCount(Math.addExact(merged.getCount(), stack.getCount()));
                this.lines.set(matching, new CostLine(existing.ruleId(), merged, existing.description()));
            }
        }

        private List<CostLine> lines() {
            return List.copyOf(this.lines);
        }
    }
}
