package com.belnenex.factorycontrolinc.utils.graphic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.belnenex.factorycontrolinc.world.values.Directions;

/**
 * A SpriteBatch that also draws quads cached by id.
 * <p>
 * Every cached* call snapshots size and UVs (so later changes to the region, such as flip(), do not
 * reach the entry) and returns the first id of a block of consecutive ids; all kinds share one
 * counter. Ids are not tied to a texture: cached draws use the texture slot chosen by setTexture,
 * setBatchMode or beginX. An entry's bottom-left corner is placed at the x, y of the draw call.
 * <p>
 * Transform convention: flipX/flipY swap u/u2 and v/v2 first, then the quad is turned by quarter
 * turns counter-clockwise (a clockwise turn is three), with width and height swapped for odd turns.
 * Direction blocks are indexed by Directions.Direction.id: +0 as is, +1 CCW, +2 180 degrees, +3 CW.
 * <p>
 * Caching only writes to the entry table (no GL, no pending vertices, no colour), because the
 * world caches on the loader thread while the render thread draws. All quads, cached or not, go
 * through the same vertex stream, so draw order is kept.
 */
public class CustomSpriteBatch extends SpriteBatch {
    /**
     * Per entry: width, height, u/v of the corners BL, TL, TR, BR, the belt split point and the
     * belt axis.
     */
    private static final int STRIDE = 12, SPLIT = 10, AXIS = 11;
    private final FloatArray entries = new FloatArray();
    private final Texture[] slots;
    private Texture current;
    private TextureRegion shape, handle;
    /** Scratch entry for uncached region draws, and the 20-float quad handed to draw. */
    private final float[] single = new float[STRIDE];
    private final float[] quad = new float[20];

    public CustomSpriteBatch(int size, int textureCount) {
        super(size);
        slots = new Texture[textureCount];
    }

    public void addTexture(Texture texture, int slot) {
        slots[slot] = texture;
    }

    /**
     * Texture of the following cached draws. Pending quads of another texture are flushed by the
     * next quad, as SpriteBatch does when the texture changes.
     */
    public void setTexture(int slot) {
        current = slots[slot];
    }

    /**
     * Cached draws are untinted and take their texture from the slot, so batch mode only has to
     * select the slot; turning it off leaves ordinary SpriteBatch behaviour, also outside begin/end.
     */
    public void setBatchMode(boolean on, int slot) {
        if (on) setTexture(slot);
    }

    public void beginX(int slot) {
        begin();
        setTexture(slot);
    }

    public void setShapeRegion(TextureRegion fill, TextureRegion handle) {
        this.shape = fill;
        this.handle = handle;
    }

    /** Replaces the alpha of the batch colour and keeps r, g, b. */
    public void setAlpha(float a) {
        Color c = getColor();
        setColor(c.r, c.g, c.b, a);
    }

    /** The batch colour with alpha a, packed as a vertex colour for drawAlpha. */
    public float getPackedAlpha(float a) {
        Color c = getColor();
        return Color.toFloatBits(c.r, c.g, c.b, MathUtils.clamp(a, 0f, 1f));
    }

    // ---- caching ----

    public int cachedRegion(TextureRegion r) {
        return cache(r, r.getRegionWidth(), r.getRegionHeight(), false, false, 0);
    }

    public int cachedRegion(TextureRegion r, int mul) {
        return cache(r, r.getRegionWidth() * mul, r.getRegionHeight() * mul, false, false, 0);
    }

    public int cachedRegion(TextureRegion r, float w, float h) {
        return cache(r, w, h, false, false, 0);
    }

    public int cachedRegion(TextureRegion r, int mul, boolean flipX, boolean flipY,
                            boolean rotate, boolean clockwise) {
        return cache(r, r.getRegionWidth() * mul, r.getRegionHeight() * mul, flipX, flipY,
                turns(rotate, clockwise));
    }

    /** One id per region, in array order. */
    public int cachedRegions(Array<? extends TextureRegion> regions) {
        return cachedRegions(regions, 1);
    }

    public int cachedRegions(Array<? extends TextureRegion> regions, int mul) {
        int first = nextId();
        for (TextureRegion r : regions)
            cachedRegion(r, mul);
        return first;
    }

    /** Four ids, indexed by direction id: as is, CCW, 180 degrees, CW. */
    public int cachedDirection(TextureRegion r) {
        return cachedDirection(r, 1);
    }

    public int cachedDirection(TextureRegion r, int mul) {
        int first = nextId();
        for (int turns = 0; turns < 4; turns++)
            cache(r, r.getRegionWidth() * mul, r.getRegionHeight() * mul, false, false, turns);
        return first;
    }

    /** Four direction ids per region: first + regionIndex * 4 + direction id. */
    public int cachedRegionsDirection(Array<? extends TextureRegion> regions) {
        int first = nextId();
        for (TextureRegion r : regions)
            cachedDirection(r);
        return first;
    }

    /** Two ids: +0 horizontal (as is), +1 vertical (CCW). */
    public int cachedInLine(TextureRegion r, int mul) {
        int first = cache(r, r.getRegionWidth() * mul, r.getRegionHeight() * mul, false, false, 0);
        cache(r, r.getRegionWidth() * mul, r.getRegionHeight() * mul, false, false, 1);
        return first;
    }

    /**
     * Eight ids, entry direction.id * 2 + outDirection.flowValue, with the angled-belt rule of
     * BeltSprite.drawAngled: flipX = !flow, flipY = inLine != out flow, CCW turn when not inLine.
     */
    public int cachedAngledBelt(TextureRegion r, int mul) {
        int first = nextId();
        for (Directions.Direction d : Directions.directions)
            for (int flowValue = 0; flowValue < 2; flowValue++)
                cache(r, r.getRegionWidth() * mul, r.getRegionHeight() * mul,
                        !d.flow, d.inLine != (flowValue == 0), d.inLine ? 0 : 1);
        return first;
    }

    /**
     * Straight belts: ids first + module * 4 + direction id, each a w x h quad of its own region
     * (no transform), scrolled along its direction by updateBelt.
     */
    public int generateBeltVertices(TextureRegion[] regions, int w, int h) {
        int first = nextId();
        for (int i = 0; i < regions.length; i++) {
            int o = cache(regions[i], w, h, false, false, 0) * STRIDE;
            entries.items[o + AXIS] = i % 2; // top and down scroll along y
        }
        return first;
    }

    /**
     * Moves each module's belt surface frames[m] units (texels of the 64 px art) toward the flow
     * direction. The region wraps inside the quad: the quad is drawn as two pieces split where the
     * region's end meets its start, so a tileable region scrolls without a seam, and a pattern
     * period of maxFrame makes the jump from maxFrame back to 0 invisible.
     */
    public void updateBelt(int firstId, float[] frames, int maxFrame) {
        float[] e = entries.items;
        for (int m = 0; m < frames.length; m++) {
            for (int dir = 0; dir < 4; dir++) {
                int o = (firstId + m * 4 + dir) * STRIDE;
                float length = dir % 2 == 0 ? e[o] : e[o + 1];
                float f = (frames[m] % maxFrame) / length;
                // forward and top flow toward +x/+y, backward and down toward -x/-y
                e[o + SPLIT] = dir < 2 || f == 0 ? f : 1 - f;
            }
        }
    }

    private int nextId() {
        return entries.size / STRIDE;
    }

    private static int turns(boolean rotate, boolean clockwise) {
        return rotate ? (clockwise ? 3 : 1) : 0;
    }

    private int cache(TextureRegion r, float w, float h, boolean flipX, boolean flipY, int turns) {
        int id = nextId();
        transform(entries.setSize(entries.size + STRIDE), id * STRIDE, r, w, h, flipX, flipY, turns);
        return id;
    }

    /** Writes an entry at e[o]; w and h are the unturned size. */
    private static void transform(float[] e, int o, TextureRegion r, float w, float h,
                                  boolean flipX, boolean flipY, int turns) {
        float u = flipX ? r.getU2() : r.getU(), u2 = flipX ? r.getU() : r.getU2();
        float v = flipY ? r.getV2() : r.getV(), v2 = flipY ? r.getV() : r.getV2();
        boolean odd = (turns & 1) != 0;
        e[o] = odd ? h : w;
        e[o + 1] = odd ? w : h;
        // Corners in order BL, TL, TR, BR; unturned they show (u,v2) (u,v) (u2,v) (u2,v2). A CCW
        // quarter turn makes each corner show what the next one in that order showed.
        for (int i = 0; i < 4; i++) {
            int k = (i + turns) & 3;
            e[o + 2 + i * 2] = k < 2 ? u : u2;
            e[o + 3 + i * 2] = k == 1 || k == 2 ? v : v2;
        }
        e[o + SPLIT] = 0;
        e[o + AXIS] = 0;
    }

    // ---- cached drawing ----

    /** Untinted cached quad with the current slot's texture. */
    public void drawX(int id, float x, float y) {
        emit(entries.items, id * STRIDE, current, x, y, Color.WHITE_FLOAT_BITS);
    }

    public void drawAlpha(int id, float x, float y, float packedColor) {
        emit(entries.items, id * STRIDE, current, x, y, packedColor);
    }

    public void drawAlpha(int id, float x, float y) {
        emit(entries.items, id * STRIDE, current, x, y, getPackedColor());
    }

    /**
     * Draws id + d.id. The x, y and offset passed are the margins for the horizontal directions:
     * swap moves them to the other axis for vertical directions, and a negative flow shifts by
     * offset along its own axis.
     */
    public void drawWithDirection(int id, Directions.Direction d, float x, float y, float offset, boolean swap) {
        if (swap && !d.inLine) {
            x += offset;
            y -= offset;
        }
        if (!d.flow) {
            if (d.inLine) x += offset;
            else y += offset;
        }
        drawX(id + d.id, x, y);
    }

    // ---- region drawing ----

    /** Untinted region with the cache transform; the quad is h x w when rotated. */
    public void drawX(TextureRegion r, float x, float y, float w, float h,
                      boolean flipX, boolean flipY, boolean rotate, boolean clockwise) {
        draw(r, x, y, w, h, flipX, flipY, rotate, clockwise, Color.WHITE_FLOAT_BITS);
    }

    /** Untinted SpriteBatch.draw(region, x, y, originX, originY, w, h, scaleX, scaleY, rotation). */
    public void drawX(TextureRegion r, float x, float y, float originX, float originY,
                      float w, float h, float scaleX, float scaleY, float rotation) {
        float color = getPackedColor();
        setPackedColor(Color.WHITE_FLOAT_BITS);
        draw(r, x, y, originX, originY, w, h, scaleX, scaleY, rotation);
        setPackedColor(color);
    }

    public void draw(TextureRegion r, float x, float y, float w, float h,
                     boolean flipX, boolean flipY, boolean rotate, boolean clockwise, float packedColor) {
        transform(single, 0, r, w, h, flipX, flipY, turns(rotate, clockwise));
        emit(single, 0, r.getTexture(), x, y, packedColor);
    }

    /**
     * One graph section in the batch colour: a band of thickness h whose left edge is raised by
     * s1 and right edge by s2.
     */
    public void drawStretch(TextureRegion r, float x, float y, float w, float h, int s1, int s2) {
        float c = getPackedColor();
        vertex(0, x, y + s1, c, r.getU(), r.getV2());
        vertex(5, x, y + s1 + h, c, r.getU(), r.getV());
        vertex(10, x + w, y + s2 + h, c, r.getU2(), r.getV());
        vertex(15, x + w, y + s2, c, r.getU2(), r.getV2());
        draw(r.getTexture(), quad, 0, 20);
    }

    // ---- shapes, in the batch colour ----

    public void rect(float x, float y, float w, float h) {
        draw(shape, x, y, w, h);
    }

    /** An outline drawn inside the rectangle, from four non-overlapping bars. */
    public void border(float x, float y, float w, float h) {
        final float t = 4;
        rect(x, y, w, t);
        rect(x, y + h - t, w, t);
        rect(x, y + t, t, h - 2 * t);
        rect(x + w - t, y + t, t, h - 2 * t);
    }

    /** The border plus the handle icon inside each corner, where the corner tiles can be grabbed. */
    public void borderWithHandle(float x, float y, float w, float h) {
        border(x, y, w, h);
        float hw = handle.getRegionWidth(), hh = handle.getRegionHeight();
        draw(handle, x, y);
        draw(handle, x + w - hw, y);
        draw(handle, x, y + h - hh);
        draw(handle, x + w - hw, y + h - hh);
    }

    // ---- emitting quads ----

    /** Emits entry e[o]; a scrolled belt entry becomes two pieces split at its split point. */
    private void emit(float[] e, int o, Texture texture, float x, float y, float color) {
        float split = e[o + SPLIT];
        if (split == 0) {
            piece(e, o, texture, x, y, color, false, 0, 1, 0, 1);
        } else {
            boolean alongY = e[o + AXIS] != 0;
            // The quad part [0, split) shows the region's end [1 - split, 1), the rest its start.
            piece(e, o, texture, x, y, color, alongY, 0, split, 1 - split, 1);
            piece(e, o, texture, x, y, color, alongY, split, 1, 0, 1 - split);
        }
    }

    /**
     * Emits the part [p0, p1] of the entry's quad along one axis, showing the part [q0, q1] of its
     * UVs; fractions run left to right and bottom to top.
     */
    private void piece(float[] e, int o, Texture texture, float x, float y, float color,
                       boolean alongY, float p0, float p1, float q0, float q1) {
        float w = e[o], h = e[o + 1];
        float x0 = x, x1 = x + w, y0 = y, y1 = y + h, a0 = 0, a1 = 1, b0 = 0, b1 = 1;
        if (alongY) {
            y0 = y + p0 * h;
            y1 = y + p1 * h;
            b0 = q0;
            b1 = q1;
        } else {
            x0 = x + p0 * w;
            x1 = x + p1 * w;
            a0 = q0;
            a1 = q1;
        }
        corner(e, o, 0, x0, y0, color, a0, b0);
        corner(e, o, 5, x0, y1, color, a0, b1);
        corner(e, o, 10, x1, y1, color, a1, b1);
        corner(e, o, 15, x1, y0, color, a1, b0);
        draw(texture, quad, 0, 20);
    }

    /** A vertex whose UV interpolates the entry's corners at (a, b); (0,0) is BL and (1,1) TR. */
    private void corner(float[] e, int o, int i, float x, float y, float color, float a, float b) {
        float bl = (1 - a) * (1 - b), tl = (1 - a) * b, tr = a * b, br = a * (1 - b);
        vertex(i, x, y, color, bl * e[o + 2] + tl * e[o + 4] + tr * e[o + 6] + br * e[o + 8],
                bl * e[o + 3] + tl * e[o + 5] + tr * e[o + 7] + br * e[o + 9]);
    }

    private void vertex(int i, float x, float y, float color, float u, float v) {
        quad[i] = x;
        quad[i + 1] = y;
        quad[i + 2] = color;
        quad[i + 3] = u;
        quad[i + 4] = v;
    }
}
