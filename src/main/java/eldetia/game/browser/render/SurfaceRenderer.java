/*
 * Implements RenderTarget over a SurfaceView and does all view work on the UI thread of the
 * Activity passed in as context. The constructor, dispose and the visibility, width, height and
 * size setters each post a small task through runOnUiThread, so they return before the change is
 * applied. When the SurfaceHolder reports the surface created, every registered
 * RenderTargetListener is notified in registration order. Frame capture is not offered:
 * captureFrame returns null and isTextureReady returns false.
 */
package eldetia.game.browser.render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

public final class SurfaceRenderer implements SurfaceHolder.Callback, RenderTarget
{
  Context context = null;
  SurfaceView surfaceView = null;
  SurfaceHolder surfaceHolder = null;
  AbsoluteLayout layoutPrimary = null;
  AbsoluteLayout layoutSecondary = null;
  /**
   * Raw list whose elements are cast to RenderTargetListener when notified; a listener added after
   * surfaceCreated misses that notification.
   */
  private ArrayList targetListeners = new ArrayList();

  @Override
  public final Bitmap captureFrame()
  {
    return null;
  }

  @Override
  public final void dispose()
  {
    ((Activity)this.context).runOnUiThread(new SurfaceDisposeTask(this));
  }

  @Override
  public final Surface getSurface()
  {
    // Dereferences surfaceHolder, which starts null and is not set by the constructor, so calling
    // this before it is assigned throws NullPointerException.
    return this.surfaceHolder.getSurface();
  }

  @Override
  public final void setVisibility(int visibility)
  {
    ((Activity)this.context).runOnUiThread(new SurfaceVisibilityTask(this, visibility));
  }

  @Override
  public final boolean isTextureReady()
  {
    return false;
  }

  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder)
  {
    for (int i = 0; i < this.targetListeners.size(); i++)
      ((RenderTargetListener)this.targetListeners.get(i)).onRenderTargetCreated();
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder holder)
  {
  }

  @Override
  public final void addTargetListener(RenderTargetListener targetListener)
  {
    this.targetListeners.add(targetListener);
  }

  @Override
  public final void setWidth(int width)
  {
    ((Activity)this.context).runOnUiThread(new SurfaceWidthTask(this, width));
  }

  @Override
  public final void setHeight(int height)
  {
    ((Activity)this.context).runOnUiThread(new SurfaceHeightTask(this, height));
  }

  @Override
  public final void setSize(int size)
  {
    ((Activity)this.context).runOnUiThread(new SurfaceSizeTask(this, size));
  }

  /**
   * The context must be an Activity or the cast throws ClassCastException; only layoutSecondary is
   * set here, and the attach work runs later on the UI thread.
   */
  public SurfaceRenderer(Context context, AbsoluteLayout layout)
  {
    this.context = context;
    this.layoutSecondary = layout;
    ((Activity)context).runOnUiThread(new SurfaceAttachTask(this, this));
  }
}
