/*
 * Shows a list of caller-supplied items and reports the tapped position together with an id given
 * at creation. newInstance stores both in the arguments and onCreateDialog reads them back.
 * onAttach binds the activity that receives the click.
 */
package com.pritelor.creditcalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogContextMenuItem extends DialogFragment {

	DialogContextMenuItemListener mListener; //  интерфейс
	/**
	 * Argument keys shared by newInstance and onCreateDialog.
	 */
	private static final String ITEMS = "items";
	private static final String CONTEXTID = "id";
	
    public interface DialogContextMenuItemListener { //  класс интерфейса
        public void DialogContextMenuItemClick(DialogFragment dialog,Integer position, Integer contextID); 
    }

    /**
     * The items become the rows of the list in the given order, and contextID is passed back
     * unchanged with each click.
     */
    public static DialogContextMenuItem newInstance(CharSequence[] items,Integer contextID) {
    	DialogContextMenuItem contextMenuItem = new DialogContextMenuItem();
        Bundle bundle = new Bundle();
        bundle.putCharSequenceArray(ITEMS, items);
        bundle.putInt(CONTEXTID, contextID);
        contextMenuItem.setArguments(bundle);
        return contextMenuItem;
    }
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// создание диалога
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Expects the arguments set by newInstance; the items array and the id are both read from
		// them.
		Bundle bundle=getArguments();
		CharSequence[] items=bundle.getCharSequenceArray(ITEMS);
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int position) {
	        	   // Sends the index into items and the id stored by newInstance, along with this
	        	   // dialog.
	        	   mListener.DialogContextMenuItemClick(DialogContextMenuItem.this, position,bundle.getInt(CONTEXTID));
	           }
	    });
	    return builder.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog){

	    super.onCancel(dialog);
	}

	/**
 * инициализация интерфейса
 */
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try {
			// The activity must implement the listener; otherwise the cast error is rethrown with
			// the activity's string form in the message.
			mListener = (DialogContextMenuItemListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
		}
	}
	

}
