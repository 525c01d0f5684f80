package com.tellanix.gui.basic;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A wrapper for alphanumeric string which could start with a number
 * and we want it to sort numerically.  It will sort on leading
 * digits with 0 as the rest if it doesn't start with a number
 */
public class NumericString implements Serializable, Comparable{
	private String str;
	
	/**
	 * Creates a string object of the passed in string
	 * @param str the string to wrap
	 */
	public NumericString(String str) {
		this.str = str;
	}
	
	public int compareTo(Object other) {
		int n1 = 0;
		int n2 = 0;
		NumericString that = (NumericString) other;
		try {
			
			Pattern p =Pattern.compile ("^[0-9]+");
			Matcher m = p.matcher(that.str);
			if(m.find()) {
				String substr = that.str.substring(m.start(),m.end());
				n2 = Integer.parseInt(substr);
			}
		}
		catch(Exception x) {
			//means the substring was not a number
		}
		try {
			Pattern p =Pattern.compile ("^[0-9]+");
			Matcher m = p.matcher(str);
			if(m.find()) {
				n1 = Integer.parseInt(str.substring(m.start(),m.end()));
			}
		}
		catch(Exception x) {
			//means the substring was not a number
		}
		
		return n1 - n2; 
	}

    public String toString() { return str; }
}
