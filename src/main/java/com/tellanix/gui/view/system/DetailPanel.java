/*
 * Base for panels laid out with GridBagLayout that share a SystemModel. Spring calls
 * afterPropertiesSet once the properties are set, which runs the subclass's initialize; subclasses
 * implement refresh from a values list and update into the model.
 */
package com.tellanix.gui.view.system;

import com.tellanix.gui.model.SystemModel;

import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.springframework.beans.factory.InitializingBean;

public abstract class DetailPanel extends JPanel implements InitializingBean {
	
    protected SystemModel systemModel;
    protected SystemForm systemForm;

    public DetailPanel() {
        super(new GridBagLayout());
    }

    public abstract void initialize();
    public abstract void refresh(ArrayList<Object> values);
    public abstract void update();

    /** {@inheritDoc} */
    public void afterPropertiesSet() throws Exception {
        initialize();
    }

    public SystemModel getSystemModel() {
        return systemModel;
    }

    public void setSystemModel(SystemModel systemModel) {
        this.systemModel = systemModel;
    }

    /**
     * Needs systemForm to have been set first.
     */
    public void setErrorText(String msg) {
        systemForm.setStatusErrorText(msg);
    }

 }
