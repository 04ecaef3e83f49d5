// Stand-in for PickImage (com.vansuita.pickimage), which is not served here: receives the pick result.
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {
    void onPickResult(PickResult result);
}
