/*
 * Shared colour constants. setColor registers them under short names in the global Colors table,
 * so markup-enabled text such as "[bc]" can use them; it must run before such text is laid out.
 */
package com.belnenex.factorycontrolinc.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;

public final class ColorX {

    public static final Color building = new Color(0f, 0.81f, 1f, 1f);  // Light Blue
    public static final Color item = new Color(1f, 0.74f, 0.21f, 1f);  // Dull Orange

    public static final Color dullGreen = new Color(0.6f, 0.9f, 0.1f, 1f);
    public static final Color dullYellow = new Color(1f, 0.9f, 0.4f, 1f);

    public static void setColor() {
        Colors.put("bc", building);
        Colors.put("ic", item);
        Colors.put("gr", dullGreen);
        Colors.put("yl", dullYellow);
    }

}
