/*
 * Base for modal dialogs: initialize places panel as a fully stretched cell of the content pane,
 * and realize packs, centres over the owner frame and shows it, which blocks the caller until
 * unrealize hides it.
 */
package com.tellanix.gui.basic;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public abstract class DialogForm extends JDialog {

   protected JPanel content = new JPanel(new GridBagLayout());
   protected JFrame owner;
   protected JPanel panel = new JPanel(new GridBagLayout());
   
   public DialogForm(JFrame owner) {
      super(owner, true);
      this.owner = owner;
      setContentPane(content);
   }
   
   public void initialize() {
      GridBagConstraints c;

      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 1;
      c.gridheight = 1;
      c.weightx = 1;
      c.weighty = 1;
      c.anchor = GridBagConstraints.NORTH;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(1, 1, 1, 1);
      c.ipadx = 0;
      c.ipady = 0;
      content.add(panel, c);
   }
   
   public void realize() {
      pack();
      // Positioning after pack centres the dialog's real size over the owner.
      setLocationRelativeTo(owner);
      setVisible(true);
   }

   public void unrealize() {
      setVisible(false);
   }
}
