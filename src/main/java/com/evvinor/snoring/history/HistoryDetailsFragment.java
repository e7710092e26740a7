/*
 * Shows the snoring details for one day. The day comes from the constructor, the arguments or the
 * current date, and that day's snore times are loaded from HistoryStorage once, in onCreateView.
 * updateLCD then fills a clock view, a date label, a pluralized count and a numbered list of
 * times. HistoryFragment creates this fragment with the day on screen and adds it through
 * PRJFUNC.addFragment.
 */
package com.evvinor.snoring.history;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.prjcmn.PRJFUNC;
import com.evvinor.snoring.R;
import com.evvinor.snoring.adapter.UIListAdapter;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 검번별 코골이상세 화면
 */
public class HistoryDetailsFragment extends Fragment
{
	private HistoryActivity mActivity;

	private SnoreClockView m_vClock;
	private TextView m_tvDayName;
	private TextView m_tvSnoreNum;
	private ListView m_lvSnores;
	private Date m_day;
	private int[] m_snoreTimes;
	private ArrayAdapter<Integer> m_adapterSnores;
	
	public HistoryDetailsFragment()
	{
	} // constructor() for a restore: the day comes from the arguments

	/**
	 * Stores the day both in the field and in the arguments bundle, so a copy recreated through
	 * the no-argument constructor still finds it in onCreateView.
	 */
	public HistoryDetailsFragment(Date day)
	{
		m_day = day;
		Bundle args = new Bundle();
		args.putSerializable("day", day);
		setArguments(args);
	} // constructor()

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_history_details, container, false);
		mActivity = (HistoryActivity)getActivity();

		// Only the one-argument constructor sets the field; after a recreation the field is null
		// and the day is read back from the arguments.
		if (m_day == null && getArguments() != null)
			m_day = (Date)getArguments().getSerializable("day");
		if (m_day == null) {
			m_day = new Date();		// 날자정보가 전달되지 않았다면 오늘날자를 리용한다.
		} // if

		// 코골이정보를 얻는다.
		m_snoreTimes = HistoryStorage.getSnoresAtDay(m_day);
		updateLCD(v);

		if (!PRJFUNC.DEFAULT_SCREEN)
			;

		return v;
	}

	/**
	 * 선행력사에서 선택한날자에 따른 화면현시
	 */
	private void updateLCD(View rootView)
	{
		Resources res = getResources();

		if (PRJFUNC.mGrp == null)					// 그래프를 위한 값이 초기화되지 않았다면 초기화한다.
			PRJFUNC.resetGraphValue(mActivity);

		m_vClock = (SnoreClockView)rootView.findViewById(R.id.v_clock);
		m_vClock.setSnores(m_snoreTimes);

		m_tvDayName = (TextView)rootView.findViewById(R.id.tv_dayname);
		m_tvDayName.setText(DateFormat.format("d MMMM", m_day));

		m_tvSnoreNum = (TextView)rootView.findViewById(R.id.tv_snorenum);
		// The count is used twice: once to pick the plural form and once as the format argument,
		// so 3 snores gives the plural text filled with 3.
		int nSnoreNum = m_snoreTimes.length;
		String stringSnoreNum = String.format(res.getQuantityString(R.plurals.history_times, nSnoreNum), nSnoreNum);
		m_tvSnoreNum.setText(stringSnoreNum);

		m_lvSnores = (ListView)rootView.findViewById(R.id.lv_snores);

		// ArrayAdapter needs objects, so the int times are boxed one by one.
		Integer[] iaSnores = new Integer[m_snoreTimes.length];
		for (int i = 0; i < m_snoreTimes.length; i++)
			iaSnores[i] = m_snoreTimes[i];

		m_adapterSnores = new ArrayAdapter<Integer>(mActivity, R.layout.list_item_number_and_time, R.id.tv_title, iaSnores) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tvTime = (TextView)view.findViewById(R.id.tv_title);
				TextView tvAmpm = (TextView)view.findViewById(R.id.tv_ampm);
				Integer item = getItem(position);
				// Each item is epoch seconds already shifted to local time by HistoryStorage.
				// Passed as the seconds field of a lenient calendar, it overflows into days, hours
				// and minutes, so only its time of day is read. Example: a remainder of 81000
				// seconds past whole days is 22:30, which gives HOUR 10, MINUTE 30 and PM.
				GregorianCalendar cal = new GregorianCalendar(0, 0, 0, 0, 0, item);
				// (HOUR + 11) % 12 + 1 turns the 0 that HOUR reports at noon and midnight into 12
				// and leaves 1 to 11 unchanged; position + 1 numbers the rows from 1.
				String szTitle = String.format("%d. %d:%02d", position + 1, (cal.get(GregorianCalendar.HOUR) + 11) % 12 + 1, cal.get(GregorianCalendar.MINUTE));
				String szAmpm = (cal.get(GregorianCalendar.AM_PM) == GregorianCalendar.AM) ? "am" : "pm";
				tvTime.setText(szTitle);
				tvAmpm.setText(szAmpm);
				return view;
			}
		};
		m_lvSnores.setAdapter(m_adapterSnores);
	}

	// 잡록록에의 항목들이 눌리웠을때의 호출화면
	UIListAdapter.Callback m_adapterCallback = new UIListAdapter.Callback() {
		@Override
		public void onItemClick(int p_nPosition) {
		}
	};

}
