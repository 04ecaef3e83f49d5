// Stand-in for BlurDialogFragment (fr.tvbarthel.lib.blurdialogfragment), which is not served here: a
// platform DialogFragment whose subclasses tune dimming, action-bar blurring and the blur radius. This
// stand-in applies the dimming choice only; it draws no blur.
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.view.WindowManager;

public class BlurDialogFragment extends DialogFragment {

    /**
     * No blur is drawn; the library blurs the background.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null && !isDimmingEnable()) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    protected boolean isDimmingEnable() {
        return false;
    }

    protected boolean isActionBarBlurred() {
        return false;
    }

    protected int getBlurRadius() {
        return 8;
    }
}
