// Stand-in helper shared by the ad SDK stand-ins: not the real service. It posts answers on the
// main looper and draws the placeholder every shown ad uses: a solid colour view tagged "ad_view"
// with the word "AD" and a "close" word tagged "ad_close".
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdPlaceholder {
    public static final String TAG_VIEW = "ad_view";
    public static final String TAG_CLOSE = "ad_close";

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static boolean isEmpty(String placementId) {
        return placementId == null || placementId.isEmpty();
    }

    public static MMAdError emptyIdError() {
        return new MMAdError(-1, "placement id is empty");
    }

    /**
     * Adds the placeholder to the container, or to the activity's content view when there is no
     * container. A click on it runs onClick; a click on "close" removes it, then runs onClose.
     */
    public static View show(Activity activity, ViewGroup container, final Runnable onClick, final Runnable onClose) {
        ViewGroup parent = container != null ? container : (ViewGroup) activity.findViewById(android.R.id.content);
        Context context = parent.getContext();
        final FrameLayout view = new FrameLayout(context);
        view.setTag(TAG_VIEW);
        view.setBackgroundColor(Color.DKGRAY);
        TextView adText = new TextView(context);
        adText.setText("AD");
        adText.setTextColor(Color.WHITE);
        view.addView(adText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView closeText = new TextView(context);
        closeText.setText("close");
        closeText.setTag(TAG_CLOSE);
        closeText.setTextColor(Color.WHITE);
        view.addView(closeText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.setOnClickListener(v -> onClick.run());
        closeText.setOnClickListener(v -> {
            remove(view);
            onClose.run();
        });
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public static void remove(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
