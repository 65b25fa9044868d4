/*
 * Presents frames through a TextureView in the given AbsoluteLayout and copies them into a
 * reusable ARGB_8888 bitmap. The constructor sizes that bitmap to the display and posts
 * TextureAttachTask to the UI thread. When onSurfaceTextureAvailable fires, a Surface is wrapped
 * around the texture and each listener is told. Frame updates set textureReady, and captureFrame
 * clears it and copies the current frame. dispose posts RemoveViewTask, which removes the view,
 * releases the Surface and nulls the view and bitmap.
 */
package eldetia.game.browser.render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

public final class VideoRenderer
  implements RenderTarget, TextureView.SurfaceTextureListener
{
  Context context;
  TextureView textureView;
  AbsoluteLayout layout;
  /**
   * Acts as a new-frame flag: set on availability and on every update, and cleared by
   * captureFrame.
   */
  private boolean textureReady;
  private ArrayList targetListeners = new ArrayList();
  Surface surface;
  Bitmap frameBitmap;
  /**
   * Size of frameBitmap; it starts at the display size and is changed only by setWidth and
   * setHeight.
   */
  int viewWidth;
  int viewHeight;

  @Override
  public final Bitmap captureFrame()
  {
    // Clearing the flag before the copy means a frame that arrives during the copy sets it again,
    // so it is not lost to the next isTextureReady check.
    this.textureReady = false;
    // Copies into the existing bitmap instead of allocating one; textureView and frameBitmap are
    // both null after RemoveViewTask, so this must not run after dispose.
    this.textureView.getBitmap(this.frameBitmap);
    return this.frameBitmap;
  }

  @Override
  public final void dispose()
  {
    Log.i("LayaVideo", "[Debug][Video] dispose");
    ((Activity)this.context).runOnUiThread(new RemoveViewTask(this));
  }

  @Override
  public final Surface getSurface()
  {
    return this.surface;
  }

  @Override
  public final void setVisibility(int visibility)
  {
  }

  @Override
  public final boolean isTextureReady()
  {
    return this.textureReady;
  }

  @Override
  public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
  {
    // The Surface is created before listeners are notified, so getSurface already returns it
    // inside onRenderTargetCreated; it is null before this point.
    this.surface = new Surface(surfaceTexture);
    this.textureReady = true;
    for (int i = 0; i < this.targetListeners.size(); i++)
      ((RenderTargetListener)this.targetListeners.get(i)).onRenderTargetCreated();
  }

  @Override
  public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
  {
  }

  @Override
  public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
  {
    // Returning true lets the framework release the SurfaceTexture.
    return true;
  }

  @Override
  public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
  {
    this.textureReady = true;
  }

  @Override
  public final void addTargetListener(RenderTargetListener targetListener)
  {
    this.targetListeners.add(targetListener);
  }

  @Override
  public final void setWidth(int width)
  {
    // A new bitmap is allocated only when the width changes, and it keeps the current height. For
    // example, from 1080x1920, setWidth(720) gives 720x1920, and setHeight(1280) then gives
    // 720x1280, so a full resize allocates twice.
    if (this.viewWidth != width)
    {
      this.frameBitmap = Bitmap.createBitmap(width, this.viewHeight, Bitmap.Config.ARGB_8888);
      this.viewWidth = width;
    }
  }

  @Override
  public final void setHeight(int height)
  {
    if (this.viewHeight != height)
    {
      this.frameBitmap = Bitmap.createBitmap(this.viewWidth, height, Bitmap.Config.ARGB_8888);
      this.viewHeight = height;
    }
  }

  @Override
  public final void setSize(int size)
  {
  }

  public VideoRenderer(Context context, AbsoluteLayout layout)
  {
    this.context = context;
    this.layout = layout;
    this.textureReady = false;
    // The initial size is the default display's pixel size; for example, 1080 by 1920 at 4 bytes
    // per ARGB_8888 pixel allocates 8,294,400 bytes.
    DisplayMetrics metrics = new DisplayMetrics();
    ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
    this.viewWidth = metrics.widthPixels;
    this.viewHeight = metrics.heightPixels;
    // The bitmap exists before the attach task is posted, while textureView is not set in this
    // constructor.
    this.frameBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
    ((Activity)this.context).runOnUiThread(new TextureAttachTask(this, this));
  }
}
