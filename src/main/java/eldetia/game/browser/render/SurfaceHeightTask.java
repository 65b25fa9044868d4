package eldetia.game.browser.render;

import android.view.ViewGroup;

/**
 * Runs on the UI thread: sets the height of the SurfaceView through its layout params.
 */
final class SurfaceHeightTask
  implements Runnable
{
  private SurfaceRenderer owner;
  private int height;

  SurfaceHeightTask(SurfaceRenderer renderer, int height)
  {
    this.owner = renderer;
    this.height = height;
  }

  @Override
  public final void run()
  {
    // Layout params exist only once SurfaceAttachTask has added the view, so this must be posted
    // after it.
    ViewGroup.LayoutParams params = this.owner.surfaceView.getLayoutParams();
    params.height = this.height;
    this.owner.surfaceView.setLayoutParams(params);
  }
}
