package eldetia.game.browser.render;

import android.view.ViewGroup;

/**
 * Runs on the UI thread: sets the width of the SurfaceView through its layout params.
 */
final class SurfaceWidthTask
  implements Runnable
{
  private SurfaceRenderer owner;
  private int width;

  SurfaceWidthTask(SurfaceRenderer renderer, int width)
  {
    this.owner = renderer;
    this.width = width;
  }

  @Override
  public final void run()
  {
    ViewGroup.LayoutParams params = this.owner.surfaceView.getLayoutParams();
    params.width = this.width;
    // setLayoutParams asks for a new layout; changing the params in place alone would not resize
    // the view.
    this.owner.surfaceView.setLayoutParams(params);
  }
}
