/*
 * Lists DIPaymentMethodOption entries and shapes each row from its paymentType and functionType.
 * Types are card, PayPal or "add new"; functions are existing or add. mForSettings chooses between
 * the settings look and the checkout look. Settings shows an options icon and routes a PayPal
 * entry tap to the listener. Checkout shows a radio that checks the row at selectedPosition.
 * Existing entries open one shared PopupWindow, built in the constructor, whose remove item
 * reports the option and its position to DISettingsPaymentMethodsDataEntryListener. Card rows pick
 * a brand icon from the card type string.
 */
package com.garrefen.interpret.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.braintreepayments.cardform.OnCardFormSubmitListener;
import com.braintreepayments.cardform.view.CardForm;
import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIPaymentMethodOption;
import com.garrefen.interpret.data_types.DIPaymentFunctionType;
import com.garrefen.interpret.data_types.DIPaymentType;
import com.garrefen.interpret.inherited_classes.MainNavigationActivity;
import com.garrefen.interpret.utility_interfaces.DISettingsPaymentMethodsDataEntryListener;

import java.util.ArrayList;

public class PaymentMethodAdapter extends BaseAdapter implements OnCardFormSubmitListener {

    private Activity activity;
    /**
     * Set from outside the adapter. Radios are only updated while isRadioSelected is true, and
     * then exactly the row at selectedPosition is checked and every other bound row is unchecked.
     */
    public  int selectedPosition = 0;
    public  boolean isRadioSelected;
    private LayoutInflater mInflater;
    private ArrayList<DIPaymentMethodOption> mDataSource;
    private DISettingsPaymentMethodsDataEntryListener mListener;
    private Context context;
    private CardForm cardForm;
    /**
     * One popup and its content view are shared by all rows. showMenu rebinds the content's click
     * listeners on each call so that they act on the row that opened it.
     */
    private final PopupWindow popupWindow;
    private final View popupView;
    /**
     * Unboxed in the if conditions of getView, so it must be non-null.
     */
    private Boolean mForSettings;

    /**
     * getItemViewType returns VIEW_TYPE_STANDARD for every position, so only the standard layout
     * branch of getView builds rows.
     */
    static int VIEW_TYPE_STANDARD  = 0;
    static int VIEW_TYPE_ENTER_CARD = 1;
    static int VIEW_TYPE_ENTER_PAYPAL = 2;

    public PaymentMethodAdapter(Activity activity, Context pContext, ArrayList<DIPaymentMethodOption> pList, DISettingsPaymentMethodsDataEntryListener pListener, Boolean forSettings) {
        mListener = pListener;
        mForSettings = forSettings;
        mDataSource = pList;
        mInflater   = (LayoutInflater)pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context= pContext;
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the PopupWindow supplies its own container. The
        // window wraps the content in both directions.
        popupView = inflater.inflate(R.layout.di_new_payment_option, null);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Casts the context to MainNavigationActivity to hide the keyboard, so the adapter must be
     * built with that activity as its context when the card form calls back. An invalid form is
     * then validated again, which makes the form show its field errors.
     */
    @Override
    public void onCardFormSubmit() {

        ((MainNavigationActivity)context).dismissKeyboard();

        if (!cardForm.isValid()) {
            cardForm.validate();
        }
    }


    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_STANDARD;
    }

    @Override
    public int getViewTypeCount() {
        // The ListView keeps three recycle pools even though every position reports the standard
        // type.
        return 3;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int pPosition) {
        return mDataSource.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        return pPosition;
    }

    @Override
    public View getView(final int pPosition, View pConvertView, ViewGroup pParent) {
        View       vw;
        final DIPaymentMethodOption theOption = (DIPaymentMethodOption)getItem(pPosition);

        int type = getItemViewType(pPosition);

        if ((type == VIEW_TYPE_STANDARD)) {
            ViewHolderStandard hldr = null;

            // A new row is inflated once and all of its child views are cached in the holder
            // stored as the tag. Recycled rows take the holder back from the tag.
            if (pConvertView == null) {
                pConvertView            = mInflater.inflate(R.layout.di_listitem_payment_method, pParent, false);

                hldr = new ViewHolderStandard();

                hldr.ivPaymentTypeIcon   = ((ImageView)pConvertView.findViewById(R.id.ivPaymentTypeIcon));
                hldr.tvPaymentTypeTitle  = ((TextView)pConvertView.findViewById(R.id.tvPaymentTypeTitle));
                hldr.tvFauxPayNowButton  = ((TextView)pConvertView.findViewById(R.id.tvPayNow));
                hldr.ivIconMore          = ((ImageView)pConvertView.findViewById(R.id.ivMoreIcon));
                hldr.imOptions          = ((ImageView)pConvertView.findViewById(R.id.imOptions));
                hldr.radioCard          = ((AppCompatRadioButton)pConvertView.findViewById(R.id.radioCard));
                hldr.paypalLayout            = ((LinearLayout)pConvertView.findViewById(R.id.paypal_l));
                hldr.cardll            = ((RelativeLayout)pConvertView.findViewById(R.id.cardll));

                pConvertView.setTag(hldr);
            } else {
                hldr = (ViewHolderStandard)pConvertView.getTag();
            }

            ImageView ivPaymentTypeIcon   = hldr.ivPaymentTypeIcon;
            TextView  tvPaymentTypeTitle  = hldr.tvPaymentTypeTitle;
            TextView  tvFauxPayNowButton  = hldr.tvFauxPayNowButton;
            ImageView imOptions          = hldr.imOptions;
            ImageView ivIconMore          = hldr.ivIconMore;
            AppCompatRadioButton radioCard = hldr.radioCard;
            LinearLayout paypalLayout = hldr.paypalLayout;
            RelativeLayout cardll = hldr.cardll;

            tvPaymentTypeTitle.setText(theOption.title);

            // The radio also carries its row position as a tag, refreshed on every bind, so code
            // that reads it from the radio gets the current row.
            if(isRadioSelected) {
                radioCard.setChecked(pPosition == selectedPosition);
            }radioCard.setTag(pPosition);

            // Card rows show the radio and the card container. updateCardicons then replaces the
            // generic icon set just before with the brand icon. settingViewNormal undoes the
            // centred style a recycled "add new" row may carry.
            if (theOption.paymentType == DIPaymentType.CARD) {
                radioCard.setVisibility(View.VISIBLE);
                ivPaymentTypeIcon.setVisibility(View.VISIBLE);
                ivPaymentTypeIcon.setImageResource(R.drawable.icon_payment_method);
                paypalLayout.setVisibility(View.GONE);
                cardll.setVisibility(View.VISIBLE);
                settingViewNormal(tvPaymentTypeTitle);
                updateCardicons(theOption.cardType, ivPaymentTypeIcon);

            } else if(theOption.paymentType == DIPaymentType.ADD_NEW_PAYMENT_METHODS){
                // The "add new" row hides the icon, options, radio and PayPal entry, and centres
                // its title in bold across the whole row.
                ivPaymentTypeIcon.setVisibility(View.GONE);
                imOptions.setVisibility(View.GONE);
                radioCard.setVisibility(View.GONE);
                paypalLayout.setVisibility(View.GONE);
                cardll.setVisibility(View.VISIBLE);
                settingViewCenter(tvPaymentTypeTitle);
            } else if(mForSettings) {
                    // The remaining types in settings mode show the PayPal entry layout in place
                    // of the card container. Tapping it calls onPayPalDetailsEntered. The grey
                    // image is set on an icon that stays hidden.
                    ivPaymentTypeIcon.setVisibility(View.GONE);
                    ivPaymentTypeIcon.setImageResource(R.drawable.icon_paypal_grey);
                    paypalLayout.setVisibility(View.VISIBLE);
                    cardll.setVisibility(View.GONE);
                    settingViewNormal(tvPaymentTypeTitle);
                paypalLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onPayPalDetailsEntered();
                    }
                });
            }else {
                // The remaining types in checkout mode show as a PayPal card-style row with the
                // PayPal title and icon.
                tvPaymentTypeTitle.setText(mInflater.getContext().getString(R.string.title_paypal));
                ivPaymentTypeIcon.setVisibility(View.VISIBLE);
                ivPaymentTypeIcon.setImageResource(R.drawable.ic_paypal);
                paypalLayout.setVisibility(View.GONE);
                cardll.setVisibility(View.VISIBLE);
            }

            // Runs after the type branches above, so its visibility and colour choices override
            // theirs for existing entries. Any open popup is dismissed each time an existing row
            // is bound, for example while the list scrolls.
            if (theOption.functionType == DIPaymentFunctionType.EXISTING) {
                Context inflaterContext = mInflater.getContext();
                ivIconMore.setVisibility(View.GONE);
                imOptions.setVisibility(View.VISIBLE);

                tvPaymentTypeTitle.setTextColor(inflaterContext.getResources().getColor(com.garrefen.interpret.R.color.diGREY));

                imOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMenu(v,theOption,pPosition);
                    }
                });

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                // Settings hides the pay-now view (GONE) and the radio, yet still gives it the
                // remove text and red background. Checkout overrides the options icon set visible
                // just above and makes pay-now INVISIBLE, so it keeps its space while unseen.
                if(mForSettings){
                    imOptions.setVisibility(View.VISIBLE);
                    tvFauxPayNowButton.setVisibility(View.GONE);
                    radioCard.setVisibility(View.GONE);
                    tvFauxPayNowButton.setText(inflaterContext.getString(R.string.title_remove));
                    tvFauxPayNowButton.setBackground(ContextCompat.getDrawable(inflaterContext, R.drawable.di_button_red));
                }else {
                    imOptions.setVisibility(View.GONE);
                    tvFauxPayNowButton.setVisibility(View.INVISIBLE);
                    tvFauxPayNowButton.setText(mInflater.getContext().getString(R.string.title_pay_now));

                    tvFauxPayNowButton.setBackground(ContextCompat.getDrawable(inflaterContext, R.drawable.di_button_green));
                }

                // Overrides the settings-mode PayPal branch. An existing PayPal entry in settings
                // ends up with the card container, PayPal title and icon, not the PayPal entry
                // layout.
                if(theOption.paymentType == DIPaymentType.PAYPAL) {
                    tvPaymentTypeTitle.setText(mInflater.getContext().getString(R.string.title_paypal));
                    ivPaymentTypeIcon.setVisibility(View.VISIBLE);
                    ivPaymentTypeIcon.setImageResource(R.drawable.ic_paypal);
                    paypalLayout.setVisibility(View.GONE);
                    cardll.setVisibility(View.VISIBLE);
                }

            } else if (theOption.functionType == DIPaymentFunctionType.ADD &&
                    theOption.paymentType != DIPaymentType.PAYPAL) {
                // Add rows that are not PayPal show the "more" arrow, a blue title and the card
                // container, and hide the pay-now view.
                ivIconMore.setVisibility(View.VISIBLE);
                tvFauxPayNowButton.setVisibility(View.GONE);
                tvPaymentTypeTitle.setTextColor(context.getResources().getColor(com.garrefen.interpret.R.color.diBlue1));
                paypalLayout.setVisibility(View.GONE);
                cardll.setVisibility(View.VISIBLE);
            }
            vw = pConvertView;
        } else {
                vw                      = pConvertView;
        }
        return vw;
    }

    /**
     * Edits the title's existing layout params in place, so the TextView must already have params
     * from its inflated layout. The params, typeface and gravity are all reset because the view
     * may be recycled from a centred row.
     */
    private void settingViewNormal(TextView tvPaymentTypeTitle) {
        ViewGroup.LayoutParams layoutParams = tvPaymentTypeTitle.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        tvPaymentTypeTitle.setLayoutParams(layoutParams);
        tvPaymentTypeTitle.setTypeface(null, Typeface.NORMAL);
        tvPaymentTypeTitle.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Stretches the title across the row and centres it in bold. This is the counterpart that
     * settingViewNormal reverses.
     */
    private void settingViewCenter(TextView tvPaymentTypeTitle) {
        ViewGroup.LayoutParams layoutParams = tvPaymentTypeTitle.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        tvPaymentTypeTitle.setLayoutParams(layoutParams);
        tvPaymentTypeTitle.setTypeface(null, Typeface.BOLD);
        tvPaymentTypeTitle.setGravity(Gravity.CENTER);
    }

    /**
     * The listeners are replaced on every call so that they capture this option and position
     * rather than those of an earlier row. Any open popup is closed first. The popup then drops
     * below the anchor, shifted by the given x and y offsets in pixels.
     */
    public void showMenu(View anchor, DIPaymentMethodOption paymentMethodOption, int position) {


        TextView remove = popupView.findViewById(R.id.tvRemove);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Reports the removal with the position the menu was opened from, then closes the
               // popup.
               mListener.onRemovePaymentMethod(paymentMethodOption, position);
                popupWindow.dismiss();
            }
        });

        TextView edit = popupView.findViewById(R.id.tvEdit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the popup.
                popupWindow.dismiss();
            }
        });
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow.showAsDropDown(anchor, -300, -50);
    }

    /**
     * Matches the card type ignoring case, so "visa" and "VISA" both give the Visa icon. Any
     * string not listed, including "UNKNOWN" and "EMPTY", gets the unknown icon. cardType must be
     * non-null because equalsIgnoreCase is called on it.
     */
    public void updateCardicons(String cardType, ImageView cardImage) {
        if (cardType.equalsIgnoreCase("VISA")) {
            cardImage.setImageResource(R.drawable.bt_ic_visa);
        } else if (cardType.equalsIgnoreCase("MASTERCARD")) {
            cardImage.setImageResource(R.drawable.bt_ic_mastercard);
        } else if (cardType.equalsIgnoreCase("DISCOVER")) {
            cardImage.setImageResource(R.drawable.bt_ic_discover);
        } else if (cardType.equalsIgnoreCase("AMERICAN EXPRESS")) {
            cardImage.setImageResource(R.drawable.ic_amex);
        } else if (cardType.equalsIgnoreCase("DINNER CLUB")) {
            cardImage.setImageResource(R.drawable.bt_ic_diners_club);
        } else if (cardType.equalsIgnoreCase("JCB")) {
            cardImage.setImageResource(R.drawable.bt_ic_jcb);
        } else if (cardType.equalsIgnoreCase("MAESTRO")) {
            cardImage.setImageResource(R.drawable.bt_ic_maestro);
        } else if (cardType.equalsIgnoreCase("UNIONPAY")) {
            cardImage.setImageResource(R.drawable.bt_ic_unionpay);
        } else if (cardType.equalsIgnoreCase("UNKNOWN")) {
            cardImage.setImageResource(R.drawable.bt_ic_unknown);
        }
        else if (cardType.equalsIgnoreCase("EMPTY")) {
            cardImage.setImageResource(R.drawable.bt_ic_unknown);
        }else{
            cardImage.setImageResource(R.drawable.bt_ic_unknown);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Utility classes
    // ///////////////////////////////////////////////////////////////////////////

    private static class ViewHolderStandard {
        /**
         * Child views of one standard row, looked up once at inflation and reused on every bind of
         * that row.
         */
        ImageView ivPaymentTypeIcon;
        TextView  tvPaymentTypeTitle;
        TextView  tvFauxPayNowButton;
        ImageView imOptions;
        ImageView ivIconMore;
        AppCompatRadioButton radioCard;
        LinearLayout paypalLayout;
        RelativeLayout cardll;
    }
}
