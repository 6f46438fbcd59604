package com.syvinia.layout;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Handles measurement and layout adjustments for child views. Provides helpers to standardize the
 * widths of items and to update their background resources.
 */
public class ChildViewSizer {
        
    /**
     * Updates every child inside the provided layout to share the same measured width.
     * Each child is measured, so the largest width is reused to keep items aligned.
     */
    public void equalizeChildWidths(LinearLayout container) {
    	// A null or empty container leaves every child untouched.
    	if(container == null){
    	    return;
    	}
    	
    	int count = container.getChildCount();
    	if(count <= 0){
    	    return;
    	}
                 
        // Measure each child and collect it for width normalization
        ArrayList<View> children = new ArrayList<View>(count);
        for(int i = 0; i<count; i++){               
            View child = container.getChildAt(i);
            if(child != null){
                // A measure spec of 0 is UNSPECIFIED with size 0, so each child reports its
                // natural width rather than one bounded by the container.
                child.measure(0, 0);
                children.add(child);
            }
        }
                
        applyMaxWidth(children);    
    }
    
    /**
     * Applies the largest measured width to the provided views so they share identical dimensions.
     * Views are expected to belong to a LinearLayout.
     */
    public void applyMaxWidth(ArrayList<View> views){
    	// Determine the maximum measured width across provided views
    	int maxWidth = 0;

        // Null entries are skipped. If no view measures wider than 0, maxWidth stays 0 and nothing
        // is resized.
        for(View view:views){
            if(view != null){
                int width = view.getMeasuredWidth();
                if(maxWidth < width){
                    maxWidth = width;
                }
            }
        }
        
        // Apply the discovered width to each measured child
        if(maxWidth > 0){
            for(View view:views){
                if (view != null){
                   // Each view must carry LinearLayout.LayoutParams; any other params type makes
                   // this cast throw.
                   LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) view.getLayoutParams();
                    if(params != null){
                        params.width = maxWidth;
                        view.setLayoutParams(params);
                    }
                }
            }
        }
    }
    
    /**
     * Assigns a shared drawable resource to every child of the provided adapter view.
     * This keeps item selection visuals consistent.
     */
    public void setChildBackgrounds(AdapterView adapter, int resId){
    	// Update each child view with the provided background resource
        for(int i = 0, count = adapter.getChildCount(); i<count; i++){
            // Only the children the adapter view currently holds are updated. Items laid out later
            // keep their own background.
            View item = adapter.getChildAt(i);
            if(item != null){
                item.setBackgroundResource(resId);
            }
        }
    }
}
