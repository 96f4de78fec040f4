/*
 * Draws a blurred copy of the current frame under a translucent overlay. render copies the main
 * render target's colour into a private TextureTarget and runs a PostChain, loaded from the
 * landirect lan_blur shader JSON, over that target. It then blits the result into whichever draw
 * framebuffer was bound on entry. The target and chain are built lazily on first use and resized
 * when the window size changes. A false return means nothing was drawn; after any failure both are
 * released and every later call returns false.
 */
package br.com.melmevik.landirect.forge.ui2;

import br.com.melmevik.landirect.LanDirect;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.nio.IntBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** Real Minecraft post-process blur for the transparent Forge 1.20.1 UI 2.0 overlay. */
public final class ForgeUi2Blur {
    private TextureTarget colorTarget;
    private PostChain postChain;
    /**
     * -1 never matches a positive window size, so the first call after creation or close always
     * runs the resize step.
     */
    private int lastWidth = -1;
    private int lastHeight = -1;
    /**
     * Set on failure and never cleared, so a broken shader is not rebuilt and retried every frame.
     */
    private boolean unavailable;

    public boolean render(Minecraft client, float partialTick) {
        if (unavailable || client == null || client.f_91073_ == null) return false;
        int width = client.m_91268_().m_85441_();
        int height = client.m_91268_().m_85442_();
        if (width <= 0 || height <= 0) return false;

        // Bindings, viewport, scissor box and flags are captured before any GL change, so the
        // finally block can restore the caller's state whether the blur succeeds or throws.
        int destinationDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int destinationRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        IntBuffer viewport = BufferUtils.createIntBuffer(4);
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        IntBuffer scissor = BufferUtils.createIntBuffer(4);
        GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, scissor);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean scissorEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);

        try {
            if (colorTarget == null) {
                colorTarget = new TextureTarget(width, height, false, true);
                postChain = new PostChain(
                        client.m_91097_(),
                        client.m_91098_(),
                        colorTarget,
                        new ResourceLocation("landirect", "shaders/post/lan_blur.json")
                );
            }
            // Example: after the window grows from 1280x720 to 1920x1080, the target and the chain
            // are resized once, and later frames at the same size skip this.
            if (lastWidth != width || lastHeight != height) {
                colorTarget.m_83941_(width, height, true);
                postChain.m_110025_(width, height);
                lastWidth = width;
                lastHeight = height;
            }

            // Framebuffer blits are clipped by the scissor test, so it stays off for the
            // full-frame copies; the saved box is restored afterwards.
            RenderSystem.disableScissor();
            // Copy the current scene from the main target into the blur source target.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, client.m_91385_().f_83920_);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, colorTarget.f_83920_);
            GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
                    GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
            postChain.m_110023_(partialTick);

            // Blit the blurred result back into the draw framebuffer that was bound on entry.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, colorTarget.f_83920_);
            // Identical source and destination rectangles with GL_NEAREST make this an unscaled
            // one-to-one copy.
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, destinationDraw);
            GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
                    GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
            return true;
        } catch (IOException | RuntimeException exception) {
            close();
            unavailable = true;
            LanDirect.LOGGER.warn("Forge UI 2.0 blur failed; using safe dark backdrop", exception);
            return false;
        } finally {
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, destinationDraw);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, destinationRead);
            GL11.glViewport(viewport.get(0), viewport.get(1), viewport.get(2), viewport.get(3));
            if (blend) RenderSystem.enableBlend();
            else RenderSystem.disableBlend();
            if (depth) RenderSystem.enableDepthTest();
            else RenderSystem.disableDepthTest();
            if (scissorEnabled) {
                RenderSystem.enableScissor(
                        scissor.get(0), scissor.get(1), scissor.get(2), scissor.get(3));
            } else {
                RenderSystem.disableScissor();
            }
            RenderSystem.depthMask(depthMask);
        }
    }

    /**
     * Each resource is released only if present and then nulled, so repeated calls do nothing
     * extra; the unavailable flag is left as it is.
     */
    public void close() {
        if (postChain != null) {
            postChain.close();
            postChain = null;
        }
        if (colorTarget != null) {
            colorTarget.m_83930_();
            colorTarget = null;
        }
        lastWidth = lastHeight = -1;
    }
}
