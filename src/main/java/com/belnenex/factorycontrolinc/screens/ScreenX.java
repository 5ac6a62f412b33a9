/*
 * Abstract base screen that keeps the handler and filters resize calls: zero-sized reports are
 * ignored and only a real change in width or height reaches screenSizeChanged. The other Screen
 * callbacks are empty, and getStage returns null unless a subclass overrides it.
 */
package com.belnenex.factorycontrolinc.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.belnenex.factorycontrolinc.handlers.Handler;

public abstract class ScreenX implements Screen {
    public Handler handler;
    public ScreenX(Handler handler) {
        this.handler = handler;
        // Seeding with the current size means an initial resize reporting the same dimensions does
        // not trigger screenSizeChanged.
        lastWidth = Gdx.graphics.getWidth();
        lastHeight = Gdx.graphics.getHeight();
    }

    int lastWidth, lastHeight;
    @Override
    public void resize(int width, int height) {
        // Zero width or height would leave the last known size untouched, so the next real size is
        // still compared against it.
        if (width==0 || height==0) return;
        if (lastWidth!=width || lastHeight!=height) {
            lastWidth = width;
            lastHeight = height;
            screenSizeChanged(width, height);
        }
    }

    abstract public void screenSizeChanged(int width, int height);

    public Stage getStage() {
        return null;
    }


    @Override
    public void render(float delta) {}

    @Override
    public void pause() {}

    @Override
    public void dispose() {}

    @Override
    public void resume() {}


    @Override
    public void hide() {}
}
