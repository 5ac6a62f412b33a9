/*
 * Draws placed factory buildings with their animated parts, their smoke in a separate alpha pass,
 * and translucent placement previews, all through a CustomSpriteBatch. Regions are cached once in
 * the constructor and then addressed as a base id plus a module or frame offset. drawBuilding
 * advances the assembler, chemical plant and electronic plant counters and draws item icons, while
 * alphaDraw advances the furnace fan frame and smoke state. The shared Building.frame field
 * therefore makes the furnace fan drawn by drawBuilding show the frame left by the previous
 * alphaDraw.
 */
package com.belnenex.factorycontrolinc.world.render.sprites;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.buildings.Building;
import com.belnenex.factorycontrolinc.world.entities.buildings.Furnace;
import com.belnenex.factorycontrolinc.world.entities.buildings.PowerGenerator;
import com.belnenex.factorycontrolinc.world.helper.editmodes.BlockInfo;
import com.belnenex.factorycontrolinc.world.helper.editmodes.LineDrawHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

public class BuildingSprite
{
    private final CustomSpriteBatch batch;
    private final ItemSprite itemSprite;
    
    /**
     * Max-frame values are the highest tick count of a counter that is divided by its multiplier
     * to pick a region. The Id fields are base ids from the batch cache, and regions under one
     * atlas name are used as consecutive ids after them.
     */
    private final int plantFanMAxFrame;
    private final int gearMaxFrame;
    private final int electronicWheelMaxFrame;
    private final int plantFanRegionsId;
    private final int gearRegionsId;
    private final int furnaceFans;
    private final int furnacesId;
    private final int electronicWheelsId;
    private final int chemicalPlantsId;
    private final int assemblersId;
    private final int electronicPlantsId;
    /**
     * The furnace fan frame is used directly as the region offset, with no multiplier.
     */
    private final int fanLastFrame;
    private final int generatorOffLight;
    private final int powerGeneratorsId;
    
    private final TextureRegion[] smokes;
    private final TextureRegion smokeRegion;
    
    /**
     * Each animation region stays on screen for up to this many counter ticks, and the step added
     * per call sets the speed.
     */
    public static final int gearFrameMultiplier = 6;
    public static final int plantFanFrameMultiplier = 9;
    public static final int electronicWheelFrameMultiplier = 9;
    
    /**
     * Each max frame follows the region count: four assembler_gears regions would give 4 * 6 - 1 =
     * 23.
     */
    public BuildingSprite(GameWorld world, CustomSpriteBatch batch, ItemSprite itemSprite)
    {
        this.batch = batch;
        this.itemSprite = itemSprite;
        
        TextureAtlas atlas = world.atlas;
        smokeRegion = atlas.findRegion("smoke");
    
        Array<TextureAtlas.AtlasRegion> regions = atlas.findRegions("smelter_fan");
        fanLastFrame = regions.size - 1;
        furnaceFans = batch.cachedRegions(regions);
    
        regions = atlas.findRegions("assembler_gears");
        gearMaxFrame = regions.size* gearFrameMultiplier - 1;
        gearRegionsId = batch.cachedRegions(regions);
    
        regions = atlas.findRegions("plant_fan");
        plantFanMAxFrame = regions.size * plantFanFrameMultiplier - 1;
        plantFanRegionsId = batch.cachedRegions(regions);
    
        regions = atlas.findRegions("electronic_wheel");
        electronicWheelMaxFrame = regions.size * electronicWheelFrameMultiplier - 1;
        electronicWheelsId = batch.cachedRegions(regions);
        generatorOffLight = batch.cachedRegion(atlas.findRegion("generator_light_off"));
        
        smokes = new TextureRegion[]{atlas.findRegion("black_1_smoke"), atlas.findRegion("black_2_smoke"), atlas.findRegion("black_3_smoke")};
    
        chemicalPlantsId = batch.cachedRegions(atlas.findRegions("chemical_plant"));
        assemblersId = batch.cachedRegions(atlas.findRegions("assembler"));
        furnacesId = batch.cachedRegions(atlas.findRegions("smelter"));
        powerGeneratorsId = batch.cachedRegions(atlas.findRegions("power_generator"));
        electronicPlantsId = batch.cachedRegions(atlas.findRegions("electronic_plant"));
    }
    
    public void update(){
    
    }
    
    /**
     * Furnaces and power generators leave the switch with continue, so no item icon is drawn for
     * them, while the other types reach the icon step through break.
     */
    public void drawBuilding(Array<Building> buildings)
    {
        for (Building b : buildings){
            switch (b.type){
                case 256:{ // assembler
                    batch.drawX(assemblersId + b.module, b.x, b.y);
                    if(b.onStat){
                        // A producing assembler steps 5 ticks per call and a switched-on idle one
                        // steps 2. With 23 as max, producing gives 0, 5, 10, 15, 20, then 25
                        // resets to 0, showing regions 0, 0, 1, 2, 3.
                        b.frame += b.stat == Building.producing ? gearFrameMultiplier -1 : gearFrameMultiplier -4;
                        if(b.frame > gearMaxFrame){
                            b.frame = 0;
                        }
                    }
                    batch.drawX(gearRegionsId + (b.frame / gearFrameMultiplier), b.x + 72, b.y + 16);
                    batch.drawX(gearRegionsId + (b.frame / gearFrameMultiplier), b.x + 16, b.y + 74);
    
                    break;
                }
                case 128:{ // furnace, no output item drawn
                    batch.drawX(furnacesId + b.module, b.x, b.y);
                    // Only modules 0 and 1 have a fan, and its frame is advanced in alphaDraw
                    // rather than here.
                    if(b.module < 2)
                        batch.drawX(furnaceFans + b.frame, b.x + 46, b.y + 46);
                    continue;
                }
                case 512:{ // chemical plant
                    batch.drawX(chemicalPlantsId + b.module, b.x, b.y);
                    if(b.onStat){
                        b.frame += b.stat == Building.producing ? plantFanFrameMultiplier - 3 : plantFanFrameMultiplier - 6;
                        if(b.frame > plantFanMAxFrame){
                            b.frame = 0;
                        }
                    }
                    batch.drawX(plantFanRegionsId + (b.frame / plantFanFrameMultiplier), b.x + 34, b.y + 34);
                
                    break;
                }
                case 1024:{ // electronic plant
                    batch.drawX(electronicPlantsId + b.module, b.x, b.y);
                    if(b.onStat){
                        // The wheel steps 6 ticks when producing and 2 otherwise; division binds
                        // before the addition, so the offset is frame / 9.
                        b.frame += b.stat == Building.producing? electronicWheelFrameMultiplier - 3: electronicWheelFrameMultiplier - 7;
                        if(b.frame > electronicWheelMaxFrame){
                            b.frame = 0;
                        }
                    }
                    batch.drawX(electronicWheelsId + b.frame / electronicWheelFrameMultiplier, b.x + 46, b.y + 98);
                    batch.drawX(electronicWheelsId + b.frame / electronicWheelFrameMultiplier, b.x + 46, b.y + 18);
                
                    break;
                }
                default:{
                    if(b.type == 2048){ // power generator, no output item drawn
                        batch.drawX(powerGeneratorsId + b.module, b.x, b.y);
                        if(!b.onStat)
                            batch.drawX(generatorOffLight, b.x + 15, b.y + 57);
    
                        continue;
                    }
                    break;
                }
            }
            if(b.outputItem == 0)
                continue;
            batch.drawX(itemSprite.itemIds.get(b.outputItem), b.x + 48, b.y + 48);
        }
    }
    
    /**
     * Resets the batch color to opaque white, updates and draws furnace smoke and fan frames,
     * draws generator smoke, then restores alpha to 1 so later drawing is opaque.
     */
    public void alphaDraw(Array<Building> buildings)
    {
        batch.setColor(1, 1, 1, 1);
        for (Building b : buildings){
            if(b.type == 128){
                Furnace furnace = (Furnace)b;
                // smokeInfo[0] counts calls until a new puff may start, smokeInfo[1] is the slot
                // of the last started puff, and entries from index 2 are puff frames, where 100
                // means finished.
                int[] smokeInfo = furnace.smokeInfo;
                if(smokeInfo[0] > 0)
                    --smokeInfo[0];
                // A puff starts only while producing, after the countdown ends. The slot wraps
                // back to 2, and with three slots a slot is reused after 3 * 34 = 102 calls, after
                // its 100 frames have ended.
                if(smokeInfo[0] <= 0){
                    if(b.onStat && b.stat == Building.producing){
                        ++smokeInfo[1];
                        if(smokeInfo[1] >= smokeInfo.length)
                            smokeInfo[1] = 2;
                        smokeInfo[smokeInfo[1]] = 0;
                        smokeInfo[0] = 34;
                    }
                }
                if(b.module < 2){
                    if(b.onStat){
                        // The fan turns one frame per call when on, and two when producing.
                        ++b.frame;
                        if(b.stat == Building.producing)
                            ++b.frame;
                        if(b.frame > fanLastFrame)
                            b.frame = 0;
                    }
                    
                    // Each unfinished puff advances before drawing. Frame 85 gives scale 0.5 + 1.7
                    // = 2.2, x offset 36 + (45 * 20 / 75) = 48 and alpha (100 - 85) / 30 = 0.5.
                    for (int i = 2, len = smokeInfo.length; i < len; ++i){
                        if(smokeInfo[i] < 100){
                            ++smokeInfo[i];
                            
                            int frame = smokeInfo[i];
                            float scl = 0.5f + (frame * 2f / 100);
                            batch.setAlpha(frame <= 50 ? frame / 40f : frame > 70 ? (100 - frame) / 30f : 1);
                            batch.draw(smokes[i - 2], b.x + 36 + (frame < 40 ? 0 : ((frame - 40) * 20 / 75f)), b.y + 40, 24, 24, 48, 48, scl, scl, 0);
                            
                        }
                    }
                }
                else{
                    // Larger modules have no fan and get smaller, fainter smoke: scale 0.3 to 1.3,
                    // with alpha rising to 0.5 by frame 50, held to frame 70, then fading to 0.
                    for (int i = 2, len = smokeInfo.length; i < len; ++i){
                        if(smokeInfo[i] < 100){
                            ++smokeInfo[i];
                            
                            int frame = smokeInfo[i];
                            float scl = 0.3f + (frame * 1f / 100);
    
                            batch.setAlpha(frame <= 50 ? frame / 100f : frame > 70 ? (100 - frame) * 0.5f / 30f : 0.5f);
                            batch.draw(smokes[i - 2], b.x + 40 + (frame < 40 ? 0 : ((frame - 40) * 20 / 75f)), b.y + 40, 24, 24, 48, 48, scl, scl, 0);
                        }
                    }
                }
            }
            else if(b instanceof PowerGenerator){
                PowerGenerator generator = (PowerGenerator)b;
    
                // Generator smoke frames are only read here, never advanced. Scale is frame / 80,
                // so a puff starts at size 0, and it drifts up to 40 pixels right while fading
                // from frame 26.
                for (int i = 0; i < 2; ++i){
                    int frame = generator.smokeFrame[i];
                    if(frame < 100){
                        batch.setAlpha(frame < 26 ? 1 : (100 - frame) / 75f);
                        batch.draw(smokeRegion,  b.x + 4 + (frame < 25 ? 0 : ((frame - 25) * 40 / 75f)), b.y + 4, 24, 24, 48, 48, frame / 80f, frame / 80f, 0);
                    }
                }
            }
        }
        batch.setAlpha(1);
    }
    
    /**
     * Copies step blockCount tiles along lineDirection; c = 2, r = 1, blockCount 3, xMul 1 and
     * count 3 give y = -192 and x = 128, 320, 512.
     */
    public void drawLine(LineDrawHandler.LineBlock b, float alpha)
    {
        int id;
        switch (b.type){
            case 256:{
                id = assemblersId;
                break;
            }
            case 128:{
                id = furnacesId;
                break;
            }
            case 512:{
                id = chemicalPlantsId;
                break;
            }
            case 1024:{
                id = electronicPlantsId;
                break;
            }
            case 2048:{
                id = powerGeneratorsId;
                break;
            }
            default:{
                id = -1;
                break;
            }
        }
        if(id == -1)
            return;
        
        id +=  b.module;
        // Only assemblers, chemical plants and electronic plants preview the item they are set to
        // produce; -1 means no icon.
        int item = (b.type == 256 || b.type == 512 || b.type == 1024) && b.producingItem != 0 ? itemSprite.itemIds.get(b.producingItem) : -1;
    
        Directions.Direction dir = b.lineDirection;
        float x = b.c * 64;
        // Equals (r + 2) * -64, as in drawOverlay, so both previews line up for the same cell.
        float y = b.r * -64 - 128;
    
        for (int i = 0, len = b.count; i < len; i++){
            float ox = x + (dir.xMul * 64 * b.blockCount * i);
            float oy = y + (dir.yMul * 64 * b.blockCount * i);
            batch.drawAlpha(id, ox, oy, alpha);
            
            // Previews show only the first, unanimated gear and fan region, and no plant fans or
            // wheels.
            if(b.type == 256){
                batch.drawAlpha(gearRegionsId, ox + 76, oy + 16, alpha);
                batch.drawAlpha(gearRegionsId, ox + 16, oy + 74, alpha);
            }
            else if(b.type == 128 && b.module < 2){
                batch.drawAlpha(furnaceFans, ox + 46, oy + 46, alpha);
            }
            
            if(item != -1){
                batch.drawAlpha(item, ox + 48, oy + 48, alpha);
            }
            
        }
    }
    
    /**
     * Here the item icon is drawn before the gears and fan, so those overlap it.
     */
    public void drawOverlay(BlockInfo b, float alpha)
    {
        int id;
        switch (b.type){
            case 256:{
                id = assemblersId;
                break;
            }
            case 128:{
                id = furnacesId;
                break;
            }
            case 512:{
                id = chemicalPlantsId;
                break;
            }
            case 1024:{
                id = electronicPlantsId;
                break;
            }
            case 2048:{
                id = powerGeneratorsId;
                break;
            }
            default:{
                id = -1;
                break;
            }
        }
        if(id == -1)
            return;
    
        id += b.module;
        
        float x = b.c * 64;
        float y = (b.r + 2) * -64;
    
        batch.drawAlpha(id, x, y, alpha);
        if(b.item != 0 && (b.type == 256 || b.type == 512 || b.type == 1024))
            batch.drawAlpha(itemSprite.itemIds.get(b.item), x + 48, y + 48, alpha);
        
        if(b.type == 256){
            batch.drawAlpha(gearRegionsId, x + 76, y + 16, alpha);
            batch.drawAlpha(gearRegionsId, x + 16, y + 74, alpha);
        }
        else if(b.type == 128 && b.module < 2){
            batch.drawAlpha(furnaceFans, x + 46, y + 46, alpha);
        }
    }
    
}
