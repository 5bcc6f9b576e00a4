/*
 * Builds a scrollable settings screen whose rows of buttons read and write
 * ReachRingConfig.INSTANCE through small getter and setter lambdas. init lays rows out at fixed
 * virtual y positions and shifts them by scrollOffset. It adds only the rows that land in the
 * visible band between the title and the bottom buttons. Every click and wheel step calls
 * rebuildWidgets, which clears the widgets and runs init again, so labels always show current
 * values. Closing saves once more and returns to the parent screen.
 */
package com.telverel.reachring;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ReachRingConfigScreen extends Screen {
    private final Screen parent;
    /**
     * Pixels subtracted from each row's layout y, kept between 0 and maxScroll; it survives
     * rebuilds, so a click does not jump the list back to the top.
     */
    private int scrollOffset;
    /** Track the last valid scroll range so wheel input cannot drift far past the widget list. */
    private int maxScroll;

    public ReachRingConfigScreen(Screen parent) {
        super(Component.translatable("screen.reach-ring-display.config.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Keeps a 20-pixel margin on each side of narrow windows and centers the panel.
        int panelWidth = Math.min(420, this.width - 40);
        int left = (this.width - panelWidth) / 2;
        int y = 34;
        int rowHeight = 24;
        int gap = 4;

        addToggle(left, y, panelWidth, "Raw Reach Ring", () -> ReachRingConfig.INSTANCE.showRawReachRing,
                value -> ReachRingConfig.INSTANCE.showRawReachRing = value);
        y += rowHeight + gap;
        addToggle(left, y, panelWidth, "Practical Hit Ring", () -> ReachRingConfig.INSTANCE.showPracticalHitRing,
                value -> ReachRingConfig.INSTANCE.showPracticalHitRing = value);
        y += rowHeight + gap;
        addToggle(left, y, panelWidth, "Block Reach Ring", () -> ReachRingConfig.INSTANCE.showBlockReachRing,
                value -> ReachRingConfig.INSTANCE.showBlockReachRing = value);
        y += rowHeight + gap;
        addToggle(left, y, panelWidth, "Vertical Axis Rings", () -> ReachRingConfig.INSTANCE.showVerticalAxisRings,
                value -> ReachRingConfig.INSTANCE.showVerticalAxisRings = value);
        y += rowHeight + gap;
        addToggle(left, y, panelWidth, "Target Reach Indicator", () -> ReachRingConfig.INSTANCE.showTargetReachIndicator,
                value -> ReachRingConfig.INSTANCE.showTargetReachIndicator = value);
        y += rowHeight + gap;
        addToggle(left, y, panelWidth, "Show Not-Attackable Target", () -> ReachRingConfig.INSTANCE.showNotAttackableTargetIndicator,
                value -> ReachRingConfig.INSTANCE.showNotAttackableTargetIndicator = value);
        // Groups are separated by a 34-pixel step instead of the 28-pixel row step.
        y += rowHeight + 10;

        // Each numeric row's min and max match the clamp ranges in ReachRingConfig.sanitize, so
        // the buttons never produce a value that save would then change.
        addNumeric(left, y, panelWidth, "Raw thickness", () -> ReachRingConfig.INSTANCE.rawRingThickness,
                value -> ReachRingConfig.INSTANCE.rawRingThickness = value, 0.01, 0.35, 0.02);
        y += rowHeight + gap;
        addNumeric(left, y, panelWidth, "Practical thickness", () -> ReachRingConfig.INSTANCE.practicalRingThickness,
                value -> ReachRingConfig.INSTANCE.practicalRingThickness = value, 0.01, 0.35, 0.02);
        y += rowHeight + gap;
        addNumeric(left, y, panelWidth, "Block thickness", () -> ReachRingConfig.INSTANCE.blockRingThickness,
                value -> ReachRingConfig.INSTANCE.blockRingThickness = value, 0.01, 0.35, 0.02);
        y += rowHeight + gap;
        addNumeric(left, y, panelWidth, "Axis thickness", () -> ReachRingConfig.INSTANCE.axisRingThickness,
                value -> ReachRingConfig.INSTANCE.axisRingThickness = value, 0.01, 0.35, 0.02);
        y += rowHeight + gap;
        addNumeric(left, y, panelWidth, "Target box thickness", () -> ReachRingConfig.INSTANCE.targetIndicatorThickness,
                value -> ReachRingConfig.INSTANCE.targetIndicatorThickness = value, 0.01, 0.20, 0.01);
        y += rowHeight + 10;

        addNumeric(left, y, panelWidth, "Raw height", () -> ReachRingConfig.INSTANCE.rawRingHeightAboveFeet,
                value -> ReachRingConfig.INSTANCE.rawRingHeightAboveFeet = value, -0.25, 2.50, 0.10);
        y += rowHeight + gap;
        addNumeric(left, y, panelWidth, "Practical height", () -> ReachRingConfig.INSTANCE.practicalRingHeightAboveFeet,
                value -> ReachRingConfig.INSTANCE.practicalRingHeightAboveFeet = value, -0.25, 2.50, 0.10);
        y += rowHeight + gap;
        addNumeric(left, y, panelWidth, "Block height", () -> ReachRingConfig.INSTANCE.blockRingHeightAboveFeet,
                value -> ReachRingConfig.INSTANCE.blockRingHeightAboveFeet = value, -0.25, 2.50, 0.10);
        y += rowHeight + 10;

        // Segment counts are int fields; the getter widens them to double and the setter rounds
        // back, so steps stay whole, e.g. 72 plus 12 gives 84.
        addNumeric(left, y, panelWidth, "Horizontal segments", () -> ReachRingConfig.INSTANCE.horizontalRingSegments,
                value -> ReachRingConfig.INSTANCE.horizontalRingSegments = (int) Math.round(value), 24, 144, 12);
        y += rowHeight + gap;
        addNumeric(left, y, panelWidth, "Vertical segments", () -> ReachRingConfig.INSTANCE.verticalRingSegments,
                value -> ReachRingConfig.INSTANCE.verticalRingSegments = (int) Math.round(value), 16, 144, 8);

        int bottomY = this.height - 30;
        // y is now the virtual top of the last row, so the range is how far that row sits below
        // the lowest visible position, height - 54; with every group laid out, y ends at 472,
        // giving 226 pixels of scroll on a 300-pixel-high window.
        maxScroll = Math.max(0, y - (this.height - 54));
        // A taller window can shrink the range below the offset, so rebuild the rows at the new limit.
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
            rebuildWidgets();
            // The nested init run by rebuildWidgets has already added the bottom buttons, so
            // continuing here would add them a second time.
            return;
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.reach-ring-display.defaults"), button -> {
            // Replacing the object rather than resetting fields works because every row lambda
            // reads INSTANCE afresh on each call.
            ReachRingConfig.INSTANCE = new ReachRingConfig();
            ReachRingConfig.save();
            rebuildWidgets();
        }).bounds(left, bottomY, 120, 20).build());

        // Done goes through onClose, so it saves the same way as closing with Escape.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(left + panelWidth - 120, bottomY, 120, 20).build());
    }

    @Override
    public void onClose() {
        ReachRingConfig.save();
        if (this.minecraft != null) this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while the screen is open.
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the world behind with semi-transparent black before the title and widgets are drawn
        // on top.
        graphics.fill(0, 0, this.width, this.height, 0x88000000);
        graphics.centeredText(this.font, this.title, this.width / 2, 14, 0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void addToggle(int left, int y, int width, String label, BooleanGetter getter, BooleanSetter setter) {
        int actualY = y - scrollOffset;
        // Rows scrolled above the title area or below height - 54 get no widgets at all, so hidden
        // rows cannot be clicked.
        if (actualY < 34 || actualY > this.height - 54) return;
        int buttonWidth = 120;
        // Both the ON/OFF button and the label button beside it flip the same setting, so clicking
        // either part of the row works.
        addRenderableWidget(Button.builder(toggleText(label, getter.get()), button -> {
            setter.set(!getter.get());
            saveAndRefresh();
        }).bounds(left + width - buttonWidth, actualY, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal(label), button -> {
            setter.set(!getter.get());
            saveAndRefresh();
        }).bounds(left, actualY, width - buttonWidth - 8, 20).build());
    }

    private void addNumeric(int left, int y, int width, String label, DoubleGetter getter, DoubleSetter setter,
                            double min, double max, double step) {
        int actualY = y - scrollOffset;
        if (actualY < 34 || actualY > this.height - 54) return;
        // The controls sit 8 pixels right of the label: minus 24 wide, a 4-pixel gap, the value
        // box 88 wide, another 4-pixel gap, then plus 24 wide.
        int labelWidth = width - 176;
        int minusX = left + labelWidth + 8;
        int valueX = minusX + 28;
        int plusX = valueX + 92;

        addRenderableWidget(Button.builder(Component.literal(label + ": " + fmt(getter.get())), button -> {})
                .bounds(left, actualY, labelWidth, 20).build()).active = false;
        addRenderableWidget(Button.builder(Component.literal("-"), button -> {
            // Clamping stops a step from passing the range, e.g. raw thickness 0.34 plus 0.02
            // becomes 0.35.
            setter.set(clamp(getter.get() - step, min, max));
            saveAndRefresh();
        }).bounds(minusX, actualY, 24, 20).build());
        addRenderableWidget(Button.builder(Component.literal(fmt(getter.get())), button -> {})
                .bounds(valueX, actualY, 88, 20).build()).active = false;
        addRenderableWidget(Button.builder(Component.literal("+"), button -> {
            setter.set(clamp(getter.get() + step, min, max));
            saveAndRefresh();
        }).bounds(plusX, actualY, 24, 20).build());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // With nothing to scroll, or with only horizontal wheel movement, the event goes to the
        // default handling.
        if (maxScroll == 0 || scrollY == 0.0) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        // Each wheel notch moves 28 pixels, one row plus its gap; positive scrollY lowers the
        // offset toward the top, e.g. offset 50 goes to 22, then clamps to 0.
        scrollOffset = Math.clamp(scrollOffset - (int) Math.round(scrollY * 28.0), 0, maxScroll);
        rebuildWidgets();
        return true;
    }

    /**
     * save sanitizes INSTANCE in place before writing, so the rebuilt labels show the values as
     * save left them.
     */
    private void saveAndRefresh() {
        ReachRingConfig.save();
        rebuildWidgets();
    }

    private static Component toggleText(String label, boolean value) {
        // The label is unused; the toggle button shows only ON or OFF because the label sits on
        // the button beside it.
        return Component.literal(value ? "ON" : "OFF");
    }

    private static String fmt(double value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the system locale.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Primitive-typed, so the row lambdas read and write fields without boxing.
     */
    @FunctionalInterface
    private interface BooleanGetter { boolean get(); }

    @FunctionalInterface
    private interface BooleanSetter { void set(boolean value); }

    @FunctionalInterface
    private interface DoubleGetter { double get(); }

    @FunctionalInterface
    private interface DoubleSetter { void set(double value); }
}
