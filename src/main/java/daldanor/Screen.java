package daldanor;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

/**
 * The default screen and its size in pixels.
 */
public class Screen {
    /** Default screen device, also used for fullscreen. */
    public static final GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    /** Width of the default screen. */
    public static final int w = device.getDisplayMode().getWidth();
    /** Height of the default screen. */
    public static final int h = device.getDisplayMode().getHeight();
}
