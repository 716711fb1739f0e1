// Stand-in for top.defaults.colorpicker.ColorObserver (top.defaults colorpicker), which no registry here serves:
// the listener ColorPickerView.subscribe takes, with the library's signature.
package top.defaults.colorpicker;

public interface ColorObserver {
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
