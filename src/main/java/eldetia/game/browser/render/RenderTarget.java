package eldetia.game.browser.render;

import android.graphics.Bitmap;
import android.view.Surface;

/**
 * A view the player draws video frames into; VideoRenderer and SurfaceRenderer implement it.
 */
public interface RenderTarget
{
  Bitmap captureFrame();

  void dispose();

  Surface getSurface();

  void setVisibility(int visibility);

  boolean isTextureReady();

  /**
   * Listeners hear onRenderTargetCreated once the texture or surface has been created.
   */
  void addTargetListener(RenderTargetListener targetListener);

  void setWidth(int width);

  void setHeight(int height);

  void setSize(int size);
}
