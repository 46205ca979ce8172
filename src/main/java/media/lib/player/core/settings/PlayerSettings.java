package media.lib.player.core.settings;

/**
 * Player settings: which render view VideoPlayerView uses (0 SurfaceView, else TextureView).
 */
public final class PlayerSettings {
    private PlayerSettings() {
    }

    public static int getRenderViewType() {
        // Always 1, so VideoPlayerView always gets a TextureView.
        return 1;
    }
}
