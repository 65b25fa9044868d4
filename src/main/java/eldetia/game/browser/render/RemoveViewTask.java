package eldetia.game.browser.render;

/**
 * Runs on the UI thread; releases the surface and drops the references so the view and bitmap can
 * be collected.
 */
final class RemoveViewTask
  implements Runnable
{
  private VideoRenderer owner;

  RemoveViewTask(VideoRenderer renderer)
  {
    this.owner = renderer;
  }

  @Override
  public final void run()
  {
    this.owner.layout.removeView(this.owner.textureView);
    this.owner.textureView = null;
    this.owner.frameBitmap = null;
    if (this.owner.surface != null)
      this.owner.surface.release();
    this.owner.surface = null;
  }
}
