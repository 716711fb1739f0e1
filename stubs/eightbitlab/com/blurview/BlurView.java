// Stand-in for eightbitlab.com.blurview.BlurView (BlurView 1.6.x, Dmitry Saviuk), which no registry here serves.
// Only the members the app calls: setupWith(ViewGroup) and the chain PointFragment, TravelParamsActivity and
// SocialsActivity use on its result. The blur itself is a rendering effect: this FrameLayout lays out and draws
// its children as they are, unblurred, over whatever lies behind it.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // the view whose content the real BlurView blurs; the settings below chain on the result
    public BlurView setupWith(ViewGroup rootView) {
        return this;
    }

    public BlurView setFrameClearDrawable(Drawable frameClearDrawable) {
        return this;
    }

    public BlurView setBlurAlgorithm(RenderScriptBlur algorithm) {
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        return this;
    }

    public BlurView setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
        return this;
    }
}
