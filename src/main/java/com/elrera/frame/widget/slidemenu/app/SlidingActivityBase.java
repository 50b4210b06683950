package com.elrera.frame.widget.slidemenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.elrera.frame.widget.slidemenu.SlidingMenu;

/**
 * Contract for an activity that hosts a SlidingMenu. The behind view is supplied through one of
 * the setBehindContentView overloads. toggle, showContent, showMenu and showSecondaryMenu move the
 * menu between its states. showSecondaryMenu falls back to the regular menu when only one menu
 * exists.
 */
public interface SlidingActivityBase{
    /**
     * Set the Behind View's content View, using a resource id
     * @param id the R.layout id
     */
    public void setBehindContentView(int id);


    /**
     * Set the Behind View's content View, using a View
     * @param view The content View for the Behind View
     */
    public void setBehindContentView(View view);


    /**
     * Set the Behind View's content View, using a LayoutParams
     * @param view The content View for the Behind View
     * @param layoutParams the layoutParams for the view
     */
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);


    /**
     * Gets the SlidingMenu associated with this activity.
     * @return the SlidingMenu associated with this activity.
     */
    public SlidingMenu getSlidingMenu();


    /**
     * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
     */
    public void toggle();


    /**
     * Close the SlidingMenu and show the content view.
     */
    public void showContent();


    /**
     * Open the SlidingMenu and show the menu view.
     */
    public void showMenu();


    /**
     * Open the SlidingMenu and show the secondary menu view. Will default to the regular menu
     * if there is only one.
     */
    public void showSecondaryMenu();



    /**
     * Control whether the ActionBar slides along with the content of it's Activity.
     * @param slidingActionBarEnabled Whether the ActionBar slides along with the content of it's Activity.
     */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
