package org.velreto.cmdIO;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;

/**
 * Follows the links of the Resources pages and keeps each page's property editor, by the page's
 * file name.
 */
public class CmdJLinkFollower implements HyperlinkListener {
	static final LoggerInterface logger = Logger.getInstance("root.org.cmd");

	private CmdJHTML pane;
	private String contents;
	private Hashtable<String, PropertyEditor> editors = new Hashtable<String, PropertyEditor>();
	/** profile pages hold no editable cells, so their clicks are taken and dropped */
	private MouseListener profile = new MouseAdapter() {};

	public CmdJLinkFollower(CmdJHTML pane, String contents) {
		this.pane = pane;
		this.contents = contents;
	}

	public void hyperlinkUpdate(HyperlinkEvent evt) {
		if (evt.getEventType() != HyperlinkEvent.EventType.ACTIVATED || evt.getURL() == null)
			return;
		try {
			pane.setPage(evt.getURL());
		} catch (IOException ioex) {
			logger.error(new StringBuilder("CmdJLinkFollower: cannot open ").append(evt.getURL())
					.append(", back to ").append(contents).toString(), ioex);
		}
	}

	public PropertyEditor getEditor(String page) {
		PropertyEditor editor = editors.get(page);
		if (editor == null) {
			editor = new PropertyEditor();
			editors.put(page, editor);
		}
		return editor;
	}

	public MouseListener getProfile() {
		return profile;
	}
}
