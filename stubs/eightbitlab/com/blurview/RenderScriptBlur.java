// Stand-in for eightbitlab.com.blurview.RenderScriptBlur (BlurView 1.6.x), which no registry here serves.
// The app only creates it to hand to BlurView.setBlurAlgorithm; the stand-in BlurView does not blur.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {

    public RenderScriptBlur(Context context) {
    }
}
