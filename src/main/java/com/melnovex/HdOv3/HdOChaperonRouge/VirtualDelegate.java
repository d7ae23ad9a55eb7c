/*
 * Subclasses AppDelegate, overriding onCreate only to pass the saved Bundle unchanged to the
 * parent.
 */
package com.melnovex.HdOv3.HdOChaperonRouge;

import android.os.Bundle;

import com.melnovex.HdOv3.AppDelegate;

public class VirtualDelegate extends AppDelegate {
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
