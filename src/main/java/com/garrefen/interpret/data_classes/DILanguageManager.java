/*
 * Holds the languages fetched from the web service and returns them filtered by a name prefix and
 * a category. fetchLanguageData fills the shared list asynchronously and reports the outcome
 * through the listener. setTextFilter and setCategoryFilter change the state that both filter
 * methods read, so they should be called before reading the filtered lists. Until a fetch succeeds
 * the list is empty, and both filter methods return empty lists.
 */
package com.garrefen.interpret.data_classes;

import androidx.annotation.NonNull;

import com.garrefen.interpret.data_types.DILanguageFilter;
import com.garrefen.interpret.data_types.DIWebserviceResponseType;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.DIServiceResponseListener;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.http_client.WsLanguageData;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DILanguageManager {
    /**
     * Filled only by fetchLanguageData, which appends to it without clearing it first.
     */
    private ArrayList<DILanguage> mAllLanguages = new ArrayList<>();
    /**
     * An empty prefix matches every name, since any string starts with the empty string.
     */
    private String mTextFilter="";
    private DILanguageFilter mCategoryFilter = DILanguageFilter.ALL;

    /**
     * Returns language list according to text and category filter.
     * @return Array list of filtered DILanguage
     */
    public ArrayList<DILanguage> filteredLanguages() {
        ArrayList<DILanguage> filtered = new ArrayList<>();
        for (DILanguage language:mAllLanguages) {
            // Case-insensitive prefix match: the filter "sp" keeps "Spanish" but not "Catalan".
            if (language.languageName.toLowerCase().startsWith(mTextFilter.toLowerCase())) {
                // Any category other than ALL keeps only the languages flagged as top languages.
                if (mCategoryFilter == DILanguageFilter.ALL || language.topLanguage) {
                    filtered.add(language);
                }
            }
        }
        return filtered;
    }

    /**
     * Returns language list according to text and category filter.
     * @return Array list of filtered language names.
     */
    public ArrayList<String> filteredLanguagesName() {
        // Same matching rules as filteredLanguages, returning only the names.
        ArrayList<String> filtered = new ArrayList<>();
        for (DILanguage language:mAllLanguages) {
            if (language.languageName.toLowerCase().startsWith(mTextFilter.toLowerCase())) {
                if (mCategoryFilter == DILanguageFilter.ALL || language.topLanguage) {
                    filtered.add(language.languageName);
                }
            }
        }
        return filtered;
    }

    /**
     * Sets text filter string.
     * @param searchText Text to filter.
     */
    public void setTextFilter(String searchText) {
        mTextFilter = searchText;
    }

    /**
     * Sets category filter to use.
     * @param category Category filter to use.
     */
    public void setCategoryFilter(DILanguageFilter category) {
        mCategoryFilter = category;
    }

    /**
     * Fetches language data for the user, through the webservice.
     * @param listener Listener for the webservice response.
     */
    public void fetchLanguageData(final DIServiceResponseListener listener) {
        DIServiceInterface service = DIServiceGenerator.createService(DIServiceInterface.class);
        Call<WsBasicResponse> serviceCall = service.doFetchLanguages();
        serviceCall.enqueue(new Callback<WsBasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> serviceCall, @NonNull Response<WsBasicResponse> serviceResponse) {
                WsBasicResponse response = serviceResponse.body();
                if (response != null) {
                    if (response.status) {
                        Gson gson = new Gson();
                        // Round-trips the untyped response payload through JSON to turn it into
                        // typed voice and video name lists.
                        WsLanguageData languages = gson.fromJson(gson.toJson(response.response),
                                WsLanguageData.class);
                        for (String language:languages.voice) {
                            DILanguage languageObject = new DILanguage(language, false,
                                    false, false, true, false);
                            // A name in both lists becomes one entry with video available and is
                            // removed from the video list, so the next loop adds only video-only
                            // names. For voice [A, B] and video [B, C] this gives A, B (with
                            // video) and C.
                            if (languages.video.contains(language)) {
                                languageObject.videoAvailable = true;
                                int index = languages.video.indexOf(language);
                                languages.video.remove(index);
                            }
                            mAllLanguages.add(languageObject);
                        }
                        for (String language:languages.video) {
                            DILanguage languageObject = new DILanguage(language, false,
                                    false, false, false, true);
                            mAllLanguages.add(languageObject);
                        }
                        // Success is reported only after every entry has been added, so the
                        // listener can read the filtered lists straight away.
                        listener.onServiceResponse(DIWebserviceResponseType.SUCCESS);
                    } else {
                        listener.onServiceResponse(DIWebserviceResponseType.FAILED_STATUS);
                    }
                } else {
                    listener.onServiceResponse(DIWebserviceResponseType.FAILED_INVALID_RESPONSE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> serviceCall, @NonNull Throwable t) {
                listener.onServiceResponse(DIWebserviceResponseType.FAILED_CONNECTION);
                serviceCall.cancel();
            }
        });
    }
}
