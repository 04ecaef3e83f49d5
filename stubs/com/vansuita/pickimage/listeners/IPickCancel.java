// Stand-in for PickImage (com.vansuita.pickimage), which is not served here: told when the user
// cancels the pick dialog.
package com.vansuita.pickimage.listeners;

public interface IPickCancel {
    void onCancelClick();
}
