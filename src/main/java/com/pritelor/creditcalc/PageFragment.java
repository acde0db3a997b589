/*
 * Hosts a ViewPager with a tab strip showing four pages, and every page fragment gets the same
 * Bundle holding calc. Each page selection saves its position in shared preferences, and
 * setAdapter restores it. setAdapter needs mViewPager and sharPref, so it must run after
 * onCreateView while the fragment is attached.
 */
package com.pritelor.creditcalc;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PageFragment extends Fragment {
	
	private static final String VIEW_PAGER_POSITION="ViewPagerPosition";
	ViewPager mViewPager;
	SharPref sharPref;
	View v;

	public void setAdapter(Calc calc, DB db) {
		String[] titles=getActivity().getResources().getStringArray(R.array.данные_для_pageview);
		mViewPager.setAdapter(new TitleAdapter(getChildFragmentManager(), calc, titles, db,getActivity()));
		// Restores the last saved page, or the first page if none was saved.
		mViewPager.setCurrentItem(sharPref.getSharedPreferences().getInt(VIEW_PAGER_POSITION,0));
	}
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.pageview, container, false);
		mViewPager = (ViewPager) v.findViewById(R.id.pager);
		PagerTabStrip tabStrip=(PagerTabStrip)v.findViewById(R.id.pagerTabStrip);
		// No alpha byte is given.
		tabStrip.setTabIndicatorColor(0x228B22);
		// A limit of 4 with four pages keeps every page fragment alive once created, so their
		// loaders and views survive swiping.
		mViewPager.setOffscreenPageLimit(4);
		sharPref=new SharPref(getActivity());
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Saves the page on every selection, so setAdapter can return to it next time.
				sharPref.getEditor().putInt(VIEW_PAGER_POSITION,position).commit();
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		return v;
	}
	
	
	class TitleAdapter extends FragmentStatePagerAdapter {
		private Calc calc;
		private String[] titles; 
		private DB db;
		private Bundle b;
        public TitleAdapter(FragmentManager fm,Calc calc, String[] titles, DB db, Context context) {
                super(fm);
                this.calc=calc;
                this.titles=titles;
                this.db=db;
                // Reads the first payment date for the log, so an empty payment list throws here.
                Log.e(Globals.LOG_TAG,"calccalc "+NullCalendar.dateFormat(calc.getPayment_list().get(0).getDate_payment()));
				b=new Bundle();
				// A single Bundle is shared by the arguments of all four pages.
				b.putParcelable("calc", calc);
				
        }
        
		@Override
		public int getCount() {
			// The count is fixed at 4, so the titles array needs at least four entries or
			// getPageTitle throws.
			return 4;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 to 3 return null.
			Fragment fragment=null;
			switch (position) {
			case 0:
				fragment=new FragmentView1();
				fragment.setArguments(b);
				break;
			case 1:
				fragment=new FragmentView2();
				fragment.setArguments(b);
				break;
			case 2:
				fragment=new FragmentView3();
				fragment.setArguments(b);
				break;
			case 3:
				fragment=new FragmentView4();
				fragment.setArguments(b);
				break;
			}
			return fragment;
		}
}
	
}
