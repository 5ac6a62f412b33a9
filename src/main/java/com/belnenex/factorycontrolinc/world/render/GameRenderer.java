/*
 * Draws the visible part of the block grid in layers with one shared sprite batch. updateGrid
 * turns the camera's view into an inclusive row and column range and flags a rebuild only when
 * that range changes. render then rebuilds its per-kind block lists from the map when flagged, and
 * draws floor, walls, belts, buildings, items and arms in a fixed back-to-front order. Rows grow
 * downward, so row r is drawn at y = -64r - 64 with 64-unit cells. Lights are drawn between two
 * batch passes, and the second pass draws the edit-mode preview, for which drawEditMode and
 * drawOverlay supply translucent block sprites.
 */
package com.belnenex.factorycontrolinc.world.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;
import com.belnenex.factorycontrolinc.world.GameUtils;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.entities.buildings.AngledBelt;
import com.belnenex.factorycontrolinc.world.entities.buildings.Belt;
import com.belnenex.factorycontrolinc.world.entities.buildings.BeltBalancer;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.Building;
import com.belnenex.factorycontrolinc.world.entities.buildings.Furnace;
import com.belnenex.factorycontrolinc.world.entities.buildings.PowerGenerator;
import com.belnenex.factorycontrolinc.world.entities.buildings.RoboticArm;
import com.belnenex.factorycontrolinc.world.helper.editmodes.BlockInfo;
import com.belnenex.factorycontrolinc.world.helper.editmodes.LineDrawHandler;
import com.belnenex.factorycontrolinc.world.render.sprites.BeltOverlaySprite;
import com.belnenex.factorycontrolinc.world.render.sprites.BeltSprite;
import com.belnenex.factorycontrolinc.world.render.sprites.BuildingSprite;
import com.belnenex.factorycontrolinc.world.render.sprites.ItemSprite;
import com.belnenex.factorycontrolinc.world.render.sprites.RoboticArmSprite;
import com.belnenex.factorycontrolinc.world.render.sprites.SelectedBlockOverlay;
import com.belnenex.factorycontrolinc.world.render.sprites.WallSprite;

public final class GameRenderer extends GameUtils {

    public static final float overlayAlpha = 0.5f;

    /**
     * White at half alpha, packed into one float for the sprite calls in drawEditMode and
     * drawOverlay.
     */
    public static final float overlayColor = Color.toFloatBits(1, 1, 1, overlayAlpha);

    public final Color floorColor;

    /**
     * One of the four floor*Type constants below, read from preferences; any other value draws no
     * floor.
     */
    public int floorDrawType;

    public static final int floorCheckerType = 0;
    public static final int floorBrightType = 1;
    public static final int floorDarkType = 2;
    public static final int floorOnlyColorType = 3;

    /**
     * Bit mask tested against block.type in insideView; a match means only the block's own cell is
     * checked.
     */
    private static final int singleBlockType = 111;

    private final CustomSpriteBatch batch;

    public ItemSprite itemSprite;
    private final RoboticArmSprite roboticArmSprite;
    public final BeltSprite beltSprite;
    private final BuildingSprite buildingSprite;
    public final BeltOverlaySprite beltOverlaySprite;
    public WallSprite wallSprite;
    public final SelectedBlockOverlay selectedBlockOverlay;
    public final ParticlesRenderer particlesRenderer;

    /**
     * Rebuilt by revalidate from the visible range only; one belt may sit in several of these
     * lists at once.
     */
    final Array<Belt> belts, endBelts, overlayBelts;
    final Array<AngledBelt> angledBelts;
    final Array<Building> buildings, alphaBuildings;
    final Array<RoboticArm> arms;

    private final TextureRegion brightFloor, darkFloor;
    public TextureRegion colorFloorRegion;

    /**
     * Inclusive visible cell range, set by updateGrid and clamped to the map size.
     */
    public int rStart, rEnd, cStart, cEnd;

    /**
     * Set when the visible lists are stale; cleared at the start of revalidate.
     */
    private boolean validate;

    public GameRenderer(GameWorld gameWorld) {
        super(gameWorld);
        batch = gameWorld.handler.batch;

        floorColor = new Color();
        // Stored channels are 0-255 and default to 255, giving a white tint; clamp() caps
        // out-of-range values at 1, so a stored 300 gives 1 rather than 1.18.
        floorColor.r = gameWorld.handler.preferences.getInteger("floor_color_r", 255) / 255f;
        floorColor.g = gameWorld.handler.preferences.getInteger("floor_color_g", 255) / 255f;
        floorColor.b = gameWorld.handler.preferences.getInteger("floor_color_b", 255) / 255f;
        floorDrawType = gameWorld.handler.preferences.getInteger("floor_draw_type", floorCheckerType);
        floorColor.a = 1f;
        floorColor.clamp();

        final TextureAtlas atlas = gameWorld.atlas;

        // Capacities are only starting sizes; the arrays grow as needed.
        belts = new Array<>(240);
        angledBelts = new Array<>(40);
        endBelts = new Array<>(120);
        buildings = new Array<>(120);
        alphaBuildings = new Array<>(60);
        overlayBelts = new Array<>(60);
        arms = new Array<>(200);

        itemSprite = new ItemSprite(gameWorld, batch);
        roboticArmSprite = new RoboticArmSprite(atlas, batch, itemSprite);
        beltSprite = new BeltSprite(gameWorld, batch);
        buildingSprite = new BuildingSprite(gameWorld, batch, itemSprite);
        beltOverlaySprite = new BeltOverlaySprite(gameWorld, batch);
        wallSprite = new WallSprite(gameWorld, batch);
        selectedBlockOverlay = new SelectedBlockOverlay(atlas, batch);
        particlesRenderer = new ParticlesRenderer(gameWorld);

        darkFloor = atlas.findRegion("bg_floor_dark");
        brightFloor = atlas.findRegion("bg_floor_bright");
        colorFloorRegion = atlas.findRegion("white");
    }

    @Override
    public void update(boolean event) {
        beltSprite.update();
        buildingSprite.update();
        beltOverlaySprite.update();
        particlesRenderer.update();
    }

    @Override
    public void setData(WorldData worldData) {
        super.setData(worldData);
        particlesRenderer.setData();
        // Loading new data forces a rebuild of the visible lists and of the fixed light.
        validate(true, true);
    }

    public void validate(boolean renderer, boolean lightRenderer) {
        // Only raises the flag; a later false call never clears a pending rebuild.
        if (renderer && !validate) {
            validate = true;
        }
        if (lightRenderer) {
            world.lightRenderer.updateFixedLight();
        }
    }

    public void render() {
        // Lists are rebuilt here, at draw time, so several updateGrid or validate calls in one
        // frame cost a single scan.
        if (validate) {
            revalidate(world.dataHandler.mapArray);
        }

        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Floor, walls and straight belts are drawn opaque with blending off; it is switched on
        // before the layers that need transparency.
        batch.disableBlending();

        batch.setProjectionMatrix(world.gameCamera.camera.combined);

        batch.begin();

        batch.setColor(1, 1, 1, 1);
        drawFloor(world.dataHandler.mapArray);
        particlesRenderer.drawOnFloor(batch);
        batch.setBatchMode(true, 0);
        batch.disableBlending();
        wallSprite.draw(rStart, cStart, rEnd, cEnd);
        beltSprite.draw(belts);
        // From here the call order is the layering: belt ends, buildings and arm bases, then items
        // on top of belts, belt overlays, and arms last so they cover carried items.
        batch.enableBlending();
        beltSprite.drawAngled(angledBelts);
        beltSprite.drawEnds(endBelts);
        buildingSprite.drawBuilding(buildings);
        roboticArmSprite.drawBase(arms);
        itemSprite.drawBeltItems(belts);
        itemSprite.drawAngledBeltItems(angledBelts);
        beltOverlaySprite.draw(overlayBelts);
        roboticArmSprite.drawArms(arms);
        batch.setBatchMode(false, 0);
        selectedBlockOverlay.draw(true);
        // Furnaces and power generators were already drawn in buildings; they get a second pass
        // here after the selection overlay.
        buildingSprite.alphaDraw(alphaBuildings);

        // The batch must be ended before the light renderer, which takes the batch itself.
        batch.end();

        world.lightRenderer.drawLights(batch);

        batch.enableBlending();
        batch.begin();
        // Projection is set again for the second pass, and texture 0 is set before the edit-mode
        // builder draws.
        batch.setProjectionMatrix(world.gameCamera.camera.combined);
        batch.setTexture(0);
        world.editModeBuilder.draw(batch);

        batch.end();

    }

    private void drawFloor(Block[][] map) {
        batch.setColor(floorColor);
        switch (floorDrawType) {
            case floorCheckerType:
                for (int r = rStart; r <= rEnd; r++) {
                    // Dark tiles go where r + c is even: for r = 3 and cStart = 4 the parities
                    // differ, so this pass starts at column 5, and 3 + 5 = 8. The bright pass
                    // below starts at the other column.
                    final int cc = r % 2 == 0 && cStart % 2 == 0 || r % 2 != 0 && cStart % 2 != 0 ? cStart : cStart + 1;
                    final Block[] blocks = map[r];
                    for (int c = cc; c <= cEnd; c += 2) {
                        Block block = blocks[c];
                        // Straight belts get no floor tile, since they are drawn opaque over the
                        // cell; angled belts still get the floor beneath them.
                        if (block instanceof Belt && !(block instanceof AngledBelt)) {
                            continue;
                        }
                        batch.draw(darkFloor, c * 64, r * -64 - 64, 64, 64);
                    }
                }
                for (int r = rStart; r <= rEnd; r++) {
                    final int cc = r % 2 == 0 && cStart % 2 == 0 || r % 2 != 0 && cStart % 2 != 0 ? cStart + 1 : cStart;
                    final Block[] blocks = map[r];
                    for (int c = cc; c <= cEnd; c += 2) {
                        Block block = blocks[c];
                        if (block instanceof Belt && !(block instanceof AngledBelt)) {
                            continue;
                        }
                        batch.draw(brightFloor, c * 64, r * -64 - 64, 64, 64);
                    }
                }
                break;
            case floorOnlyColorType:
                // One quad with negative height covers the whole range: rows 2 to 5 and columns 1
                // to 3 give x 64, y -128, width 192 and height -256, four rows down.
                batch.draw(colorFloorRegion, cStart * 64, -rStart * 64, (cEnd - cStart + 1) * 64, (-(rEnd - rStart) * 64) - 64);
                break;
            case floorBrightType:
            case floorDarkType:
                final TextureRegion region = floorDrawType == floorBrightType ? brightFloor : darkFloor;
                for (int r = rStart; r <= rEnd; r++) {
                    final Block[] blocks = map[r];
                    for (int c = cStart; c <= cEnd; c++) {
                        Block block = blocks[c];
                        if (block instanceof Belt && !(block instanceof AngledBelt)) {
                            continue;
                        }
                        batch.draw(region, c * 64, r * -64 - 64, 64, 64);
                    }
                }
                break;
        }
        // Reset so later sprites are not tinted with the floor color.
        batch.setColor(1, 1, 1, 1);
    }

    private void revalidate(Block[][] map) {
        validate = false;
        belts.clear();
        angledBelts.clear();
        endBelts.clear();
        overlayBelts.clear();
        arms.clear();
        buildings.clear();
        alphaBuildings.clear();
        for (int r = rStart; r <= rEnd; r++) {
            final Block[] blocks = map[r];
            for (int c = cStart; c <= cEnd; c++) {
                Block block = blocks[c];
                if (block instanceof Belt) {
                    Belt belt = (Belt) block;
                    // A belt missing either its outS or inS flag also gets an end piece drawn.
                    if (!belt.outS || !belt.inS) {
                        endBelts.add(belt);
                    }
                    if (belt.type != 4) {
                        overlayBelts.add(belt);
                    }
                    if (belt.isAngled) {
                        angledBelts.add((AngledBelt) belt);
                    } else {
                        belts.add(belt);
                    }
                } else if (block instanceof RoboticArm) {
                    // Arms are tested before Building, so an arm lands only in arms.
                    arms.add((RoboticArm) block);
                } else if (block instanceof Building) {
                    final Building building = (Building) block;
                    // Multi-cell buildings are added once, from their origin cell or the first visible cell
                    if ((block.row != r && block.row >= rStart) || (block.column != c && block.column >= cStart)) {
                        // Example: a building at row 3, column 5 with rStart 4 is added at (4, 5)
                        // because row 3 lies above the range; at (4, 6) its column 5 is visible
                        // and differs, so it is skipped.
                        continue;
                    }
                    buildings.add(building);
                    if (block instanceof Furnace || block instanceof PowerGenerator) {
                        alphaBuildings.add(building);
                    }
                }
            }
        }
    }

    public void updateGrid(ViewArea viewArea) {
        final WorldData data = world.data;
        final int rStartTemp = rStart;
        final int rEndTemp = rEnd;
        final int cStartTemp = cStart;
        final int cEndTemp = cEnd;
        // View bounds are divided by the 64-unit cell size and clamped to the map.
        cStart = (int) viewArea.x / 64;
        if (cStart < 0) {
            cStart = 0;
        }
        // World y is negative below row 0, so rows come from negated y values; int division
        // truncates toward zero, so yEnd -100 gives rStart 1 and y -700 gives rEnd 10.
        rStart = -((int) viewArea.yEnd / 64);
        if (rStart < 0) {
            rStart = 0;
        }
        cEnd = viewArea.xEnd / 64;
        if (cEnd >= data.column) {
            cEnd = data.column - 1;
        }
        rEnd = (int) -viewArea.y / 64;
        if (rEnd >= data.row) {
            rEnd = data.row - 1;
        }
        // Only a real change of range triggers a rebuild, so scrolling within a cell does not.
        final boolean changed = rStartTemp != rStart || rEndTemp != rEnd || cStartTemp != cStart || cEndTemp != cEnd;
        validate(changed, false);
        wallSprite.updateDrawStat(viewArea);
    }

    @Override
    public void saveData() {
    }

    public boolean insideView(Block block) {
        int r2, c2;
        final int r1 = block.row, c1 = block.column;
        // Types matching the mask occupy one cell, tested inclusively against the range.
        if ((block.type & singleBlockType) != 0) {
            return rStart <= r1 && rEnd >= r1 && cStart <= c1 && cEnd >= c1;
        }
        // Buildings span rCount by cCount cells from their origin, so r2 and c2 are exclusive
        // ends: a building at row 10 with rCount 3 still overlaps when rStart is 12 but not at 13.
        if (block instanceof Building) {
            final Building building = (Building) block;
            r2 = r1 + building.rCount;
            c2 = c1 + building.cCount;
        } else if (block instanceof BeltBalancer) {
            // A balancer covers 2 rows by 1 column when its direction is inLine, otherwise 1 row
            // by 2 columns.
            if (block.direction.inLine) {
                r2 = r1 + 2;
                c2 = c1 + 1;
            } else {
                r2 = r1 + 1;
                c2 = c1 + 2;
            }
        } else {
            r2 = r1;
            c2 = c1;
        }
        return rStart < r2 && rEnd >= r1 && cStart < c2 && cEnd >= c1;

    }

    public void drawEditMode(Array<LineDrawHandler.LineBlock> blocks) {
        for (int i = 0; i < blocks.size; i++) {
            LineDrawHandler.LineBlock lineBlock = blocks.get(i);
            // Type 4 goes to the belt sprite, 32 and 64 to the arm sprite, 128 through 2048 to the
            // building sprite; any other type draws nothing.
            switch (lineBlock.type) {
                case 4:
                    beltSprite.drawLine(lineBlock, overlayColor);
                    break;
                case 32:
                case 64:
                    roboticArmSprite.drawLine(lineBlock, overlayColor);
                    break;
                case 128:
                case 256:
                case 512:
                case 1024:
                case 2048:
                    buildingSprite.drawLine(lineBlock, overlayColor);
                    break;
            }
        }
    }

    public void drawOverlay(Array<BlockInfo> blocks) {
        int i;
        int j = 0;
        // All bases are drawn before any tops, so a later block's base cannot cover an earlier
        // block's top layer.
        for (i = 0; i < blocks.size; i++) {
            BlockInfo block = blocks.get(i);
            switch (block.type) {
                case 1:
                case 2:
                case 4:
                case 8:
                case 16:
                    beltSprite.drawOverlay(block, overlayColor);
                    // A paired second block is drawn with the same color.
                    if (block.second != null) {
                        beltSprite.drawOverlay(block.second, overlayColor);
                    }
                    break;
                case 32:
                case 64:
                    roboticArmSprite.drawOverlayBase(block, overlayColor);
                    break;
                case 128:
                case 256:
                case 512:
                case 1024:
                case 2048:
                    buildingSprite.drawOverlay(block, overlayColor);
                    break;
            }
        }
        // Second pass over the same list; type 4 draws no top, and the other belt types use the
        // belt overlay sprite.
        for (; j < blocks.size; j++) {
            BlockInfo block = blocks.get(j);
            switch (block.type) {
                case 1:
                case 2:
                case 8:
                case 16:
                    beltOverlaySprite.drawOverlayTop(block, overlayColor);
                    if (block.second != null) {
                        beltOverlaySprite.drawOverlayTop(block.second, overlayColor);
                    }
                    break;
                case 32:
                case 64:
                    roboticArmSprite.drawOverlayTop(block, overlayColor);
                    break;
            }
        }
    }

}
