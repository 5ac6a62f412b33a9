/*
 * Spawns short-lived dust sprites when blocks are placed or removed, advances them each tick and
 * draws them darkened onto the floor layer. built and delete choose the box size and timing from
 * the block's type and take particles from a shared libGDX pool. update returns finished particles
 * to that pool, and setData recycles every live particle at once.
 */
package com.belnenex.factorycontrolinc.world.render;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.buildings.Belt;
import com.belnenex.factorycontrolinc.world.entities.buildings.BeltBalancer;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.Building;
import com.belnenex.factorycontrolinc.world.entities.buildings.RoboticArm;
import com.belnenex.factorycontrolinc.world.render.particles.BuildParticle;

public class ParticlesRenderer {
    private final Array<TextureAtlas.AtlasRegion> regions;
    private final Pool<BuildParticle> particlePool;
    private final Array<BuildParticle> particles;

    public ParticlesRenderer(GameWorld world) {
        regions = world.atlas.findRegions("built_dust");
        // The pool keeps at most 40 idle particles, and fill creates 20 up front so the first
        // placements don't allocate.
        particlePool = Pools.get(BuildParticle.class, 40);
        particlePool.fill(20);
        // This array is unordered, so a removal moves the last element into the freed slot. That
        // is cheap, but it changes the order.
        particles = new Array<>(false, 40);
    }

    public void update() {
        for (int i = 0; i < particles.size; i++)
            if (particles.get(i).update()) {
                particlePool.free(particles.removeIndex(i));
                // Step back because the unordered removeIndex moved the last particle into slot i,
                // and that particle still needs its update.
                i--;
            }
    }

    public void built(Block entity) {
        // The cap is checked once on entry, so nothing is spawned while 40 or more particles are
        // live.
        if (particles.size >= 40)
            return;

        if (entity instanceof Belt) {
            // Build dust runs 30 steps with no pad, so it starts fully opaque. The box at x-6 with
            // size 76 has the same centre (x+32) as a 64-unit square at the block origin.
            particles.add(particlePool.obtain().set(
                    regions.random(), entity.x - 6, entity.y - 6,
                    76, 76, 30, 0, 1));
            // A balancer also gets dust over its secondary block, so one placement can add two
            // particles.
            if (entity instanceof BeltBalancer) {
                Block b = ((BeltBalancer) entity).secondary;
                particles.add(particlePool.obtain().set(
                        regions.random(), b.x - 6, b.y - 6,
                        76, 76, 30, 0, 1));
            }
        } else if (entity instanceof RoboticArm)
            particles.add(particlePool.obtain().set(
                    regions.random(), entity.x + 5, entity.y + 5,
                    48, 48, 25, 0, 1));
        else if (entity instanceof Building)
            particles.add(particlePool.obtain().set(
                    regions.random(), entity.x - 10, entity.y - 10,
                    148, 148, 30, 0, 1.2f));
    }

    public void delete(Block entity) {
        if (particles.size >= 40)
            return;

        if (entity instanceof Belt) {
            // Removal dust uses totalSteps 50 with pad 25, which leaves 25 steps, so alpha starts
            // at 25/50 = 0.5 and fades from there. The boxes match those in built.
            particles.add(particlePool.obtain().set(
                    regions.random(), entity.x - 6, entity.y - 6,
                    76, 76, 50, 25, 1));
            if (entity instanceof BeltBalancer) {
                Block b = ((BeltBalancer) entity).secondary;
                particles.add(particlePool.obtain().set(
                        regions.random(), b.x - 6, b.y - 6,
                        76, 76, 50, 25, 1));
            }
        } else if (entity instanceof RoboticArm)
            particles.add(particlePool.obtain().set(
                    regions.random(), entity.x + 5, entity.y + 5,
                    48, 48, 50, 25, 1));
        else if (entity instanceof Building)
            particles.add(particlePool.obtain().set(
                    regions.random(), entity.x - 10, entity.y - 10,
                    148, 148, 50, 25, 1.2f));
    }

    public void drawOnFloor(CustomSpriteBatch batch) {
        if (particles.isEmpty())
            return;

        batch.enableBlending();
        // Tint black so the dust texture is drawn dark; each particle then sets its own alpha.
        batch.setColor(0, 0, 0, 1);
        for (int i = 0; i < particles.size; i++)
            particles.get(i).draw(batch);
        // Restore white so later draws with this batch are not tinted.
        batch.setColor(1, 1, 1, 1);
    }

    public void setData() {
        // freeAll only returns the objects to the pool. clear is also needed so the freed
        // particles are not updated or drawn again.
        particlePool.freeAll(particles);
        particles.clear();
    }
}
