/*
 * Builds the held-item menu for managing physics bodies. On the server it is only a bare
 * placeholder of the final size. On the client it is a column of toolbar, scrollable group list
 * and status line, plus two full-size overlay layers for body details and delete confirmation.
 * Every read and action goes through static calls on PhysicsManagerClientSession, and the list and
 * details layer poll its revision counters each screen tick so they rebuild their children only
 * when a counter moves. The confirmation layer is created first and shared by the list and the
 * details layer, then gets the details layer back so closing it can return focus there.
 */
package dev.fenrivo.sableschematicapi.survival.physicsmanager;

import com.lowdragmc.lowdraglib2.gui.factory.HeldItemUIMenuType;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Selector;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;
import com.lowdragmc.lowdraglib2.gui.ui.utils.UIElementProvider;

import dev.fenrivo.sableschematicapi.survival.SurvivalMachineUiKit;
import dev.fenrivo.sableschematicapi.survival.client.ui.BlueprintLibraryUiKit;
import dev.fenrivo.sableschematicapi.survival.physicsmanager.client.PhysicsManagerBodyEntry;
import dev.fenrivo.sableschematicapi.survival.physicsmanager.client.PhysicsManagerClientSession;
import dev.fenrivo.sableschematicapi.survival.physicsmanager.client.PhysicsManagerGroup;
import dev.fenrivo.sableschematicapi.survival.physicsmanager.client.PhysicsManagerSortMode;
import dev.fenrivo.sableschematicapi.survival.physicsmanager.client.PhysicsManagerStaticState;
import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Only static members are used from outside; the private constructor below keeps the class from
 * being instantiated.
 */
public final class PhysicsManagerUiRenderer {
    /**
     * Fixed layout sizes shared by the root and both overlays; CONTENT_WIDTH is WIDTH minus the
     * root's 7 padding on each side, 430 - 7 - 7 = 416.
     */
    private static final float WIDTH = 430F, HEIGHT = 225F, CONTENT_WIDTH = 416F;
    /**
     * These heights fill the root column exactly: 7 padding + 18 toolbar + 4 gap + 173 list + 4
     * gap + 12 status + 7 padding = 225, so changing one needs a matching change elsewhere to keep
     * HEIGHT.
     */
    private static final float TOOLBAR_HEIGHT = 18F, LIST_HEIGHT = 173F, STATUS_HEIGHT = 12F;
    private static final float GROUP_HEIGHT = 24F, BODY_HEIGHT = 20F, ACTION_SIZE = 16F;
    private static final float DETAILS_WIDTH = 320F, DETAILS_HEIGHT = 200F, DETAILS_INFO_HEIGHT = 120F,
            DETAILS_INFO_ROW_HEIGHT = 9F, DETAILS_INFO_KEY_WIDTH = 62F;
    /**
     * Marker class names matched by the selectors in LSS below; renaming one here means renaming
     * it in the stylesheet string too.
     */
    private static final String ROOT_CLASS = "__physics_manager_root__";
    private static final String TOOLBAR_CLASS = "__physics_manager_toolbar__";
    private static final String LIST_CLASS = "__physics_manager_list__";
    private static final String GROUP_CLASS = "__physics_manager_group__";
    private static final String BODY_CLASS = "__physics_manager_body__";
    private static final String INFO_CLASS = "__physics_manager_info__";
    private static final String OVERLAY_CLASS = "__physics_manager_overlay__";
    private static final String MODAL_CLASS = "__physics_manager_modal__";
    private static final String DANGER_CLASS = "__physics_manager_danger__";
    /**
     * Local stylesheet added to the root after BlueprintLibraryUiKit.LSS; it gives panels and rows
     * their backgrounds, adds hover colours for group and body rows, indents body rows with
     * padding-left 10, and colours anything marked with DANGER_CLASS.
     */
    private static final String LSS = ""
            + ".__physics_manager_root__ {\n"
            + "  background: built-in(ui-ore:BORDER_7);\n"
            + "}\n\n"
            + ".__physics_manager_toolbar__, .__physics_manager_list__, .__physics_manager_info__ {\n"
            + "  background: built-in(ui-ore:RECT2);\n"
            + "}\n\n"
            + ".__physics_manager_group__ {\n"
            + "  background: built-in(ui-ore:RECT2);\n"
            + "  padding-horizontal: 2;\n"
            + "}\n\n"
            + ".__physics_manager_group__:hovered {\n"
            + "  background: #663D5244;\n"
            + "}\n\n"
            + ".__physics_manager_body__ {\n"
            + "  background: empty;\n"
            + "  padding-left: 10;\n"
            + "  padding-right: 2;\n"
            + "}\n\n"
            + ".__physics_manager_body__:hovered {\n"
            + "  background: #55383838;\n"
            + "}\n\n"
            + ".__physics_manager_overlay__, .__physics_manager_modal__ {\n"
            + "  background: built-in(ui-ore:BORDER_7);\n"
            + "}\n\n"
            + ".__physics_manager_danger__ {\n"
            + "  background: #77662222;\n"
            + "}\n\n"
            + ".__physics_manager_danger__:hovered {\n"
            + "  background: #AA8C2D2D;\n"
            + "}\n";

    private PhysicsManagerUiRenderer() {
    }

    /**
     * Called for both sides of the held-item menu; the client branch wires the three layers
     * together and asks the session for fresh data each time the menu is built.
     */
    public static ModularUI render(HeldItemUIMenuType.HeldItemUIHolder holder) {
        // The server side only needs a correctly sized placeholder; the real UI is built on the client.
        if (!holder.player.level().isClientSide()) {
            UIElement serverRoot = new UIElement().layout(layout -> {
                layout.width(WIDTH);
                layout.height(HEIGHT);
            });
            return ModularUI.of(UI.of(serverRoot), holder.player);
        }
        // The root lays its children out as a column with 4 gaps, which the height sum in the
        // constants above relies on.
        UIElement root = new UIElement().setId("physics_manager_root").addClass(ROOT_CLASS)
                .addLocalStylesheet(BlueprintLibraryUiKit.LSS)
                .addLocalStylesheet(LSS)
                .layout(layout -> {
                    layout.width(WIDTH);
                    layout.height(HEIGHT);
                    layout.paddingAll(7F);
                    layout.flexDirection(FlexDirection.COLUMN);
                    layout.gapAll(4F);
                });
        // Construction order matters: the details layer needs the confirmation layer in its
        // constructor, so the back link is set afterwards through bindDetails.
        ConfirmationLayer confirmation = new ConfirmationLayer();
        DetailsLayer details = new DetailsLayer(confirmation);
        confirmation.bindDetails(details);
        // The two absolutely positioned overlays come last so their full-size boxes cover the
        // list, toolbar and status row at 0,0.
        root.addChildren(toolbar(), new ManagerList(confirmation), statusRow(), details, confirmation);
        // Requests new data as soon as the client UI is built; the list picks up the result later
        // when the session's list revision changes.
        PhysicsManagerClientSession.requestRefresh();
        // The merged ore stylesheet is passed to the UI as a global sheet, while the two local
        // sheets stay on the root element.
        return ModularUI.of(UI.of(root, List.of(StylesheetManager.INSTANCE
                .getStylesheetSafe(StylesheetManager.ORE_MERGED))), holder.player);
    }

    /**
     * A refresh button followed by a sort selector that takes the rest of the row through flex 1.
     */
    private static UIElement toolbar() {
        UIElement row = new UIElement().addClass(TOOLBAR_CLASS).layout(layout -> {
            layout.width(CONTENT_WIDTH);
            layout.height(TOOLBAR_HEIGHT);
            layout.flexDirection(FlexDirection.ROW);
            layout.alignItems(AlignItems.CENTER);
            layout.gapAll(BlueprintLibraryUiKit.GAP);
            layout.flexShrink(0F);
        });
        Button refresh = iconButton(com.lowdragmc.lowdraglib2.gui.texture.Icons.REPLAY,
                Component.translatable("gui.sable_schematic_api.physics_manager.refresh"));
        refresh.setOnClick(event -> PhysicsManagerClientSession.requestRefresh());
        Selector<PhysicsManagerSortMode> selector = new Selector<>();
        selector.setCandidates(List.of(PhysicsManagerSortMode.values()));
        // A null candidate is labelled as DISTANCE, so the text provider never calls
        // translationKey on null.
        selector.setCandidateUIProvider(UIElementProvider.text(mode -> Component.translatable(
                (mode == null ? PhysicsManagerSortMode.DISTANCE : mode).translationKey())));
        // The selector starts from the session's current sort mode, and every change is written
        // back through setSortMode.
        selector.setSelected(PhysicsManagerClientSession.sortMode(), false);
        selector.setOnValueChanged(PhysicsManagerClientSession::setSortMode);
        selector.layout(layout -> {
            layout.flex(1F);
            layout.height(TOOLBAR_HEIGHT);
        });
        row.addChildren(refresh, selector);
        return row;
    }

    /**
     * The label reads PhysicsManagerClientSession.status through a supplier instead of holding
     * fixed text.
     */
    private static UIElement statusRow() {
        Label label = SurvivalMachineUiKit.dynamicLabel(PhysicsManagerClientSession::status,
                SurvivalMachineUiKit.TEXT_COLOR);
        label.addClass(BlueprintLibraryUiKit.STATE_CLASS);
        label.layout(layout -> {
            layout.width(CONTENT_WIDTH);
            layout.height(STATUS_HEIGHT);
            layout.flexShrink(0F);
        });
        return label;
    }

    /**
     * Wraps the kit's icon button with a fixed 16 by 16 size and no shrink, so rows with several
     * buttons keep them square.
     */
    private static Button iconButton(IGuiTexture icon, Component tooltip) {
        Button button = BlueprintLibraryUiKit.iconButton(icon, tooltip);
        button.layout(layout -> {
            layout.width(ACTION_SIZE);
            layout.height(ACTION_SIZE);
            layout.flexShrink(0F);
        });
        return button;
    }

    /**
     * Fixed at the status height with flex 1, so the label takes whatever width is left in its
     * row.
     */
    private static Label textLabel(Component text, Horizontal align) {
        Label label = BlueprintLibraryUiKit.label(text, align);
        label.layout(layout -> {
            layout.height(STATUS_HEIGHT);
            layout.flex(1F);
        });
        return label;
    }

    /**
     * Builds the key from the lowercased enum name, so STATIC becomes "...static.static";
     * Locale.ROOT keeps the lowercasing independent of the user's locale.
     */
    private static Component staticText(PhysicsManagerStaticState state) {
        return Component.translatable("gui.sable_schematic_api.physics_manager.static." +
                state.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Chooses the "loaded" or "stored" key from the body's loaded flag.
     */
    private static Component loadStateText(PhysicsManagerBodyEntry body) {
        return Component.translatable("gui.sable_schematic_api.physics_manager.load_state." +
                (body.loaded() ? "loaded" : "stored"));
    }

    /**
     * Scroll view listing one row per group, each expanded group followed by one row per member
     * body, rebuilt from the session whenever its list revision changes.
     */
    private static final class ManagerList extends com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView {
        private final ConfirmationLayer confirmation;
        /**
         * Starts at Long.MIN_VALUE so the constructor's first refreshIfNeeded builds the rows
         * unless the session revision is itself that value.
         */
        private long renderedRevision = Long.MIN_VALUE;
        /**
         * True only while rebuild restores the saved scroll position, so the scroll listener and
         * screenTick do not write that value back to the session.
         */
        private boolean restoringScroll;

        private ManagerList(ConfirmationLayer confirmation) {
            this.confirmation = confirmation;
            setId("physics_manager_list");
            addClass(LIST_CLASS);
            layout(layout -> {
                layout.width(CONTENT_WIDTH);
                layout.height(LIST_HEIGHT);
                layout.flexShrink(0F);
            });
            // Padding of 3 inside the viewport keeps rows off the list's border.
            viewPort(port -> port.layout(layout -> layout.paddingAll(3F)));
            // The container sizes its height to its rows, which is what gives the scroller
            // something to scroll once rows exceed the 173 list height.
            viewContainer(container -> container.layout(layout -> {
                layout.widthPercent(100F);
                layout.heightAuto();
                layout.flexDirection(FlexDirection.COLUMN);
                layout.gapAll(2F);
            }));
            // Still passes the value to onVerticalScroll so the view moves, then stores the
            // normalized position in the session unless a restore is running.
            verticalScroller.setOnValueChanged(value -> {
                onVerticalScroll(value);
                if (!restoringScroll) PhysicsManagerClientSession.setScroll(verticalScroller.getNormalizedValue());
            });
            refreshIfNeeded();
        }

        /**
         * Each tick first checks for a new list revision, then saves the current scroll position;
         * a NaN position is not stored.
         */
        @Override
        public void screenTick() {
            super.screenTick();
            refreshIfNeeded();
            if (!restoringScroll) {
                float current = verticalScroller.getNormalizedValue();
                if (!Float.isNaN(current)) PhysicsManagerClientSession.setScroll(current);
            }
        }

        /**
         * Rebuilds at most once per revision: with 5 rendered and the session still at 5 nothing
         * happens; when it becomes 6 the list rebuilds once and remembers 6.
         */
        private void refreshIfNeeded() {
            long revision = PhysicsManagerClientSession.listRevision();
            if (revision == renderedRevision) return;
            renderedRevision = revision;
            rebuild();
        }

        /**
         * Drops every row and re-adds them in the session's sorted order, so no row element
         * outlives a rebuild and button states are refreshed each time.
         */
        private void rebuild() {
            clearAllScrollViewChildren();
            List<PhysicsManagerGroup> groups = PhysicsManagerClientSession.sortedGroups();
            // With no groups a single grey placeholder label of group-row height is shown instead.
            if (groups.isEmpty()) {
                Label empty = textLabel(Component.translatable("gui.sable_schematic_api.physics_manager.empty")
                        .withStyle(ChatFormatting.GRAY), Horizontal.LEFT);
                empty.layout(layout -> {
                    layout.widthPercent(100F);
                    layout.height(GROUP_HEIGHT);
                });
                addScrollViewChild(empty);
            } else {
                for (PhysicsManagerGroup group : groups) {
                    addScrollViewChild(groupRow(group));
                    if (PhysicsManagerClientSession.isExpanded(group.groupId())) {
                        // Member rows are added right after their group row and only while that
                        // group is expanded in the session.
                        for (PhysicsManagerBodyEntry body : group.members()) addScrollViewChild(bodyRow(group, body));
                    }
                }
            }
            // Restore the saved scroll position without writing it back to the session.
            restoringScroll = true;
            // The session keeps a normalized position, so it can be reapplied after the row count
            // changes.
            verticalScroller.setNormalizedValue(PhysicsManagerClientSession.scroll(), false);
            restoringScroll = false;
        }

        /**
         * A group row is a clickable summary that toggles expansion, followed by highlight, delete
         * and teleport buttons.
         */
        private UIElement groupRow(PhysicsManagerGroup group) {
            UIElement row = new UIElement().addClass(GROUP_CLASS).layout(layout -> {
                layout.widthPercent(100F);
                layout.height(GROUP_HEIGHT);
                layout.flexDirection(FlexDirection.ROW);
                layout.alignItems(AlignItems.CENTER);
                layout.gapAll(3F);
                layout.flexShrink(0F);
            });
            // The arrow shows the expansion state at build time and changes only when the list is
            // rebuilt.
            boolean expanded = PhysicsManagerClientSession.isExpanded(group.groupId());
            Runnable toggleExpanded = () -> PhysicsManagerClientSession.toggleExpanded(group.groupId());
            UIElement summary = new UIElement();
            // Clipping keeps a long summary text from drawing over the action buttons to its
            // right.
            summary.setOverflowVisible(false);
            summary.layout(layout -> {
                layout.flex(1F);
                layout.height(GROUP_HEIGHT - 2F);
                layout.flexDirection(FlexDirection.ROW);
                layout.alignItems(AlignItems.CENTER);
                layout.gapAll(3F);
                layout.paddingAll(0F);
            });
            UIElement expandIcon = new UIElement().style(style -> style.backgroundTexture(expanded
                    ? com.lowdragmc.lowdraglib2.gui.texture.Icons.DOWN_ARROW_NO_BAR
                    : com.lowdragmc.lowdraglib2.gui.texture.Icons.RIGHT_ARROW_NO_BAR))
                    .layout(layout -> {
                        layout.width(14F);
                        layout.height(14F);
                        layout.flexShrink(0F);
                    });
            Label label = textLabel(groupSummary(group), Horizontal.LEFT);
            label.setOverflowVisible(false);
            label.layout(layout -> {
                layout.height(STATUS_HEIGHT);
                layout.flex(1F);
                // flexShrink 1 lets the label give up width first when the summary is narrow.
                layout.flexShrink(1F);
            });
            summary.addChildren(expandIcon, label);
            // Left button only (button 0) toggles expansion, and stopping propagation keeps the
            // click from reaching the row beneath.
            summary.addEventListener("mouseDown", event -> {
                if (event.button == 0) {
                    toggleExpanded.run();
                    event.stopPropagation();
                }
            });
            // The group counts as deleting if any member has a pending delete; then highlight,
            // delete and teleport are all disabled for the group.
            boolean deleting = group.members().stream()
                    .anyMatch(body -> PhysicsManagerClientSession.isDeleting(body.uuid()));
            Button outline = iconButton(com.lowdragmc.lowdraglib2.gui.texture.Icons.EYE,
                    Component.translatable("gui.sable_schematic_api.physics_manager.highlight_group"));
            outline.setActive(!deleting);
            outline.setOnClick(event -> PhysicsManagerClientSession.highlightGroup(group));
            Button delete = iconButton(com.lowdragmc.lowdraglib2.gui.texture.Icons.DELETE,
                    Component.translatable("gui.sable_schematic_api.physics_manager.delete_group"));
            delete.addClass(DANGER_CLASS);
            delete.setActive(!deleting);
            // Delete never acts directly; it opens the confirmation layer for the whole group.
            delete.setOnClick(event -> confirmation.showGroup(group));
            Button teleport = iconButton(com.lowdragmc.lowdraglib2.gui.texture.Icons.TRANSFORM_TRANSLATE,
                    Component.translatable("gui.sable_schematic_api.physics_manager.teleport_group"));
            teleport.setActive(!deleting);
            // Teleport targets the group's largest body.
            teleport.setOnClick(event -> PhysicsManagerClientSession.requestTeleportPlayer(group.largestBody(),
                    group, true));
            row.addChildren(summary, outline, delete, teleport);
            return row;
        }

        /**
         * A body row mirrors a group row but has no expansion or teleport; BODY_CLASS gives it the
         * left indent that sets it under its group.
         */
        private UIElement bodyRow(PhysicsManagerGroup group, PhysicsManagerBodyEntry body) {
            UIElement row = new UIElement().addClass(BODY_CLASS).layout(layout -> {
                layout.widthPercent(100F);
                layout.height(BODY_HEIGHT);
                layout.flexDirection(FlexDirection.ROW);
                layout.alignItems(AlignItems.CENTER);
                layout.gapAll(3F);
                layout.flexShrink(0F);
            });
            // A button with empty textures for every state, so it shows only its label while still
            // taking mouse events.
            Button summary = new Button();
            summary.noText();
            summary.buttonStyle(style -> style.baseTexture(IGuiTexture.EMPTY)
                    .hoverTexture(IGuiTexture.EMPTY)
                    .pressedTexture(IGuiTexture.EMPTY));
            summary.layout(layout -> {
                layout.flex(1F);
                layout.height(BODY_HEIGHT - 2F);
                layout.paddingAll(0F);
            });
            summary.addChild(textLabel(bodySummary(body), Horizontal.LEFT));
            // Right click opens the details panel for this body.
            summary.addEventListener("mouseDown", event -> {
                // Right click (button 1) only marks the body as open in the session; the details
                // layer shows it on its next tick when sync sees detailsOpen.
                if (event.button == 1) {
                    PhysicsManagerClientSession.openDetails(body);
                    event.stopPropagation();
                }
            });
            // Only this body's own pending delete disables its buttons, unlike the group row,
            // which checks every member.
            boolean deleting = PhysicsManagerClientSession.isDeleting(body.uuid());
            Button outline = iconButton(com.lowdragmc.lowdraglib2.gui.texture.Icons.EYE,
                    Component.translatable("gui.sable_schematic_api.physics_manager.highlight_body"));
            outline.setActive(!deleting);
            outline.setOnClick(event -> PhysicsManagerClientSession.highlightBody(body));
            Button delete = iconButton(com.lowdragmc.lowdraglib2.gui.texture.Icons.DELETE,
                    Component.translatable("gui.sable_schematic_api.physics_manager.delete_body"));
            delete.addClass(DANGER_CLASS);
            delete.setActive(!deleting);
            delete.setOnClick(event -> confirmation.showBody(group, body));
            row.addChildren(summary, outline, delete);
            return row;
        }

        /**
         * The suffix is the deleting text when any member is pending deletion and an empty
         * component otherwise, so the translation always gets the same number of arguments.
         */
        private Component groupSummary(PhysicsManagerGroup group) {
            Component deleting = group.members().stream()
                    .anyMatch(body -> PhysicsManagerClientSession.isDeleting(body.uuid()))
                    ? Component.translatable("gui.sable_schematic_api.physics_manager.deleting_suffix")
                    : Component.empty();
            // Argument order must match the placeholders of the group_summary translation: name,
            // short id, member count, loaded count, stored count, dimension, distance, static
            // state, suffix.
            return Component.translatable("gui.sable_schematic_api.physics_manager.group_summary",
                    group.displayName(), PhysicsManagerBodyEntry.shortId(group.groupId()),
                    group.members().size(), group.loadedCount(), group.storedCount(),
                    group.dimensionLabel(), group.distanceLabel(), staticText(group.staticState()), deleting);
        }

        /**
         * A body's static text comes from its staticLocked flag, mapped to STATIC or DYNAMIC so it
         * uses the same keys as groups.
         */
        private Component bodySummary(PhysicsManagerBodyEntry body) {
            Component deleting = PhysicsManagerClientSession.isDeleting(body.uuid())
                    ? Component.translatable("gui.sable_schematic_api.physics_manager.deleting_suffix")
                    : Component.empty();
            return Component.translatable("gui.sable_schematic_api.physics_manager.body_summary",
                    body.displayName(), PhysicsManagerBodyEntry.shortId(body.uuid()), loadStateText(body),
                    body.dimension(), body.distanceLabel(), staticText(body.staticLocked()
                            ? PhysicsManagerStaticState.STATIC : PhysicsManagerStaticState.DYNAMIC), deleting);
        }
    }

    /**
     * Full-size overlay showing one body's fields, a rename box and action buttons; it stays
     * hidden until the session reports open details and follows that state every tick.
     */
    private static final class DetailsLayer extends UIElement {
        private final ConfirmationLayer confirmation;
        /**
         * The body and view revision last drawn; both are reset when details close, so reopening
         * the same body always rebuilds.
         */
        private long renderedRevision = Long.MIN_VALUE;
        private UUID renderedBody;

        private DetailsLayer(ConfirmationLayer confirmation) {
            this.confirmation = confirmation;
            setId("physics_manager_details_layer");
            layout(layout -> {
                layout.positionType(TaffyPosition.ABSOLUTE);
                layout.left(0F);
                layout.top(0F);
                layout.width(WIDTH);
                layout.height(HEIGHT);
                layout.alignItems(AlignItems.CENTER);
                layout.justifyContent(AlignContent.CENTER);
            });
            // Setting focusable lets the layer take focus after a rebuild, which its Escape
            // listener needs.
            stopInteractionEventsPropagation();
            setFocusable(true);
            // Escape closes details in the session and calls sync at once, so the layer hides
            // without waiting for the next tick.
            addEventListener("keyDown", event -> {
                if (event.keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
                    PhysicsManagerClientSession.closeDetails();
                    sync();
                    event.stopPropagation();
                }
            }, true);
            // Starts hidden; sync makes it visible once the session has a details body.
            setVisible(false);
            setDisplay(true);
        }

        @Override
        public void screenTick() {
            super.screenTick();
            sync();
        }

        /**
         * Handles three cases: details closed hides and forgets what was drawn; a details body the
         * session can no longer find closes details; otherwise the layer is shown and rebuilt only
         * when the body or view revision differs from what was drawn.
         */
        private void sync() {
            if (!PhysicsManagerClientSession.detailsOpen()) {
                setVisible(false);
                renderedBody = null;
                renderedRevision = Long.MIN_VALUE;
                return;
            }
            PhysicsManagerBodyEntry body = PhysicsManagerClientSession
                    .findBody(PhysicsManagerClientSession.detailsBody()).orElse(null);
            if (body == null) {
                PhysicsManagerClientSession.closeDetails();
                setVisible(false);
                return;
            }
            setVisible(true);
            long revision = PhysicsManagerClientSession.viewRevision();
            // Example: body A drawn at revision 3; a tick with A at 3 returns early, while A at 4
            // or body B at 3 rebuilds.
            if (body.uuid().equals(renderedBody) && revision == renderedRevision) return;
            renderedBody = body.uuid();
            renderedRevision = revision;
            rebuild(body);
            // Focus is taken after each rebuild so the layer's keyDown listener can see Escape.
            focus();
        }

        /**
         * Expects the session to know a group for the body; orElseThrow fails with
         * NoSuchElementException otherwise.
         */
        private void rebuild(PhysicsManagerBodyEntry body) {
            clearAllChildren();
            PhysicsManagerGroup group = PhysicsManagerClientSession.groupForBody(body.uuid()).orElseThrow();
            UIElement panel = new UIElement().addClass(OVERLAY_CLASS).layout(layout -> {
                layout.width(DETAILS_WIDTH);
                layout.height(DETAILS_HEIGHT);
                layout.paddingAll(7F);
                layout.flexDirection(FlexDirection.COLUMN);
                layout.gapAll(4F);
            });
            UIElement closeRow = new UIElement().layout(layout -> {
                layout.widthPercent(100F);
                layout.height(ACTION_SIZE);
                layout.flexDirection(FlexDirection.ROW);
                layout.justifyContent(AlignContent.FLEX_END);
            });
            Button close = iconButton(com.lowdragmc.lowdraglib2.gui.texture.Icons.CLOSE,
                    Component.translatable("gui.sable_schematic_api.physics_manager.close"));
            close.setOnClick(event -> {
                PhysicsManagerClientSession.closeDetails();
                sync();
            });
            closeRow.addChild(close);
            UIElement info = new UIElement().addClass(INFO_CLASS).layout(layout -> {
                layout.widthPercent(100F);
                layout.height(DETAILS_INFO_HEIGHT);
                layout.paddingAll(3F);
                layout.flexDirection(FlexDirection.COLUMN);
                layout.gapAll(0F);
            });
            // Values are plain literals; the size row is max minus min on each axis, so min 1.5
            // and max 4.0 on x shows 2.50.
            info.addChildren(
                    infoRow("field.uuid", body.uuid().toString()),
                    infoRow("field.group", body.groupId().toString()),
                    infoRow("field.bodies", Integer.toString(group.members().size())),
                    infoRow("field.state", "[" + loadStateText(body).getString() + "]"),
                    infoRow("field.dimension", body.dimension()),
                    infoRow("field.position", triple(body.x(), body.y(), body.z())),
                    infoRow("field.aabb_min", triple(body.minX(), body.minY(), body.minZ())),
                    infoRow("field.aabb_max", triple(body.maxX(), body.maxY(), body.maxZ())),
                    infoRow("field.aabb_size", triple(body.maxX() - body.minX(),
                            body.maxY() - body.minY(), body.maxZ() - body.minZ())),
                    infoRow("field.volume", String.format(Locale.ROOT, "%.2f", body.volume())),
                    infoRow("field.distance", body.distanceLabel()),
                    infoRow("field.group_static", staticText(group.staticState()).getString()));
            // Starts from the session's name draft and writes every accepted edit back keyed by
            // body uuid, so typed text survives the rebuilds sync triggers.
            TextField name = BlueprintLibraryUiKit.textField("physics_manager_name",
                    PhysicsManagerClientSession.nameDraft(body));
            // Rejects null text and text longer than 128 characters.
            name.setTextValidator(value -> value != null && value.length() <= 128);
            name.setTextResponder(value -> PhysicsManagerClientSession.setNameDraft(body.uuid(), value));
            name.layout(layout -> {
                layout.flex(1F);
                layout.height(ACTION_SIZE - 2F);
            });
            Button rename = iconButton(com.lowdragmc.lowdraglib2.gui.texture.Icons.CHECK,
                    Component.translatable("gui.sable_schematic_api.physics_manager.rename"));
            // Trims before sending and ignores blank input, so "  Ship " is sent as "Ship" and "
            // " sends nothing.
            Runnable submitRename = () -> {
                String value = name.getText() == null ? "" : name.getText().trim();
                if (!value.isEmpty()) PhysicsManagerClientSession.requestRename(body, value);
            };
            rename.setOnClick(event -> submitRename.run());
            // Both the main and keypad Enter keys submit, same as the check button.
            name.addEventListener("keyDown", event -> {
                if (event.keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER
                        || event.keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
                    submitRename.run();
                    event.stopPropagation();
                }
            });
            UIElement nameRow = new UIElement().layout(layout -> {
                layout.widthPercent(100F);
                layout.height(ACTION_SIZE);
                layout.flexDirection(FlexDirection.ROW);
                layout.gapAll(ACTION_SIZE / 4F);
            }).addChildren(name, rename);
            UIElement actions = new UIElement().layout(layout -> {
                layout.widthPercent(100F);
                layout.height(18F);
                layout.flexDirection(FlexDirection.ROW);
                layout.gapAll(ACTION_SIZE / 4F);
            });
            // The last button offers the opposite of the group's current state: a STATIC group
            // shows the "dynamic" label, any other state shows "static".
            actions.addChildren(
                    textButton("gui.sable_schematic_api.physics_manager.highlight",
                            () -> PhysicsManagerClientSession.highlightBody(body)),
                    textButton("gui.sable_schematic_api.physics_manager.teleport_self",
                            () -> PhysicsManagerClientSession.requestTeleportPlayer(body, group, false)),
                    textButton("gui.sable_schematic_api.physics_manager.bring",
                            () -> PhysicsManagerClientSession.requestBringGroup(group, body)),
                    textButton(group.staticState() == PhysicsManagerStaticState.STATIC
                            ? "gui.sable_schematic_api.physics_manager.dynamic"
                            : "gui.sable_schematic_api.physics_manager.static",
                            () -> PhysicsManagerClientSession.requestSetStatic(group, body)));
            panel.addChildren(closeRow, info, nameRow, actions);
            addChild(panel);
        }

        /**
         * One line of the info block: a fixed 62-wide key column and a value column that takes the
         * rest and may shrink.
         */
        private UIElement infoRow(String key, String value) {
            UIElement row = new UIElement().layout(layout -> {
                layout.widthPercent(100F);
                layout.height(DETAILS_INFO_ROW_HEIGHT);
                layout.flexDirection(FlexDirection.ROW);
                layout.gapAll(4F);
                layout.flexShrink(0F);
            });
            Label keyLabel = detailLabel(Component.translatable(
                    "gui.sable_schematic_api.physics_manager." + key), Horizontal.LEFT);
            keyLabel.layout(layout -> {
                layout.width(DETAILS_INFO_KEY_WIDTH);
                layout.height(DETAILS_INFO_ROW_HEIGHT);
                layout.flexShrink(0F);
            });
            Label valueLabel = detailLabel(Component.literal(value), Horizontal.LEFT);
            valueLabel.layout(layout -> {
                layout.flex(1F);
                layout.height(DETAILS_INFO_ROW_HEIGHT);
                layout.flexShrink(1F);
            });
            row.addChildren(keyLabel, valueLabel);
            return row;
        }

        /**
         * Small 7-size text with fixed width and height and clipping; text that does not fit uses
         * the HOVER_ROLL wrap mode.
         */
        private Label detailLabel(Component text, Horizontal align) {
            Label label = BlueprintLibraryUiKit.label(text, align);
            label.setOverflowVisible(false);
            label.textStyle(style -> style.adaptiveWidth(false).adaptiveHeight(false)
                    .fontSize(7F).textWrap(com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap.HOVER_ROLL));
            return label;
        }

        /**
         * A flexible text button; every action button in a row gets flex 1, so they share the row
         * width equally.
         */
        private Button textButton(String key, Runnable action) {
            Button button = new Button();
            button.setText(Component.translatable(key));
            button.textStyle(style -> style.adaptiveWidth(true).adaptiveHeight(false)
                    .fontSize(7F).textColor(-1));
            button.layout(layout -> {
                layout.flex(1F);
                layout.height(18F);
                layout.paddingAll(1F);
            });
            button.setOnClick(event -> action.run());
            return button;
        }

        /**
         * Two decimals under Locale.ROOT, so 1, 2.5 and -3 give "1.00, 2.50, -3.00" with a dot
         * whatever the user's locale.
         */
        private String triple(double x, double y, double z) {
            return String.format(Locale.ROOT, "%.2f, %.2f, %.2f", x, y, z);
        }
    }

    /**
     * Full-size modal that asks before deleting one body or a whole group; the show methods store
     * the target, build the panel and take focus, and hide clears the target again.
     */
    private static final class ConfirmationLayer extends UIElement {
        private PhysicsManagerGroup group;
        private PhysicsManagerBodyEntry body;
        private boolean wholeGroup;
        /**
         * Set after construction through bindDetails, since the details layer needs this layer in
         * its own constructor.
         */
        private DetailsLayer details;

        private ConfirmationLayer() {
            setId("physics_manager_confirmation_layer");
            layout(layout -> {
                layout.positionType(TaffyPosition.ABSOLUTE);
                layout.left(0F);
                layout.top(0F);
                layout.width(WIDTH);
                layout.height(HEIGHT);
                layout.alignItems(AlignItems.CENTER);
                layout.justifyContent(AlignContent.CENTER);
            });
            // Focusable so the Escape listener below can close the modal.
            stopInteractionEventsPropagation();
            setFocusable(true);
            addEventListener("keyDown", event -> {
                if (event.keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
                    hide();
                    event.stopPropagation();
                }
            }, true);
            setVisible(false);
            setDisplay(true);
        }

        private void bindDetails(DetailsLayer details) {
            this.details = details;
        }

        /**
         * Fields are set before rebuild because rebuild reads them to pick the message.
         */
        private void showBody(PhysicsManagerGroup group, PhysicsManagerBodyEntry body) {
            this.group = group;
            this.body = body;
            wholeGroup = false;
            rebuild();
            setVisible(true);
            focus();
        }

        /**
         * body is cleared so the confirm handler can only take the group branch.
         */
        private void showGroup(PhysicsManagerGroup group) {
            this.group = group;
            body = null;
            wholeGroup = true;
            rebuild();
            setVisible(true);
            focus();
        }

        /**
         * wholeGroup is left as it was; every show call sets it again before the next rebuild.
         */
        private void hide() {
            setVisible(false);
            group = null;
            body = null;
            // Hand focus back to the details panel if it is still open.
            if (details != null && PhysicsManagerClientSession.detailsOpen()) details.focus();
            else blur();
        }

        /**
         * Rebuilt on each show, so the message always matches the current target.
         */
        private void rebuild() {
            clearAllChildren();
            UIElement panel = new UIElement().addClass(MODAL_CLASS).layout(layout -> {
                layout.width(300F);
                layout.heightAuto();
                layout.paddingAll(8F);
                layout.flexDirection(FlexDirection.COLUMN);
                layout.gapAll(6F);
            });
            Component message;
            if (wholeGroup) {
                message = Component.translatable("gui.sable_schematic_api.physics_manager.confirm_group",
                        group.displayName(), group.members().size(), group.loadedCount(), group.storedCount())
                        .withStyle(ChatFormatting.RED);
            } else {
                // More than one member picks the "connected" message for a single-body delete,
                // otherwise the plain one.
                boolean connected = group.members().size() > 1;
                message = connected
                        ? Component.translatable(
                                "gui.sable_schematic_api.physics_manager.confirm_body_connected",
                                body.displayName(), PhysicsManagerBodyEntry.shortId(body.uuid()),
                                loadStateText(body))
                                .withStyle(ChatFormatting.RED)
                        : Component.translatable(
                                "gui.sable_schematic_api.physics_manager.confirm_body",
                                body.displayName(), PhysicsManagerBodyEntry.shortId(body.uuid()),
                                loadStateText(body))
                                .withStyle(ChatFormatting.RED);
            }
            Label label = textLabel(message, Horizontal.LEFT);
            label.setOverflowVisible(false);
            label.layout(layout -> {
                layout.widthPercent(100F);
                layout.height(18F);
                layout.flexShrink(1F);
            });
            UIElement messagePanel = new UIElement().addClass(INFO_CLASS).layout(layout -> {
                layout.widthPercent(100F);
                layout.height(26F);
                layout.paddingAll(4F);
                layout.alignItems(AlignItems.CENTER);
            });
            messagePanel.setOverflowVisible(false);
            messagePanel.addChild(label);
            UIElement buttons = new UIElement().layout(layout -> {
                layout.widthPercent(100F);
                layout.height(20F);
                layout.flexDirection(FlexDirection.ROW);
                layout.gapAll(6F);
            });
            Button confirm = iconButton(com.lowdragmc.lowdraglib2.gui.texture.Icons.CHECK,
                    Component.translatable("gui.sable_schematic_api.physics_manager.confirm"));
            confirm.layout(layout -> {
                layout.flex(1F);
                layout.height(20F);
                layout.flexShrink(1F);
            });
            confirm.addClass(DANGER_CLASS);
            // Sends at most one delete request, for the group or the body depending on the stored
            // target, and hides in every case; the null checks mean a click with no target only
            // hides.
            confirm.setOnClick(event -> {
                if (wholeGroup && group != null) {
                    PhysicsManagerClientSession.requestDeleteGroup(group);
                } else if (body != null) {
                    PhysicsManagerClientSession.requestDeleteBody(body);
                }
                hide();
            });
            Button cancel = iconButton(com.lowdragmc.lowdraglib2.gui.texture.Icons.CLOSE,
                    Component.translatable("gui.sable_schematic_api.physics_manager.cancel"));
            cancel.layout(layout -> {
                layout.flex(1F);
                layout.height(20F);
                layout.flexShrink(1F);
            });
            // Cancel only hides; nothing is sent to the session.
            cancel.setOnClick(event -> hide());
            buttons.addChildren(confirm, cancel);
            panel.addChildren(messagePanel, buttons);
            addChild(panel);
        }
    }
}
