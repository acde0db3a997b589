/*
 * Shows a list dialog of languages taken from a string-array resource and reports the chosen one
 * to the hosting activity as a two-letter code. onAttach stores the activity as the listener, so
 * the activity must implement DialogChangeLanguageListener. The click handler maps the tapped
 * position to a code and calls back with this dialog and that code.
 */
package com.pritelor.creditcalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogChangeLanguage extends DialogFragment {

	/**
	 * Set in onAttach; the click handler calls it with no null check.
	 */
	DialogChangeLanguageListener mListener; //  интерфейс
	
    public interface DialogChangeLanguageListener { //  класс интерфейса
        /**
         * Receives the dialog itself and the language code for the tapped row.
         */
        public void DialogChangeLanguageClick(DialogFragment dialog,String lang); 
    }


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// создание диалога
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setItems(R.array.данные_для_dialogchangelanguage, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   // Positions follow the order of the resource array: position 0 sends "ru" and 9
	        	   // sends "ar". A position above 9 matches no case and sends nothing.
	        	   switch (which) {
	               case 0:
	            	   mListener.DialogChangeLanguageClick(DialogChangeLanguage.this,"ru");
	                    break;
	               case 1:
	            	   mListener.DialogChangeLanguageClick(DialogChangeLanguage.this,"en");
	            	   break;
	               case 2:
	            	   mListener.DialogChangeLanguageClick(DialogChangeLanguage.this,"uk");
	                    break;
	               case 3:
	            	   mListener.DialogChangeLanguageClick(DialogChangeLanguage.this,"fr");
	                    break;
	               case 4:
	            	   mListener.DialogChangeLanguageClick(DialogChangeLanguage.this,"pt");
	                    break;
	               case 5:
	            	   mListener.DialogChangeLanguageClick(DialogChangeLanguage.this,"de");
	                    break;
	               case 6:
	            	   mListener.DialogChangeLanguageClick(DialogChangeLanguage.this,"zh");
	                    break;
	               case 7:
	            	   mListener.DialogChangeLanguageClick(DialogChangeLanguage.this,"it");
	                    break;
	               case 8:
	            	   mListener.DialogChangeLanguageClick(DialogChangeLanguage.this,"es");
	                    break;
	               case 9:
	            	   mListener.DialogChangeLanguageClick(DialogChangeLanguage.this,"ar");
	                    break;
	        	   }
	           }
	    });
	    return builder.create();
	}

/**
 * инициализация интерфейса
 */
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try {
			// The cast fails if the activity lacks the interface; the rethrown exception adds the
			// activity's string form to the message.
			mListener = (DialogChangeLanguageListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
		}
	}
	

}
