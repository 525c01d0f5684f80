package com.tellanix.gui.basic;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/** Test access to the windows of forms and the components in them. */
public class Forms {

	public static JFrame frame(BasicForm form) {
		return form.frame;
	}

	/** the components of a type inside a container, in layout order */
	public static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				list.add(type.cast(child));
			if (child instanceof Container)
				list.addAll(find((Container) child, type));
		}
		return list;
	}
}
