/*
 * Builds and drives a popup that shows one furnace's input, fuel and output slots, its progress
 * bars, production time and power draw, and lets the player switch it on or off. prepare() must
 * run first to create the actors. openMenu() then binds a Furnace, fills every widget from it and
 * calls show(). While the popup is visible, update() refreshes the item counts on each call and
 * re-checks the power text every 30 calls. Clicks go from clicked() to processAction(), and the
 * clickable flag blocks new input until the current action ends; hide() detaches the group and
 * reports the furnace to the world's builder.
 */
package com.belnenex.factorycontrolinc.world.ui.popups;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.StringBuilderX;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.buildings.Furnace;
import com.belnenex.factorycontrolinc.world.entities.items.BuildingType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotLabel;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotLabelTop;
import com.belnenex.factorycontrolinc.world.ui.layouts.SimpleProgressBar;

public final class FurnaceUi extends UIX {

	/**
	 * These indices are also actor names: prepare() stores them with setName and clicked() parses
	 * the name back. Each must stay unique, and 0 belongs to the background, whose clicks are
	 * ignored.
	 */
	private static final int onOffSwitchIndex = 2;
	private static final int inputSlotIndex = 3;
	private static final int fuelSlotIndex = 4;
	private static final int outputSlotIndex = 5;

	private Furnace furnace;

	private ItemSlotLabelTop inputSlot;
	private Image buildingImage, fanImage;
	private Image powerIcon;
	private Label buildingNameLabel, produceTimeLabel;
	private Label powerUsageLabel;
	private ItemSlotLabel fuelSlot, outputSlot;
	private SimpleProgressBar outputProgressBar;
	private Label itemNameLabel;

	private SimpleProgressBar fuelUsageBar;

	private Image switchImage;
	/**
	 * Set while producing, so that the next update first resets the output bar to 0. If production
	 * has stopped by then, the bar stays empty instead of frozen at its last value.
	 */
	private boolean setProgressZero;
	/**
	 * Tracks whether the power label currently shows the idle figure; comparing it with
	 * furnace.stat detects a change of state.
	 */
	private boolean idle;
	/**
	 * The last item ids shown, so drawables and ranges are rebuilt only when the furnace's items
	 * change.
	 */
	private int inputItem, outputItem;
	/**
	 * Counts down once per visible update call; power text is re-checked when it reaches zero.
	 */
	private int powerUpdateTimer;
	/**
	 * Built once in openMenu from the module's power figures, so update() only swaps which one the
	 * label shows.
	 */
	private StringBuilderX powerUsageActive, powerUsageIdle;

	public FurnaceUi(GameWorld world, UiHandler ui) {
		super(world, ui);
	}

	@Override
	public void prepare() {
		groupEx = new GroupEx();
		powerUsageIdle = new StringBuilderX(8);
		powerUsageActive = new StringBuilderX(8);
		final float padding = 20;
		Image bg = new Image(skin.getDrawable("popup_bg"));
		bg.setName("0");
		bg.setSize(644, 484);
		// Centers the background in the viewport; for a 1280-wide world the x is 640 - 644/2 =
		// 318.
		bg.setPosition(viewport.getWorldWidth() / 2f - bg.getWidth() / 2f, viewport.getWorldHeight() / 2f - bg.getHeight() / 2f);
		bg.addListener(this);

		buildingNameLabel = new Label("", Ui.bigTitle);
		buildingNameLabel.setSize(bg.getWidth() - 50, 64);
		buildingNameLabel.setPosition(bg.getX() + 25, bg.getTop() - 81);
		buildingNameLabel.setAlignment(Align.center);

		buildingImage = new Image();
		buildingImage.setSize(200, 200);
		// Align.topLeft makes the given point the image's top-left corner, so the image hangs just
		// below the title.
		buildingImage.setPosition(bg.getX() + 11 + padding, buildingNameLabel.getY() - padding, Align.topLeft);

		fanImage = new Image(skin.getDrawable("smelter_fan"));
		fanImage.setSize(53, 53);
		fanImage.setPosition(buildingImage.getX() + buildingImage.getWidth() / 2 - fanImage.getWidth() / 2, buildingImage.getY() + buildingImage.getHeight() / 2 - fanImage.getHeight() / 2);
		fanImage.setOrigin(Align.center);

		inputSlot = new ItemSlotLabelTop();
		inputSlot.setName("" + inputSlotIndex);
		inputSlot.setSize(100, 100);
		// Uses the building image's width for the vertical center; because the image is 200 by
		// 200, the slot is centered beside it.
		inputSlot.setPosition(buildingImage.getX() + buildingImage.getWidth() + padding, buildingImage.getY() + buildingImage.getWidth() / 2 - inputSlot.getHeight() / 2);
		inputSlot.addListener(this);

		// item 1 is the fuel item
		fuelSlot = new ItemSlotLabel(skin.getDrawable(ItemHandler.getItemTypeNotNull(1).iconName));
		fuelSlot.setName("" + fuelSlotIndex);
		fuelSlot.setSize(100, 100);
		fuelSlot.setPosition(inputSlot.getX() + inputSlot.getWidth() + padding, inputSlot.getY());
		fuelSlot.addListener(this);

		// The range 0 to 1 holds only until openMenu sets the range from the furnace's module.
		fuelUsageBar = new SimpleProgressBar(skin, 0, 1);
		fuelUsageBar.setWidth(100);
		fuelUsageBar.setPosition(fuelSlot.getX(), fuelSlot.getY() + fuelSlot.getHeight() + 10);

		outputSlot = new ItemSlotLabel();
		outputSlot.setName("" + outputSlotIndex);
		outputSlot.setSize(100, 100);
		outputSlot.setPosition(fuelSlot.getX() + fuelSlot.getWidth() + 40, fuelSlot.getY());
		outputSlot.addListener(this);

		outputProgressBar = new SimpleProgressBar(skin, 0, 1);
		outputProgressBar.setWidth(100);
		outputProgressBar.setPosition(outputSlot.getX(), outputSlot.getY() + outputSlot.getHeight() + 10);

		switchImage = new Image(skin.getDrawable("switch_on"));
		switchImage.setName("" + onOffSwitchIndex);
		// Centers the switch below the building image; hide() recomputes this y with a literal 20,
		// so it must match padding.
		switchImage.setPosition(buildingImage.getX() + buildingImage.getWidth() / 2 - switchImage.getWidth() / 2, buildingImage.getY() - switchImage.getHeight() - padding);
		switchImage.addListener(this);
		switchImage.setOrigin(Align.center);

		final Image clock = new Image(skin.getDrawable("clock_icon"));
		clock.setPosition(bg.getX() + bg.getWidth() - clock.getWidth() - 40, outputSlot.getY() - clock.getHeight() - 80);

		produceTimeLabel = new Label("1.0 S", skin);
		produceTimeLabel.setSize(120, 32);
		produceTimeLabel.setPosition(clock.getX() - produceTimeLabel.getWidth() - 12, clock.getY() + clock.getHeight() / 2 - produceTimeLabel.getHeight() / 2);
		produceTimeLabel.setAlignment(Align.right);
		produceTimeLabel.setFontScale(0.8f);

		Image bg2 = new Image(skin.getDrawable("fade_left_bg"));
		bg2.setSize(100, 32);
		bg2.setPosition(clock.getX() - bg2.getWidth() - 6, produceTimeLabel.getY());

		powerIcon = new Image(skin.getDrawable("power_icon"));
		powerIcon.setPosition(bg.getX() + bg.getWidth() - powerIcon.getWidth() - 40, clock.getY() - powerIcon.getHeight() - 10);
		powerIcon.setOrigin(Align.center);

		// The Label constructor sizes the label to this text, and that width is used to
		// right-align it beside the icon; openMenu replaces the text.
		powerUsageLabel = new Label("9,820 [ORANGE]U[SKY]/S", skin);
		powerUsageLabel.setFontScale(0.7f);
		powerUsageLabel.setHeight(32);
		powerUsageLabel.setPosition(powerIcon.getX() - powerUsageLabel.getWidth() - 12, powerIcon.getY() + powerIcon.getHeight() / 2 - powerUsageLabel.getHeight() / 2);
		powerUsageLabel.setAlignment(Align.right);

		Image bg3 = new Image(skin.getDrawable("fade_left_bg"));
		bg3.setSize(145, 32);
		bg3.setPosition(powerIcon.getX() - bg3.getWidth() - 6, powerUsageLabel.getY());

		itemNameLabel = new Label("", skin, "label_bg");
		itemNameLabel.setHeight(40);
		itemNameLabel.setAlignment(Align.center);
		itemNameLabel.setFontScale(0.6f);
		// Stays hidden until a slot is clicked; displayItemName shows it and then hides it again.
		itemNameLabel.setVisible(false);

		groupEx.addActor(bg);
		groupEx.addActor(buildingImage);
		groupEx.addActor(fanImage);
		groupEx.addActor(buildingNameLabel);
		groupEx.addActor(inputSlot);
		groupEx.addActor(fuelSlot);
		groupEx.addActor(fuelUsageBar);
		groupEx.addActor(outputSlot);
		groupEx.addActor(outputProgressBar);
		groupEx.addActor(switchImage);
		groupEx.addActor(clock);
		groupEx.addActor(bg2);
		groupEx.addActor(produceTimeLabel);
		groupEx.addActor(powerIcon);
		groupEx.addActor(bg3);
		groupEx.addActor(powerUsageLabel);
		// Added last, so the name tooltip draws over the slots.
		groupEx.addActor(itemNameLabel);

		GroupEx.refactorTouchable(groupEx);
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		if (!clickable) return;
		// Every clickable actor has a numeric name set in prepare(), so the name maps straight to
		// a processAction case.
		final int buttonIndex = Integer.parseInt(event.getListenerActor().getName());
		if (buttonIndex == 0) return;
		// Input stays blocked until processAction sets clickable back to true, either at once or
		// after the switch animation.
		clickable = false;
		if (buttonIndex == onOffSwitchIndex) {
			sound.switchSound();
			switchImage.clearActions();
			// Moves the switch 3 units down when turning off (or up when turning on), swaps to the
			// opposite drawable, moves it back, then passes the index on; the furnace state itself
			// flips only in processAction.
			final float amount = furnace.onStat ? -3 : 3;
			switchImage.addAction(Actions.sequence(
					Actions.moveBy(0, amount, 0.1f),
					ActionX.drawable(skin.getDrawable(furnace.onStat ? "switch_off" : "switch_on")),
					Actions.moveBy(0, -amount, 0.1f),
					ActionX.process(this, buttonIndex)));
		} else {
			sound.click();
			processAction(buttonIndex);
		}
	}

	@Override
	public void processAction(int button) {
		switch (button) {
			// Background index: only re-enables clicks.
			case 0:
				clickable = true;
				break;

			case inputSlotIndex: {
				if (furnace.inputItem != 0)
					displayItemName(inputSlot, furnace.inputItem);

				clickable = true;
				break;
			}

			case fuelSlotIndex: {
				// The fuel slot always holds item 1, so its name is shown only when this furnace
				// uses fuel.
				if (furnace.fuelRequire) {
					displayItemName(fuelSlot, 1);
				}
				clickable = true;
				break;
			}

			case outputSlotIndex: {
				if (furnace.outputItem != 0)
					displayItemName(outputSlot, furnace.outputItem);
				clickable = true;
				break;
			}

			case onOffSwitchIndex: {
				// Toggles the furnace and redraws the switch, because the animated drawable may
				// have been cleared.
				furnace.setOnStat(!furnace.onStat);
				switchImage.setDrawable(skin.getDrawable(furnace.onStat ? "switch_on" : "switch_off"));
				if (!furnace.onStat) {
					// Turning off shows a zero draw at once and pulses the power icon, since
					// update() returns early while the furnace is off.
					powerUsageLabel.setText(sb.clearAppend('0').append(" [ORANGE]U[SKY]/s[]"));
					powerIcon.clearActions();
					powerIcon.setScale(1);
					powerIcon.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.15f), Actions.scaleTo(1, 1, 0.1f)));
				}
				// Recomputes idle from the current state; update() compares it with stat at its
				// next 30-call check to decide whether to swap the power text.
				idle = furnace.stat == 1;
				clickable = true;
				break;
			}
		}
	}

	private void displayItemName(Actor actor, int itemId) {
		itemNameLabel.setText(ItemHandler.getItemTypeNotNull(itemId).name);
		// Resized to the text's preferred width so it can be centered under the clicked slot.
		itemNameLabel.setWidth(itemNameLabel.getPrefWidth());
		itemNameLabel.setPosition(actor.getX() + actor.getWidth() / 2 - itemNameLabel.getWidth() / 2, actor.getY() - itemNameLabel.getHeight());
		itemNameLabel.setVisible(true);
		itemNameLabel.clearActions();
		// Alpha starts at 0 so fadeIn is visible; the tooltip lasts about 2.3 seconds in total
		// before it is hidden.
		itemNameLabel.getColor().a = 0;
		itemNameLabel.addAction(Actions.sequence(Actions.fadeIn(0.2f), Actions.delay(2), Actions.fadeOut(0.1f), Actions.visible(false)));
	}

	@Override
	public void update(boolean updateIndicators) {
		if (!visible) return;

		updateItemCounts();

		// Counts are still refreshed above, but the power-text checks are skipped for modules 2
		// and up.
		if (furnace.module >= 2) {
			return;
		}

		if (!furnace.onStat) return;
		// With 30 calls between checks, the power label and icon pulse change at most once per
		// window.
		if (--powerUpdateTimer <= 0) {
			powerUpdateTimer = 30;
			boolean animate;
			// stat 1 means the furnace is producing
			if (!idle) {
				// The text changes and the icon pulses only on a transition between producing
				// (stat 1) and not producing; a steady state leaves both alone.
				if (furnace.stat != 1) {
					animate = true;
					idle = true;
					powerUsageLabel.setText(powerUsageIdle);
				} else animate = false;

			} else {
				if (furnace.stat == 1) {
					animate = true;
					idle = false;
					powerUsageLabel.setText(powerUsageActive);
				} else animate = false;
			}
			if (animate) {
				powerIcon.clearActions();
				powerIcon.setScale(1);
				powerIcon.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.15f), Actions.scaleTo(1, 1, 0.1f)));
			}
		}
	}

	private void updateItemCounts() {
		// Slot counts, the fuel bar and progress are frozen while the furnace is off; the output
		// count below still updates.
		if (furnace.onStat) {
			inputSlot.setItemCount(furnace.inputItemsCount);
			if (furnace.fuelRequire) {
				fuelSlot.setItemCount(furnace.fuelCount);
				fuelUsageBar.setValue(furnace.fuelTicks);
			}
			if (setProgressZero) {
				setProgressZero = false;
				outputProgressBar.setValue(0);
			}
			if (furnace.stat == 1) {
				if (furnace.module < 2)
					fanImage.rotateBy(-5);
				setProgressZero = true;
				// The bar shows elapsed time: with produceTime 60 and timer 45 it reads 15 of 60,
				// a quarter full.
				outputProgressBar.setValue(furnace.produceTime - furnace.timer);
			}
		}
		// On an input change, the icon, required count and time label are redrawn; item 0 means
		// empty and clears the drawable.
		if (furnace.inputItem != inputItem) {
			inputItem = furnace.inputItem;
			inputSlot.setItemDrawable(inputItem == 0 ? null : skin.getDrawable(ItemHandler.getItemTypeNotNull(inputItem).iconName));
			inputSlot.setTopCount(furnace.inputItemRequiredCount, sb);
			produceTimeLabel.setVisible(inputItem != 0);
			if (produceTimeLabel.isVisible()) {
				produceTimeLabel.setText(TextFormat.getSecond(furnace.produceTime));
			}
		}

		if (furnace.outputItem != outputItem) {
			outputItem = furnace.outputItem;
			// The range follows the new item's produceTime so that the bar fills exactly once per
			// item.
			outputProgressBar.setRange(0, furnace.produceTime);
			outputSlot.setItemDrawable(outputItem == 0 ? null : skin.getDrawable(ItemHandler.getItemTypeNotNull(outputItem).iconName));
		}

		outputSlot.setItemCount(furnace.outputItemCount);
	}

	@Override
	public void reset() {
		clickable = false;
		visible = false;
	}

	public void openMenu(Furnace furnace) {
		this.furnace = furnace;

		itemNameLabel.clearActions();
		itemNameLabel.setVisible(false);

		inputItem = furnace.inputItem;
		outputItem = furnace.outputItem;

		// Clears the shared builder before setTopCount writes into it.
		sb.length = 0;
		// Name, power figures and image suffix all come from this furnace's module level.
		final BuildingType.BuildingModule module = ItemHandler.getBuildingModule(furnace.type, furnace.module);

		buildingNameLabel.setText(module.name);
		// The fan is shown, and rotated in updateItemCounts, only for modules below 2.
		fanImage.setVisible(furnace.module < 2);
		buildingImage.setDrawable(skin.getDrawable("smelter_" + furnace.module));
		inputSlot.setItemDrawable(furnace.inputItem == 0 ? null : skin.getDrawable(ItemHandler.getItemTypeNotNull(furnace.inputItem).iconName));
		outputSlot.setItemDrawable(furnace.outputItem == 0 ? null : skin.getDrawable(ItemHandler.getItemTypeNotNull(furnace.outputItem).iconName));

		inputSlot.setItemCount(furnace.inputItemsCount);
		inputSlot.setTopCount(furnace.inputItemRequiredCount, sb);
		outputSlot.setItemCount(furnace.outputItemCount);

		outputProgressBar.setRange(0, furnace.produceTime);
		outputProgressBar.setValue(furnace.produceTime - furnace.timer);

		produceTimeLabel.setVisible(furnace.outputItem != 0);
		if (furnace.outputItem != 0)
			produceTimeLabel.setText(TextFormat.getSecond(furnace.produceTime));

		fuelSlot.setVisible(furnace.fuelRequire);
		fuelUsageBar.setVisible(furnace.fuelRequire);

		if (furnace.fuelRequire) {
			fuelSlot.setItemCount(furnace.fuelCount);
			// The fuel bar's maximum scales inversely with the module's consume speed; a speed of
			// 2 gives 1800 / 2 = 900.
			fuelUsageBar.setRange(0, 1800f / Furnace.fuelConsumeSpeed[furnace.module]);
			fuelUsageBar.setValue(furnace.fuelTicks);
		}

		// Seeds idle so that the first power check in update() compares against the text chosen
		// below.
		idle = furnace.stat != 1;

		powerUsageIdle.clearAppend(TextFormat.getPowerSecond(module.fixedPowerUsage));
		powerUsageActive.clearAppend(TextFormat.getPowerSecond(module.activePowerUsage + module.fixedPowerUsage));
		// Off shows "0 U/s"; on shows the fixed-only figure when idle, or active plus fixed when
		// producing.
		powerUsageLabel.setText(furnace.onStat ? idle ? powerUsageIdle : powerUsageActive : sb.clearAppend('0').append(" [ORANGE]U[SKY]/s[]"));

		switchImage.setDrawable(skin.getDrawable(furnace.onStat ? "switch_on" : "switch_off"));

		show();
	}

	@Override
	public void show() {
		// Clicks stay disabled until the 0.2-second fade-in ends, when ActionX.clickable turns
		// them back on.
		clickable = false;
		visible = true;
		ui.showPopUpBg(this);
		groupEx.clearActions();
		groupEx.getColor().a = 0;
		groupEx.addAction(Actions.sequence(
				Actions.fadeIn(0.2f),
				ActionX.clickable(this, true)));
	}

	@Override
	public void hide(int direction) {
		clickable = false;
		visible = false;
		// Stops any fade-in so it cannot re-enable clicks after the popup closes.
		groupEx.clearActions();
		// Drops an unfinished switch animation and puts the switch back in place.
		switchImage.clearActions();
		switchImage.setY(buildingImage.getY() - switchImage.getHeight() - 20);
		groupEx.remove();
		// Reports which furnace's popup closed, after the group is removed from the stage.
		world.builder.closedPopUpUi(furnace);
	}
}
