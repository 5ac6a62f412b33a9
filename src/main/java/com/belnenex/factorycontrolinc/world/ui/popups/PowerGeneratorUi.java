/*
 * Shows a popup for one PowerGenerator with its fuel, an on/off switch, a power graph and animated
 * smoke. openMenu binds the generator, fills labels and icons from its building module, resets the
 * counters and graph, turns on the generator's monitoring and fades the popup in. hide turns
 * monitoring off, removes the group and tells world.builder that the popup closed. While the popup
 * is visible, update refreshes fuel and smoke each frame, and updatePowerProduce receives power
 * samples, feeding each one to the graph and showing the sum of every four. Tapping the switch
 * plays a short press animation, and the generator is flipped only after it, in processAction.
 */
package com.belnenex.factorycontrolinc.world.ui.popups;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.buildings.PowerGenerator;
import com.belnenex.factorycontrolinc.world.entities.items.BuildingType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.GraphLayout;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotLabel;
import com.belnenex.factorycontrolinc.world.ui.layouts.SimpleProgressBar;

public final class PowerGeneratorUi extends UIX {

    public Image bg;

    private Label buildingNameLabel;

    private Image buildingImage;
    private Image switchImage;

    private Label powerMaxCount;
    private Label powerProducedCount;

    private Image powerIcon;

    private Image [] smokes;

    private GraphLayout graph;

    private SimpleProgressBar fuelUsageBar;

    private ItemSlotLabel fuelSlot;

    private PowerGenerator generator;

    /**
     * Samples received since the produced label was last refreshed, and their running sum; both
     * return to zero after every fourth sample and in openMenu.
     */
    private int updateCount;
    private int totalPower;

    private static final int onOffSwitchIndex = 2;

    public PowerGeneratorUi(GameWorld world, UiHandler ui) {
        super(world, ui);
    }

    @Override
    public void prepare() {

        groupEx = new GroupEx();

        bg = new Image(skin.getDrawable("popup_bg"));
        bg.setName("0");
        bg.setSize(88*8, 121*4);
        bg.setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight() / 2, Align.center);
        bg.addListener(this);

        buildingNameLabel = new Label("", Ui.bigTitle);
        buildingNameLabel.setSize(bg.getWidth() - 50, 64);
        buildingNameLabel.setPosition(bg.getX() + bg.getWidth() / 2 - buildingNameLabel.getWidth() / 2, bg.getTop() - 64 - 17);
        buildingNameLabel.setAlignment(Align.center);

        int margin = 20;
        int buildingDefaultLevel = 0;

        buildingImage = new Image(skin.getDrawable("power_generator_"+ buildingDefaultLevel +"_icon"));
        buildingImage.setSize(200, 200);
        buildingImage.setPosition(bg.getX() + margin, buildingNameLabel.getY() - margin, Align.topLeft);

        Image smoke1 = new Image(skin.getDrawable("smoke"));
        smoke1.setSize(63, 63);
        smoke1.setY(buildingImage.getY() + 52 - smoke1.getHeight() / 2);

        // A centred origin makes smokeUpdate's scaling grow each puff around its middle.
        smoke1.setOrigin(Align.center);

        Image smoke2 = new Image(skin.getDrawable("smoke"));
        smoke2.setSize(63, 63);
        smoke2.setY(smoke1.getY());

        smoke2.setOrigin(Align.center);

        smokes = new Image[]{smoke1, smoke2};

        switchImage = new Image(skin.getDrawable("switch_on"));
        switchImage.setName("" + onOffSwitchIndex);
        // Centred under the building image with the same 20 px margin that hide uses when it
        // restores the switch's y.
        switchImage.setPosition(buildingImage.getX() + buildingImage.getWidth()/2 - switchImage.getWidth()/2, buildingImage.getY() - switchImage.getHeight() - margin);
        switchImage.addListener(this);

        int slotL = 120;

        fuelSlot = new ItemSlotLabel(skin.getDrawable(ItemHandler.getItemTypeNotNull(1).iconName));
        fuelSlot.setSize(slotL, slotL);

        // The fuel slot is centred in the panel width left over beside the building image, then
        // moved 40 px right.
        float remainSpace = bg.getWidth() - buildingImage.getWidth() - margin;

        float posX = buildingImage.getX() + buildingImage.getWidth() + remainSpace / 2 - fuelSlot.getWidth() / 2;
        float posY = buildingImage.getY() + buildingImage.getHeight() / 2 - fuelSlot.getHeight() / 2;

        fuelSlot.setPosition(posX + 40, posY);

        fuelUsageBar = new SimpleProgressBar(skin, 0, 1);
        fuelUsageBar.setWidth(slotL);
        fuelUsageBar.setPosition(fuelSlot.getX(), fuelSlot.getY() + fuelSlot.getHeight() + 5);

        graph = new GraphLayout(skin, 16, 14, 15, false);
        graph.setSize(32 * 7, 15 * 8);
        graph.setPosition(fuelSlot.getX() + fuelSlot.getWidth() / 2 - graph.getWidth() / 2, buildingImage.getY() - margin - graph.getHeight());

        Image graphTopProgressIndicator = new Image(skin.getDrawable("fade_left_bg"));
        graphTopProgressIndicator.setSize(40 * 4, 9 * 4);
        graphTopProgressIndicator.setPosition(graph.getX() - graphTopProgressIndicator.getWidth(), graph.getY() + graph.getHeight() - graphTopProgressIndicator.getHeight());

        Image graphBottomProgressIndicator = new Image(skin.getDrawable("fade_left_bg"));
        graphBottomProgressIndicator.setSize(40 * 4, 9 * 4);
        graphBottomProgressIndicator.setPosition(graph.getX() - graphBottomProgressIndicator.getWidth(), graph.getY());

        powerMaxCount = new Label("88,888 U", skin);
        powerMaxCount.setHeight(36);
        powerMaxCount.setPosition(graph.getX() - powerMaxCount.getWidth() - 10, graphTopProgressIndicator.getY());
        powerMaxCount.setFontScale(.7f);
        powerMaxCount.setAlignment(Align.right);

        powerIcon =  new Image(skin.getDrawable("power_icon"));
        powerIcon.setPosition( graph.getX() - 60, graph.getY() + graph.getHeight()/2 - powerIcon.getHeight()/2);
        powerIcon.setOrigin(Align.center);

        powerProducedCount = new Label("88,888 U", skin);
        powerProducedCount.setHeight(36);
        // Uses powerMaxCount's width, not its own. Both labels start with the same placeholder
        // text, so the two sit in one right-aligned column.
        powerProducedCount.setPosition(graph.getX() - powerMaxCount.getWidth() - 10, graphBottomProgressIndicator.getY());
        powerProducedCount.setFontScale(.7f);
        powerProducedCount.setAlignment(Align.right);

        // ui add
        groupEx.addActor(bg);

        groupEx.addActor(buildingImage);

        groupEx.addActor(smoke1);
        groupEx.addActor(smoke2);

        groupEx.addActor(buildingNameLabel);

        groupEx.addActor(switchImage);

        groupEx.addActor(fuelSlot);
        groupEx.addActor(fuelUsageBar);

        groupEx.addActor(graphTopProgressIndicator);
        groupEx.addActor(graphBottomProgressIndicator);
        groupEx.addActor(graph);
        groupEx.addActor(powerIcon);

        groupEx.addActor(powerMaxCount);
        groupEx.addActor(powerProducedCount);

        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void clicked (InputEvent event, float x, float y){

        if(!clickable)
            return;

        int name = Integer.parseInt(event.getListenerActor().getName());

        // Panel taps return before clickable is cleared, so they never lock input.
        if(name == 0)
            return;

        clickable = false;

        // The switch plays its own sound below instead of the click.
        if(name != onOffSwitchIndex)
            sound.click();

        switch (name){
            case onOffSwitchIndex:{

                sound.switchSound();

                // Press offset is +3 when switching on and -3 when switching off; the sequence
                // moves back by the same amount, so the switch ends where it started.
                float mov = 3;

                if(generator.onStat)
                    mov = -3;

                // The generator is not toggled here. The sequence ends by passing onOffSwitchIndex
                // on through ActionX.process, and processAction does the toggle, so clickable
                // stays false for the whole 0.2 s animation.
                switchImage.addAction(Actions.sequence(
                        Actions.moveBy(0, mov, 0.1f),
                        ActionX.drawable(skin.getDrawable(generator.onStat ? "switch_off" : "switch_on")), // drawable of the status after the toggle
                        Actions.moveBy(0, -mov, 0.1f),
                        ActionX.process(this, name)
                ));
            }
            break;

            default:{
                processAction(name);
            }
        }
    }

    @Override
    public void processAction(int code) {

        switch (code){
            case 0:{
                // non button touch
                clickable = true;
            }
            break;

            case onOffSwitchIndex:{
                // update status
                generator.setOnStat(!generator.onStat);
                switchImage.setDrawable(skin.getDrawable(generator.onStat ? "switch_on" : "switch_off"));

                // When switched off, the produced label drops to zero at once instead of waiting
                // for the next four-sample total.
                if(!generator.onStat){
                    powerProducedCount.setText("0 [ORANGE]U[SKY]/S");
                }

                // Unlocks input that clicked locked before the switch animation started.
                clickable = true;
            }
            break;
        }
    }

    @Override
    public void update(boolean safeFrame) {

        if(!visible)
            return;

        // Fuel readouts refresh only while the generator is on and otherwise keep their last
        // values; smoke is still updated either way.
        if(generator.onStat){
            fuelSlot.setItemCount(generator.fuelCount);
            fuelUsageBar.setValue(generator.fuelPowerLeft);
        }

        smokeUpdate(generator);

    }

    private void smokeUpdate(PowerGenerator generator){

        float defRel = smokes[0].getY() - buildingImage.getY();
        for(int i=0; i < 2; i++){

            int opFrame = generator.smokeFrame[i];
            int movEnd = 25;
            Image smoke = smokes[i];

            // A puff is drawn only while its smokeFrame is below 100.
            if(opFrame < 100) {

                smoke.setVisible(true);

                // Alpha holds at 1 up to frame 25, then falls linearly over the remaining 75
                // frames; frame 50 gives 50 / 75 ≈ 0.67.
                smoke.getColor().a = opFrame <= movEnd ? 1 : ((100 - opFrame) / (100f - (100f / 4f))) ;
                // Drift starts after frame 25 and would reach 50 px at frame 100; at frame 50 the
                // puff is 25 * 50 / 75 ≈ 16.7 px right of its base.
                smoke.setX(buildingImage.getX() + defRel + (opFrame < movEnd ? 0 : (opFrame - movEnd) * 50  / (100f - movEnd)));
                // Scale grows linearly with the frame: 0.625 at frame 50 and about 1.24 at frame
                // 99.
                smoke.setScale(opFrame / 80f);
            }else{
                smoke.setVisible(false);
            }
        }

    }

    @Override
    public void show() {

        // Input stays locked during the 0.2 s fade, and ActionX.clickable re-enables it when the
        // fade ends.
        clickable = false;
        visible = true;

        ui.showPopUpBg(this);

        // Clearing actions first stops an earlier fade from running alongside this one.
        groupEx.clearActions();
        groupEx.getColor().a = 0;
        groupEx.addAction(Actions.sequence(
                Actions.fadeIn(0.2f),
                ActionX.clickable(this, true)
        ));
    }

    @Override
    public void hide(int off) {
        visible = false;
        clickable = false;

        // Stops the icon's pop animation; openMenu also resets its scale.
        powerIcon.clearActions();

        // Drops an unfinished switch animation and puts the switch back in place.
        switchImage.clearActions();
        switchImage.setY(buildingImage.getY() - switchImage.getHeight() - 20);

        // Pairs with startMonitoring(true) in openMenu.
        generator.startMonitoring(false);
        groupEx.remove();

        world.builder.closedPopUpUi(generator);
    }

    @Override
    public void reset() {

        clickable = false;
        visible = false;

        // Drops the generator reference, so openMenu must run again before update or hide are
        // used.
        generator = null;
    }

    public void openMenu(PowerGenerator generator){
        this.generator = generator;

        // Name and icon come from the module's BuildingType entry, so each module level shows its
        // own.
        BuildingType.BuildingModule generatorType = ItemHandler.getBuildingModule(generator.type, generator.module);

        buildingNameLabel.setText(generatorType.name);

        buildingImage.setDrawable(skin.getDrawable(generatorType.iconName));
        fuelSlot.setItemCount(generator.fuelCount);

        // The fuel bar spans 0 to 1800 (10 * 60 * 3), and fuelPowerLeft is shown against that
        // range.
        fuelUsageBar.setRange(0, 10 * 60 * 3);
        fuelUsageBar.setValue(generator.fuelPowerLeft);

        switchImage.setDrawable(skin.getDrawable(generator.onStat ? "switch_on" : "switch_off"));

        // The maximum is the module's powerProduced entry times 60, so an entry of 5 reads 300
        // U/S; the bracketed names are colour markup.
        powerMaxCount.setText(TextFormat.addComa(PowerGenerator.powerProduced[generator.module] * 60).append(" [ORANGE]U[SKY]/S"));
        powerProducedCount.setText("0 [ORANGE]U[SKY]/S");

        updateCount = 0;
        totalPower = 0;

        powerIcon.clearActions();
        powerIcon.setScale(1);

        generator.startMonitoring(true);

        // The graph is reset with 15 times the module's powerProduced entry, and 0.
        graph.reset(15 * PowerGenerator.powerProduced[generator.module], 0);

        // Places the smoke for the generator's current frames before the first update call.
        smokeUpdate(generator);

        show();

    }

    public void updatePowerProduce(int power){

        // Samples arriving while the popup is closed are dropped, so the totals start clean from
        // openMenu.
        if(!visible)
            return;

        // Example: samples 20, 25, 20 and 15 leave the label unchanged for three calls. The fourth
        // call shows 80 U/S, pops the icon and clears both counters.
        ++updateCount;
        totalPower += power;

        if(updateCount >= 4){

            powerProducedCount.setText(TextFormat.addComa(totalPower).append(" [ORANGE]U[SKY]/S"));

            powerIcon.clearActions();
            powerIcon.addAction(ActionX.popUp(1, 1.2f, 0.15f, 0, 0.1f,0, 0));

            updateCount = 0;
            totalPower = 0;
        }

        // Every sample, not only every fourth, is added to the graph.
        graph.addValue(power);
    }
}
