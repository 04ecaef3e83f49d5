/*
 * Binds a list of payment method options to rows, showing a card, PayPal, Google Pay or "add new"
 * look chosen from each option's payment and function types. getView caches the row's child views
 * in a ViewHolderStandard kept as the row's tag, then runs a type-specific pass followed by a
 * settings-or-checkout pass whose visibility choices override the first. A single popup menu,
 * built once in the constructor, is shared by every row; rows for existing methods open it through
 * showMenu, and its remove action reports to the listener. The caller sets selectedPosition and
 * isRadioSelected directly and getView reads them on each bind.
 */
package com.garrefen.interpret.adapters;

import android.annotation.SuppressLint;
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

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIPaymentMethodOption;
import com.garrefen.interpret.data_types.DIPaymentFunctionType;
import com.garrefen.interpret.data_types.DIPaymentType;
import com.garrefen.interpret.utility_interfaces.DISettingsPaymentMethodsDataEntryListener;

import java.util.ArrayList;

public class AllNewPaymentMethodAdapter extends BaseAdapter {

    /**
     * View types, for the list view adapter getItemViewType
     */
    static int VIEW_TYPE_STANDARD = 0;
    /**
     * Index of the row whose radio button is checked; only applied while isRadioSelected is true.
     */
    public int selectedPosition = 0;
    /**
     * Defaults to false, in which case getView leaves each radio button's checked state as it was.
     */
    public boolean isRadioSelected;
    /**
     * Encapsulates the application Context of the activity using this adapter
     */
    private Context context;
    private Activity activity;
    /**
     * The data source that populates the listview
     */
    private ArrayList<DIPaymentMethodOption> mDataSource;
    private String mFromActivity;
    /**
     * Inflater for the cutomized view per row
     */
    private LayoutInflater mInflater;
    /**
     * Unboxed in getView's if statements, so it must be non-null or binding throws a
     * NullPointerException.
     */
    private Boolean mForSettings;
    /**
     * Menu content shared by every row; showMenu looks up its remove and edit views and replaces
     * their click listeners on each call.
     */
    private final View popupView;
    /**
     * One popup for the whole adapter, so at most one row's menu can be open at a time.
     */
    private final PopupWindow popupWindow;
    /**
     * The listener for events generated in this adapter
     */
    private DISettingsPaymentMethodsDataEntryListener mListener;
    int previous_pos = -1;

    public AllNewPaymentMethodAdapter(Activity activity, Context aContext, ArrayList<DIPaymentMethodOption> aDataSource,
                                      DISettingsPaymentMethodsDataEntryListener aListener, Boolean forSettings, String aFromActivity) {

        mListener = aListener;
        mForSettings = forSettings;
        mDataSource = aDataSource;
        mInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = aContext;
        this.activity = activity;
        mFromActivity = aFromActivity;

        LayoutInflater inflater2 = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //inflating POP UP window
        popupView = inflater2.inflate(R.layout.di_new_payment_option, null);
        // The popup sizes itself to its content rather than to the anchor row.
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports type 0, so all rows are recycled from one pool and must be fully reset
        // on each bind.
        return VIEW_TYPE_STANDARD;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageView ivPaymentTypeIcon;
        TextView tvPaymentTypeTitle;
        TextView tvFauxPayNowButton;
        final ImageView ivIconMore;
        final AppCompatRadioButton radioCard;
        final ImageView imOptions;
        ViewHolderStandard holder;
        final DIPaymentMethodOption theOption;
        LinearLayout paypalLayout;
        RelativeLayout cardll;
        ImageView payPal;
        //check if view is null
        if (convertView == null) {
            //If null then inflate the customview layout
            convertView = mInflater.inflate(R.layout.di_listitem_payment_method, parent, false);
            holder = new ViewHolderStandard();

            holder.ivPaymentTypeIcon = (ImageView) convertView.findViewById(R.id.ivPaymentTypeIcon);
            holder.tvPaymentTypeTitle = (TextView) convertView.findViewById(R.id.tvPaymentTypeTitle);
            holder.tvFauxPayNowButton = (TextView) convertView.findViewById(R.id.tvPayNow);
            holder.ivIconMore = (ImageView) convertView.findViewById(R.id.ivMoreIcon);
            holder.imOptions = (ImageView) convertView.findViewById(R.id.imOptions);
            holder.radioCard = (AppCompatRadioButton) convertView.findViewById(R.id.radioCard);
            holder.paypalLayout = (LinearLayout) convertView.findViewById(R.id.paypal_l);
            holder.cardll = (RelativeLayout) convertView.findViewById(R.id.cardll);
            // The PayPal login button sits three levels down: paypal_l, then paypalView, then
            // ibPaypalLogin.
            holder.payPal = (ImageView) convertView.findViewById(R.id.paypal_l).findViewById(R.id.paypalView)
                    .findViewById(R.id.ibPaypalLogin);

            // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderStandard) convertView.getTag();
        }
        ivPaymentTypeIcon = holder.ivPaymentTypeIcon;
        tvPaymentTypeTitle = holder.tvPaymentTypeTitle;
        tvFauxPayNowButton = holder.tvFauxPayNowButton;
        imOptions = holder.imOptions;
        ivIconMore = holder.ivIconMore;
        radioCard = holder.radioCard;
        paypalLayout = holder.paypalLayout;
        cardll = holder.cardll;
        payPal = holder.payPal;
        theOption = (DIPaymentMethodOption) getItem(position);

        // Populate the data into the template view using the data object
        tvPaymentTypeTitle.setText(theOption.title);

        // Checks only the row at selectedPosition and unchecks the rest, so notifyDataSetChanged
        // after changing selectedPosition moves the check mark.
        if (isRadioSelected) {
            radioCard.setChecked(position == selectedPosition);
        }
        // Rewritten on every bind because a recycled radio button may still carry the index of the
        // row it last showed.
        radioCard.setTag(position);

        // Saved (EXISTING) methods get a grey title and a visible options icon whose click opens
        // the shared menu for this option and position.
        if (theOption.functionType == DIPaymentFunctionType.EXISTING) {
            final Context context = mInflater.getContext();
            ivIconMore.setVisibility(View.GONE);
            imOptions.setVisibility(View.VISIBLE);
            tvPaymentTypeTitle.setTextColor(context.getResources().getColor(R.color.diGREY));
            imOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenu(view, theOption, position);
                }
            });
            // Binding an existing row closes any open menu, so the shared popup does not stay on
            // screen while rows are rebound.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // For credit card type payment methods
            if (theOption.paymentType == DIPaymentType.CARD) {
                radioCard.setVisibility(View.VISIBLE);
                ivPaymentTypeIcon.setVisibility(View.VISIBLE);
                ivPaymentTypeIcon.setImageResource(R.drawable.ic_credit_card);
                paypalLayout.setVisibility(View.GONE);
                cardll.setVisibility(View.VISIBLE);
                settingViewNormal(tvPaymentTypeTitle);
                // Runs after the generic card icon is set and always sets an image of its own, so
                // the generic icon is replaced by a brand icon, or by the unknown icon when no
                // brand matches.
                updateCardicons(theOption.cardType, ivPaymentTypeIcon);

            }

            // For PayPal type payment methods
            else if (theOption.paymentType == DIPaymentType.PAYPAL) {
                radioCard.setVisibility(View.VISIBLE);
                tvPaymentTypeTitle.setText(mInflater.getContext().getString(R.string.title_paypal));
                ivPaymentTypeIcon.setVisibility(View.VISIBLE);
                ivPaymentTypeIcon.setImageResource(R.drawable.ic_paypal);
                paypalLayout.setVisibility(View.GONE);
                cardll.setVisibility(View.VISIBLE);
                settingViewNormal(tvPaymentTypeTitle);
            } else if (theOption.paymentType == DIPaymentType.GOOGLE_PAY) {
                radioCard.setVisibility(View.VISIBLE);
                tvPaymentTypeTitle.setText(mInflater.getContext().getString(R.string.title_google_pay));
                ivPaymentTypeIcon.setVisibility(View.VISIBLE);
                ivPaymentTypeIcon.setImageResource(R.drawable.google_pay);
                paypalLayout.setVisibility(View.GONE);
                cardll.setVisibility(View.VISIBLE);
                settingViewNormal(tvPaymentTypeTitle);
            }
        } else {
            // A recycled row may still hold the menu listener of an existing row, so it is cleared
            // here.
            imOptions.setOnClickListener(null);
            // For credit card type payment methods
            if (theOption.paymentType == DIPaymentType.CARD) {
                imOptions.setVisibility(View.GONE);
                radioCard.setVisibility(View.VISIBLE);
                ivPaymentTypeIcon.setVisibility(View.VISIBLE);
                ivPaymentTypeIcon.setImageResource(R.drawable.ic_credit_card);

                paypalLayout.setVisibility(View.GONE);
                cardll.setVisibility(View.VISIBLE);
                settingViewNormal(tvPaymentTypeTitle);

            } else if (theOption.paymentType == DIPaymentType.GOOGLE_PAY) {
                imOptions.setVisibility(View.GONE);
                radioCard.setVisibility(View.VISIBLE);
                ivPaymentTypeIcon.setVisibility(View.VISIBLE);
                ivPaymentTypeIcon.setImageResource(R.drawable.google_pay);
                paypalLayout.setVisibility(View.GONE);
                cardll.setVisibility(View.VISIBLE);
                settingViewNormal(tvPaymentTypeTitle);

            } else if (theOption.paymentType == DIPaymentType.ADD_NEW_PAYMENT_METHODS) {
                ivPaymentTypeIcon.setVisibility(View.GONE);
                imOptions.setVisibility(View.GONE);
                radioCard.setVisibility(View.GONE);
                paypalLayout.setVisibility(View.GONE);
                // The "add new" row has no icon, radio or options; its title is blue and, through
                // settingViewCenter, fills the row, bold and centred.
                tvPaymentTypeTitle.setTextColor(context.getResources().getColor(R.color.diBlue1));
                cardll.setVisibility(View.VISIBLE);
                settingViewCenter(tvPaymentTypeTitle);

            } else {

                // Any other non-existing type lands here. In settings the card row is hidden and
                // the PayPal login layout is shown instead, and a tap on either the layout or its
                // login button calls onPayPalDetailsEntered. At checkout the row is drawn as a
                // normal PayPal entry.
                if (mForSettings) {
                    ivPaymentTypeIcon.setVisibility(View.GONE);
                    ivPaymentTypeIcon.setImageResource(R.drawable.icon_paypal_grey);
                    paypalLayout.setVisibility(View.VISIBLE);
                    cardll.setVisibility(View.GONE);
                    settingViewNormal(tvPaymentTypeTitle);


                    paypalLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mListener.onPayPalDetailsEntered();
                        }
                    });
                    payPal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mListener.onPayPalDetailsEntered();
                        }
                    });


                } else {
                    tvPaymentTypeTitle.setText(mInflater.getContext().getString(R.string.title_paypal));
                    radioCard.setVisibility(View.VISIBLE);
                    ivPaymentTypeIcon.setVisibility(View.VISIBLE);
                    ivPaymentTypeIcon.setImageResource(R.drawable.ic_paypal);
                    paypalLayout.setVisibility(View.GONE);
                    cardll.setVisibility(View.VISIBLE);
                    settingViewNormal(tvPaymentTypeTitle);
                }

            }
        }

        // Runs after the type-specific pass, so its visibility choices win. For example, an
        // existing PayPal row in settings first gets a visible radio button, then here the radio
        // is hidden and the options icon shown.
        if (mForSettings) {
            if (theOption.paymentType == DIPaymentType.ADD_NEW_PAYMENT_METHODS) {
                imOptions.setVisibility(View.GONE);
            } else if (theOption.paymentType == DIPaymentType.CARD && theOption.functionType != DIPaymentFunctionType.EXISTING) {
                imOptions.setVisibility(View.GONE);
                radioCard.setVisibility(View.VISIBLE);
            } else {
                imOptions.setVisibility(View.VISIBLE);
                radioCard.setVisibility(View.GONE);
            }


            // In settings the button is GONE and takes no space; its remove text and red
            // background are still set so a later change of visibility would show them.
            tvFauxPayNowButton.setVisibility(View.GONE);
            tvFauxPayNowButton.setText(context.getString(R.string.title_remove));
            tvFauxPayNowButton.setBackground(ContextCompat.getDrawable(context, R.drawable.di_button_red));

        } else {
            imOptions.setVisibility(View.GONE);
            // At checkout the options icon is always hidden, and INVISIBLE keeps the pay-now
            // button's space in the layout while not drawing it.
            tvFauxPayNowButton.setVisibility(View.INVISIBLE);
            tvFauxPayNowButton.setText(mInflater.getContext().getString(R.string.title_pay_now));
            tvFauxPayNowButton.setBackground(ContextCompat.getDrawable(context, R.drawable.di_button_green));
        }
        return convertView;
    }

    /**
     * Restores the default title layout: sized to its text, normal weight, vertically centred.
     * Needed on every non-"add new" row because a recycled title may still have the centred look.
     */
    private void settingViewNormal(TextView tvPaymentTypeTitle) {
        ViewGroup.LayoutParams params = tvPaymentTypeTitle.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvPaymentTypeTitle.setLayoutParams(params);
        tvPaymentTypeTitle.setTypeface(null, Typeface.NORMAL);
        tvPaymentTypeTitle.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Makes the title fill its parent, bold and centred both ways, for the "add new" row.
     */
    private void settingViewCenter(TextView tvPaymentTypeTitle) {
        ViewGroup.LayoutParams params = tvPaymentTypeTitle.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        tvPaymentTypeTitle.setLayoutParams(params);
        tvPaymentTypeTitle.setTypeface(null, Typeface.BOLD);
        tvPaymentTypeTitle.setGravity(Gravity.CENTER);
    }



    /**
     * Wires the shared menu to the given option and position, then opens it below the tapped view.
     * Remove reports to onRemovePaymentMethod and closes the menu; edit only closes it. The popup
     * is dismissed first so a menu already open for another row moves to the new anchor, shifted
     * 300 pixels left and 50 up from the anchor's bottom-left corner.
     */
    @SuppressLint("InflateParams")
    public void showMenu(View view, final DIPaymentMethodOption paymentMethodOption, final int position) {

        TextView removePm = (TextView) popupView.findViewById(R.id.tvRemove);
        TextView editPm = (TextView) popupView.findViewById(R.id.tvEdit);


        removePm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onRemovePaymentMethod(paymentMethodOption, position);
                popupWindow.dismiss();

            }
        });
        editPm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow.showAsDropDown(view,-300, -50);
    }

    /**
     * Matches the card type case-insensitively, so "visa" and "Visa" both give the Visa icon.
     * "UNKNOWN", "EMPTY" and any unmatched string all give the unknown icon. A null cardType
     * throws a NullPointerException.
     */
    public void updateCardicons(String cardType, ImageView cardImage) {
        if (cardType.equalsIgnoreCase("VISA")) {
            cardImage.setImageResource(R.drawable.ic_visa);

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

        } else if (cardType.equalsIgnoreCase("EMPTY")) {
            cardImage.setImageResource(R.drawable.bt_ic_unknown);
        } else {
            cardImage.setImageResource(R.drawable.bt_ic_unknown);
        }
    }


    /**
     * Holds the child views found when a row is first inflated; all fields are set together in
     * getView before the holder is attached as the tag.
     */
    private static class ViewHolderStandard {

        ImageView ivPaymentTypeIcon;
        TextView tvPaymentTypeTitle;
        TextView tvFauxPayNowButton;
        LinearLayout paypalLayout;

        RelativeLayout cardll;

        ImageView payPal;
        ImageView ivIconMore;
        ImageView imOptions;
        AppCompatRadioButton radioCard;
    }
}
