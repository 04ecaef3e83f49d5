/*
 * Keeps the frequently used languages fetched from the web service and lets the user filter and
 * select them. fetchLanguageData clears the list and, on success, fills it from the response
 * names. filteredLanguages rebuilds a prefix-matched subset, and toggleLanguageSelection indexes
 * into that subset, so filteredLanguages must run after each filter change and before toggling.
 * Selection flags live on the shared item objects, so a toggle made through the filtered list
 * shows up in selectedLanguageNames, which scans the full list.
 */
package com.garrefen.interpret.data_classes;

import androidx.annotation.NonNull;

import com.garrefen.interpret.data_types.DIWebserviceResponseType;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.DIServiceResponseListener;
import com.garrefen.interpret.http_client.WsFrequentlyUsedLanguagesResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//=============================================================
public class DIFrequentlyUsedLanguagesManager {

    /**
     * Full list from the last fetch; it is replaced with an empty list at the start of every
     * fetch, so it stays empty until a success response arrives.
     */
    private ArrayList<DIFrequentlyUsedLanguage> mAllLanguages = new ArrayList<DIFrequentlyUsedLanguage>();
    private ArrayList<DIFrequentlyUsedLanguage> mFilteredLanguages = new ArrayList<DIFrequentlyUsedLanguage>();
    /**
     * The empty default matches every name, because every string starts with the empty string.
     */
    private String mTextFilter = "";

    //===========
    public DIFrequentlyUsedLanguagesManager() {
    }

    //===========
    public ArrayList<DIFrequentlyUsedLanguage> filteredLanguages() {

        mFilteredLanguages = new ArrayList<DIFrequentlyUsedLanguage>();

        for (DIFrequentlyUsedLanguage aLanguage : mAllLanguages) {
            // Case-insensitive prefix match: with the filter "sp", "Spanish" matches but "Haitian
            // Spanish" does not.
            if (aLanguage.languageName.toLowerCase().startsWith(mTextFilter.toLowerCase())) {
                mFilteredLanguages.add(aLanguage);
            }
        }

        return mFilteredLanguages;
    } //===========

    //===========
    public void setTextFilter(String inputString) {
        mTextFilter = inputString;
    } //===========

    //===========
    public void toggleLanguageSelection(int index) {
        // The index refers to the list built by the most recent filteredLanguages call, not the
        // full list; an out-of-range index is ignored.
        if (index >= 0 && index < mFilteredLanguages.size()) {
            mFilteredLanguages.get(index).isSelected = !mFilteredLanguages.get(index).isSelected;
        }
    } //===========

    //===========
    public ArrayList<String> selectedLanguageNames() {
        ArrayList<String> outputLanguageNames = new ArrayList<String>();
        for (DIFrequentlyUsedLanguage aLanguage : mAllLanguages) {
            if (aLanguage.isSelected) {
                outputLanguageNames.add(aLanguage.languageName);
            }
        }
        return outputLanguageNames;
    } //===========

    //===========
    public void setInitialSelectionFromLanguageNames(ArrayList<String> inputLanguageNames) {
        for (String aLanguageName : inputLanguageNames) {
            for (DIFrequentlyUsedLanguage aLanguage : mAllLanguages) {
                // Exact, case-sensitive match. The break stops at the first item with that name,
                // so only the first of any duplicates is marked. Names with no matching item are
                // skipped, and nothing is marked if the fetch has not yet filled the list.
                if (aLanguage.languageName.equals(aLanguageName)) {
                    aLanguage.isSelected = true;
                    break;
                }
            }
        }
    } //===========

    //===========
    // Fetch the language data.
    public void fetchLanguageData(final DIServiceResponseListener listener) {

        //===========
        //  OK now tell it to actually try!
        mAllLanguages = new ArrayList<DIFrequentlyUsedLanguage>();

        // The full list has already been cleared at this point, so a failure below leaves the
        // manager with no languages.
        DIServiceInterface serviceClient = DIServiceGenerator.createService(DIServiceInterface.class);

        Call<WsFrequentlyUsedLanguagesResponse> call = serviceClient.doFetchFrequentlyUsedLanguages();

        //===========
        //  This is the response when the call was made, irrespective of our webservice response.
        call.enqueue(new Callback<WsFrequentlyUsedLanguagesResponse>() {

            @Override
            public void onResponse(@NonNull Call<WsFrequentlyUsedLanguagesResponse> call,
                                   @NonNull Response<WsFrequentlyUsedLanguagesResponse> response) {

                // All of this is just a conversion of the returned JSON included inside response.body().
                WsFrequentlyUsedLanguagesResponse languageResponseObj = response.body();

                if (languageResponseObj == null) {
                    listener.onServiceResponse(DIWebserviceResponseType.FAILED_INVALID_RESPONSE);
                    return;
                } else if (languageResponseObj.status == false) {
                    listener.onServiceResponse(DIWebserviceResponseType.FAILED_STATUS);
                } else {

                    // Each name becomes a new, unselected item. mFilteredLanguages still holds the
                    // old items until filteredLanguages is called again.
                    for (String name : languageResponseObj.result) {

                        DIFrequentlyUsedLanguage aFrequentlyUsedLanguage = new DIFrequentlyUsedLanguage(name);
                        mAllLanguages.add(aFrequentlyUsedLanguage);
                    }

                    listener.onServiceResponse(DIWebserviceResponseType.SUCCESS);
                }

            }

            // Something went wrong! (But not a webservice error - that would be above, in onResponse.
            @Override
            public void onFailure(@NonNull Call<WsFrequentlyUsedLanguagesResponse> call,
                                  @NonNull Throwable t) {
                listener.onServiceResponse(DIWebserviceResponseType.FAILED_CONNECTION);
                call.cancel();
            }
        });

    } //===========

} //=============================================================
