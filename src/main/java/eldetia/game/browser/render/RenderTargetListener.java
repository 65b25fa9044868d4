package eldetia.game.browser.render;

/**
 * Told when a render target's texture or surface has been created.
 */
public interface RenderTargetListener
{
  /**
   * Until this call the target has no texture or surface to draw into.
   */
  void onRenderTargetCreated();
}
