/*
 * Shows a signed-in user's profile details and two circle diagrams built from their CPD log
 * records. When the user is logged in, performRequest asks for user data. That response is stored
 * in data and then triggers a request for the log records. Only the second response fills the
 * views, on the UI thread. Because the log request is sent only after data is assigned,
 * completeData never runs before the user data exists. A signed-out user sees the sign-in button,
 * which opens SettingsFragment.
 */
package uk.org.pelvemex.dental.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldavik.network.api.DataStoreKey;
import com.caldavik.network.api.ParseResult;
import com.caldavik.network.api.core.ListResult;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseFragment;
import uk.org.pelvemex.dental.network.DentalAPI;
import uk.org.pelvemex.dental.network.model.certificate.CPDLog;
import uk.org.pelvemex.dental.network.model.userdata.UserData;
import uk.org.pelvemex.dental.utils.DateUtils;
import uk.org.pelvemex.dental.widget.CircleDiagramView;

public class StatsFragment extends BaseFragment {

	private CircleDiagramView verifiedDiagramView;
	private CircleDiagramView unVerifiedDiagramView;

	/**
	 * Assigned from the user-data response and read when the log list arrives later, so it must
	 * outlive the first callback.
	 */
	private UserData data;

	@Override
	public int getLayoutID() {
		return R.layout.stats_layout;
	}

	@Override
	public int getFragmentTitleResource() {
		return R.string.stats_fragment_title;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Shows the data container and hides the sign-in button only for a logged-in user;
		// otherwise the layout's own visibility stays.
		initViews(view);
		super.onViewCreated(view, savedInstanceState);
		initDiagramViews(view);
	}

	@Override
	public void performRequest() {
		super.performRequest();
		// Without a login no request is sent, so the user-data then log-records chain in
		// onDataReceived never starts.
		if (getBaseActivity().isUserLoggedIn()) {
			getBaseActivity().getApi().doGetUserData();
		}
	}

	@Override
	public void onDataReceived(int requestCode, ParseResult parseResult,
			DataStoreKey key) {
		super.onDataReceived(requestCode, parseResult, key);
		switch (requestCode) {
		case DentalAPI.GET_USER_DATA:
			data = (UserData) parseResult;
			getBaseActivity().getApi().doCpdLogRecordsForStats();
			break;
		case DentalAPI.CPD_LOG_RECORDS_STATS_REQUEST:
			// The records are copied into a final list so the Runnable can capture them; the cast
			// assumes the stats response is a ListResult of CPDLog items.
			final ArrayList<CPDLog> list = new ArrayList<CPDLog>();
			ListResult result = (ListResult) parseResult;
			list.addAll((List<CPDLog>) result.getValue());
			// View changes are posted through runOnUiThread, so they run on the UI thread
			// whichever thread delivers the result.
			getBaseActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateDataContainerVisibility();
					completeData(data, list);
				}
			});

			break;
		default:
			break;
		}
	}

	@Override
	public void initButtonClickListener(View view) {
		super.initButtonClickListener(view);
		view.findViewById(R.id.signInBut).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.signInBut:
			getBaseActivity().setFragmentIntoContainer(new SettingsFragment(),
					0, true, null);
			break;
		default:
			break;
		}
	}

	private void initDiagramViews(View view) {
		verifiedDiagramView = (CircleDiagramView) view
				.findViewById(R.id.verifiedDiagram);
		unVerifiedDiagramView = (CircleDiagramView) view
				.findViewById(R.id.unVerifiedDiagram);

		// Starting values shown until updateDiagramViews replaces them with totals summed from the
		// logs.
		verifiedDiagramView.setPercentage(3000, 125);
		unVerifiedDiagramView.setPercentage(6000, 275);
	}

	private void initViews(View view) {
		if (getBaseActivity().isUserLoggedIn()) {
			updateLogButtonVisibility(view);
		}
	}

	private void updateLogButtonVisibility(View view) {
		view.findViewById(R.id.dataContainer).setVisibility(View.VISIBLE);
		view.findViewById(R.id.signInBut).setVisibility(View.GONE);
	}

	private void updateDataContainerVisibility() {
		getView().findViewById(R.id.userDataContainer).setVisibility(
				View.VISIBLE);
		getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
	}

	private void completeData(UserData data, List<CPDLog> cpdLogs) {
		completeUserData(data);
		updateHints();
		try {
			// If any log date fails to parse, the exception is thrown before either setPercentage
			// call, so both diagrams keep their earlier values.
			updateDiagramViews(data, cpdLogs);
		} catch (ParseException e) {

		}
	}

	private void completeUserData(UserData data) {
		View rootView = getView();
		((TextView) rootView.findViewById(R.id.stats_name_text))
				.setText(getName(data));

		((TextView) rootView.findViewById(R.id.gdc_number_text))
				.setText(new StringBuilder(
						getString(R.string.gdc_number_stats_text)).append(
						data.getGdcNumber()).toString());

		((TextView) rootView.findViewById(R.id.cpd_cycle_end_text))
				.setText(new StringBuilder(getString(R.string.cpd_cycle_end_text))
						.append(data.getGdcAccount().getCpdYearEnd()).toString());
		((TextView) rootView.findViewById(R.id.acc_credit_text))
				.setText(new StringBuilder(
						getString(R.string.account_credit_text)).append(
						data.getCredits()).toString());

	}

	private void updateHints() {
		((TextView) getView().findViewById(R.id.leftStatsHint))
				.setText(R.string.required_hint);
		((TextView) getView().findViewById(R.id.rightStatsHint))
				.setText(R.string.completed_hint);
	}

	private void updateDiagramViews(UserData data, List<CPDLog> cpdLogs)
			throws ParseException {
		int verifHours = 0;
		int unverifHours = 0;
		Calendar calendar = Calendar.getInstance();
		// Each log adds its getMinutes() value to one of two sums by its verified flag. Example:
		// in-range logs of 30 verified, 45 unverified and 60 verified give verifHours 90 and
		// unverifHours 45.
		for (CPDLog cpdLog : cpdLogs) {
			calendar.setTime(DateUtils.getDateFromString(cpdLog
					.getDateForStatistic()));
			int year = calendar.get(Calendar.YEAR);
			// Both bounds are inclusive, so a log dated in the cycle's start or end year is
			// counted; logs outside the range add nothing.
			if (year >= data.getGdcAccount().getCpdYearStart()
					&& year <= data.getGdcAccount().getCpdYearEnd()) {
				if (cpdLog.isVerified()) {
					verifHours += cpdLog.getMinutes();
				} else {
					unverifHours += cpdLog.getMinutes();
				}
			}
		}

		verifiedDiagramView.setPercentage(verifHours, data.getGdcAccount()
				.getTotalVerifiedHours());
		unVerifiedDiagramView.setPercentage(unverifHours, data.getGdcAccount()
				.getTotalNonVerifiedHours());

	}

	private String getName(UserData data) {
		String fName = data.getFName();
		String mName = data.getMName();
		String lName = data.getLName();
		// Parts are always joined with single spaces, even when empty. Example: first "A", middle
		// "null", last "B" gives "A  B" with two spaces.
		return new StringBuilder(getNotNullString(fName)).append(" ")
				.append(getNotNullString(mName)).append(" ")
				.append(getNotNullString(lName)).toString();
	}

	private String getNotNullString(String s) {
		// Treats both a real null and the literal text "null" as missing, returning an empty
		// string.
		return s == null || s.equals("null") ? "" : s;
	}

}
