package eldetia.game.browser.render;

import android.view.TextureView;

/**
 * Runs on the UI thread: creates the TextureView, adds it to the layout and stores it.
 */
final class TextureAttachTask
  implements Runnable
{
  private VideoRenderer owner;
  private TextureView.SurfaceTextureListener listener;

  TextureAttachTask(VideoRenderer renderer, TextureView.SurfaceTextureListener listener)
  {
    this.owner = renderer;
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    TextureView view = new TextureView(this.owner.context);
    // The listener is set before addView so it is in place when the SurfaceTexture becomes
    // available after attach.
    view.setSurfaceTextureListener(this.listener);
    this.owner.layout.addView(view);
    this.owner.textureView = view;
  }
}
