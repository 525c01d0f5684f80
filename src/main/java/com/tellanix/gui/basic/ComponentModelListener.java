package com.tellanix.gui.basic;

import com.tellanix.gui.model.ModelBase;
import com.tellanix.gui.model.ModelListener;

import javax.swing.JComponent;

/** 
 * Helper class to automatically enable and disable component - used when a submit button should 
 * be enabled/disabled based on the state of the model for other widgets.
 */
public class ComponentModelListener implements ModelListener {

   private JComponent widget;
   private ModelBase model;
   
   public ComponentModelListener(JComponent widget, ModelBase model) {
      this.widget = widget;
      this.model = model;
      // Synced now because the listener only hears later changes.
      widget.setEnabled(model.isInitialized());
      model.add(this);
   }
   
   public void onInitialized(boolean val) {
      widget.setEnabled(val);
   }
   
   /**
    * Only initialization toggles the widget; value changes are ignored.
    */
   public void onChanged() {}

}
