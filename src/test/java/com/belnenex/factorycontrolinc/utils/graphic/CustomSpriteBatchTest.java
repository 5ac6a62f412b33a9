package com.belnenex.factorycontrolinc.utils.graphic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.belnenex.factorycontrolinc.world.values.Directions;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the real batch without a GL context: Gdx.gl is a stub that reports every shader as compiled
 * and linked, and the test batch records the quads it hands to draw(Texture, float[], int, int).
 * Regions sit in a 256x256 texture, so a texel is 1/256 in u and v.
 */
public class CustomSpriteBatchTest {
    private static Texture texture;
    private final List<float[]> quads = new ArrayList<>();
    private CustomSpriteBatch batch;
    /** A 32x16 region at texel (64, 32), non-square so turns show in the size. */
    private TextureRegion r;

    @BeforeClass
    public static void stubGdx() {
        GdxNativesLoader.load();
        Gdx.app = stub(Application.class);
        Gdx.graphics = stub(Graphics.class);
        Gdx.gl = Gdx.gl20 = stub(GL20.class);
        texture = new Texture(new Pixmap(256, 256, Pixmap.Format.RGBA8888));
    }

    /** Returns 0/false/""/null, except 1 for ints and for glGet*iv queries other than counts. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "glGetShaderiv":
                case "glGetProgramiv":
                    int pname = (Integer) args[1];
                    boolean count = pname == GL20.GL_ACTIVE_ATTRIBUTES || pname == GL20.GL_ACTIVE_UNIFORMS;
                    ((IntBuffer) args[2]).put(0, count ? 0 : 1);
                    return null;
            }
            Class<?> t = m.getReturnType();
            return t == int.class ? 1 : t == boolean.class ? false : t == float.class ? 0f
                    : t == long.class ? 0L : t == String.class ? "" : null;
        });
    }

    @Before
    public void setUp() {
        batch = new CustomSpriteBatch(100, 2) {
            @Override
            public void draw(Texture t, float[] v, int offset, int count) {
                float[] q = new float[count];
                System.arraycopy(v, offset, q, 0, count);
                quads.add(q);
            }
        };
        r = new TextureRegion(texture, 64, 32, 32, 16);
    }

    /** Vertices are BL, TL, TR, BR, each x, y, colour, u, v. */
    private float[] drawn(int id, float x, float y) {
        quads.clear();
        batch.drawX(id, x, y);
        assertEquals(1, quads.size());
        return quads.get(0);
    }

    /** Image corners by u, v: top-left (u, v), top-right, bottom-right, bottom-left. */
    private float[] uv(char corner, TextureRegion reg) {
        switch (corner) {
            case '7': return new float[]{reg.getU(), reg.getV()};
            case '9': return new float[]{reg.getU2(), reg.getV()};
            case '3': return new float[]{reg.getU2(), reg.getV2()};
            default: return new float[]{reg.getU(), reg.getV2()};
        }
    }

    /**
     * Checks a quad at (x, y) of size w x h whose BL, TL, TR, BR vertices show the image corners
     * named like numpad keys (7 top-left, 9 top-right, 3 bottom-right, 1 bottom-left).
     */
    private void assertQuad(float[] q, float x, float y, float w, float h, String corners) {
        assertQuad(q, x, y, w, h, corners, r);
    }

    private void assertQuad(float[] q, float x, float y, float w, float h, String corners,
                            TextureRegion reg) {
        float[] pos = {x, y, x, y + h, x + w, y + h, x + w, y};
        for (int i = 0; i < 4; i++) {
            float[] c = uv(corners.charAt(i), reg);
            assertArrayEquals("corner " + i, new float[]{pos[i * 2], pos[i * 2 + 1], c[0], c[1]},
                    new float[]{q[i * 5], q[i * 5 + 1], q[i * 5 + 3], q[i * 5 + 4]}, 1e-5f);
        }
    }

    @Test
    public void cachedIdsAreConsecutiveBlocksOfOneCounter() {
        Array<TextureRegion> three = new Array<>(new TextureRegion[]{r, r, r});
        int a = batch.cachedRegion(r);
        int b = batch.cachedDirection(r, 2);
        int c = batch.cachedInLine(r, 2);
        int d = batch.cachedAngledBelt(r, 2);
        int e = batch.cachedRegions(three);
        int f = batch.cachedRegionsDirection(three);
        int g = batch.generateBeltVertices(new TextureRegion[]{r, r, r, r, r, r, r, r, r, r, r, r}, 64, 64);
        int h = batch.cachedRegion(r, 32, 32);
        assertArrayEquals(new int[]{a + 1, b + 4, c + 2, d + 8, e + 3, f + 12, g + 12},
                new int[]{b, c, d, e, f, g, h});
    }

    @Test
    public void directionVariantsTurnCounterClockwiseByDirectionId() {
        int id = batch.cachedDirection(r);
        assertQuad(drawn(id, 100, 200), 100, 200, 32, 16, "1793"); // forward: as is
        assertQuad(drawn(id + 1, 100, 200), 100, 200, 16, 32, "7931"); // upward: CCW, top-left to BL
        assertQuad(drawn(id + 2, 100, 200), 100, 200, 32, 16, "9317"); // backward: 180
        assertQuad(drawn(id + 3, 100, 200), 100, 200, 16, 32, "3179"); // downward: CW
        assertQuad(drawn(batch.cachedInLine(r, 1) + 1, 100, 200), 100, 200, 16, 32, "7931");
    }

    @Test
    public void flipIsAppliedBeforeTheTurnAndUvsAreCopied() {
        int id = batch.cachedRegion(r, 1, true, false, true, false);
        float[] cached = drawn(id, 0, 0);
        // The shared region is flipped in place after caching (as LightRenderer does) and cached
        // again; the first entry must not change.
        r.flip(true, false);
        int flippedLater = batch.cachedRegion(r, 1, false, false, true, true);
        assertArrayEquals(cached, drawn(id, 0, 0), 0);
        r.flip(true, false);
        // Mirrored first (top-right at top-left), then turned CCW: that corner lands at BL.
        assertQuad(cached, 0, 0, 16, 32, "9713");
        // A region flipped before caching is honoured: mirrored, then turned CW.
        assertQuad(drawn(flippedLater, 0, 0), 0, 0, 16, 32, "1397");
    }

    @Test
    public void angledBeltEntriesFollowTheEightVariantTable() {
        boolean[][] table = {{false, false, false}, {false, true, false}, {false, true, true},
                {false, false, true}, {true, false, false}, {true, true, false}, {true, true, true},
                {true, false, true}};
        int id = batch.cachedAngledBelt(r, 2);
        for (int k = 0; k < 8; k++) {
            boolean[] t = table[k];
            int expected = batch.cachedRegion(r, 2, t[0], t[1], t[2], false);
            assertArrayEquals("entry " + k, drawn(expected, 5, 7), drawn(id + k, 5, 7), 0);
        }
    }

    @Test
    public void drawWithDirectionAnchorsTheShadowOnItsMarginSides() {
        int id = batch.cachedDirection(r);
        float cx = 640, cy = -128;
        float[][] noIn = {{cx - 15, cy - 15}, {cx - 15, cy - 15}, {cx, cy - 15}, {cx - 15, cy}};
        float[][] noOut = {{cx, cy - 15}, {cx - 15, cy}, {cx - 15, cy - 15}, {cx - 15, cy - 15}};
        for (Directions.Direction d : Directions.directions) {
            quads.clear();
            batch.drawWithDirection(id, d, cx - 15, cy - 15, 15, false);
            batch.drawWithDirection(id, d, cx, cy - 15, -15, true);
            float[] in = quads.get(0), out = quads.get(1);
            assertArrayEquals(d.name, drawn(id + d.id, noIn[d.id][0], noIn[d.id][1]), in, 0);
            assertArrayEquals(d.name, drawn(id + d.id, noOut[d.id][0], noOut[d.id][1]), out, 0);
        }
    }

    /**
     * Belt entries scroll toward their flow and wrap inside the quad: the texel shown at distance
     * p along the flow axis is (p - shift) mod 64 of the region, on both sides of the seam.
     */
    @Test
    public void updateBeltScrollsTowardTheFlowAndWraps() {
        TextureRegion belt = new TextureRegion(texture, 128, 64, 64, 64);
        TextureRegion[] regions = new TextureRegion[12];
        Arrays.fill(regions, belt);
        int first = batch.generateBeltVertices(regions, 64, 64);
        batch.updateBelt(first, new float[]{0, 15.5f, 4}, 16);
        assertQuad(drawn(first + 2, 0, 0), 0, 0, 64, 64, "1793", belt); // frame 0: one plain quad
        for (int m = 1; m < 3; m++) {
            float shift = m == 1 ? 15.5f : 4;
            for (Directions.Direction d : Directions.directions) {
                quads.clear();
                batch.drawX(first + m * 4 + d.id, 0, 0);
                assertEquals(2, quads.size());
                for (float p : new float[]{0.25f, shift - 0.25f, shift + 0.25f, 40, 63.75f}) {
                    // p is measured from the edge the belt flows away from.
                    float along = d.flow ? p : 64 - p;
                    float x = d.inLine ? along : 32, y = d.inLine ? 32 : along;
                    float[] t = texelAt(x, y);
                    // The region's texel distance from the same edge: from the left (u) or the
                    // bottom (v grows downward) for a positive flow.
                    float regionX = t[0] - 128, fromBottom = 128 - t[1];
                    float shown = d.inLine ? (d.flow ? regionX : 64 - regionX)
                            : (d.flow ? fromBottom : 64 - fromBottom);
                    float expected = ((p - shift) % 64 + 64) % 64;
                    assertEquals(d.name + " module " + m + " at " + p, expected, shown, 1e-3f);
                }
            }
        }
    }

    /** Texel coordinates at a world point, from the recorded piece that contains it. */
    private float[] texelAt(float x, float y) {
        for (float[] q : quads) {
            float x0 = q[0], y0 = q[1], x1 = q[10], y1 = q[11];
            if (x < x0 || x > x1 || y < y0 || y > y1) continue;
            float fx = (x - x0) / (x1 - x0), fy = (y - y0) / (y1 - y0);
            float u = q[3] + fx * (q[18] - q[3]) + fy * (q[8] - q[3]);
            float v = q[4] + fx * (q[19] - q[4]) + fy * (q[9] - q[4]);
            return new float[]{u * 256, v * 256};
        }
        throw new AssertionError("no piece at " + x + ", " + y);
    }
}
