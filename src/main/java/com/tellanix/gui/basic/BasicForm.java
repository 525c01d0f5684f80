/*
 * Base for the application's top-level windows: each construction registers the form in the shared
 * static formList and builds a frame whose content grid holds mainPanel above a status bar.
 * Subclasses fill mainPanel in initialize; realize packs and shows the frame, so its size follows
 * what was added before that call. The status-text methods forward to the bar, the name is the
 * frame title, and the mode setters and afterPropertiesSet do nothing here.
 */
package com.tellanix.gui.basic;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.springframework.beans.factory.InitializingBean;

public abstract class BasicForm implements InitializingBean {

   protected static List<BasicForm> formList = new ArrayList<BasicForm>();
   protected JFrame frame;
   protected JPanel mainPanel;
   protected StatusBar statusBar = new StatusBar();

   /**
    * Subclass this class and implement its _actionPerformed() method; the status text is
    * cleared before each action is handled.
    */
   abstract public class FormActionListener implements ActionListener {
      /**
       * Clearing the status first keeps a message left by an earlier action from showing against
       * the new one.
       */
      public void actionPerformed(ActionEvent e) {
         setStatusText("");
         _actionPerformed(e);
      }
      public abstract void _actionPerformed(ActionEvent e);
   }

   
   protected BasicForm(String name) {
      // Every form constructed is added to the static list, and nothing here removes it.
      formList.add(this);
      frame = new JFrame(name);

      {
         JPanel framePanel = new JPanel();
         framePanel.setLayout(new GridBagLayout());
         frame.getContentPane().add(framePanel);

         GridBagConstraints c;
         
         /* main panel is child #1 */
         {
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            // Weights of 1 in both directions give all spare space to mainPanel; the status bar
            // below has weighty 0, so it keeps its height and only stretches sideways.
            c.weightx = 1;
            c.weighty = 1;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.BOTH;
            c.insets = new Insets(1, 1, 1, 1);
            c.ipadx = 0;
            c.ipady = 0;
            mainPanel = new JPanel(new GridBagLayout());
            framePanel.add(mainPanel, c);
         }

         /* status bar is child #2 */
         {
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 1;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weightx = 1;
            c.weighty = 0;
            c.anchor = GridBagConstraints.SOUTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(0, 6, 2, 6);
            c.ipadx = 0;
            c.ipady = 0;
            framePanel.add(statusBar, c);
         }
      }
      
      URL url = BasicForm.class.getResource("sensysicon.gif");
      if (url != null) {
         ImageIcon icon = new ImageIcon(url);
         frame.setIconImage(icon.getImage());
      }
   }
   
   /** populate the main panel */
   abstract public void initialize();

   public void realize() {
      // Packing before centring lets setLocationRelativeTo(null) centre the frame's final size on
      // the screen.
      frame.pack();
      frame.setVisible(true);
      frame.setLocationRelativeTo(null);
   }

   public void unrealize() {
      frame.setVisible(false);
   }

   public void setStatusText(String text) {
      statusBar.setStatusText(text);
   }

   public void setStatusErrorText(String text) {
      statusBar.setStatusErrorText(text);
   }

   public String getName() {
      return frame.getTitle();
   }

   public void setName(String name) {
      frame.setTitle(name);
   }

   public void setSuperUserMode() {}

   public void setAdvancedMode(boolean val) {}

   public void afterPropertiesSet() throws Exception {}

}
