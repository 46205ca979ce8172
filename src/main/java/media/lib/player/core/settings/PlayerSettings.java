package media.lib.player.core.settings;

/**
 * Player settings: which render view VideoPlayerView uses.
 */
public final class PlayerSettings {
    public static final int RENDER_SURFACE_VIEW = 0;
    public static final int RENDER_TEXTURE_VIEW = 1;

    private static volatile int renderViewType = RENDER_TEXTURE_VIEW;

    private PlayerSettings() {
    }

    public static int getRenderViewType() {
        return renderViewType;
    }

    public static void setRenderViewType(int type) {
        renderViewType = type;
    }
}
