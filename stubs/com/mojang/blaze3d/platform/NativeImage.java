/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** Pixels in the game's ABGR order: red in the low byte, alpha in the high one. */
public class NativeImage {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    public static NativeImage read(InputStream input) throws IOException {
        BufferedImage image = ImageIO.read(input);
        if (image == null) throw new IOException("Not an image");
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight());
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                result.setPixelRGBA(x, y, argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF);
            }
        }
        return result;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getPixelRGBA(int x, int y) { return pixels[y * width + x]; }

    public void setPixelRGBA(int x, int y, int abgr) { pixels[y * width + x] = abgr; }
}
