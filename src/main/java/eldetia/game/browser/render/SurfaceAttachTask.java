package eldetia.game.browser.render;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Runs on the UI thread: creates the SurfaceView, adds it to layoutSecondary and stores the view
 * and its holder.
 */
final class SurfaceAttachTask
  implements Runnable
{
  private SurfaceRenderer owner;
  private SurfaceHolder.Callback callback;

  SurfaceAttachTask(SurfaceRenderer renderer, SurfaceHolder.Callback callback)
  {
    this.owner = renderer;
    this.callback = callback;
  }

  @Override
  public final void run()
  {
    SurfaceView view = new SurfaceView(this.owner.context);
    SurfaceHolder holder = view.getHolder();
    // The callback is added before the view is attached, so the surface created on attach is not
    // missed.
    holder.addCallback(this.callback);
    this.owner.layoutSecondary.addView(view);
    // Set last; the other surface tasks read surfaceView and must run after this one.
    this.owner.surfaceView = view;
    this.owner.surfaceHolder = holder;
  }
}
