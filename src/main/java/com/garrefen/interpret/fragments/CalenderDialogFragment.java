/*
 * Shows a blurred dialog with a month calendar for picking one date no later than today, and
 * reports the pick to the host activity. newInstance stores a flag saying whether the date is a
 * start date, and onCreate reads it back. The OK button returns that flag with the chosen date, so
 * one listener can serve both ends of a range. The header shows today until the user taps a day,
 * then follows the selection. The host must implement CalenderDialogListener, which is checked in
 * onAttach.
 */
package com.garrefen.interpret.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrefen.interpret.R;
import com.garrefen.interpret.utility_interfaces.CalenderDialogListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalenderDialogFragment extends BlurDialogFragment{
    /**
     * Set in onAttach from the host activity, and called only from the OK button.
     */
    public CalenderDialogListener listener;
    private static final String PARAM_DATE_FOR_SELECTION = "date_for_selection";

    private MaterialCalendarView mCalendarView;
    private TextView tvYear, tvDate;
    private Button btnOk;
    /**
     * Null until a day is tapped; while it is null, the OK button does nothing.
     */
    private Date mFilterDate;
    /**
     * Passed back unchanged to the listener with the chosen date.
     */
    private boolean isStartDate;

    public static CalenderDialogFragment newInstance(boolean isStartDate) {
        CalenderDialogFragment fragment = new CalenderDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_DATE_FOR_SELECTION, isStartDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isStartDate = getArguments().getBoolean(PARAM_DATE_FOR_SELECTION);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_calender, container, false);
        initComponents(view);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog comes from the blur base class; its title bar is removed next, so only the
        // calendar layout shows.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    /**
     * No dimming behind the dialog; the blur set by the next two overrides is the only background
     * effect, and it also covers the action bar.
     */
    @Override
    protected boolean isDimmingEnable() {
        return false;
    }

    @Override
    protected boolean isActionBarBlurred() {
        return true;
    }

    @Override
    protected int getBlurRadius() {
        return 7;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a CalenderDialogListener makes this cast fail; the error is
            // rethrown with a message naming the activity.
            listener = (CalenderDialogListener) context;
        } catch (ClassCastException ce) {
            throw new ClassCastException(getActivity().toString() + " must implement CalenderDialogListener");
        }
    }

    private void initComponents(View view) {
        mCalendarView = (MaterialCalendarView) view.findViewById(R.id.vCalendarView);
        tvYear = (TextView) view.findViewById(R.id.tvYear);
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        btnOk = (Button) view.findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of this guard, OK does nothing until a date is chosen, even though the
                // header already shows today's date.
                if (mFilterDate != null) {
                    listener.onDateSelectionFromDialog(mFilterDate, isStartDate);
                    dismiss();
                }
            }
        });

        // Allows a fixed earliest day up to today, shown one month at a time with weeks starting
        // on Sunday. new Date() is taken when the view is built, so the upper limit does not move
        // forward while the dialog stays open.
        mCalendarView.state()
                .edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(CalendarDay.from(2017, 12, 31))
                .setMaximumDate(new Date())
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();

        mCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);

        Date currDate = new Date();
        Calendar cal = Calendar.getInstance();
        // Gives an abbreviated weekday, an abbreviated month name and a two-digit day of month, in
        // English whatever the device locale; the year is shown separately in tvYear.
        SimpleDateFormat myFormat = new SimpleDateFormat("E, MMM dd",java.util.Locale.US);
        String inputString = myFormat.format(currDate);

        tvYear.setText(String.valueOf(cal.get(Calendar.YEAR)));
        tvDate.setText(inputString);

        // The selected flag is ignored, so every change event overwrites mFilterDate and the
        // header with the reported day.
        mCalendarView.setOnDateChangedListener((widget, date, selected) -> {
            mFilterDate = date.getDate();
            String inputString1 = myFormat.format(mFilterDate);
            tvYear.setText(String.valueOf(date.getYear()));
            tvDate.setText(inputString1);
        });
    }
}
