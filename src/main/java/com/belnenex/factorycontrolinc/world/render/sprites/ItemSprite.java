/*
 * Draws item icons on straight and curved conveyor belts, using 32-pixel icons cached once per
 * item type and keyed by item id. The constructor fills itemIds, which BuildingSprite also reads
 * for building icons. getRegion keeps the last lookup, so runs of the same item skip the map. Each
 * belt holds two lanes of item ids and positions, and the drawing methods turn a lane index and a
 * position from 0 to 32 into offsets inside the tile according to direction.
 */
package com.belnenex.factorycontrolinc.world.render.sprites;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.buildings.AngledBelt;
import com.belnenex.factorycontrolinc.world.entities.buildings.Belt;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

public class ItemSprite
{
    public ObjectMap<Integer, Integer> itemIds;
    private int lastItem, regionId;
    private final CustomSpriteBatch batch;
    private static final int reverseBeltStartPos = 32;
    
    public ItemSprite(GameWorld world, CustomSpriteBatch batch)
    {
        this.batch = batch;
        itemIds = new ObjectMap<>(ItemHandler.items.size);
        TextureAtlas.AtlasRegion reg;
        for (int i = 0; i < ItemHandler.items.size; i++){
            ItemType type = ItemHandler.items.getValueAt(i);
            reg = world.atlas.findRegion(type.iconName);
            itemIds.put(type.id, batch.cachedRegion(reg, 32, 32));
        }
    }
    
    /**
     * Repeated identical items cost one comparison instead of a map lookup.
     */
    private int getRegion(int item){
        if(lastItem != item){
            regionId = itemIds.get(item);
            lastItem = item;
        }
        return regionId;
    }
    
    public void drawBeltItems(Array<Belt> belts)
    {
        for (Belt b : belts) {
            int x = b.x, y = b.y;
            Directions.Direction direction = b.direction;
            // Forward and upward belts use positions as given, and other directions mirror them as
            // 32 - pos. Horizontal belts put the position on x and the lane on y.
            boolean normalPos = direction == Directions.forward || direction == Directions.upward;
            boolean horizontal = direction == Directions.forward || direction == Directions.backward;
            boolean reverse = direction == Directions.forward || direction == Directions.downward;
        
            for (int i = 0; i < 2; i++) {
                float[] pos = b.pos[i];
                // Lane 0 sits at offset 32 and lane 1 at 0, except on forward and downward belts,
                // where they swap.
                float offset = (i == 0) != reverse ? reverseBeltStartPos : 0;
            
                int itemCount;
                // Type 16 belts walk every array slot and skip zeros instead of using the item
                // count.
                if(b.type != 16){
                    itemCount = b.itemCount[i];
                }else{
                    itemCount = b.items[i].length;
                }
                // Draw order decides which overlapping icon ends on top; reverse belts draw from
                // the last index down.
                for (int j = 0; j < itemCount; j++) {
                    int id = reverse ? itemCount - 1 - j : j;
                
                    int item = b.items[i][id];
                    if (item == 0)
                        continue;
                
                    float ipos = normalPos? pos[id] : (32 - pos[id]);

                    batch.drawX(getRegion(item), x + (horizontal? ipos: offset), y + (horizontal? offset: ipos));
                }
            }
        }
    }
    
    /**
     * pathStats picks how each item is placed. 0 runs along the entry axis like a straight belt, 1
     * follows a 32-pixel-radius arc around (cX, cY), and 2 runs along the perpendicular exit axis
     * using outDirection. Other values draw nothing.
     */
    public void drawAngledBeltItems(Array<AngledBelt> belts)
    {
        for (AngledBelt b : belts) {
            int x = b.x, y = b.y;
            Directions.Direction dir = b.direction;
            boolean normalPos = (dir == Directions.forward || dir == Directions.upward);
            boolean horizontal = (dir == Directions.forward || dir == Directions.backward);
    
            boolean outNormal = b.outDirection == Directions.forward || b.outDirection == Directions.upward;
    
            for (int i = 0; i < 2; i++) {
                int itemCount = b.itemCount[i];
                if(itemCount <= 0)
                    continue;
                
                for (int j = 0; j < itemCount; j++) {
                    float pos = b.pos[i][j];
                    switch (b.pathStats[i][j]){
                        case 0:{
                            boolean reverse = ((horizontal && normalPos) || (!horizontal) && !normalPos);
    
                            float value = !normalPos ? (32 - pos) : pos;
                            float startPos = (i == 0) != reverse ? reverseBeltStartPos : 0;
                            // laneSwitch moves every item to the other lane offset, swapping 0 and
                            // 32.
                            if(b.laneSwitch){
                                startPos = startPos == 0? 32: 0;
                            }
                            float xOffset = horizontal ? value : startPos;
                            float yOffset = horizontal ? startPos : value;
    
                            batch.drawX(getRegion(b.items[i][j]), x + xOffset, y + yOffset);
                            break;
                        }
                        case 1:{
                            // Angles count from 270: startAngle 0 and angles[j] 315 give 45
                            // degrees, or -45 when incrementAngle is false. The -16 centers the
                            // 32-pixel icon on the arc point.
                            float angle = b.startAngle + (b.angles[j] - 270);
                            if(!b.incrementAngle)
                                angle = b.startAngle - (b.angles[j] - 270);
    
                            batch.drawX(getRegion(b.items[i][j]), b.cX + MathUtils.cosDeg(angle) * 32 - 16, b.cY + MathUtils.sinDeg(angle) * 32 - 16);
                            break;
                        }
                        case 2:{
    
                            boolean inReverse = ((!horizontal && outNormal) || (horizontal && !outNormal));
    
                            float value = !outNormal ? (32 - pos) : pos;
                            float startPos = (i == 0) != inReverse ? reverseBeltStartPos : 0;
                            if(b.laneSwitch){
                                startPos = startPos == 0? 32: 0;
                            }
    
                            // Axes swap relative to the entry section, so for a horizontally
                            // entered belt the position runs along y.
                            float xOffset = horizontal ? startPos : value;
                            float yOffset = horizontal ? value : startPos;
                            batch.drawX(getRegion(b.items[i][j]), x + xOffset, y + yOffset);

    
                            break;
                        }
                    }
                }
            }
        }
    }
    
}
