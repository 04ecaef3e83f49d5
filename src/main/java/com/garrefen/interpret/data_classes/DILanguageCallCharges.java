package com.garrefen.interpret.data_classes;

/**
 * Holds one language's rate strings per call channel, kept as given, plus whether OPI and VRI
 * calls are allowed for it.
 */
public class DILanguageCallCharges {
    /**
     * Rates default to empty strings, but the constructor overwrites every field, so null
     * arguments leave nulls here.
     */
    public String languageName, callRate="", thirdPartyRate="", opiCallRate="", opiThirdPartyRate="", vriCallRate="",
            vriThirdPartyRate="";
    public Boolean opiCall=false, vriCall=false;

    /**
     * DILanguageCallCharges constructor.
     * @param name Language name.
     * @param _callRate Calling rate.
     * @param _thirdPartyRate 3rd party rate.
     * @param _opiCallRate  OPI Calling rate.
     * @param _opiThirdPartyRate OPI 3rd party rate.
     * @param _vriCallRate VRI Calling rate.
     * @param _vriThirdPartyRate VRI 3rd party rate.
     * @param _opiCall OPI allowed calling this language
     * @param _vriCall VRI allowed calling this language
     */
    public DILanguageCallCharges(String name, String _callRate, String _thirdPartyRate, String _opiCallRate,
                                  String _opiThirdPartyRate, String _vriCallRate, String _vriThirdPartyRate,
                                 Boolean _opiCall, Boolean _vriCall) {
        this.languageName = name;
        this.callRate = _callRate;
        this.thirdPartyRate = _thirdPartyRate;
        this.opiCallRate = _opiCallRate;
        this.opiThirdPartyRate = _opiThirdPartyRate;
        this.vriCallRate = _vriCallRate;
        this.vriThirdPartyRate = _vriThirdPartyRate;
        // Boxed Booleans, so a null argument is stored and unboxing it later throws.
        this.opiCall = _opiCall;
        this.vriCall = _vriCall;
    }
}
