// Stand-in for PickImage (com.vansuita.pickimage), which is not served here: a small dialog offering
// "Gallery" and "Cancel". Gallery starts ACTION_GET_CONTENT for image/* and hands the picked Uri to
// the result listener; Cancel, back or a cancelled picker call the cancel listener.
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickCancel;
import com.vansuita.pickimage.listeners.IPickResult;

public class PickImageDialog extends DialogFragment {
    private static final String TAG = "PickImageDialog";
    private static final int REQUEST_GALLERY = 0x7e11;

    private PickSetup setup = new PickSetup();
    private IPickResult onPickResult;
    private IPickCancel onPickCancel;

    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        if (setup != null) dialog.setup = setup;
        return dialog;
    }

    public PickImageDialog setOnPickResult(IPickResult onPickResult) {
        this.onPickResult = onPickResult;
        return this;
    }

    public PickImageDialog setOnPickCancel(IPickCancel onPickCancel) {
        this.onPickCancel = onPickCancel;
        return this;
    }

    public PickImageDialog show(FragmentManager fragmentManager) {
        super.show(fragmentManager, TAG);
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only a gallery button is offered; the real library's dialog by default also offers
        // taking a photo with the camera.
        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(LinearLayout.VERTICAL);
        Button gallery = new Button(requireContext());
        gallery.setText(setup.getGalleryButtonText());
        gallery.setOnClickListener(v -> openGallery());
        Button cancel = new Button(requireContext());
        cancel.setText(setup.getCancelText());
        cancel.setOnClickListener(v -> {
            dismiss();
            cancelled();
        });
        buttons.addView(gallery);
        buttons.addView(cancel);
        return new AlertDialog.Builder(requireContext())
                .setTitle(setup.getTitle())
                .setView(buttons)
                .create();
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            dismiss();
            if (onPickResult != null) onPickResult.onPickResult(new PickResult(null, e));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_GALLERY) return;
        dismissAllowingStateLoss();
        if (resultCode != Activity.RESULT_OK) {
            cancelled();
        } else if (onPickResult != null) {
            if (data != null && data.getData() != null) {
                // Only the content Uri is handed back; the real PickResult also carries the
                // decoded Bitmap and a file path.
                onPickResult.onPickResult(new PickResult(data.getData(), null));
            } else {
                onPickResult.onPickResult(new PickResult(null, new IllegalStateException("No image was picked")));
            }
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        cancelled();
    }

    private void cancelled() {
        if (onPickCancel != null) onPickCancel.onCancelClick();
    }
}
