package eldetia.game.browser.render;

/**
 * Runs on the UI thread; dropping the references lets the view, bitmap and surface be collected.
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
    this.owner.surface = null;
  }
}
