/*
 * Static helpers that show blocking Swing message and yes/no dialogs, each titled from the
 * Messages bundle.
 */
package com.tellanix.gui.basic;

import com.tellanix.util.Messages;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AlertDialog {


   public static void showAlertDialog(String message) {
      showDialog(message, Messages.getString("AlertDialog.0"), null); //$NON-NLS-1$
   }

   /**
    * Show a dialog with a warning or status about an action
    */
   public static void showDialog(String message, String title, ImageIcon icon) { 
      JOptionPane pane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE);
      if (icon != null) {
         pane.setIcon(icon);
      }
      JFrame frame = getFrame();
      // The option pane builds a modal dialog, so setVisible blocks until the user closes it; the
      // parent is a new frame from getFrame on every call, which is never shown and carries the
      // window icon.
      JDialog dialog = pane.createDialog(frame, title);
      dialog.setVisible(true);
   }

   public static void thumbsUp(String message) {
      // If the image resource is absent the icon stays null and the pane keeps its default
      // information icon.
      URL url = BasicForm.class.getResource("thumbsup.gif"); //$NON-NLS-1$
      ImageIcon icon = null;
      if (url != null) {
         icon = new ImageIcon(url);
      }
      showDialog(message, Messages.getString("AlertDialog.2"), icon); //$NON-NLS-1$
   }
   
   public static JFrame getFrame() {
      JFrame frame = new JFrame();
      URL url = BasicForm.class.getResource("icon.gif"); //$NON-NLS-1$
      if (url != null) {
         ImageIcon icon = new ImageIcon(url);
         frame.setIconImage(icon.getImage());
      }
      return frame;
   }

   public static int yesOrNoDialog(String message) {
	   // Returns JOptionPane.YES_OPTION or NO_OPTION, or CLOSED_OPTION when the dialog is closed
	   // without an answer.
	   int ans = JOptionPane.showConfirmDialog(null, message, Messages.getString("AlertDialog.4"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
	   return ans;
   }

}
