package eldetia.game.browser.render;

/**
 * Runs on the UI thread: removes the SurfaceView and clears the references to it.
 */
final class SurfaceDisposeTask
  implements Runnable
{
  private SurfaceRenderer owner;

  SurfaceDisposeTask(SurfaceRenderer renderer)
  {
    this.owner = renderer;
  }

  @Override
  public final void run()
  {
    this.owner.layoutSecondary.removeView(this.owner.surfaceView);
    // Size and visibility tasks read surfaceView and must not run after this one.
    this.owner.surfaceView = null;
    this.owner.surfaceHolder = null;
  }
}
