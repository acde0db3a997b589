/*
 * Shows one of two lists for the calculation passed in the fragment arguments: rows of the
 * "correction" table or rows of the "graph" table. A spinner picks the list, and its position is
 * saved in shared preferences and also used as the loader id. onCreateLoader turns that id into
 * the matching loader class, and onLoadFinished puts the matching adapter and cursor on the list.
 * A delete from the context menu removes the pressed row from the table chosen by the spinner and
 * then restarts the host activity's calculation loader. The DB opened in onCreateView is closed in
 * onDestroyView.
 */
package com.pritelor.creditcalc;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

public class FragmentView4 extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Shared-preferences key for the spinner position. It is read once when the view is created
	 * and written on every selection.
	 */
	private static String SPINNERPOS="spinnerpos";
	AdapterCorrection adapterCorrection;
	AdapterDopPayments adapterDopPayments;
	DB db;
	Calc calc;
	SharPref sharPref;
	/**
	 * Group id of the delete menu item; onContextItemSelected acts only on items in this group.
	 */
	final int CONTEXT_ID_3=3;
	ListView listView;
	/**
	 * Last cursor delivered by a loader. A delete reads "_id" from it at the pressed position, so
	 * it must back the list that is shown.
	 */
	Cursor cursor;
	LinearLayout litem0;
	Button button;
	/**
	 * Spinner position: 0 selects the correction list and any other value selects the graph list.
	 * It also decides the delete table.
	 */
	int flag=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page4, container, false);
		Bundle b=getArguments();
		db=new DB(getActivity());
		// Without arguments or an open DB, the bare layout is returned with no list, spinner or
		// loader set up.
		if(b!=null && db.open()) {
			calc=b.getParcelable("calc");
			listView=(ListView)v.findViewById(R.id.page4list);
			listView.setEmptyView(v.findViewById(R.id.empty));
			registerForContextMenu(listView);
			button=(Button)v.findViewById(R.id.tvAddCorrection);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DialogCorrection().show(getActivity().getFragmentManager(),"");
				}
			});
			litem0=(LinearLayout)v.findViewById(R.id.litem0);
			sharPref= new SharPref(getActivity());
			String[] from=new String[] {};
			int[] to=new int[]{};
			// Both adapters start with no cursor and empty column mappings. onLoadFinished
			// supplies the data through swapCursor.
			adapterCorrection=new AdapterCorrection(getActivity(),R.layout.item_correction,null,from,to,0);
			adapterDopPayments=new AdapterDopPayments(getActivity(),R.layout.item_correction,null,from,to,0);
			flag=sharPref.getSharedPreferences().getInt(SPINNERPOS, 0);
			Log.e("flag_fragment4",String.valueOf(flag));
			Spinner spinner = (Spinner)v.findViewById(R.id.sp_correction);
	        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,getActivity().getResources().getStringArray(R.array.данные_для_fragmentview4));
	        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner.setAdapter(spinnerArrayAdapter);
	        spinner.setSelection(flag);
	        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	            	// commit() writes the preference synchronously, so the choice is stored before
	            	// the reload starts.
	            	sharPref.getEditor().putInt(SPINNERPOS, position).commit();
	            	// flag must change before the restart, because a later delete picks its table
	            	// from flag.
	            	flag=position;
	            	Log.e("flag_fragment4",String.valueOf(flag)+" onItemSelected");
					(getLoaderManager().restartLoader(position, new Bundle(), FragmentView4.this)).forceLoad();
	            }
	            public void onNothingSelected(AdapterView<?> parent) {}
	        });
	        // The first load uses the restored position as its loader id, the same path that a
	        // spinner selection takes.
	        Log.e("flag_fragment4",String.valueOf(flag)+" Oncreate");
			(getLoaderManager().restartLoader(flag, new Bundle(), this)).forceLoad();
		}
		return v;
	}
	
	/**
	 * The database opened with this view is closed with it.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		db.close();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Resources res=getActivity().getResources();
		switch (v.getId()) {
		case R.id.page4list:
			// Adds a single item, id 1, in group CONTEXT_ID_3, and only for the list view.
			menu.add(CONTEXT_ID_3,1,0, res.getString(R.string.удалить));
			break;
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast relies on the menu being opened from the registered ListView, whose menu info
		// is AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getGroupId()) {
		case CONTEXT_ID_3:
			switch (item.getItemId()) {
			case 1:
				// With no cursor loaded nothing is deleted and nothing is reloaded.
				if(cursor!=null) {
					// The pressed list position equals the cursor row, because the list's adapter
					// is backed by this cursor.
					if(cursor.moveToPosition(acmi.position)) {
						if(flag==0) {db.delOneRec("correction", "_id", cursor.getString(cursor.getColumnIndex("_id")));}
						else {db.delOneRec("graph", "_id", cursor.getString(cursor.getColumnIndex("_id")));}
					}
					if (getActivity()!=null) {
						ActivityInputParams activityInputParams=(ActivityInputParams) getActivity();
						// After a delete, the host activity's own calculation loader is restarted
						// rather than this fragment's. The cast requires the host to be
						// ActivityInputParams.
						activityInputParams.getLoaderManager().restartLoader(ActivityInputParams.LOADER_CALC, new Bundle(), activityInputParams).forceLoad();
					}
				}
				break;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Log.e("flag_fragment4",String.valueOf(id)+" create"+String.valueOf(flag));
		// For example, id 0 gives the correction loader and ids 1 or 2 give the graph loader. Both
		// share this fragment's db and calc.
		return id==0 ? new CorrectionCursorLoader(getActivity(), db,calc) : new DopPaymenstCursorLoader(getActivity(), db,calc);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		cursor=data;
		Log.e("flag_fragment4",String.valueOf(flag)+" "+String.valueOf(loader.getId()));
		// The adapter is chosen by the id of the loader that finished, not by the current flag.
		if (loader.getId()==0) {
			// The litem0 row is visible only for the correction list.
			litem0.setVisibility(LinearLayout.VISIBLE);
			listView.setAdapter(adapterCorrection);
			adapterCorrection.swapCursor(data);
		} else {
			litem0.setVisibility(LinearLayout.GONE);
			listView.setAdapter(adapterDopPayments);
			adapterDopPayments.swapCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}

	
	
	/**
	 * Queries "correction" for rows whose tablename equals the credit's table name, passing
	 * "date_before" as the final argument.
	 */
	static class CorrectionCursorLoader extends CursorLoader {
		private DB db;
		private Calc calc;

		public CorrectionCursorLoader(Context context, DB db,Calc calc) {
			super(context);
			this.db = db;
			this.calc=calc;
		}

		public Cursor loadInBackground() {
			return db.getAllDataForCulomn("correction","tablename=?", new String[] {calc.getLp().getNameTable()},"date_before");
		}
	}
	
	/**
	 * Does the same as CorrectionCursorLoader but on the "graph" table, passing "date" as the
	 * final argument.
	 */
	static class DopPaymenstCursorLoader extends CursorLoader {
		private DB db;
		private Calc calc;

		public DopPaymenstCursorLoader(Context context, DB db,Calc calc) {
			super(context);
			this.db = db;
			this.calc=calc;
		}

		public Cursor loadInBackground() {
			return db.getAllDataForCulomn("graph","tablename=?", new String[] {calc.getLp().getNameTable()},"date");
		}
	}
	
}
