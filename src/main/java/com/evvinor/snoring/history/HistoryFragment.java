/*
 * Shows one day of snoring history at a time on a two-page ViewFlipper and lets the user move
 * between days. onCreateView builds both pages, registers this fragment as touch listener on the
 * root, on each page's middle area and on the up and down controls, and fills page 0 with today.
 * onTouch turns vertical drags and taps into flipDay calls or into opening HistoryDetailsFragment.
 * flipDay walks m_day to the nearest day with snores, fills the hidden page through updatePage and
 * animates to it.
 */
package com.evvinor.snoring.history;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.uc.prjcmn.PRJFUNC;
import com.evvinor.snoring.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 코골이력사현시화면
 */
public class HistoryFragment extends Fragment implements View.OnTouchListener {
	private HistoryActivity mActivity;

	private LinearLayout m_root;
	private ViewFlipper m_flipper;
	/**
	 * The page not on screen is refilled and then flipped in; m_currentPage is the index of the
	 * page being shown.
	 */
	private View[] m_pages = new View[2];
	private int m_currentPage;

	private SnoreClockView[] m_vClock = new SnoreClockView[2];
	private TextView[] m_tvDayName = new TextView[2];
	private TextView[] m_tvSnoreNum = new TextView[2];
	/**
	 * Two controls per page: index 2 * page holds the half-screen area and 2 * page + 1 holds the
	 * button.
	 */
	private View[] m_btnUps = new View[4];
	private View[] m_btnDowns = new View[4];

	private Date m_day;
	private int[] m_snoreTimes;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_root = (LinearLayout)inflater.inflate(R.layout.fragment_history_summary, container, false);
		mActivity = (HistoryActivity)getActivity();

		m_day = new Date();

		// 오늘의 코골이정보를 얻는다.
		m_snoreTimes = HistoryStorage.getSnoresAtDay(m_day);

		m_root.setOnTouchListener(this);

		m_flipper = (ViewFlipper)m_root.findViewById(R.id.flipper);
		for (int i = 0; i < 2; i++) {
			m_pages[i] = inflater.inflate(R.layout.fragment_history_summary_page, null);
			m_vClock[i] = (SnoreClockView)m_pages[i].findViewById(R.id.v_clock);
			m_tvDayName[i] = (TextView)m_pages[i].findViewById(R.id.tv_dayname);
			m_tvSnoreNum[i] = (TextView)m_pages[i].findViewById(R.id.tv_snorenum);
			m_btnUps[2 * i + 0] = m_pages[i].findViewById(R.id.iv_upperHalf);
			m_btnUps[2 * i + 1] = m_pages[i].findViewById(R.id.ib_up);
			m_btnDowns[2 * i + 0] = m_pages[i].findViewById(R.id.iv_lowerHalf);
			m_btnDowns[2 * i + 1] = m_pages[i].findViewById(R.id.ib_down);
			m_pages[i].findViewById(R.id.rl_middle).setOnTouchListener(this);
			m_flipper.addView(m_pages[i]);
		}

		for (int i = 0; i < 4; i++) {
			m_btnUps[i].setOnTouchListener(this);
			m_btnDowns[i].setOnTouchListener(this);
		}
		
		m_day = new Date();		// 오늘날자로 설정한다.
		m_currentPage = 0;
		updatePage(m_currentPage);

		return m_root;
	}

	/**
	 * Measured in pixels along Y, as MotionEvent.getY reports.
	 */
	private static final float MOVE_LEN = 150;		// 손가락을 떼기전 필요한 이동길이
	private float fromPosition;
	/**
	 * Set once a drag has flipped a day, so the ACTION_UP that ends that drag is not also taken as
	 * a tap.
	 */
	private boolean m_bFlickHandled = false;			// 손가락 이동을 발견하였는가

	@Override
	public boolean onTouch(View v, MotionEvent evt) {
		boolean bRet = true;
		Log.d("TouchEvt", evt + " v:" + v);
		switch (evt.getAction()) {
		// A release counts as a tap only if no flip happened and the finger ended within MOVE_LEN
		// of where it went down; otherwise false is returned.
		case MotionEvent.ACTION_UP:
			if (m_bFlickHandled)
				bRet = false;
			else if (Math.abs(evt.getY() - fromPosition) > MOVE_LEN) {
				bRet = false;			// 이 이벤트를 무시 ( 큰 이동 )
			} else {
				int nId = v.getId();
				// A tap on the middle area opens details for m_day and records that fragment as
				// the activity's current one.
				if (nId == R.id.rl_middle) {
					HistoryDetailsFragment fr = new HistoryDetailsFragment(m_day);
					mActivity.m_curFragment = fr;
					PRJFUNC.addFragment(mActivity, fr);
				} else if (nId == R.id.iv_upperHalf || nId == R.id.ib_up)			// 위쪽 단추가 눌리웠다.
							flipDay(false);					// 과거의 날자에 대한 자료를 현시한다.
				else if (nId == R.id.iv_lowerHalf || nId == R.id.ib_down)
					flipDay(true);							// 다음날의 자료를 현시한다.
				else
					bRet = false;
			} // if
			break;
		case MotionEvent.ACTION_DOWN:
			fromPosition = evt.getY();
			m_bFlickHandled = false;
			break; // case ACTION_DOWN

		case MotionEvent.ACTION_MOVE:
			// Dragging up past MOVE_LEN moves to a later day, and dragging down moves to an
			// earlier one. The reference point is then reset, so a steady 400-pixel upward drag
			// flips about twice.
			float toPosition = evt.getY();
			if (fromPosition - MOVE_LEN > toPosition)
				flipDay(true);
			else if (fromPosition + MOVE_LEN < toPosition)
				flipDay(false);
			else {
				bRet = false;
				break;
			}
			fromPosition = toPosition;
			m_bFlickHandled = true;
		break; // case ACTION_MOVE
		
		default:
			bRet = false;
			break; // default
		} // switch
		return bRet;
	}

	private void flipDay(boolean bGo) {
		Calendar cal = new GregorianCalendar();
		Date today = m_day;

		// Going forward stops when m_day already lies after today's midnight, that is, when today
		// is shown. Going back stops when no event lies at or before the start of m_day's window.
		if (bGo) {
			cal.setTime(new Date());
			cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
			cal.set(GregorianCalendar.MINUTE, 0);
			cal.set(GregorianCalendar.SECOND, 0);
			today = cal.getTime();
			if (m_day.after(today))
				return;
		} else {
			if (!HistoryStorage.haveEventsBefore(m_day))
				return;
		}

		// Steps one day at a time and skips days without snores. The backward walk ends on a day
		// with events because haveEventsBefore checked up to that boundary. The forward walk also
		// stops once it passes today's midnight: from three days ago with no snores since, it
		// lands on today with an empty page.
		while (true) {
			cal.setTime(m_day);
			cal.add(Calendar.DAY_OF_MONTH, bGo ? 1 : -1);
			m_day = cal.getTime();
			m_snoreTimes = HistoryStorage.getSnoresAtDay(m_day);
			if (m_snoreTimes.length > 0 || bGo && m_day.after(today)) {
				m_currentPage = (m_currentPage + 1) % 2;
				updatePage(m_currentPage);
				m_flipper.setInAnimation(mActivity, bGo ? R.anim.fade_half_from_bottom : R.anim.fade_half_from_top);
				m_flipper.setOutAnimation(mActivity, bGo ? R.anim.fade_half_to_top : R.anim.fade_half_to_bottom);
				// Once the second child is displayed, the freshly filled page is moved to the end
				// so that showNext advances to it. For example, children [p0, p1] showing p1
				// become [p1, p0], and showNext reveals p0.
				if (m_flipper.getDisplayedChild() > 0) {
					m_flipper.removeViewAt(0);
					m_flipper.addView(m_pages[m_currentPage]);
				}
				m_flipper.showNext();
				break;
			}
		}
	}

	/**
	 * Reloads today's data into the page currently shown, with no animation.
	 */
	public void resetToday()
	{
		m_day = new Date();
		m_snoreTimes = HistoryStorage.getSnoresAtDay(m_day);
		updatePage(m_currentPage);
	}

	/**
	 * Fills page i from m_day and m_snoreTimes, which the caller sets first, then shows only the
	 * controls that lead to a reachable day.
	 */
	private void updatePage(int i)
	{
		Resources res = getResources();
		View rootView = m_pages[i];

		m_vClock[i] = (SnoreClockView)rootView.findViewById(R.id.v_clock);
		m_vClock[i].setSnores(m_snoreTimes);

		m_tvDayName[i] = (TextView)rootView.findViewById(R.id.tv_dayname);
		m_tvDayName[i].setText(DateFormat.format("d MMMM", m_day));

		m_tvSnoreNum[i] = (TextView)rootView.findViewById(R.id.tv_snorenum);
		int numSnores = m_snoreTimes.length;
		String szFormat = res.getQuantityString(R.plurals.history_times, numSnores);
		String szSnoreNum = String.format(szFormat, numSnores);
		m_tvSnoreNum[i].setText(szSnoreNum);

		// 아래 UP, DOWN 현시조종

		Calendar cal = new GregorianCalendar();
		cal.setTime(new Date());
		cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
		cal.set(GregorianCalendar.MINUTE, 0);
		cal.set(GregorianCalendar.SECOND, 0);
		Date today = cal.getTime();

		boolean bUpper = m_day.before(today);						// 다음날로 갈수 있는가에 대한 판정
		boolean bDowner = HistoryStorage.haveEventsBefore(m_day);		// 과거날자정보로 갈수 있는가에 대한 판정

		for (int k = 0; k < 2; k++) {
			// Up controls lead to earlier days and down controls to later ones, so up depends on
			// earlier events and down on m_day lying before today's midnight.
			m_btnUps[i * 2 + k].setVisibility(bDowner ? View.VISIBLE : View.INVISIBLE);
			m_btnDowns[i * 2 + k].setVisibility(bUpper ? View.VISIBLE : View.INVISIBLE);
		} // for
	}

}
