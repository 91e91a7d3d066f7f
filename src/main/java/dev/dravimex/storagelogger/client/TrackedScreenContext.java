/*
 * Holds the sidebar state for one open container screen: the container key, its tracked flag and
 * category, and the widgets built for it. setTracked, setCategory and both attach methods end by
 * refreshing button labels and enabled state from that state. Category controls are attached,
 * shown and hidden as one group. positionWidgets places every widget from layouts that
 * ContainerSidebar supplies. Widget fields stay null until attached, and updateButtons and
 * positionWidgets skip null widgets, so state can change before attach.
 */
package dev.dravimex.storagelogger.client;

import dev.dravimex.storagelogger.client.mixin.ScreenInvoker;
import dev.dravimex.storagelogger.model.TrackedContainerKey;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

final class TrackedScreenContext {
    private final AbstractContainerScreen<?> screen;
    private final TrackedContainerKey key;
    private final String containerTypeLabel;
    /**
     * Every category control (buttons, input and create button), so the picker can be shown or
     * hidden as one group.
     */
    private final List<AbstractWidget> categoryWidgets = new ArrayList<>();
    /**
     * Parallel to categoryNames: the button at index i shows name i, so both lists must keep the
     * same size and order.
     */
    private final List<Button> categoryButtons = new ArrayList<>();
    private final List<String> categoryNames = new ArrayList<>();

    private boolean tracked;
    private String category;
    private EditBox categoryInput;
    private EditBox sidebarSearchInput;
    private Button categoryCreateButton;
    private Button trackButton;
    private Button databaseButton;
    private Button areaButton;
    private Button markerButton;

    TrackedScreenContext(
            AbstractContainerScreen<?> screen,
            TrackedContainerKey key,
            String containerTypeLabel,
            boolean tracked,
            String category
    ) {
        this.screen = screen;
        this.key = key;
        this.containerTypeLabel = containerTypeLabel;
        this.tracked = tracked;
        this.category = category;
    }

    public AbstractContainerScreen<?> screen() {
        return this.screen;
    }

    public TrackedContainerKey key() {
        return this.key;
    }

    public String containerTypeLabel() {
        return this.containerTypeLabel;
    }

    public boolean tracked() {
        return this.tracked;
    }

    public String category() {
        return this.category;
    }

    /**
     * Relabels the area and category buttons right away.
     */
    public void setCategory(String category) {
        this.category = category;
        updateButtons();
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
        updateButtons();
    }

    public void attachButtons(Button trackButton, Button databaseButton, Button areaButton, Button markerButton, EditBox sidebarSearchInput) {
        this.trackButton = trackButton;
        this.databaseButton = databaseButton;
        this.areaButton = areaButton;
        this.markerButton = markerButton;
        this.sidebarSearchInput = sidebarSearchInput;
        updateButtons();
    }

    /**
     * Replaces any category controls attached before. The group starts hidden with the input
     * unfocused, and labels are refreshed so the current category is marked.
     */
    public void attachCategoryWidgets(List<String> categoryNames, List<Button> categoryButtons, EditBox categoryInput, Button categoryCreateButton) {
        this.categoryWidgets.clear();
        this.categoryWidgets.addAll(categoryButtons);
        this.categoryWidgets.add(categoryInput);
        this.categoryWidgets.add(categoryCreateButton);

        this.categoryNames.clear();
        this.categoryNames.addAll(categoryNames);
        this.categoryButtons.clear();
        this.categoryButtons.addAll(categoryButtons);
        this.categoryInput = categoryInput;
        this.categoryCreateButton = categoryCreateButton;
        setCategoryPickerVisible(false);
        updateButtons();
    }

    /**
     * Drops the references only and leaves widget visibility as it was.
     */
    public void clearCategoryWidgets() {
        this.categoryWidgets.clear();
        this.categoryButtons.clear();
        this.categoryNames.clear();
        this.categoryInput = null;
        this.categoryCreateButton = null;
    }

    /**
     * Returns an unmodifiable snapshot, so callers cannot change the group through it.
     */
    public List<AbstractWidget> categoryWidgets() {
        return List.copyOf(this.categoryWidgets);
    }

    public int categoryCount() {
        return this.categoryButtons.size();
    }

    public EditBox categoryInput() {
        return this.categoryInput;
    }

    /**
     * Counts as focused only while visible, so a hidden input that kept its focus flag is ignored.
     */
    public boolean categoryInputFocused() {
        return this.categoryInput != null && this.categoryInput.visible && this.categoryInput.isFocused();
    }

    public boolean sidebarSearchFocused() {
        return this.sidebarSearchInput != null && this.sidebarSearchInput.visible && this.sidebarSearchInput.isFocused();
    }

    public EditBox sidebarSearchInput() {
        return this.sidebarSearchInput;
    }

    /**
     * Makes the input the screen's initial focus through the invoker and also focuses the widget
     * itself.
     */
    public void focusCategoryInput() {
        if (this.categoryInput == null) {
            return;
        }
        ((ScreenInvoker) this.screen).storagelogger$setInitialFocus(this.categoryInput);
        this.categoryInput.setFocused(true);
    }

    public void clearCategoryInput() {
        if (this.categoryInput != null) {
            this.categoryInput.setValue("");
            updateCategoryCreateButton();
        }
    }

    /**
     * Enables create only while it is visible and the input holds non-whitespace text. For
     * example, an input of "  " leaves it inactive.
     */
    public void updateCategoryCreateButton() {
        if (this.categoryCreateButton != null) {
            this.categoryCreateButton.active = this.categoryCreateButton.visible
                    && this.categoryInput != null
                    && !this.categoryInput.getValue().trim().isBlank();
        }
    }

    /**
     * Order matters here. The loop sets every widget active to match visible, create button
     * included. The final updateCategoryCreateButton then narrows that, so an empty input never
     * leaves create enabled.
     */
    public void setCategoryPickerVisible(boolean visible) {
        for (AbstractWidget widget : this.categoryWidgets) {
            widget.visible = visible;
            widget.active = visible;
        }
        if (this.categoryInput != null) {
            this.categoryInput.setFocused(visible);
        }
        if (visible) {
            focusCategoryInput();
        }
        updateCategoryCreateButton();
    }

    /**
     * True when any single category widget is visible, not only when all are.
     */
    public boolean categoryPickerVisible() {
        return this.categoryWidgets.stream().anyMatch(widget -> widget.visible);
    }

    /**
     * Sidebar controls sit at left+8 or at layout positions. Category button i uses
     * panel.buttonX(i) and buttonY(i) with the column width, and the create button sits 2 pixels
     * past the right end of the input.
     */
    public void positionWidgets(ContainerSidebar.SidebarLayout sidebar, ContainerSidebar.CategoryPanelLayout panel) {
        if (this.sidebarSearchInput != null) {
            this.sidebarSearchInput.setX(sidebar.left() + 8);
            this.sidebarSearchInput.setY(sidebar.searchTop());
        }
        if (this.trackButton != null) {
            this.trackButton.setX(sidebar.trackButtonLeft());
            this.trackButton.setY(sidebar.trackButtonTop());
        }
        if (this.databaseButton != null) {
            this.databaseButton.setX(sidebar.left() + 8);
            this.databaseButton.setY(sidebar.databaseButtonTop());
        }
        if (this.areaButton != null) {
            this.areaButton.setX(sidebar.left() + 8);
            this.areaButton.setY(sidebar.areaButtonTop());
        }
        if (this.markerButton != null) {
            this.markerButton.setX(sidebar.left() + 8);
            this.markerButton.setY(sidebar.markerButtonTop());
        }
        for (int index = 0; index < this.categoryButtons.size(); index++) {
            Button button = this.categoryButtons.get(index);
            button.setX(panel.buttonX(index));
            button.setY(panel.buttonY(index));
            button.setWidth(panel.columnWidth());
        }
        if (this.categoryInput != null) {
            this.categoryInput.setX(panel.inputX());
            this.categoryInput.setY(panel.inputTop());
            this.categoryInput.setWidth(panel.inputWidth());
        }
        if (this.categoryCreateButton != null) {
            this.categoryCreateButton.setX(panel.inputX() + panel.inputWidth() + 2);
            this.categoryCreateButton.setY(panel.inputTop());
        }
    }

    private void updateButtons() {
        if (this.trackButton != null) {
            this.trackButton.setMessage(Component.literal(this.tracked ? "Untrack" : "Track"));
            this.trackButton.active = true;
        }
        if (this.areaButton != null) {
            this.areaButton.setMessage(Component.literal("    Area: " + currentCategory() + "  "));
        }
        // Marking is only enabled for a tracked container.
        if (this.markerButton != null) {
            this.markerButton.active = this.tracked;
        }
        for (int index = 0; index < this.categoryButtons.size(); index++) {
            String name = this.categoryNames.get(index);
            // The current category gets "> " and the others two spaces, so the names stay aligned.
            // The match ignores case, so with a blank category, which shows as "Other", a button
            // named "other" is marked.
            this.categoryButtons.get(index).setMessage(Component.literal((name.equalsIgnoreCase(currentCategory()) ? "> " : "  ") + name));
        }
    }

    private String currentCategory() {
        return this.category == null || this.category.isBlank() ? "Other" : this.category;
    }
}
