/*
 * Formats a numeric EditText as the user types. onTextChanged counts the dots in the new text.
 * afterTextChanged then either trims the last character or regroups plain integers of 4 to 10
 * digits with a space every three digits from the right. The two callbacks share state through the
 * point field, so onTextChanged must run before afterTextChanged for each edit.
 */
package com.pritelor.creditcalc;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class CustomTextWatcher implements TextWatcher {

    EditText ed;
    Editable stemp;
    /**
     * point holds the dot count of the current text, or 2 when the text starts with a dot;
     * flagTextWatcher is +1 when an edit added characters and -1 when it removed some.
     */
    int point,flagTextWatcher;
    
    public CustomTextWatcher(EditText ed) {
        this.ed=ed;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (count-before>0) flagTextWatcher=1;
        else if (count-before<0) flagTextWatcher=-1;
        point=0;
        for (int i=0;i<s.length();i++) {
            if (s.charAt(i)=='.') point++;
            if (s.charAt(0)=='.') point=2;
        }
        } 

    @Override
    public void afterTextChanged(Editable s) {
        stemp=Editable.Factory.getInstance().newEditable(s.toString().replaceAll(" ", ""));
        // The watcher is detached while it edits s, so its own changes do not re-enter these
        // callbacks.
        ed.removeTextChangedListener(this);
        if (point>1) s.delete(s.length()-1, s.length());
        if (point<1) {
            // Spaces go in from the left, so later offsets count the spaces already added;
            // "1234567" becomes "1 234567" and then "1 234 567".
            if (stemp.length()==4) stemp.insert(1," ");
            else if (stemp.length()==5) stemp.insert(2," ");
            else if (stemp.length()==6) stemp.insert(3," ");
            else if (stemp.length()==7) {stemp.insert(1," ");stemp.insert(5," ");}
            else if (stemp.length()==8) {stemp.insert(2," ");stemp.insert(6," ");}
            else if (stemp.length()==9) {stemp.insert(3," ");stemp.insert(7," ");}
            else if (stemp.length()==10) {stemp.insert(1," ");stemp.insert(5," ");stemp.insert(9," ");}
        s.replace(0, s.length(), stemp.toString());
        }
        ed.addTextChangedListener(this);
    }

}
