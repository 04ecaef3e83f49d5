/*
 * Keeps the current user's saved payment methods as fetched from the web service, and lets callers
 * read a copy and add or remove entries locally. fetchSavedPaymentMethods stores the response only
 * when its status is true, then reports the outcome through the listener. addMethod and
 * removeMethod edit that stored response list directly, so they depend on a fetch having set it.
 */
package com.garrefen.interpret.data_classes;

import androidx.annotation.NonNull;

import com.garrefen.interpret.data_types.DIWebserviceResponseType;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.DIServiceResponseListener;
import com.garrefen.interpret.http_client.WsSavedPaymentMethodsData;
import com.garrefen.interpret.http_client.WsSavedPaymentMethodsResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DIPaymentMethodsManager {
    private WsSavedPaymentMethodsResponse mPaymentMethods=null;
    ArrayList<WsSavedPaymentMethodsData> savedMethods =null;

    public ArrayList<WsSavedPaymentMethodsData> savedMethods(){
        // A new list is built on each call, so changes to the returned list leave the stored
        // methods untouched. With nothing fetched, or a null response list, it is empty.
        savedMethods = new ArrayList<>();
        if(mPaymentMethods !=null && mPaymentMethods.response !=null) {
            for (WsSavedPaymentMethodsData savedMethod : mPaymentMethods.response) {
                savedMethods.add(savedMethod);
            }
        }
       return savedMethods;
    }

    public void addMethod(WsSavedPaymentMethodsData addedMethod){
       // Only the local list changes; no request is sent.
       mPaymentMethods.response.add(addedMethod);
    }
    public void removeMethod(String token)
    {

        for (WsSavedPaymentMethodsData savedMethod : mPaymentMethods.response) {
            if(savedMethod.token.equals(token)){
                mPaymentMethods.response.remove(savedMethod);
                // Stops right after removing the first matching token, because continuing the
                // for-each loop over a modified list would throw ConcurrentModificationException.
                // No match leaves the list unchanged.
                break;
            }

        }

    }
    public void fetchSavedPaymentMethods(final DIServiceResponseListener listener) {
        // Drops the methods held so far as soon as the request starts; a failed request leaves
        // this empty placeholder in place.
        mPaymentMethods = new WsSavedPaymentMethodsResponse();
        DIServiceInterface service = DIServiceGenerator.createService(DIServiceInterface.class);
        Call<WsSavedPaymentMethodsResponse> serviceCall = service.doFetchPaymentMethods( DIUser.get().getUserId());
        serviceCall.enqueue(new Callback<WsSavedPaymentMethodsResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsSavedPaymentMethodsResponse> serviceCall,
                                   @NonNull Response<WsSavedPaymentMethodsResponse> serviceResponse) {
                WsSavedPaymentMethodsResponse payments = serviceResponse.body();
                if (payments != null) {
                    if (payments.status) {
                        mPaymentMethods = payments;
                        listener.onServiceResponse(DIWebserviceResponseType.SUCCESS);
                    } else {
                        listener.onServiceResponse(DIWebserviceResponseType.FAILED_STATUS);
                    }
                } else {
                    listener.onServiceResponse(DIWebserviceResponseType.FAILED_INVALID_RESPONSE);
                }
            }
            @Override
            public void onFailure(@NonNull Call<WsSavedPaymentMethodsResponse> serviceCall, @NonNull Throwable t) {
                listener.onServiceResponse(DIWebserviceResponseType.FAILED_CONNECTION);
                serviceCall.cancel();
            }
        });
    }
}
