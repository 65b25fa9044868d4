package eldetia.game.browser.render;

import android.view.ViewGroup;

/**
 * Runs on the UI thread: sets both the width and the height of the SurfaceView to size.
 */
final class SurfaceSizeTask
  implements Runnable
{
  private SurfaceRenderer owner;
  private int size;

  SurfaceSizeTask(SurfaceRenderer renderer, int size)
  {
    this.owner = renderer;
    this.size = size;
  }

  @Override
  public final void run()
  {
    ViewGroup.LayoutParams params = this.owner.surfaceView.getLayoutParams();
    // One value for both sides gives a square view; e.g. size 300 makes it 300 by 300 pixels.
    params.width = this.size;
    params.height = this.size;
    this.owner.surfaceView.setLayoutParams(params);
  }
}
