/*
 * Tests the two renderers that place a view into an activity's AbsoluteLayout. VideoRenderer uses
 * a TextureView: it gets a surface when the texture becomes available and captures frames into a
 * bitmap that it reuses while the size stays the same. SurfaceRenderer uses a SurfaceView: it
 * takes the holder's surface, does not capture frames, and applies visibility and size changes to
 * the view. Both notify every registered listener when their target is created, and both remove
 * their view on dispose.
 */
package eldetia.game.browser.render;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.AbsoluteLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    private Activity activity;
    private AbsoluteLayout layout;
    /**
     * A one-element array lets the listener lambda count target-created events across both tests.
     */
    private final int[] created = new int[1];
    private final RenderTargetListener listener = () -> created[0]++;

    @Before
    public void setUp() {
        // A fully set-up Activity whose content view is the layout each renderer attaches to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new AbsoluteLayout(activity);
        activity.setContentView(layout);
    }

    @Test
    public void videoRendererAttachesCapturesResizesAndDisposes() {
        VideoRenderer r = new VideoRenderer(activity, layout);
        r.addTargetListener(listener);
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof TextureView);
        assertNull(r.getSurface());
        assertFalse(r.isTextureReady());

        // Calling the texture callback directly simulates the surface arriving: it fires the
        // listener once and makes the surface and the ready flag available.
        r.onSurfaceTextureAvailable(new SurfaceTexture(0), 10, 10);
        assertEquals(1, created[0]);
        assertNotNull(r.getSurface());
        assertTrue(r.isTextureReady());

        // The first capture is sized to the display, since no width or height has been set; it
        // clears the ready flag until the next onSurfaceTextureUpdated.
        Bitmap frame = r.captureFrame();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(w, frame.getWidth());
        assertEquals(h, frame.getHeight());
        assertFalse(r.isTextureReady());
        r.onSurfaceTextureUpdated(null);
        assertTrue(r.isTextureReady());

        // Same size keeps the buffer; a change reallocates it.
        r.setWidth(w);
        r.setHeight(h);
        assertSame(frame, r.captureFrame());
        r.setWidth(100);
        r.setHeight(50);
        Bitmap resized = r.captureFrame();
        assertEquals(100, resized.getWidth());
        assertEquals(50, resized.getHeight());

        // dispose removes the TextureView from the layout and drops the surface.
        r.dispose();
        assertEquals(0, layout.getChildCount());
        assertNull(r.getSurface());
    }

    @Test
    public void surfaceRendererAttachesAndItsTasksChangeTheView() {
        SurfaceRenderer r = new SurfaceRenderer(activity, layout);
        assertEquals(1, layout.getChildCount());
        SurfaceView view = (SurfaceView) layout.getChildAt(0);
        // The same listener registered twice keeps both entries, so surfaceCreated raises the
        // count by two.
        r.addTargetListener(listener);
        r.addTargetListener(listener);
        int before = created[0];
        r.surfaceCreated(view.getHolder());
        assertEquals(before + 2, created[0]);
        assertSame(view.getHolder().getSurface(), r.getSurface());
        // This renderer returns null from captureFrame and reports no ready texture.
        assertNull(r.captureFrame());
        assertFalse(r.isTextureReady());

        // Visibility and size setters act on the SurfaceView and its layout params at once.
        r.setVisibility(View.INVISIBLE);
        assertEquals(View.INVISIBLE, view.getVisibility());
        r.setWidth(120);
        r.setHeight(80);
        assertEquals(120, view.getLayoutParams().width);
        assertEquals(80, view.getLayoutParams().height);
        // setSize gives width and height the same value, here 40.
        r.setSize(40);
        assertEquals(40, view.getLayoutParams().width);
        assertEquals(40, view.getLayoutParams().height);

        r.dispose();
        assertEquals(0, layout.getChildCount());
        // surfaceHolder is read directly from the same package; dispose clears it along with
        // removing the view.
        assertNull(r.surfaceHolder);
    }
}
