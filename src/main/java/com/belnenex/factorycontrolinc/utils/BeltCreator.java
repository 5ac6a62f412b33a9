/*
 * Renders 16 animation frames of an angled belt tile for a given variant and writes each to a PNG
 * file. Each frame is drawn off-screen into a 64x64 frame buffer from base, belt and top textures,
 * read back into a pixmap, and then has the top image merged over it. It makes GL calls, so it
 * must run on the render thread with a live context.
 */
package com.belnenex.factorycontrolinc.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

public final class BeltCreator {
    public void createBelt(SpriteBatch sb, int index) {
        // A 64x64 camera centred on (32, 32) maps one world unit to one pixel of the frame buffer.
        OrthographicCamera camera = new OrthographicCamera(64, 64);
        camera.position.set(32, 32, 0);
        camera.update(true);
        FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, 64, 64, false);
        Pixmap pixmap = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
        Texture baseTex = new Texture(Gdx.files.internal("creator/base_" + index + ".png"));
        Texture beltTex = new Texture(Gdx.files.internal("creator/belt_" + index + ".png"));
        Texture topTex = new Texture(Gdx.files.internal("creator/top_" + index + ".png"));
        // consumePixmap needs prepared texture data, so prepare() is called first if it has not
        // run.
        if (!topTex.getTextureData().isPrepared()) {
            topTex.getTextureData().prepare();
        }
        Pixmap topPixmap = topTex.getTextureData().consumePixmap();
        Texture zero = new Texture(Gdx.files.internal("creator/zero.png"));
        baseTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        beltTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Sprite belt = new Sprite(beltTex);
        // Rotation pivot for the four belt copies drawn in each frame.
        belt.setOrigin(8.0f, 56.0f);
        Sprite nonRotating = new Sprite(beltTex);
        Sprite topSprite = new Sprite(beltTex);
        topSprite.setOriginCenter();
        topSprite.rotate90(false);
        topSprite.setSize(64, 16);
        topSprite.setPosition(0, 48);

        // Four belt copies spaced 22.5 degrees apart, from 0 to 67.5.
        float[] angles = new float[]{67.5f, 45, 22.5f, 0};
        sb.enableBlending();
        sb.setProjectionMatrix(camera.combined);
        sb.setShader(null);
        for (int i = 0; i < 16; i++) {
            ScreenUtils.clear(0, 0, 0, 0);
            frameBuffer.begin();
            sb.begin();
            // First pass writes the base's colour with both alpha factors set to zero, so the
            // buffer's alpha becomes 0 where the base is drawn.
            sb.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ZERO, GL20.GL_ZERO);
            sb.draw(baseTex, 0, 0);
            // Second pass adds the source alpha onto that zero, so the frame keeps the base's own
            // alpha instead of a blended one.
            sb.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE);
            sb.draw(baseTex, 0, 0);
            topSprite.setPosition(0, i + 48);
            nonRotating.setPosition(i - 16, 0);
            topSprite.draw(sb);
            // 1.40625 × 16 = 22.5, so over the 16 frames each belt turns by exactly one spacing
            // step; together with the 1-pixel shifts per frame, this makes the animation loop.
            float angle = i * 1.40625f;
            for (int b = 0; b < 4; b++) {
                belt.setRotation(angles[b] + angle);
                belt.draw(sb);
            }
            nonRotating.draw(sb);
            sb.end();

            // Pixels are read while the frame buffer is still bound; after end() the read would
            // come from the screen.
            byte[] ByteArrayPixels = ScreenUtils.getFrameBufferPixels(0, 0, 64, 64, true);
            BufferUtils.copy(ByteArrayPixels, 0, pixmap.getPixels(), ByteArrayPixels.length);
            frameBuffer.end();

            //merge
            pixmap.drawPixmap(topPixmap, 0, 0);
            //write
            PixmapIO.writePNG(Gdx.files.absolute("D:\\Media Content\\gimp current work\\0 - texture packed\\Factory Manager\\source\\game_src\\"
                    + "belt_angled_" + index + "_" + i + ".png"), pixmap);
        }
        baseTex.dispose();
        beltTex.dispose();
        topTex.dispose();
        frameBuffer.dispose();
        pixmap.dispose();
    }
}
