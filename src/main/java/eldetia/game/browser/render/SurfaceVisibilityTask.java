package eldetia.game.browser.render;

/**
 * Runs on the UI thread: sets the visibility of the SurfaceView.
 */
final class SurfaceVisibilityTask
  implements Runnable
{
  private SurfaceRenderer owner;
  private int visibility;

  SurfaceVisibilityTask(SurfaceRenderer renderer, int visibility)
  {
    this.owner = renderer;
    this.visibility = visibility;
  }

  @Override
  public final void run()
  {
    // Throws when surfaceView is null, before the attach task or after the dispose task.
    this.owner.surfaceView.setVisibility(this.visibility);
  }
}
