/*
 * Base fragment for history screens. It keeps the filter state: a date range, audio and video call
 * toggles, chosen languages, and credit and auto-recharge payment toggles. It passes the current
 * mix to protected hook methods, which subclasses override to fetch and show results. View setup
 * waits for the first global layout pass, which runs initComponents; that ends by resetting the
 * date range, which loads the history through initHistory. One BottomSheetDialog is reused for the
 * date, language/call-type and payment sheets, and the chips in filterLinearl mirror which filters
 * are active. Removing a chip recomputes the remaining filters and calls the matching update hook.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.LanguageFilterAdapter;
import com.garrefen.interpret.adapters.LanguageFilterHeaderAdapter;
import com.garrefen.interpret.data_classes.DILanguageManager;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DILanguageFilter;
import com.garrefen.interpret.data_types.DIWebserviceResponseType;
import com.garrefen.interpret.http_client.LanguageFilter;
import com.garrefen.interpret.http_client.WsCallHistoryData;
import com.garrefen.interpret.http_client.WsCreditHistoryData;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.inherited_classes.LangugaeClickHeaderListner;
import com.garrefen.interpret.utility_classes.CalendarDecorator;
import com.garrefen.interpret.utility_interfaces.CalenderDialogListener;
import com.garrefen.interpret.utility_interfaces.LangugaeClickListner;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jgabrielfreitas.core.BlurImageView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Also receives dates from the date picker (onDateSet), language picks from the sheet adapter
 * (languageSearch) and chip removals from the header adapter (languageRemove).
 */
public class HistoryMasterFragment extends DIFragment implements DatePickerDialog.OnDateSetListener, LangugaeClickListner, LangugaeClickHeaderListner {

	//--------------------------------------------------
	// Interface
	//--------------------------------------------------
	public interface OnHistoryMasterInteractionListener {
		/**
		 * Called with false when a filter sheet opens and with true when it is dismissed, so the
		 * tabs are hidden only while a sheet is on screen.
		 */
		void tabLayoutVisibity(boolean isVisiable);
		Toolbar getToolbar();
		void onToolbarBackButtonPressed();
		void onCallHistoryItemSelected(WsCallHistoryData selectedHistoryData);
		void onCreditHistoryItemSelected(WsCreditHistoryData selectedCreditHistoryData);
	}

	//--------------------------------------------------
	// Members
	//--------------------------------------------------
	static String SAVE_STATE_BUNDLE_TAG = "fragSaveStateBundle";
	/**
	 * Key inside that nested bundle for mCalendarMinimised.
	 */
	static String SAVE_STATE_CALENDAR_MINIMISED_TAG = "fragSaveStateCalendarMinimised";

	ImageView imgEmptyResult;
	RelativeLayout lvHistoryListRl;
	/**
	 * Start of the active range. The update methods read it together with mFilterDateEnd on every
	 * filter change.
	 */
	Date mFilterDateStart;
	/**
	 * End of the active range. Null means the calendar tap listener has a start but no end yet;
	 * the update methods then pass mFilterDateStart as both ends, so the filter covers one day.
	 */
	Date mFilterDateEnd;
	/**
	 * Kept in step with the reload message by showReloadMessageView and hideReloadMessageView.
	 */
	Boolean mShowingReloadMessage = false;
	Boolean mLoadingHistory = false;
	TextView mFilterDateRangeLabel;
	MaterialCalendarView mCalendarView;
	/**
	 * Persisted through saveState so the calendar keeps its collapsed or expanded state when the
	 * view is rebuilt.
	 */
	Boolean mCalendarMinimised = false;
	private ConstraintLayout clTabHistoryMaster;
	Button mMinMaxCalendarButton;
	LinearLayout mHistoryListContainer;
	LinearLayout mListTitles;
	LinearLayout mNoResultsMessageView;
	LinearLayout mReloadMessageView;
	ListView mHistoryList;
	ImageButton mSortHistoryButton;
	TextView mFilterSummaryTitle;
	TextView mFilterSummaryValue;
	/**
	 * Holds the state captured in onDestroyView while the fragment has no view. onCreateView uses
	 * it and then clears it, and onSaveInstanceState prefers it because the views may already be
	 * gone.
	 */
	private Bundle mSavedState = null;
	private CardView cardviewDateFilter;
	boolean enableAudioCallFilter = false;
	boolean enableVideoCallFilter = false;
	/**
	 * True once a range other than All has been applied from the date sheet. While it is true the
	 * chip row stays visible even when every other filter is cleared.
	 */
	boolean isDateClickFilter = false;
	/**
	 * Set by settingLanguageNameInView and cleared by hideLangugaeFilter; it decides whether the
	 * language part of the filter counts as active.
	 */
	boolean enableLanguageFilter = false;
	boolean enableCreditRechargeFilter = false;
	boolean enableAutoRechargeFilter = false;
	/**
	 * Languages chosen in the language sheet. It is null whenever no language filter applies,
	 * because hideLangugaeFilter nulls it.
	 */
	ArrayList<String> languageSearch = null;
	/**
	 * Decides which sheet the filter button opens: payment types when true, languages and call
	 * types when false.
	 */
	public boolean isCredit = false;
	private CardView cardviewAudioFilter;
	private CardView cardviewVideoFilter;
	private ImageView imClearAudioCallFilter;
	private ImageView imClearVideoCallFilter;
	private CardView cardviewCreditFilter;
	private ImageView imClearCreditFilter;
	private CardView cardviewAutoRechargeFilter;
	private ImageView imClearAutoRechargeFilter;

	/**
	 * Preset picked in the date sheet: "", "all", "today", "week", "month" or "year". Empty and
	 * "all" both mean no date limit, and both show "-" in the from and to fields.
	 */
	String clanderCheck = "";
	private LinearLayout llCalendarContainer;
	LanguageFilterHeaderAdapter adapter = null;
	private ImageView imClearFilter;
	private BottomSheetDialog bottomDialog;
	/**
	 * Which end of the range the date picker edits; onDateSet passes it on to the host.
	 */
	private boolean isStartDate;

	protected OnHistoryMasterInteractionListener mListener;
	ProgressBar progress;
	private TextView mRedCalander;
	private TextView mRedLanguage;
	RecyclerView languageRecycler;
	private FloatingActionButton fabCalender;
	private FloatingActionButton fabLanguageFilter;
	ConstraintLayout fabLanguageFilterC;
	LinearLayout filterLinearl;
	/**
	 * Last tapped list row, or -1. Tapping the same row twice in a row resets it without a
	 * selection call, so a third tap selects that row again.
	 */
	int pos = -1;
	/**
	 * Paging counters for call history (pageCount, pageItem) and credit history (the Credit
	 * variants); setClearCount puts them back to 0 and 50.
	 */
	int pageCount = 0;
	int pageItem = 50;
	int callHistoryTotal = 0;
	int creditHistoryTotal = 0;
	int pageCountCredit = 0;
	int pageItemCredit = 50;
	String startDate = "";
	String endDate = "";
	String startDateC = "";
	String endDateC = "";


	public HistoryMasterFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(R.layout.fragment_history_master, container, false);

		// Initialise member variables, including calendar state:
		mCalendarMinimised = true;

		// Restore saved state
		if (savedInstanceState != null) {
			// Bundle data is read only when nothing was kept from onDestroyView, since a kept
			// bundle comes from this same instance and is at least as recent.
			if (mSavedState == null) {
				mSavedState = savedInstanceState.getBundle(SAVE_STATE_BUNDLE_TAG);
			}
		}
		// The restored flag is applied and the bundle cleared, so a later onSaveInstanceState
		// captures live state again.
		if (mSavedState != null) {
			mCalendarMinimised = mSavedState.getBoolean(SAVE_STATE_CALENDAR_MINIMISED_TAG);
			mSavedState = null;
		}

		// Start initing components after we know how big they are
		// NOTE Remaining view initialisation occurs in the following method
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// The listener is removed before doing any work so that initComponents, whose
					// filter reset loads the history, runs only once. Without this, every later
					// layout pass would rebuild the views and reload the history.
					rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					// Older name of the same removal call, for platforms before Jelly Bean.
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				// Views are wired only now, after layout, so initComponents and the history load
				// it starts run once the root view has its size.
				initComponents(rootView);
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// saveState reads only the mCalendarMinimised field and no views, so it still works after
		// the views are destroyed.
		super.onDestroyView();
		// Keep a track of state so we know what to restore in case this view is regenerated
		// after being destroyed
		mSavedState = saveState();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement OnHistoryMasterInteractionListener, and it is also cast
		// to CalenderDialogListener; a host without the second interface fails with a
		// ClassCastException.
		if (context instanceof OnHistoryMasterInteractionListener) {
			mListener = (OnHistoryMasterInteractionListener) context;
			listener = (CalenderDialogListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnHistoryMasterInteractionListener");
		}
	}
	/**
	 * Receives each date picked in the date picker, along with isStartDate, from onDateSet.
	 */
	public CalenderDialogListener listener;
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A bundle saved while the view was gone is passed on as it is; otherwise a fresh one is
		// built from the current fields.
		outState.putBundle(SAVE_STATE_BUNDLE_TAG, mSavedState != null ? mSavedState : saveState());
	}


	private Bundle saveState() {
		Bundle state = new Bundle();
		state.putBoolean(SAVE_STATE_CALENDAR_MINIMISED_TAG, mCalendarMinimised);
		return state;
	}

	@Override
	protected void initComponents(View rootView) {
		// Views are looked up before anything else, because the listeners set up in initCalendar
		// and the final resetDateFilter use them at once.
		super.initComponents(rootView);
		clTabHistoryMaster = (ConstraintLayout) rootView.findViewById(R.id.clTabHistoryMaster);
		imgBgBlur = rootView.findViewById(R.id.imgBgBlur);
		fabLanguageFilterC = rootView.findViewById(R.id.fabLanguageFilterC);
		cardviewDateFilter = rootView.findViewById(R.id.cardviewDateFilter);
		imClearFilter = rootView.findViewById(R.id.imClearFilter);
		llCalendarContainer = rootView.findViewById(R.id.llCalendarContainer);
		// The calendar container starts hidden; date filtering is done through the date sheet that
		// the calendar button opens.
		llCalendarContainer.setVisibility(View.GONE);
		mNoResultsMessageView = (LinearLayout) rootView.findViewById(R.id.llNoResultsMessageView);
		lvHistoryListRl = rootView.findViewById(R.id.lvHistoryListRl);
		imgEmptyResult = rootView.findViewById(R.id.imgEmptyResult);
		mHistoryList = (ListView) rootView.findViewById(R.id.lvHistoryList);
		progress = (ProgressBar) rootView.findViewById(R.id.progress);
		mReloadMessageView = (LinearLayout) rootView.findViewById(R.id.llLoadingErrorMessageView);
		mHistoryListContainer = (LinearLayout) rootView.findViewById(R.id.llHistoryListContainer);
		mFilterDateRangeLabel = (TextView) rootView.findViewById(R.id.tvFilterDateRange);
		mFilterSummaryTitle = (TextView) rootView.findViewById(R.id.tvTitleFilterSummary);
		mFilterSummaryValue = (TextView) rootView.findViewById(R.id.tvFilterSummaryValue);
		mListTitles = (LinearLayout) rootView.findViewById(R.id.listTitles);
		fabCalender = rootView.findViewById(R.id.fabCalender);
		fabLanguageFilter = rootView.findViewById(R.id.fabLanguageFilter);
		mRedCalander = rootView.findViewById(R.id.calenderApply);
		mRedLanguage = rootView.findViewById(R.id.langApply);
		languageRecycler = rootView.findViewById(R.id.languageRecycler);
		cardviewAudioFilter = rootView.findViewById(R.id.cardviewAudioFilter);
		imClearAudioCallFilter = rootView.findViewById(R.id.imClearAudioCallFilter);
		cardviewVideoFilter = rootView.findViewById(R.id.cardviewVideoFilter);
		imClearVideoCallFilter = rootView.findViewById(R.id.imClearVideoCallFilter);
		filterLinearl = rootView.findViewById(R.id.filterLinearl);
		cardviewCreditFilter = (CardView) rootView.findViewById(R.id.cardviewCreditFilter);
		imClearCreditFilter = (ImageView) rootView.findViewById(R.id.imClearCreditFilter);
		cardviewAutoRechargeFilter = (CardView) rootView.findViewById(R.id.cardviewAutoRechargeFilter);
		imClearAutoRechargeFilter = (ImageView) rootView.findViewById(R.id.imClearAutoRechargeFilter);

		// Reload button
		Button reloadHistoryButton = (Button) rootView.findViewById(R.id.buttonReloadHistory);
		// Reload retries the whole load through the subclass's initHistory.
		reloadHistoryButton.setOnClickListener(view -> initHistory());

		// Sort history button
		mSortHistoryButton = (ImageButton) rootView.findViewById(R.id.buttonSortHistory);

		// Initialise the list
		initHistoryList(rootView);

		// Initialise the calendar
		initCalendar(rootView);

		// Languages are loaded or fetched before the first history load so the language sheet has
		// its list ready.
		initLanguages();

		// Must stay last: resetDateFilter calls updateCalendarStartEndSelection("clear"), which
		// resets paging and calls initHistory, and that needs the list, calendar and chips above
		// in place.
		resetDateFilter();

	}

	/**
	 * Initialises the history listview and its item click handling.
	 */
	protected void initHistoryList(View rootView) {
		// Looks up the same list view again so this method also works when a subclass calls it by
		// itself.
		mHistoryList = (ListView) rootView.findViewById(R.id.lvHistoryList);

		mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggle on repeat taps. With pos at -1, a tap on row 3 selects it and sets pos to
				// 3; a second tap on row 3 only resets pos to -1; a tap on any other row selects
				// that row.
				if (position != pos) {
					pos = position;
					historyListItemSelected(position);
				} else {
					pos = -1;
				}
			}
		});
	}

	/**
	 * Initialises the calendar, including button listeners and filter reset function.
	 */
	protected void initCalendar(View rootView) {
		// A single dialog is shared by all three sheets. Each show method replaces its content and
		// registers its own show and dismiss listeners over the previous ones.
		bottomDialog = new BottomSheetDialog(getActivity());
		mCalendarView = (MaterialCalendarView) rootView.findViewById(R.id.vCalendarView);
		fabCalender.setOnClickListener(v -> {
			// Opens the sheet with the current fields, so it starts from the active range.
			showDateRangeFilters(mFilterDateStart, mFilterDateEnd);
		});
		fabLanguageFilter.setOnClickListener(v -> {
			// Credit history filters by payment type; call history filters by language and call
			// type.
			if (isCredit) {
				showPaymentTypeFilters();
			} else {
				showLanguageFilters();
			}
		});


		// Minimise / maximise calendar toggle button
		mMinMaxCalendarButton = (Button) rootView.findViewById(R.id.buttonCalendarToggle);
		mMinMaxCalendarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flips the flag and then redraws to match; saveState persists the new value.
				mCalendarMinimised = !mCalendarMinimised;
				minimiseMaximiseCalendar();
			}
		});

		// Calendar list initialisation
		mCalendarView.state().edit().setFirstDayOfWeek(Calendar.SUNDAY).setMinimumDate(CalendarDay.from(2000, 1, 1)).setMaximumDate(new Date()).setCalendarDisplayMode(
			CalendarMode.MONTHS).commit();

		// Single selection: a range is built from two taps by the date change listener below, not
		// by the calendar's own range mode.
		mCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);

		mFilterDateEnd = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mFilterDateEnd);

		calendar.add(Calendar.YEAR, 0);

		// Initial range is the last two days: with now at noon on the 10th, the start is noon on
		// the 8th. resetDateFilter replaces it at the end of initComponents.
		calendar.add(Calendar.DAY_OF_YEAR, -2); // subtraction

		mFilterDateStart = calendar.getTime();

		// Min/max button state
		minimiseMaximiseCalendar();

		// Update the filter dates when the calendar dates are changed
		mCalendarView.setOnDateChangedListener((widget, date, selected) -> {
			// Two-tap range building. When an end exists, the tap starts a new range (start set,
			// end null); the next tap supplies the end.
			if (mFilterDateEnd != null) {
				mFilterDateStart = date.getDate();
				mFilterDateEnd = null;
			} else {
				mFilterDateEnd = date.getDate();
				if (mFilterDateEnd == mFilterDateStart) {
					mFilterDateEnd = null;
				}
				else if (mFilterDateEnd.before(mFilterDateStart)) {
					mFilterDateEnd = mFilterDateStart;
					mFilterDateStart = date.getDate();
				}

			}
		});

		imClearFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Resets the range to the full span and reloads. The branches below then re-apply
				// whichever call, language or payment filters are still on, so the results again
				// reflect them.
				resetDateFilter();
				isDateClickFilter = false;
				cardviewDateFilter.setVisibility(View.GONE);
				mRedCalander.setVisibility(View.GONE);
				clanderCheck = "";
				// Nothing else is active, so the whole chip row can go.
				if (!enableAudioCallFilter && !enableVideoCallFilter && !enableLanguageFilter && !enableAutoRechargeFilter && !enableCreditRechargeFilter) {
					filterLinearl.setVisibility(View.GONE);
				} else if (!enableAudioCallFilter && !enableVideoCallFilter && !enableLanguageFilter) {
					if (enableCreditRechargeFilter || enableAutoRechargeFilter) {
						updateCalendarStartEndSelectionByOptionCredit(enableCreditRechargeFilter, enableAutoRechargeFilter);
					}
				} else {
					updateCalendarStartEndSelectionByOption(enableLanguageFilter, enableAudioCallFilter, enableVideoCallFilter);
				}
			}
		});
		imClearAudioCallFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag is cleared before the update call so the update sees the new state.
				enableAudioCallFilter = false;
				updateCalendarStartEndSelectionByOption(enableLanguageFilter, enableAudioCallFilter, enableVideoCallFilter);
				cardviewAudioFilter.setVisibility(View.GONE);
				// The red marker on the filter button goes only when no call or language filter
				// remains, and the chip row goes only if no date filter is active either.
				if (!enableAudioCallFilter && !enableVideoCallFilter && !enableLanguageFilter) {
					mRedLanguage.setVisibility(View.GONE);
					if (!isDateClickFilter) {
						filterLinearl.setVisibility(View.GONE);
					}
				}
			}
		});
		imClearVideoCallFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				enableVideoCallFilter = false;
				updateCalendarStartEndSelectionByOption(enableLanguageFilter, enableAudioCallFilter, enableVideoCallFilter);
				cardviewVideoFilter.setVisibility(View.GONE);
				if (!enableAudioCallFilter && !enableVideoCallFilter && !enableLanguageFilter) {
					mRedLanguage.setVisibility(View.GONE);
					if (!isDateClickFilter) {
						filterLinearl.setVisibility(View.GONE);
					}
				}
			}
		});
		//credit filter on cross click
		imClearCreditFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Mirrors the call-type chips, but checks only the two payment flags.
				enableCreditRechargeFilter = false;
				updateCalendarStartEndSelectionByOptionCredit(enableCreditRechargeFilter, enableAutoRechargeFilter);
				cardviewCreditFilter.setVisibility(View.GONE);
				if (!enableCreditRechargeFilter && !enableAutoRechargeFilter) {
					mRedLanguage.setVisibility(View.GONE);
					if (!isDateClickFilter) {
						filterLinearl.setVisibility(View.GONE);
					}
				}
			}
		});
		//auto recharge filter on cross click
		imClearAutoRechargeFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				enableAutoRechargeFilter = false;
				updateCalendarStartEndSelectionByOptionCredit(enableCreditRechargeFilter, enableAutoRechargeFilter);
				cardviewAutoRechargeFilter.setVisibility(View.GONE);
				if (!enableCreditRechargeFilter && !enableAutoRechargeFilter) {

					mRedLanguage.setVisibility(View.GONE);
					if (!isDateClickFilter) {
						filterLinearl.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Blurred snapshot shown behind the open sheet; saveScreenBlur fills it, and every dismiss
	 * listener hides it again.
	 */
	private BlurImageView imgBgBlur;

	/**
	 * The parameters shadow the fields of the same name and are copied into them below, so a
	 * caller such as displayDataToFiters can set the range the sheet opens with.
	 */
	private void showDateRangeFilters(Date mFilterDateStart, Date mFilterDateEnd) {
		((AppCompatActivity) getActivity()).getSupportActionBar().hide();
		mListener.tabLayoutVisibity(false);
		saveScreenBlur(clTabHistoryMaster, imgBgBlur, 3);
		View view1 = getLayoutInflater().inflate(R.layout.action_sheet_calender_fliter, null);
		bottomDialog.setContentView(view1);
		// The dialog may already be open when called again from displayDataToFiters; its content
		// is then only replaced.
		if (!bottomDialog.isShowing()) {
			bottomDialog.show();
		}
		// design_bottom_sheet is the material bottom sheet's container. Expanding it shows the
		// whole sheet at once, and clearing its background lets the layout's own background show.
		FrameLayout frameLayout = bottomDialog.findViewById(R.id.design_bottom_sheet);
		BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(frameLayout);
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		frameLayout.setBackground(null);
		AppCompatRadioButton rbAll = bottomDialog.findViewById(R.id.tv_all);
		AppCompatRadioButton rbToday = bottomDialog.findViewById(R.id.tv_today);
		AppCompatRadioButton rbWeek = bottomDialog.findViewById(R.id.tv_week);
		AppCompatRadioButton rbMonth = bottomDialog.findViewById(R.id.tv_month);
		AppCompatRadioButton rbYear = bottomDialog.findViewById(R.id.rbYear);
		Button btnApply = bottomDialog.findViewById(R.id.btnApplyFliter);
		final TextView tvfromDate = bottomDialog.findViewById(R.id.tvfromDate);
		final TextView tvToDate = bottomDialog.findViewById(R.id.tvToDate);
		final LinearLayout llFromDate = bottomDialog.findViewById(R.id.llFromDate);
		final LinearLayout llToDate = bottomDialog.findViewById(R.id.llToDate);
		// The radio buttons reflect the preset last chosen, so reopening the sheet shows the same
		// choice.
		if (clanderCheck.equals("") || clanderCheck.equals("all")) {
			rbAll.setChecked(true);
		} else if (clanderCheck.equals("today")) {
			rbToday.setChecked(true);
		} else if (clanderCheck.equals("week")) {
			rbWeek.setChecked(true);
		} else if (clanderCheck.equals("month")) {
			rbMonth.setChecked(true);
		} else if (clanderCheck.equals("year")) {
			rbYear.setChecked(true);
		}
		// The working range is held in the fields, which the radio handlers and Apply read and
		// write.
		this.mFilterDateEnd = mFilterDateEnd;
		this.mFilterDateStart = mFilterDateStart;


		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.US);
		String start = formatter.format(this.mFilterDateStart);
		String end = this.mFilterDateEnd != null ? formatter.format(mFilterDateEnd) : null;
		// With no date limit the from and to fields show "-", which also disables them through the
		// click checks below.
		if (clanderCheck.equals("all") || clanderCheck.equals("")) {
			tvfromDate.setText("-");
			tvToDate.setText("-");
		} else {
			tvfromDate.setText(dateReturn(this.mFilterDateStart));
			tvToDate.setText(dateReturn(this.mFilterDateEnd));
		}


		// Apply is disabled and dimmed when the start is after the end, as when a start is picked
		// later than the end.
		if (this.mFilterDateStart.after(this.mFilterDateEnd)) {
			btnApply.setEnabled(false);
			btnApply.setAlpha(0.5f);
		} else {
			btnApply.setEnabled(true);
			btnApply.setAlpha(1f);
		}

		llFromDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking is allowed only while a preset other than All is active; both fields
				// show "-" together, so checking one is enough.
				if (!tvfromDate.getText().equals("-")) {
					isStartDate = true;
					pick_date();
				}

			}
		});
		llToDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!tvfromDate.getText().equals("-")) {
					isStartDate = false;
					pick_date();
				}

			}
		});

		// All: the end becomes now and the start moves to the same fixed earliest date the
		// calendar uses as its minimum; the date marker is hidden.
		rbAll.setOnClickListener(v -> {
			clanderCheck = "all";
			this.mFilterDateEnd = new Date();
			Calendar dateEndCalendar = Calendar.getInstance();
			dateEndCalendar.setTime(this.mFilterDateEnd);

			Calendar dateStartCalendar = Calendar.getInstance();
			dateStartCalendar.set(Calendar.SECOND, 0);
			dateStartCalendar.set(Calendar.MINUTE, 10);
			dateStartCalendar.set(Calendar.HOUR, 1);

			dateEndCalendar.set(Calendar.AM_PM, Calendar.AM);
			dateStartCalendar.set(Calendar.MONTH, Calendar.JANUARY);
			dateStartCalendar.set(Calendar.DAY_OF_MONTH, 1);
			dateStartCalendar.set(Calendar.YEAR, 2000);
			this.mFilterDateStart = dateStartCalendar.getTime();


			SimpleDateFormat formatter1 = new SimpleDateFormat("dd MMM yyyy", Locale.US);
			String start1 = formatter1.format(this.mFilterDateStart);
			String end1 = this.mFilterDateEnd != null ? formatter1.format(this.mFilterDateEnd) : null;

			mRedCalander.setVisibility(View.GONE);
			tvfromDate.setText("-");
			tvToDate.setText("-");
			if (this.mFilterDateStart.after(this.mFilterDateEnd)) {
				btnApply.setEnabled(false);
				btnApply.setAlpha(0.5f);
			} else {
				btnApply.setEnabled(true);
				btnApply.setAlpha(1f);
			}
		});
		// Today: start and end are the same instant, so updateCalendarFilterLabels shows a single
		// date instead of a period.
		rbToday.setOnClickListener(v -> {
			clanderCheck = "today";
			rbAll.setChecked(false);
			this.mFilterDateEnd = new Date();
			Calendar dateStartCalendar = Calendar.getInstance();
			dateStartCalendar.setTime(this.mFilterDateEnd);

			this.mFilterDateStart = dateStartCalendar.getTime();

			SimpleDateFormat formatter12 = new SimpleDateFormat("dd MMM yyyy", Locale.US);
			String start12 = formatter12.format(this.mFilterDateStart);
			String end12 = this.mFilterDateEnd != null ? formatter12.format(this.mFilterDateEnd) : start12;
			tvfromDate.setText(start12);
			tvToDate.setText(end12);
			if (this.mFilterDateStart.after(this.mFilterDateEnd)) {
				btnApply.setEnabled(false);
				btnApply.setAlpha(0.5f);
			} else {
				btnApply.setEnabled(true);
				btnApply.setAlpha(1f);
			}
		});
		// Week: minus 7 days plus 1 gives 7 calendar days including today; an end on the 15th
		// gives a start on the 9th.
		rbWeek.setOnClickListener(v -> {
			clanderCheck = "week";
			rbAll.setChecked(false);
			this.mFilterDateEnd = new Date();
			Calendar dateStartCalendar = Calendar.getInstance();
			dateStartCalendar.setTime(this.mFilterDateEnd);
			dateStartCalendar.add(Calendar.DATE, -7);
			dateStartCalendar.add(Calendar.MONTH, 0);
			dateStartCalendar.add(Calendar.DAY_OF_YEAR, 1);

			this.mFilterDateStart = dateStartCalendar.getTime();


			SimpleDateFormat formatter13 = new SimpleDateFormat("dd MMM yyyy", Locale.US);
			String start13 = formatter13.format(this.mFilterDateStart);
			String end13 = this.mFilterDateEnd != null ? formatter13.format(this.mFilterDateEnd) : start13;
			tvfromDate.setText(start13);
			tvToDate.setText(end13);
			if (this.mFilterDateStart.after(this.mFilterDateEnd)) {
				btnApply.setEnabled(false);
				btnApply.setAlpha(0.5f);
			} else {
				btnApply.setEnabled(true);
				btnApply.setAlpha(1f);
			}
		});
		// Month: back one month, then forward one day; an end on the 15th gives a start on the
		// 16th of the previous month.
		rbMonth.setOnClickListener(v -> {
			clanderCheck = "month";
			rbAll.setChecked(false);
			this.mFilterDateEnd = new Date();
			Calendar dateStartCalendar = Calendar.getInstance();
			dateStartCalendar.setTime(this.mFilterDateEnd);
			dateStartCalendar.add(Calendar.MONTH, -1);
			dateStartCalendar.add(Calendar.DAY_OF_YEAR, 1);


			this.mFilterDateStart = dateStartCalendar.getTime();


			SimpleDateFormat formatter14 = new SimpleDateFormat("dd MMM yyyy", Locale.US);
			String start14 = formatter14.format(this.mFilterDateStart);
			String end14 = this.mFilterDateEnd != null ? formatter14.format(this.mFilterDateEnd) : start14;
			tvfromDate.setText(start14);
			tvToDate.setText(end14);
			if (this.mFilterDateStart.after(this.mFilterDateEnd)) {
				btnApply.setEnabled(false);
				btnApply.setAlpha(0.5f);
			} else {
				btnApply.setEnabled(true);
				btnApply.setAlpha(1f);
			}

		});
		// Year: back one year, then forward one day, so the range covers exactly one year ending
		// today.
		rbYear.setOnClickListener(v -> {
			clanderCheck = "year";
			rbAll.setChecked(false);
			this.mFilterDateEnd = new Date();
			Calendar dateStartCalendar = Calendar.getInstance();
			dateStartCalendar.setTime(this.mFilterDateEnd);
			dateStartCalendar.add(Calendar.YEAR, -1);
			dateStartCalendar.add(Calendar.DAY_OF_YEAR, 1);


			this.mFilterDateStart = dateStartCalendar.getTime();


			SimpleDateFormat formatter15 = new SimpleDateFormat("dd MMM yyyy", Locale.US);
			String start15 = formatter15.format(this.mFilterDateStart);
			String end15 = this.mFilterDateEnd != null ? formatter15.format(this.mFilterDateEnd) : start15;
			tvfromDate.setText(start15);
			tvToDate.setText(end15);
			if (this.mFilterDateStart.after(this.mFilterDateEnd)) {
				btnApply.setEnabled(false);
				btnApply.setAlpha(0.5f);
			} else {
				btnApply.setEnabled(true);
				btnApply.setAlpha(1f);
			}

		});


		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any preset other than All counts as an active date filter and shows its chip;
				// All clears the flag.
				isDateClickFilter = true;
				if (!rbAll.isChecked()) {
					filterLinearl.setVisibility(View.VISIBLE);
					mRedCalander.setVisibility(View.VISIBLE);
					cardviewDateFilter.setVisibility(View.VISIBLE);
				} else {
					isDateClickFilter = false;
				}

				// Any argument other than "clear" makes updateCalendarStartEndSelection call
				// gettingNewResultsAndProceed instead of resetting paging and calling initHistory.
				updateCalendarStartEndSelection("dated");
				// Active call or language filters, or else payment filters, are re-run with the
				// new range so the results combine them; with none, only the date filter is sent.
				if (enableAudioCallFilter || enableVideoCallFilter || enableLanguageFilter) {
					updateCalendarStartEndSelectionByOption(enableLanguageFilter, enableAudioCallFilter, enableVideoCallFilter);
				} else if (enableCreditRechargeFilter || enableAutoRechargeFilter) {
					updateCalendarStartEndSelectionByOptionCredit(enableCreditRechargeFilter, enableAutoRechargeFilter);
				} else {
					updateHistoryDateFilter(HistoryMasterFragment.this.mFilterDateStart, HistoryMasterFragment.this.mFilterDateEnd);
				}
				bottomDialog.dismiss();
			}
		});

		// Undoes what opening the sheet did: the action bar and tabs come back and the blur is
		// hidden.
		bottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				((AppCompatActivity) getActivity()).getSupportActionBar().show();
				mListener.tabLayoutVisibity(true);
				imgBgBlur.setVisibility(View.GONE);
			}
		});
		bottomDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Repeats the hiding steps each time the dialog is shown.
				mListener.tabLayoutVisibity(false);
				((AppCompatActivity) getActivity()).getSupportActionBar().hide();
				saveScreenBlur(clTabHistoryMaster, imgBgBlur, 3);

			}
		});
	}

	/**
	 * Formats a date for the from and to fields in the sheet's "dd MMM yyyy" style.
	 */
	private String dateReturn(Date mFilterDateStart) {
		SimpleDateFormat formatters = new SimpleDateFormat("dd MMM yyyy", Locale.US);
		return formatters.format(mFilterDateStart);
	}

	private void showLanguageFilters() {
		((AppCompatActivity) getActivity()).getSupportActionBar().hide();
		mListener.tabLayoutVisibity(false);
		saveScreenBlur(clTabHistoryMaster, imgBgBlur, 3);

		View view1 = getLayoutInflater().inflate(R.layout.action_sheet_language_fliter, null);
		DIUser.get().getCallHistory().getLanguagesInFliters().iterator();
		bottomDialog.setContentView(view1);
		if (!bottomDialog.isShowing()) {
			bottomDialog.show();
		}
		FrameLayout frameLayout = bottomDialog.findViewById(R.id.design_bottom_sheet);
		frameLayout.setBackground(null);
		BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(frameLayout);
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		Button btnApply = bottomDialog.findViewById(R.id.btnApplyFliter);
		AppCompatCheckBox cbAudioCall = (AppCompatCheckBox) bottomDialog.findViewById(R.id.cbAudioCall);
		AppCompatCheckBox cbVideoCall = (AppCompatCheckBox) bottomDialog.findViewById(R.id.cbVideoCall);
		final RecyclerView recyclerLanguages = (RecyclerView) bottomDialog.findViewById(R.id.recyclerLanguages);


		// The language list is shown only once languages are loaded. The adapter gets this
		// fragment as its LangugaeClickListner, so picks come back through languageSearch().
		if (availableLanguages != null && availableLanguages.size() > 0) {
			LanguageFilterAdapter adapter = new LanguageFilterAdapter(this, getActivity(), availableLanguages, languageSearch);
			recyclerLanguages.setAdapter(adapter);
			recyclerLanguages.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		}

		if (enableAudioCallFilter) {
			cbAudioCall.setChecked(true);
		} else {
			cbAudioCall.setChecked(false);
		}
		cbAudioCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ticking takes effect at once on the flag and the chip, before Apply is pressed.
				if (cbAudioCall.isChecked()) {
					enableAudioCallFilter = true;
					cardviewAudioFilter.setVisibility(View.VISIBLE);
				} else {
					enableAudioCallFilter = false;
					cardviewAudioFilter.setVisibility(View.GONE);
				}

			}
		});
		if (enableVideoCallFilter) {
			cbVideoCall.setChecked(true);
		} else {
			cbVideoCall.setChecked(false);
		}
		cbVideoCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cbVideoCall.isChecked()) {
					enableVideoCallFilter = true;
					cardviewVideoFilter.setVisibility(View.VISIBLE);
				} else {
					enableVideoCallFilter = false;
					cardviewVideoFilter.setVisibility(View.GONE);
				}
			}
		});

		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The history is updated only when a language or call type is chosen; otherwise
				// Apply just closes the sheet. enableLanguageFilter was set by
				// settingLanguageNameInView when languages were picked.
				if ((languageSearch != null && languageSearch.size() > 0) || (enableAudioCallFilter || enableVideoCallFilter)) {
					filterLinearl.setVisibility(View.VISIBLE);
					mRedLanguage.setVisibility(View.VISIBLE);
					updateCalendarStartEndSelectionByOption(enableLanguageFilter, enableAudioCallFilter, enableVideoCallFilter);

					bottomDialog.dismiss();
				} else {
					bottomDialog.dismiss();
				}

			}
		});

		bottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				((AppCompatActivity) getActivity()).getSupportActionBar().show();
				mListener.tabLayoutVisibity(true);
				imgBgBlur.setVisibility(View.GONE);
			}
		});
		bottomDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				mListener.tabLayoutVisibity(false);
				((AppCompatActivity) getActivity()).getSupportActionBar().hide();
				saveScreenBlur(clTabHistoryMaster, imgBgBlur, 3);
			}
		});

	}

	/**
	 * Returns the distinct language names in first-seen order by checking each entry against the
	 * names collected so far; an empty input gives an empty list.
	 */
	private ArrayList<String> filterLanguagesName(ArrayList<WsCallHistoryData> languagesInFliters) {
		// Collect language names without duplicates
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < languagesInFliters.size(); i++) {
			if (i == 0) {
				names.add(languagesInFliters.get(i).language);
			} else {
				boolean check = false;
				for (int j = 0; j < names.size(); j++) {
					if (names.get(j).equals(languagesInFliters.get(i).language)) {
						check = true;
						break;
					}
				}
				if (!check) {
					names.add(languagesInFliters.get(i).language);
				}
			}
		}
		return names;
	}

	/**
	 * Language names offered in the language sheet; they come from the stored filter or from the
	 * server fetch.
	 */
	private ArrayList<String> availableLanguages;
	private DILanguageManager mLanguageManager = new DILanguageManager();

	/**
	 * Uses the language list stored on DIUser and goes to the server only when no list is stored
	 * yet.
	 */
	private void initLanguages() {
		LanguageFilter filter = DIUser.get().getFilterLanguage(getActivity());
		if (filter == null) {
			// No languages stored yet, fetch them now
			callLanguageApi();
		} else if (filter.languages == null) {
			// Stored filter has no languages, fetch them now
			callLanguageApi();
		} else {
			availableLanguages = filter.languages;

		}
	}

	/**
	 * Begins call in DILanguageManager to fetch the latest list of available languages from the server
	 */
	private void callLanguageApi() {
		// All categories are requested so the filter offers every language.
		mLanguageManager.setCategoryFilter(DILanguageFilter.ALL);

		// Make activity indicator display while languages are fetched from server
		showFragmentIndicator(getActivity(), "Fetching languages...");

		// On success the list is stored on DIUser, so later calls to initLanguages skip the fetch.
		// Either way the indicator is hidden before anything else is shown.
		mLanguageManager.fetchLanguageData(responseType -> {
			if (responseType == DIWebserviceResponseType.SUCCESS) {
				availableLanguages = mLanguageManager.filteredLanguagesName();
				LanguageFilter filter = new LanguageFilter(availableLanguages);
				DIUser.get().setFilterLanguage(getActivity(), filter);
				hideActivityIndicator();
			} else {
				hideActivityIndicator();
				// Fetching failed
				showMsgWhenNoData(responseType);


			}
		});
	}

	/**
	 * Maps each failure type to a title and message pair; any other value falls to the default
	 * pair. The result is shown in a single-button alert.
	 */
	private void showMsgWhenNoData(DIWebserviceResponseType responseType) {
		String title = "";
		String message = "";
		switch (responseType) {
			case FAILED_CONNECTION:
				// Webservice couldn't be reached
				title = getString(R.string.title_connection_error);
				message = getString(R.string.message_language_failed_connection);
				break;

			case FAILED_INVALID_RESPONSE:
				// Something was wrong with the response from the webserver
				title = getString(R.string.title_connection_error);
				message = getString(R.string.message_language_invalid_response);
				break;

			case FAILED_JSON:
				// There was a problem parsing the language JSON
				title = getString(R.string.title_language_error);
				message = getString(R.string.message_language_failed_json);
				break;

			case FAILED_STATUS:
				// Data couldn't be retrieved
				title = getString(R.string.title_retrieval_error);
				message = getString(R.string.message_language_failed_status);
				break;

			default:
				title = getString(R.string.title_impossible_happened);
				message = getString(R.string.message_impossible_happened);
				break;
		}

		// Display alert
		singleActionAlertDialog(title, message, getString(R.string.dialog_button_ok));
	}

	/**
	 * Payment-type version of the filter sheet; the same shared dialog, blur and tab handling
	 * apply.
	 */
	private void showPaymentTypeFilters() {
		((AppCompatActivity) getActivity()).getSupportActionBar().hide();
		mListener.tabLayoutVisibity(false);
		saveScreenBlur(clTabHistoryMaster, imgBgBlur, 3);

		View view1 = getLayoutInflater().inflate(R.layout.action_sheet_payment_fliter, null);
		bottomDialog.setContentView(view1);
		if (!bottomDialog.isShowing()) {
			bottomDialog.show();
		}
		FrameLayout frameLayout = bottomDialog.findViewById(R.id.design_bottom_sheet);
		frameLayout.setBackground(null);
		BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(frameLayout);
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		Button btnApply = bottomDialog.findViewById(R.id.btnApplyFliter);
		final AppCompatCheckBox cbCreditRecharge = bottomDialog.findViewById(R.id.cbCreditRecharge);
		final AppCompatCheckBox cbAutoRecharge = bottomDialog.findViewById(R.id.cbAutoRecharge);

		// Checkboxes start from the current flags, so reopening the sheet shows what is already
		// active.
		if (enableCreditRechargeFilter) {
			cbCreditRecharge.setChecked(true);
		} else {
			cbCreditRecharge.setChecked(false);
		}
		cbCreditRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cbCreditRecharge.isChecked()) {
					enableCreditRechargeFilter = true;
					cardviewCreditFilter.setVisibility(View.VISIBLE);
				} else {
					enableCreditRechargeFilter = false;
					cardviewCreditFilter.setVisibility(View.GONE);
				}
			}
		});
		if (enableAutoRechargeFilter) {
			cbAutoRecharge.setChecked(true);
		} else {
			cbAutoRecharge.setChecked(false);
		}
		cbAutoRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cbAutoRecharge.isChecked()) {
					enableAutoRechargeFilter = true;
					cardviewAutoRechargeFilter.setVisibility(View.VISIBLE);
				} else {
					enableAutoRechargeFilter = false;
					cardviewAutoRechargeFilter.setVisibility(View.GONE);
				}
			}
		});

		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The language chips share the chip row with the payment chips, so their
				// visibility is set from languageSearch when the row is shown.
				if (languageSearch != null && languageSearch.size() > 0) {
					languageRecycler.setVisibility(View.VISIBLE);
				} else {
					languageRecycler.setVisibility(View.GONE);
				}
				// The row and marker are shown even when neither box is ticked; the update below
				// then hides the row again when no date filter is active either.
				filterLinearl.setVisibility(View.VISIBLE);
				mRedLanguage.setVisibility(View.VISIBLE);
				updateCalendarStartEndSelectionByOptionCredit(enableCreditRechargeFilter, enableAutoRechargeFilter);

				bottomDialog.dismiss();
			}
		});

		bottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				((AppCompatActivity) getActivity()).getSupportActionBar().show();
				mListener.tabLayoutVisibity(true);
				imgBgBlur.setVisibility(View.GONE);
			}
		});
		bottomDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				mListener.tabLayoutVisibity(false);
				((AppCompatActivity) getActivity()).getSupportActionBar().hide();
				saveScreenBlur(clTabHistoryMaster, imgBgBlur, 3);
			}
		});

	}

	/**
	 * Clears the calendar selection and, when no date filter is active, hides the date chip. A
	 * null end is sent as a one-day range starting at mFilterDateStart.
	 */
	private void updateCalendarStartEndSelectionByOptionCredit(boolean enableCreditRecharge, boolean enableAutoRecharge) {
		mCalendarView.clearSelection();

		if (!isDateClickFilter) {
			if (!enableAutoRecharge && !enableCreditRecharge) {
				filterLinearl.setVisibility(View.GONE);
			}
			cardviewDateFilter.setVisibility(View.GONE);
			mRedCalander.setVisibility(View.GONE);
		}
		if (mFilterDateEnd == null) {
			mCalendarView.setDateSelected(mFilterDateStart, true);
			updateHistoryDateFilterByOptionPayment(mFilterDateStart, mFilterDateStart, enableCreditRecharge, enableAutoRecharge, isDateClickFilter, clanderCheck);
		} else {
			updateHistoryDateFilterByOptionPayment(mFilterDateStart, mFilterDateEnd, enableCreditRecharge, enableAutoRecharge, isDateClickFilter, clanderCheck);
		}
	}

	/**
	 * Same flow as the payment version, and it also redraws the language chips and resets paging
	 * so the new filter loads from the first page.
	 */
	private void updateCalendarStartEndSelectionByOption(boolean enableLanguageFilter, boolean enableAudioCallFilter, boolean enableVideoCallFilter) {
		mCalendarView.clearSelection();
		if (languageSearch != null && languageSearch.size() > 0) {
			settingLanguageNameInView(languageSearch);
		}
		setClearCount();
		if (!isDateClickFilter) {
			if (!enableAudioCallFilter && !enableVideoCallFilter && !enableLanguageFilter) {
				filterLinearl.setVisibility(View.GONE);
			}
			cardviewDateFilter.setVisibility(View.GONE);
			mRedCalander.setVisibility(View.GONE);
		}
		if (mFilterDateEnd == null) {
			mCalendarView.setDateSelected(mFilterDateStart, true);
			updateHistoryDateFilterByOption(mFilterDateStart, mFilterDateStart, enableAudioCallFilter, enableVideoCallFilter, languageSearch, isDateClickFilter, clanderCheck);
		} else {
			updateHistoryDateFilterByOption(mFilterDateStart, mFilterDateEnd, enableAudioCallFilter, enableVideoCallFilter, languageSearch, isDateClickFilter, clanderCheck);
		}
	}

	/**
	 * Marks every day returned by getAllHistoryDates with the green decorator; the default returns
	 * an empty list, so nothing is marked until a subclass supplies dates.
	 */
	protected void plotHistoryDatesOnCalendar() {
		ArrayList<Date> dates = getAllHistoryDates();
		ArrayList<CalendarDay> calendarDays = new ArrayList<>();
		for (Date d : dates) {
			calendarDays.add(CalendarDay.from(d));
		}
		CalendarDecorator historyDatesDecorator = new CalendarDecorator(getResources().getColor(R.color.diGreen), calendarDays);
		mCalendarView.addDecorator(historyDatesDecorator);
	}

	/**
	 * The date range filter on the calendar represents the effective start and end dates for the resultset.
	 * If the filter is being cleared the history is reloaded, otherwise new results are requested for the range.
	 */
	private void updateCalendarStartEndSelection(String clear) {
		mCalendarView.clearSelection();
		if (mFilterDateEnd == null) {
			mCalendarView.setDateSelected(mFilterDateStart, true);
			updateHistoryDateFilter(mFilterDateStart, mFilterDateStart);
		} else {
			updateHistoryDateFilter(mFilterDateStart, mFilterDateEnd);
		}
		// With the All preset the date chip is hidden and the row goes when nothing else is
		// active; otherwise the range label is refreshed.
		if (clanderCheck.equals("all")) {
			if (!enableAudioCallFilter && !enableVideoCallFilter && !enableLanguageFilter && !enableAutoRechargeFilter && !enableCreditRechargeFilter) {
				filterLinearl.setVisibility(View.GONE);
			}
			cardviewDateFilter.setVisibility(View.GONE);
			mRedCalander.setVisibility(View.GONE);
		} else {
			updateCalendarFilterLabels();

		}
		if (clear.equals("clear")) {
			setClearCount();
			initHistory();
		} else {
			gettingNewResultsAndProceed(mFilterDateStart, mFilterDateEnd);
		}

	}

	/**
	 * Back to the first page and page sizes of 50 for both call and credit history.
	 */
	private void setClearCount() {
		pageCount = 0;
		pageItem = 50;
		pageCountCredit = 0;
		pageItemCredit = 50;
	}

	/**
	 * Shows one date when both ends are the same instant, as with Today; otherwise it shows the
	 * period string built from the content_period resource.
	 */
	private void updateCalendarFilterLabels() {
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.US);
		String start = df.format(mFilterDateStart);
		String end = mFilterDateEnd != null ? df.format(mFilterDateEnd) : start;

		String filterText = getString(R.string.content_period, start, end);
		if (mFilterDateStart.compareTo(mFilterDateEnd) == 0) {
			mFilterDateRangeLabel.setText(start);
		} else {
			mFilterDateRangeLabel.setText(filterText);
		}
	}

	/**
	 * Sets min/max state and button icon based upon calendar minimised boolean
	 */
	private void minimiseMaximiseCalendar() {
		// Collapsed hides the calendar and shows the down arrow; expanded shows it with the up
		// arrow.
		if (mCalendarMinimised) {
			mCalendarView.setVisibility(View.GONE);
			mMinMaxCalendarButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar_grey, 0,
					R.drawable.icon_more_down_grey, 0);
		} else {
			mCalendarView.setVisibility(View.VISIBLE);
			mMinMaxCalendarButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar_grey, 0,
				R.drawable.icon_less_up_grey, 0);
		}
	}


	//--------------------------------------------------
	// Protected methods; can be overridden by subclasses
	//--------------------------------------------------

	/**
	 * Called when the date range on the calendar has changed, and we need to update the resultset.
	 */
	protected void gettingNewResultsAndProceed(Date fromDate, Date toDate) {

	}

	/**
	 * Returns all the dates that there is history available on.
	 */
	protected ArrayList<Date> getAllHistoryDates() {
		// Default: no history dates, so no calendar days are marked.
		return new ArrayList<Date>();
	}

	protected void sortHistoryButtonPressed() {

	}

	/**
	 * Loads the history; implemented by subclasses.
	 */
	protected void initHistory() {

	}

	/**
	 * Swaps the list area for the reload message and records that it is showing.
	 */
	protected void showReloadMessageView() {
		mShowingReloadMessage = true;
		mReloadMessageView.setVisibility(View.VISIBLE);
		mHistoryListContainer.setVisibility(View.GONE);
	}

	protected void hideReloadMessageView() {
		mShowingReloadMessage = false;
		mReloadMessageView.setVisibility(View.GONE);
		mHistoryListContainer.setVisibility(View.VISIBLE);
	}

	protected void updateFilterSummaryForPeriod(String periodLabel) {
		mFilterSummaryValue.setText(periodLabel);
	}

	/**
	 * Sorting needs at least two items: totals of 0 or 1 disable the button and dim it to 0.2, and
	 * 2 or more enable it at full opacity.
	 */
	protected void updateFilterSortHistoryButton(int totalCount) {
		if (totalCount > 1) {
			mSortHistoryButton.setEnabled(true);
			mSortHistoryButton.setAlpha(1f);
		} else {
			mSortHistoryButton.setEnabled(false);
			mSortHistoryButton.setAlpha(0.2f);
		}
	}

	protected void historyListItemSelected(int listItemIndex) {

	}

	protected void updateHistoryDateFilterByOptionPayment(Date mFilterDateStart, Date mFilterDateEnd, boolean enableCreditRecharge, boolean enableAutoRecharge, boolean isDateClickFilter, String clanderCheck) {

	}

	protected void updateHistoryDateFilterByOption(Date mFilterDateStart, Date mFilterDateEnd, boolean enableAudioCallFilter, boolean enableVideoCallFilter, ArrayList<String> language, boolean isDateClickFilter, String clanderCheck) {

	}

	protected void updateHistoryDateFilter(Date mFilterDateStart, Date mFilterDateEnd) {

	}

	protected void validateFilterResultsAndProceed() {
	}

	/**
	 * Full span: the end is now and the start is the same time of day on the fixed earliest date.
	 * Passing "clear" resets paging and reloads through initHistory.
	 */
	private void resetDateFilter() {
		mFilterDateEnd = new Date();
		Calendar dateStartCalendar = Calendar.getInstance();
		dateStartCalendar.setTime(mFilterDateEnd);

		dateStartCalendar.set(Calendar.YEAR, 2000);
		dateStartCalendar.set(Calendar.MONTH, Calendar.JANUARY);
		dateStartCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mFilterDateStart = dateStartCalendar.getTime();

		cardviewDateFilter.setVisibility(View.GONE);
		mRedCalander.setVisibility(View.GONE);
		updateCalendarStartEndSelection("clear");
	}

	/**
	 * Takes a date back from outside the sheet, with true setting the start and false the end,
	 * then reopens the sheet with the new range, where Apply is disabled if the start is after the
	 * end.
	 */
	public void displayDataToFiters(Date date, boolean checkCalender) {
		if (checkCalender) {
			mFilterDateStart = date;

		} else {
			mFilterDateEnd = date;
		}
		showDateRangeFilters(mFilterDateStart, mFilterDateEnd);
	}

	private void pick_date() {
		// Launch date picker that restricts the user to valid times
		Calendar now = Calendar.getInstance();
		// Opens on today; the maximum date and year range keep picks between the year 2000 and
		// today.
		DatePickerDialog dpd = DatePickerDialog.newInstance(HistoryMasterFragment.this, now.get(Calendar.YEAR), // Initial year selection
			now.get(Calendar.MONTH), // Initial month selection
			now.get(Calendar.DAY_OF_MONTH) // Inital day selection
		);
		dpd.setMaxDate(now);
		dpd.setYearRange(2000,now.get(Calendar.YEAR));
		dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		String monthSuffix;
		if (monthOfYear + 1 < 10) {
			monthSuffix = "0" + (monthOfYear + 1);
		} else {
			monthSuffix = "" + (monthOfYear + 1);
		}
		String daySuffix;
		if (dayOfMonth < 10) {
			daySuffix = "0" + dayOfMonth;
		} else {
			daySuffix = "" + dayOfMonth;
		}
		String fromDate = daySuffix + "/" + monthSuffix + "/" + year;
		String fd = getFormattedDate(fromDate);
		Date myFormattedDate = null;
		// Same locale as the formatter in getFormattedDate so day and month names parse
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT' yyyy", Locale.ENGLISH);
		try {
			myFormattedDate = sdf.parse(fd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing fails the host receives null with isStartDate.
		listener.onDateSelectionFromDialog(myFormattedDate, isStartDate);

	}

	/**
	 * Reformats "dd/MM/yyyy" into a day-name style string with a literal "GMT" text and no time
	 * zone conversion; the time is always midnight. Returns null if the input cannot be parsed.
	 */
	public static String getFormattedDate(String fromDate) {
		String formattedDate = null;
		SimpleDateFormat sdfInput = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		SimpleDateFormat sdfOutput = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT' yyyy", Locale.ENGLISH);
		try {
			Date fromDateObject = sdfInput.parse(fromDate);
			formattedDate = sdfOutput.format(fromDateObject);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formattedDate;
	}

	@Override
	public void languageSearch(ArrayList<String> languageSearch) {
		// A non-empty list replaces the chosen languages and redraws the chips; an empty or null
		// list removes the language filter and refreshes the results.
		if (languageSearch != null && languageSearch.size() > 0) {
			String lang = null;
			for (int i = 0; i < languageSearch.size(); i++) {
				if (i == 0) {
					lang = languageSearch.get(i);
				} else {
					lang = lang + " , " + languageSearch.get(i);
				}
			}
			this.languageSearch = languageSearch;
			settingLanguageNameInView(languageSearch);
		} else {
			hideLangugaeFilter();

		}

	}

	/**
	 * Turns on the language filter and rebuilds the horizontal chip list. The header adapter gets
	 * this fragment as LangugaeClickHeaderListner, so tapping a chip's remove control calls
	 * languageRemove.
	 */
	private void settingLanguageNameInView(ArrayList<String> languageSearch) {
		enableLanguageFilter = true;
		mRedLanguage.setVisibility(View.VISIBLE);
		languageRecycler.setVisibility(View.VISIBLE);
		adapter = new LanguageFilterHeaderAdapter(this, getActivity(), languageSearch);
		languageRecycler.setAdapter(adapter);
		languageRecycler.setNestedScrollingEnabled(false);

		languageRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
	}

	@Override
	public void languageRemove(String name, ArrayList<String> languageList) {
		if (languageList != null && languageList.size() > 0) {
			for (int i = 0; i < languageList.size(); i++) {
				if (name.equals(languageList.get(i))) {
					languageList.remove(i);
				}
			}
			if (languageList != null && languageList.size() > 0) {
				settingLanguageNameInView(languageList);
				setClearCount();
				updateHistoryDateFilterByOption(mFilterDateStart, mFilterDateEnd, enableAudioCallFilter, enableVideoCallFilter, languageList, isDateClickFilter, clanderCheck);
			} else {
				hideLangugaeFilter();
			}

		} else {
			hideLangugaeFilter();
		}
	}

	/**
	 * State is cleared before the update call so it sends null languages, with the filter off, to
	 * updateHistoryDateFilterByOption.
	 */
	private void hideLangugaeFilter() {
		enableLanguageFilter = false;
		languageRecycler.setVisibility(View.GONE);
		languageSearch = null;
		updateCalendarStartEndSelectionByOption(enableLanguageFilter, enableAudioCallFilter, enableVideoCallFilter);
		if (!enableAudioCallFilter && !enableVideoCallFilter && !enableLanguageFilter) {
			mRedLanguage.setVisibility(View.GONE);
			if (!isDateClickFilter) {
				filterLinearl.setVisibility(View.GONE);
			}
		}
	}
}
