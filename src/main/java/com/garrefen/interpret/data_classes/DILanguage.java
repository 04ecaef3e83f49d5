/*
 * Holds a language name and five flags: recently used, new, top, voice available and video
 * available. All are set from the constructor arguments. Implementing Serializable lets instances
 * be written and read through Java serialization.
 */
package com.garrefen.interpret.data_classes;

import java.io.Serializable;

//=============================================================
public class DILanguage implements Serializable {

    public String languageName = "";
    public Boolean recentlyUsed = false;
    public Boolean newLanguage = false;
    public Boolean topLanguage = false;
    /**
     * Voice and video availability are independent flags, so both can be true.
     */
    public Boolean voiceAvailable = false;
    public Boolean videoAvailable = false;

    //===========
    public DILanguage(String _languageName,
                      Boolean _recentlyUsed,
                      Boolean _newLanguage,
                      Boolean _topLanguage,
                      Boolean _voiceAvailable,
                      Boolean _videoAvailable) {
        languageName = _languageName;
        recentlyUsed = _recentlyUsed;
        newLanguage = _newLanguage;
        topLanguage = _topLanguage;
        voiceAvailable = _voiceAvailable;
        videoAvailable = _videoAvailable;
    } //===========

} //=============================================================
