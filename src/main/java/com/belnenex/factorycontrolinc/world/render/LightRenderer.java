/*
 * Builds a lighting layer that is multiplied over the rendered world, using two offscreen buffers.
 * A fixed-light buffer holds slow-changing light: a gray floor level, belt shadows and lights,
 * robotic arm base lights, building base lights and an optional floor overlay. It is drawn with
 * its own camera zoomed out by `extra` and is redrawn only when `updateFixedLights` is set, so
 * small pans just shift its UVs through `setFixedRegionUV`. Each frame, `drawLights` rebuilds the
 * half-resolution light buffer from a slice of the fixed buffer, then adds animated building top
 * lights, generator indicators and arm hand lights, and multiplies the result onto the screen.
 * Sprite ids are cached once in the constructor, and later draws reach their variants by adding
 * direction, module or frame offsets to them.
 */
package com.belnenex.factorycontrolinc.world.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.NumberUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;
import com.belnenex.factorycontrolinc.world.GameUtils;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.entities.buildings.AngledBelt;
import com.belnenex.factorycontrolinc.world.entities.buildings.Belt;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.Building;
import com.belnenex.factorycontrolinc.world.entities.buildings.ChemicalPlant;
import com.belnenex.factorycontrolinc.world.entities.buildings.ElectronicsPlant;
import com.belnenex.factorycontrolinc.world.entities.buildings.Furnace;
import com.belnenex.factorycontrolinc.world.entities.buildings.PowerGenerator;
import com.belnenex.factorycontrolinc.world.entities.buildings.RoboticArm;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBelt;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBeltIn;
import com.belnenex.factorycontrolinc.world.values.Directions;

public final class LightRenderer extends GameUtils {

    /**
     * Scale of the fixed buffer and of its camera zoom relative to the half-size light buffer. For
     * a 1920x1080 window the light buffer is 960x540 and the fixed buffer is (int)(960*1.2)=1152
     * by (int)(540*1.2)=648, so the view can move a little before `cameraUpdated` asks for a
     * redraw.
     */
    private static final float extra = 1.2f;
    /**
     * Passed as the same second argument to every cache call in the constructor.
     */
    private static final int txMut = 2;
    /**
     * Idle hand light offsets for the short arm, indexed by direction id 0..3 and subtracted from
     * the arm centre; for id 2 the sprite goes at (cX-78, cY-25).
     */
    private static final int[] armXOffset = new int[]{16, 25, 78, 25};
    private static final int[] armYOffset = new int[]{25, 16, 25, 78};
    /**
     * Idle hand offsets for the long arm, indexed like the arrays above.
     */
    private static final int[] longArmXOffset = new int[]{10, 10, 66, 10};
    private static final int[] longArmYOffset = new int[]{10, 10, 10, 66};
    /**
     * Idle extension offsets for the long arm; the negative entries move the sprite to the plus
     * side, so id 0 draws at cX+64.
     */
    private static final int[] extArmXOffset = new int[]{-64, 19, 140, 19};
    private static final int[] extArmYOffset = new int[]{19, -64, 19, 140};

    /**
     * When false, the fixed pass skips belts, arms and buildings and leaves only the floor level
     * and the optional overlay.
     */
    public boolean buildingLight = true;
    /**
     * Fraction from 0 to 1 taken from a percentage preference (default 70 gives 0.7). It is the
     * gray the fixed buffer is cleared to, so it sets the ambient level where no light sprite is
     * drawn.
     */
    public float floorLightIntensity;

    public float bldgPackedColor;
    /**
     * When false, `drawLights` and `revalidateFboSize` return at once, so nothing is drawn or
     * allocated.
     */
    public boolean lightsOn;
    public boolean lightsOverlay;
    /**
     * Dirty flag for the fixed buffer: set by `updateFixedLight`, cleared at the start of
     * `renderFixedLightsFbo`.
     */
    private boolean updateFixedLights;
    /**
     * Game camera zoom at the last fixed redraw; `cameraUpdated` compares against it to decide
     * whether the cached buffer is still usable.
     */
    private float cameraLastZoom;

    /**
     * Textured with the fixed buffer. Its bounds match the current view and its UVs select the
     * matching sub-rectangle, so drawing it copies the visible part of the fixed light.
     */
    private final Sprite fixedLightSprite;
    /**
     * Wraps the light buffer texture; its u range is cropped in `revalidateFboSize` and it is
     * drawn flipped onto the screen.
     */
    private final TextureRegion lightRegion;
    /**
     * Private camera used only for the fixed pass; it follows the game camera position but is
     * zoomed out by `extra`.
     */
    private final OrthographicCamera camera;
    private final ExtendViewport viewport;
    /**
     * World rectangle covered by the fixed buffer, refreshed from `viewport` on each fixed redraw.
     */
    private final ViewArea fixedLightViewArea;

    /**
     * Half window resolution; its texture uses linear filtering when stretched over the view.
     */
    private FrameBuffer lightFbo;
    private FrameBuffer fixedLightsFbo;

    /**
     * Cache ids returned by the batch. Each id starts a run of variants, and draw code adds
     * direction or stream indices to it.
     */
    private final int beltLight;
    private final int beltLightNoStream;
    private final int beltLightNoInStream;
    private final int beltLightNoOutStream;

    /**
     * Base of four consecutive cached side-shadow variants registered in the constructor. The
     * draws use id + inLineAddValue and id + 1, so the registration order must stay as written.
     */
    private final int beltSideShadow;
    private final int beltShadowNoStream;
    private final int beltShadowNoInStream;
    private final int beltShadowNoOutStream;

    private final int angledBeltLight;
    private final int angledLightNoStream;
    private final int angledLightNoOutStream;
    private final int angledLightNoInStream;

    private final int angledBeltShadow;
    private final int angledBeltShadowNoStream;
    private final int angledBeltShadowNoOutStream;
    private final int angledBeltShadowNoInStream;
    private final TextureRegion roboticArmHand;
    private final TextureRegion roboticLongArmHand;
    private final TextureRegion roboticLongArmExtend;

    /**
     * Per-direction base light of every robotic arm, drawn in the fixed pass at block.x-2,
     * block.y-2.
     */
    private final int roboticArmBaseLights;
    private final int armIdleHandLights;
    private final int longArmIdleId;
    private final int longArmIdleExtId;

    private final TextureRegion generatorOff;
    private final int chemicalPlantLight;
    private final int electronicLight;

    private final int powerGeneratorLights;
    private final int powerGeneratorTopLight;
    private final int smelterLights;
    private final int assemblerLights;
    private final int assemblerTopLights;
    private final int generatorIndicators;
    private final int floorLightId;
    private final int chemicalPlantTopLights;
    private final int electronicTopLights;
    private final int smelterTopLightId;
    private final int supplierLights;
    private final int collectorLights;
    private final int ugBeltLights;
    private final int balancerLights;


    /**
     * Loads the light atlas, registers its texture in batch slot 1 and caches every light sprite.
     * Later `setTexture(1)` and `beginX(1)` calls depend on that slot.
     */
    public LightRenderer(GameWorld world) {
        super(world);
        TextureAtlas atlas = world.handler.assets.get("atlas/light_src.atlas");

        CustomSpriteBatch batch = world.handler.batch;
        batch.addTexture(atlas.getTextures().first(), 1);

        // Stored as a percentage in preferences; 70 becomes 0.7.
        floorLightIntensity = world.handler.preferences.getInteger("floor_light_intensity", 70) / 100f;

        fixedLightSprite = new Sprite();
        lightRegion = new TextureRegion();
        bldgPackedColor = NumberUtils.intToFloatColor(0x7FFFFFFF);
        camera = new OrthographicCamera();
        // Virtual size for the fixed camera; `postLoad` updates it to the real window size.
        viewport = new ExtendViewport(1920, 1080, camera);
        fixedLightViewArea = new ViewArea(viewport);

        lightsOn = true;
        lightsOverlay = world.handler.preferences.getBoolean("light_overlay", true);

        beltLight = batch.cachedInLine(atlas.findRegion("belt_light"), txMut);
        beltLightNoStream = batch.cachedDirection(atlas.findRegion("belt_light_no_stream"), txMut);
        beltLightNoInStream = batch.cachedDirection(atlas.findRegion("belt_light_1_stream"), txMut);
        TextureRegion region = atlas.findRegion("belt_light_1_stream");
        // Flipped horizontally so the one-stream art also serves the no-out-stream case for
        // straight belts.
        region.flip(true, false);
        beltLightNoOutStream = batch.cachedDirection(region, txMut);

        // Cached four times with different flag combinations, right after `beltSideShadow`; only
        // the first id is stored, and the others are reached as consecutive offsets.
        TextureAtlas.AtlasRegion region1 = atlas.findRegion("belt_shadow");
        beltSideShadow = batch.cachedRegion(region1, txMut);
        batch.cachedRegion(region1, txMut, false, true, false, false);
        batch.cachedRegion(region1, txMut, false, false, true, false);
        batch.cachedRegion(region1, txMut, false, false, true, true);
        beltShadowNoStream = batch.cachedRegion(atlas.findRegion("belt_shadow_no_stream"), txMut);
        beltShadowNoInStream = batch.cachedDirection(atlas.findRegion("belt_shadow_1_stream"), txMut);
        // A copy is flipped here, so the unflipped region stays available for the no-in-stream
        // shadow above.
        TextureRegion region2 = new TextureRegion(atlas.findRegion("belt_shadow_1_stream"));
        region2.flip(true, false);
        beltShadowNoOutStream = batch.cachedDirection(region2, txMut);

        // Each angled set is indexed as base + direction.id*2 + flowValue in `drawAngledBelt` and
        // `drawAngledBeltShadow`, so it holds two entries per direction.
        angledBeltLight = batch.cachedAngledBelt(atlas.findRegion("belt_angled_light"), txMut);
        angledLightNoStream = batch.cachedAngledBelt(atlas.findRegion("belt_angled_light_no_stream"), txMut);
        angledLightNoOutStream = batch.cachedAngledBelt(atlas.findRegion("belt_angled_light_no_out_stream"), txMut);
        angledLightNoInStream = batch.cachedAngledBelt(atlas.findRegion("belt_angled_light_no_in_stream"), txMut);

        angledBeltShadow = batch.cachedAngledBelt(atlas.findRegion("belt_angled_shadow"), txMut);
        angledBeltShadowNoStream = batch.cachedAngledBelt(atlas.findRegion("belt_angled_shadow_no_stream"), txMut);
        angledBeltShadowNoOutStream = batch.cachedAngledBelt(atlas.findRegion("belt_angled_shadow_no_out_stream"), txMut);
        angledBeltShadowNoInStream = batch.cachedAngledBelt(atlas.findRegion("belt_angled_shadow_no_in_stream"), txMut);

        // Kept as plain regions for rotated draws while an arm moves; the same regions are also
        // cached per direction for idle draws.
        roboticArmHand = atlas.findRegion("robotic_arm_arm_light");
        roboticLongArmHand = atlas.findRegion("robotic_long_arm_hand_light");
        roboticLongArmExtend = atlas.findRegion("robotic_long_arm_hand_extension_light");

        roboticArmBaseLights = batch.cachedDirection(atlas.findRegion("robotic_arm_base_light"), txMut);

        armIdleHandLights = batch.cachedDirection(roboticArmHand, txMut);
        longArmIdleId = batch.cachedDirection(roboticLongArmHand, txMut);
        longArmIdleExtId = batch.cachedDirection(roboticLongArmExtend, txMut);

        // Drawn as a plain region over generators that are off.
        generatorOff = atlas.findRegion("generator_off_light");
        chemicalPlantLight = batch.cachedRegion(atlas.findRegion("chemical_plant_light"), txMut);
        electronicLight = batch.cachedRegion(atlas.findRegion("electronic_light"), txMut);

        // Multi-frame sequences; draws add `module` or `frame` to the returned base id.
        powerGeneratorLights = batch.cachedRegions(atlas.findRegions("power_generator_light"), txMut);
        powerGeneratorTopLight = batch.cachedRegion(atlas.findRegion("power_generator_top_light"), txMut);
        smelterLights = batch.cachedRegions(atlas.findRegions("smelter_light"), txMut);
        assemblerLights = batch.cachedRegions(atlas.findRegions("assembler_light"), txMut);
        assemblerTopLights = batch.cachedRegions(atlas.findRegions("assembler_top_light"), txMut);
        generatorIndicators = batch.cachedRegions(atlas.findRegions("genrator_usage_indicator_light"), txMut);
        floorLightId = batch.cachedRegion(atlas.findRegion("floor_r_light"), txMut);
        chemicalPlantTopLights = batch.cachedRegions(atlas.findRegions("chemical_plant_top_light"), txMut);
        electronicTopLights = batch.cachedRegions(atlas.findRegions("electronic_top_light"), txMut);
        smelterTopLightId = batch.cachedRegions(atlas.findRegions("smelter_top_light"), txMut);
        supplierLights = batch.cachedDirection(atlas.findRegion("supplier_light"), txMut);
        collectorLights = batch.cachedDirection(atlas.findRegion("collector_light"), txMut);
        ugBeltLights = batch.cachedDirection(atlas.findRegion("ug_belt_light"), txMut);
        balancerLights = batch.cachedInLine(atlas.findRegion("belt_balancer_light"), txMut);
    }

    /**
     * Sizes the fixed viewport to the window, applies the UI side offset to the fixed view area,
     * then creates the buffers.
     */
    @Override
    public void postLoad() {
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        fixedLightViewArea.setLeftOffsetPerc(world.ui.sideOffset / world.ui.viewport.getWorldWidth());
        revalidateFboSize();
    }

    /**
     * Creates both buffers from half the window size, with the fixed one scaled by `extra`. It
     * returns early when the fixed buffer already has the wanted size. Both sizes come from the
     * same window size, so checking only the fixed buffer keeps them in step.
     */
    public void revalidateFboSize() {
        if (!lightsOn) return;

        float scw = Gdx.graphics.getWidth() / 2f;
        float sch = Gdx.graphics.getHeight() / 2f;

        int width = (int) (scw * extra);
        int height = (int) (sch * extra);

        if (fixedLightsFbo != null && fixedLightsFbo.getWidth() == width && fixedLightsFbo.getHeight() == height)
            return;

        Log.log("Light Buffer created w: " + width + " h : " + height);

        // Old buffers are disposed before replacement to release their GL resources.
        if (lightFbo != null) {
            lightFbo.dispose();
        }
        if (fixedLightsFbo != null) {
            fixedLightsFbo.dispose();
        }
        lightFbo = new FrameBuffer(Pixmap.Format.RGBA8888, (int) scw, (int) sch, false, false);
        fixedLightsFbo = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false, false);

        Texture.TextureFilter textureFilter = Texture.TextureFilter.Linear;

        // The fixed buffer samples with Nearest and the light buffer with Linear.
        fixedLightsFbo.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        lightFbo.getColorBufferTexture().setFilter(textureFilter, textureFilter);

        Texture tx = fixedLightsFbo.getColorBufferTexture();
        fixedLightSprite.setTexture(tx);
        // The light region's u starts at the game view's left offset fraction and runs to 1,
        // cropping that left share of the buffer.
        float currentW = world.gameCamera.viewArea.leftOffsetPerc;
        lightRegion.setTexture(lightFbo.getColorBufferTexture());
        lightRegion.setRegion(currentW, 0, 1, 1);

        // New buffers start empty, so the fixed light has to be redrawn.
        updateFixedLight();
    }

    /**
     * Runs three steps in order: redraw the fixed buffer if it is dirty, rebuild the light buffer,
     * then multiply that buffer onto what is already on screen.
     */
    public void drawLights(CustomSpriteBatch batch) {
        if (!lightsOn) return;
        if (updateFixedLights) {
            renderFixedLightsFbo(world.handler.batch);
        }
        renderLightsFbo(batch);

        batch.begin();
        batch.setProjectionMatrix(world.gameCamera.camera.combined);
        // DST_COLOR with ZERO gives result = scene * light. White leaves the scene unchanged, and
        // a 0.7 floor gray darkens it to 70%.
        batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ZERO);

        //Draw light
        ViewArea viewArea = world.gameCamera.viewArea;
        // Negative height with y at the top flips the buffer texture vertically so it lines up
        // with the view.
        batch.draw(lightRegion, viewArea.x, viewArea.y + viewArea.h, viewArea.w, -viewArea.h);


        // Restores normal alpha blending for later users of the batch.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        batch.end();
    }

    /**
     * Each frame, copies the fixed light into the light buffer and draws animated lights on top of
     * it.
     */
    private void renderLightsFbo(CustomSpriteBatch batch) {
        // Color channels blend by alpha, while alpha uses ONE, ONE so overlapping lights add up.
        batch.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA,
                GL20.GL_ONE, GL20.GL_ONE);

        lightFbo.begin();

        batch.setColor(1f, 1f, 1f, 1f);
        batch.setProjectionMatrix(world.gameCamera.camera.combined);

        // With blending off, the fixed sprite overwrites the whole view area and replaces the
        // previous frame's content, so this buffer needs no separate clear.
        batch.disableBlending();
        batch.begin();
        fixedLightSprite.draw(batch);
        batch.enableBlending();
        // Selects atlas slot 1 for the cached draws that follow.
        batch.setTexture(1);

        for (Building building : world.renderer.buildings) {
            // Type 128 uses the smelter top lights; module 0, 1 and other values each pick a
            // variant and an offset.
            if (building.type == 128) {
                // Buildings that are not animating get 0 and are skipped.
                float alpha = animateAlpha(building, Interpolation.bounceOut);
                if (alpha > 0) {
                    float packedAlpha = batch.getPackedAlpha(alpha);
                    if (building.module == 0) {
                        batch.drawAlpha(smelterTopLightId, building.x - 9, building.y + 5, packedAlpha);
                    } else if (building.module == 1) {
                        batch.drawAlpha(smelterTopLightId + 1, building.x - 9, building.y - 9, packedAlpha);
                    } else {
                        batch.drawAlpha(smelterTopLightId + 2, building.x + 4, building.y + 4, packedAlpha);
                    }
                }
            } else if (building.type == 256) {
                float alpha = animateAlpha(building, Interpolation.bounceOut);
                if (alpha > 0) {
                    batch.drawAlpha(assemblerTopLights + building.module, building.x + 9, building.y + 9,
                            batch.getPackedAlpha(alpha));
                }
            } else if (building.type == 512) {
                float alpha = animateAlpha(building, Interpolation.bounceOut);
                if (alpha > 0) {
                    batch.drawAlpha(chemicalPlantTopLights + building.module, building.x, building.y,
                            batch.getPackedAlpha(alpha));
                }
            } else if (building.type == 1024) {
                float alpha = animateAlpha(building, Interpolation.bounceOut);
                if (alpha > 0) {
                    batch.drawAlpha(electronicTopLights + building.module, building.x + 13, building.y + 13,
                            batch.getPackedAlpha(alpha));
                }
            } else if (building.type == 2048) {
                // Type 2048 is cast to PowerGenerator. When on, it flags its graph for update and,
                // for a non-negative frame, draws an indicator frame plus a top light with alpha
                // (frame+1)*0.125: frame 3 gives 0.5, frame 7 gives 1.0.
                if (building.onStat) {
                    ((PowerGenerator) building).updateGraph = true;
                    if (building.frame >= 0) {
                        batch.drawAlpha(generatorIndicators + building.frame, building.x + 13, building.y + 56);
                        batch.drawAlpha(powerGeneratorTopLight, building.x + 9, building.y + 64,
                                batch.getPackedAlpha((building.frame + 1) * 0.125f));
                    }
                } else {//Draw off png
                    batch.draw(generatorOff, building.x + 14, building.y + 56, 41, 8);
                }
            }
        }

        // The generator branch may leave an alpha on the batch, so the color is reset before the
        // arm draws.
        batch.setColor(1f, 1f, 1f, 1f);
        for (RoboticArm arm : world.renderer.arms) {
            Directions.Direction direction = arm.direction;
            float angle = arm.direction.getArmAngle(arm.armAngle);
            // Stats 1 and 3 mean the arm is moving
            boolean isExtend = arm.stat == RoboticArm.movingToTarget
                    || arm.stat == RoboticArm.movingToCollect;
            // Cos and sin are refreshed only for moving arms, arms holding an item, or type 64.
            // The long-arm extension draw reads them.
            if (isExtend || arm.item != 0 || arm.type == 64) {
                arm.cosV = MathUtils.cosDeg(angle);
                arm.sinV = MathUtils.sinDeg(angle);
            }

            if (arm.type == 32) {
                if (isExtend) {
                    // Rotated about origin (16,25), which equals the offset from cX, cY, so the
                    // 94x50 hand turns around the arm centre.
                    batch.draw(roboticArmHand, arm.cX - 16, arm.cY - 25, 16, 25, 94, 50, 1, 1, angle);
                } else {
                    int id;
                    // While collecting, the idle light and its offsets use the direction's
                    // opposite index instead of its id.
                    if (arm.stat == RoboticArm.collecting) {
                        id = direction.oppositeIndex;
                    } else {
                        id = direction.id;
                    }
                    batch.drawAlpha(armIdleHandLights + id, arm.cX - armXOffset[id], arm.cY - armYOffset[id]);
                }
            } else {
                if (isExtend) {
                    // The extension is placed `extend` units along the arm angle from the centre.
                    // Origin (0,19) with the -19 y shift keeps the 38-high sprite centred on that
                    // axis.
                    float extend = arm.setExtendValue();

                    batch.draw(roboticLongArmExtend,
                            arm.cX + arm.cosV * extend,
                            (arm.cY + arm.sinV * extend) - 19,
                            0, 19, 74, 38, 1, 1, angle);
                    // Drawn after the extension so the hand sits on top of it.
                    batch.draw(roboticLongArmHand, arm.cX - 10, arm.cY - 10, 10, 10, 76, 20, 1, 1, angle);
                } else {
                    int id;
                    if (arm.stat == RoboticArm.collecting) {
                        id = direction.oppositeIndex;
                    } else {
                        id = direction.id;
                    }
                    // Idle long arm: the extension first, then the hand over it, both taken from
                    // the same direction index.
                    batch.drawAlpha(longArmIdleExtId + id, arm.cX - extArmXOffset[id], arm.cY - extArmYOffset[id]);
                    batch.drawAlpha(longArmIdleId + id, arm.cX - longArmXOffset[id], arm.cY - longArmYOffset[id]);
                }
            }
        }

        // The selected-block overlay adds its own light into this buffer before it closes.
        world.renderer.selectedBlockOverlay.drawLight();
        batch.end();
        lightFbo.end();
    }


    /**
     * Renders the dirty fixed buffer. It clears the flag, records the zoom, points the private
     * camera at the game camera's position with zoom*extra, then draws the visible tile range.
     */
    void renderFixedLightsFbo(CustomSpriteBatch batch) {
        updateFixedLights = false;
        cameraLastZoom = world.gameCamera.camera.zoom;

        camera.zoom = world.gameCamera.camera.zoom * extra;
        camera.position.set(world.gameCamera.camera.position);
        camera.update();
        fixedLightViewArea.update();

        fixedLightsFbo.begin();

        // Tiles are 64 units wide and rows grow downward in negative y, so rows come from -y/64.
        // The cast applies before the division: x=-100 gives -100/64=-1, clamped to 0, and
        // yEnd=-200 gives startY 3.
        int startX = (int) fixedLightViewArea.x / 64;
        if (startX < 0) startX = 0;
        int startY = -fixedLightViewArea.yEnd / 64;
        if (startY < 0) startY = 0;
        int endX = fixedLightViewArea.xEnd / 64;
        // The end indices are clamped to the map's last column and row, so the loops below never
        // index past the array.
        if (endX >= data.column) endX = data.column - 1;
        int endY = (int) -fixedLightViewArea.y / 64;
        if (endY >= data.row) endY = data.row - 1;

        float flRedVal = floorLightIntensity;

        // Cleared to the floor gray, which is the ambient level wherever no sprite is drawn.
        ScreenUtils.clear(flRedVal, flRedVal, flRedVal, 1f);

        batch.setProjectionMatrix(camera.combined);
        // Begins on texture slot 1, the light atlas registered in the constructor.
        batch.beginX(1);
        Block[][] mapArray = world.dataHandler.mapArray;

        // Three passes run in order: all belt shadows, then belt and arm lights, then building
        // base lights. Each pass draws over the previous one.
        if (buildingLight) {
            for (int i = startY; i <= endY; i++) {
                Block[] arr = mapArray[i];
                for (int j = startX; j <= endX; j++) {
                    Block block = arr[j];
                    // `instanceof` is false for null, so empty cells are skipped here.
                    if (!(block instanceof Belt)) continue;

                    if (block instanceof AngledBelt) {
                        drawAngledBeltShadow(batch, (AngledBelt) block);
                        continue;
                    }

                    Belt beltBlock = (Belt) block;
                    boolean noIn = !beltBlock.inS;
                    boolean noOut = !beltBlock.outS;
                    Directions.Direction direction = beltBlock.direction;

                    // Underground entries never stream out and exits never stream in, whatever
                    // their flags say.
                    if (beltBlock instanceof UnderGroundBelt) {
                        if (beltBlock instanceof UnderGroundBeltIn) {
                            noOut = true;
                        } else {
                            noIn = true;
                        }
                    }

                    // Chooses the shadow variant by stream: both missing, only in missing, or only
                    // out missing. Each variant has its own offsets and direction arguments.
                    if (noIn || noOut) {
                        if (noIn && noOut) {
                            batch.drawX(beltShadowNoStream, beltBlock.x - 15, beltBlock.y - 15);
                        } else if (noIn) {
                            batch.drawWithDirection(beltShadowNoInStream, direction, beltBlock.x - 15, beltBlock.y - 15,
                                    15, false);
                        } else {
                            //noOut
                            batch.drawWithDirection(beltShadowNoOutStream, direction, beltBlock.x, beltBlock.y - 15,
                                    -15, true);
                        }
                    } else {
                        // With both streams present, two side strips are drawn from the pair
                        // chosen by inLineAddValue, at direction-specific top and bottom offsets.
                        int id = beltSideShadow + direction.inLineAddValue;
                        batch.drawX(id, beltBlock.x + direction.beltShadowTopX, beltBlock.y + direction.beltShadowTopY);
                        batch.drawX(id + 1, beltBlock.x + direction.beltShadowBottomX, beltBlock.y + direction.beltShadowBottomY);
                    }
                }
            }

            for (int i = startY; i <= endY; i++) {
                Block[] arr = mapArray[i];
                for (int j = startX; j <= endX; j++) {
                    Block block = arr[j];
                    if (block == null) continue;
                    Directions.Direction direction = block.direction;
                    if (block instanceof Belt) {
                        if (block instanceof AngledBelt) {
                            drawAngledBelt(batch, (AngledBelt) block);
                            continue;
                        }
                        Belt beltBlock = (Belt) block;
                        // The light variant is chosen the same way as the shadow: both streams, in
                        // only (no-out art), out only (no-in art), or none.
                        if (beltBlock.inS && beltBlock.outS) {
                            //Both feed line have items
                            batch.drawX(beltLight + block.direction.inlineIndex, block.x, block.y);
                        } else {
                            int lightId;
                            if (beltBlock.inS || beltBlock.outS) {
                                if (beltBlock.inS) {
                                    lightId = beltLightNoOutStream + direction.id;//No out stream
                                } else {
                                    //No in stream
                                    lightId = beltLightNoInStream + direction.id;
                                }
                            } else {
                                //No input and output
                                lightId = beltLightNoStream + direction.id;
                            }
                            batch.drawX(lightId, block.x, block.y);
                        }

                        // Type 4 gets no extra sprite. Types 1, 2, 8 and 16 add supplier,
                        // collector, underground and balancer lights; the underground light uses
                        // direction.id for entry belts and the opposite index otherwise.
                        if (block.type != 4) {
                            switch (block.type) {
                                case 1:
                                    batch.drawX(supplierLights + direction.id, block.x, block.y);
                                    break;
                                case 2:
                                    batch.drawX(collectorLights + direction.id, block.x, block.y);
                                    break;
                                case 8:
                                    batch.drawX(ugBeltLights + (((UnderGroundBelt) block).inBelt ? block.direction.id : block.direction.oppositeIndex), block.x, block.y);
                                    break;
                                case 16:
                                    batch.drawX(balancerLights + direction.inlineIndex, block.x, block.y);
                                    break;
                            }
                        }
                        // Belts stop here so they never reach the arm check below.
                        continue;
                    }

                    if (block instanceof RoboticArm) {
                        batch.drawX(roboticArmBaseLights + direction.id, block.x - 2, block.y - 2);
                    }
                }
            }

            for (int i = startY; i <= endY; i++) {
                Block[] arr = mapArray[i];
                for (int j = startX; j <= endX; j++) {
                    Block block = arr[j];
                    // Buildings cover several cells. A cell is skipped when it is not the
                    // building's origin row while that row is inside the range, and likewise for
                    // columns, so a building whose origin is visible draws only at its origin
                    // cell.
                    if (!(block instanceof Building)) continue;
                    // Draw each building once, from its origin cell or the first visible cell
                    if (block.row != i && block.row >= startY) continue;

                    if (block.column != j && block.column >= startX) continue;

                    // Furnace, type 256 and PowerGenerator add `module` to their base id; chemical
                    // and electronics plants use a single sprite. All are drawn at x-26, y-26.
                    if (block instanceof Furnace) {
                        batch.drawX(smelterLights + block.module, block.x - 26, block.y - 26);
                    } else if (block.type == 256) {
                        batch.drawX(assemblerLights + block.module, block.x - 26, block.y - 26);
                    } else if (block instanceof PowerGenerator) {
                        batch.drawX(powerGeneratorLights + block.module, block.x - 26, block.y - 26);
                    } else if (block instanceof ChemicalPlant) {
                        batch.drawX(chemicalPlantLight, block.x - 26, block.y - 26);
                    } else if (block instanceof ElectronicsPlant) {
                        batch.drawX(electronicLight, block.x - 26, block.y - 26);
                    }
                }
            }
        }

        // Floor overlay, unless floorDrawType is 3. Loops start at multiples of 4 (startX 6
        // becomes 4), and each sprite covers a 4x4 block with its bottom edge at (i+4)*-64; for
        // i=4 that is y=-512.
        if (lightsOverlay && world.renderer.floorDrawType != 3) {
            for (int i = startY - startY % 4; i <= endY; i += 4) {
                for (int j = startX - startX % 4; j <= endX; j += 4) {
                    batch.drawX(floorLightId, j * 64, (i + 4) * -64);
                }
            }
        }

        batch.end();
        fixedLightsFbo.end();
        //Set region uv
        setFixedRegionUV(world.gameCamera.viewArea);
    }


    /**
     * Maps the current view to fractions of the fixed area. With a fixed origin of 0, full width
     * 1200 and a view at x=100, w=1000, u runs from about 0.083 to 0.917. v and v2 are passed
     * swapped to flip the buffer vertically.
     */
    private void setFixedRegionUV(ViewArea curViewArea) {
        //Set region uv
        float currentU = (curViewArea.x - fixedLightViewArea.getOriginalX()) / fixedLightViewArea.getFullWidth();
        float currentV = (curViewArea.y - fixedLightViewArea.y) / fixedLightViewArea.h;

        float currentU2 = currentU + curViewArea.w / fixedLightViewArea.getFullWidth();
        float currentV2 = currentV + curViewArea.h / fixedLightViewArea.h;

        fixedLightSprite.setRegion(currentU, currentV2, currentU2, currentV);
        fixedLightSprite.setBounds(curViewArea.x, curViewArea.y, curViewArea.w, curViewArea.h);
    }


    @Override
    public void saveData() {
    }

    /**
     * After new world data, makes sure the buffers exist and requests a redraw even if their size
     * did not change.
     */
    @Override
    public void setData(WorldData data) {
        super.setData(data);
        revalidateFboSize();
        updateFixedLight();
    }

    /**
     * Called when the camera moves. If the zoom is unchanged and the view still lies inside the
     * fixed area, only the UVs shift; any zoom change or move past the margin requests a full
     * redraw.
     */
    public void cameraUpdated(ViewArea screenViewArea, float zoom) {
        if (cameraLastZoom == zoom) {
            if (fixedLightViewArea.contain(screenViewArea)) {
                setFixedRegionUV(screenViewArea);
                return;
            }
        }
        updateFixedLight();
    }

    /**
     * After this call the flag is always set, and the next `drawLights` with lights on consumes
     * it.
     */
    public void updateFixedLight() {
        if (lightsOn && updateFixedLights) return;
        updateFixedLights = true;
    }


    /**
     * Picks the angled light set by stream state, then indexes it by direction.id*2 + flowValue;
     * direction id 2 with flowValue 1 gives base+5.
     */
    private void drawAngledBelt(CustomSpriteBatch batch, AngledBelt belt) {
        int region;
        if (belt.inS && belt.outS) {
            region = angledBeltLight;
        } else if (!belt.inS && !belt.outS) {
            region = angledLightNoStream;
        } else if (belt.inS) {
            region = angledLightNoOutStream;
        } else {
            region = angledLightNoInStream;
        }

        int index = region + belt.direction.id * 2 + belt.outDirection.flowValue;
        batch.drawX(index, belt.x, belt.y);
    }

    /**
     * Uses the same index as `drawAngledBelt`. The offsets shift the shadow by -15 on an axis
     * depending on stream state, whether the direction is in line, and the flow of the in and out
     * directions.
     */
    private void drawAngledBeltShadow(CustomSpriteBatch batch, AngledBelt belt) {

        boolean inLine = belt.direction.inLine;
        boolean dIn = belt.direction.flow;
        boolean dOut = belt.outDirection.flow;

        int id = belt.direction.id * 2 + belt.outDirection.flowValue;

        int xOffset = 0, yOffset = 0;
        // Example: both streams, in line, in-flow false, out-flow true gives (-15, -15).
        if (belt.inS && belt.outS) {
            if (inLine) {
                xOffset = !dIn ? -15 : 0;
                yOffset = dOut ? -15 : 0;
            } else {
                xOffset = dOut ? -15 : 0;
                yOffset = !dIn ? -15 : 0;
            }
            batch.drawX(angledBeltShadow + id, belt.x + xOffset, belt.y + yOffset);
        } else if (!belt.inS && !belt.outS) {
            // With no stream on either side, the shadow always sits at (-15, -15).
            batch.drawX(angledBeltShadowNoStream + id, belt.x - 15, belt.y - 15);
        } else {
            //One side streaming
            if (belt.inS) {
                if (inLine) {
                    xOffset = dIn ? 0 : -15;
                    yOffset = -15;
                } else {
                    xOffset = -15;
                    yOffset = dIn ? 0 : -15;
                }
                batch.drawX(angledBeltShadowNoOutStream + id, belt.x + xOffset, belt.y + yOffset);
            } else {
                if (inLine) {
                    xOffset = -15;
                    yOffset = dOut ? -15 : 0;
                } else {
                    xOffset = dOut ? -15 : 0;
                    yOffset = -15;
                }
                batch.drawX(angledBeltShadowNoInStream + id, belt.x + xOffset, belt.y + yOffset);
            }
        }
    }

    /**
     * The overlay lives in the fixed buffer, so changing it needs a fixed redraw.
     */
    public void setLightOverlay(boolean light) {
        this.lightsOverlay = light;
        updateFixedLight();
    }

    /**
     * Turning on recreates the buffers if the window size changed. Turning off returns before any
     * buffer work and leaves the existing buffers in place.
     */
    public void setLightsOn(boolean on) {
        if (lightsOn == on) return;
        lightsOn = on;
        revalidateFboSize();
    }

    /**
     * Three-state fade used once per frame for each building. State 0 waits for production and
     * then starts state 1 at value 20 (returning 0 on that call). State 1 adds 1 per call until
     * 100 or production stops, then switches to state 2. State 2 subtracts 3 per call. While
     * production continues, it restarts at 20 once the value reaches 50 or below, so values cycle
     * 20 to 100, then 100, 97, ... 49, then 20 again.
     */
    private float animateAlpha(Building building, Interpolation interpolation) {
        if (building.animStat == 0) {
            if (building.onStat && building.stat == Building.producing) {
                building.animStat = 1;
                building.animValue = 20;
            }
            return 0f;
        }

        float alpha;

        if (building.animStat == 1) {
            building.animValue++;
            if (building.animValue >= 100 || !building.onStat || building.stat != Building.producing) {
                building.animStat = 2;
            }
        } else {
            building.animValue -= 3;
            if (building.animValue <= 0) {
                building.animStat = 0;
            }
            if (building.animValue <= 50 && building.onStat && building.stat == Building.producing) {
                building.animStat = 1;
                building.animValue = 20;
            }
        }
        // The value over 100 is shaped by the given interpolation; callers draw only when the
        // result is positive.
        alpha = building.animValue / 100f;
        return interpolation.apply(alpha);
    }

}
