package com.obtenix.tools.debugger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Builds nested JSplitPanes from the files panel and the five information panels, using each
 * panel's docked, open and share-row flags.
 */
public class SplitPanePanel extends JPanel {
    static final			int				DIVIDER_SIZE = 2;
	static final			boolean			DEBUGGING = false;

	JSplitPane				m_middleSplitPane, m_topSplitPane, m_bottomSplitPane;
    JComponent				m_filesPanel;
    CallStackListPanel		m_callStackPanel;	
    VariablesTabbedPane		m_variablesPanel;
    BreakPointsPanel		m_breakPointsPanel;
    ThreadsPanel			m_threadsPanel;
    OutputListPanel			m_outputListPanel;

    public SplitPanePanel (JComponent filesPanel,
							CallStackListPanel callStackPanel, 
							VariablesTabbedPane variablesPanel,
							BreakPointsPanel breakPointsPanel,
							ThreadsPanel threadsPanel,
							OutputListPanel outputListPanel) {
		m_filesPanel		= filesPanel;
		// All five entries must be non-null, because arrangePanels calls each one without a check.
		m_panels[0] = m_callStackPanel	= callStackPanel;
		m_panels[1] = m_variablesPanel	= variablesPanel;
		m_panels[2] = m_breakPointsPanel	= breakPointsPanel;
		m_panels[3] = m_threadsPanel		= threadsPanel;
		m_panels[4] = m_outputListPanel	= outputListPanel;

		this.setDoubleBuffered (true);
		this.setLayout (new BorderLayout());

		m_panelBorder = new BevelBorder (BevelBorder.LOWERED, Color.white, Color.lightGray, Color.black,  new Color(145,145,145));
		m_emptyBorder = new EmptyBorder (0, 0, 0, 0);
    }
	
	//
	//  Panels are arranged based on docked and open state. Panels that can share a row
	//	are paired side by side; the files panel and the rows are then stacked vertically
	//	in nested JSplitPanes.
	//
	JComponent			m_lastBuilt;
	IInformationPanel	m_panels[] = new IInformationPanel[5];

	Vector				m_dockedPanels = new Vector(5);
	Border				m_emptyBorder, m_panelBorder;
	
	public void	arrangePanels() {
		JSplitPane	splitPanes[] = null;
		int						i;
		int			splitCount = 0;
		//
		//	clean out any pre-existing crap
		//	
		// Resets borders so that panels which are no longer docked drop the bevel. Every panel is
		// reset, since paired panels have already left the list.
		for (i = 0; i < m_panels.length; i++)
			((JComponent)m_panels[i]).setBorder (m_emptyBorder);
		if (m_dockedPanels.size() != 0) {
			for (i = m_dockedPanels.size()-1; i >= 0; i--) {
				JComponent	comp = (JComponent)m_dockedPanels.elementAt(i);
				
				m_dockedPanels.removeElement (comp);
			}
		}
		

		// Detaches the previous split pane tree before building a new one.
		if (this.getComponentCount() != 0)
			this.removeAll();
		//
		//	Count open docked components
		//
		for (i = 0, splitCount = 0; i < m_panels.length; i++) {
			if (m_panels[i].isDocked() == true && m_panels[i].isOpen() == true)    {
				m_dockedPanels.addElement (m_panels[i]);
				
				if (m_panels[i].canShareRow() == true)
					splitCount++;
			}
		}

		// Exactly one split pane is needed per docked panel: a pair uses one horizontal and one
		// vertical pane, and every other panel uses one vertical pane. E.g. 3 docked with 2
		// sharing gives 1 + 1 + 1 = 3.
		int	numDocked = m_dockedPanels.size();
		
		splitPanes = new JSplitPane[numDocked];
		int		panelIndex = 0;

		// With nothing docked, no pane is built and the files panel alone fills the center.
		m_lastBuilt = m_filesPanel;

		IInformationPanel	infoPanel;
		JComponent			splitComps[] = new JComponent[2];
		int					sharedPanelsDone = 0;
		int					panelLen, c, j;

		// With an odd number of sharing panels, e.g. 3, only one pair is made. The leftover panel
		// stays in m_dockedPanels and is stacked like a non-sharing panel.
		for (j = 0, sharedPanelsDone = 0; sharedPanelsDone < splitCount/2; sharedPanelsDone++) {
			panelLen = numDocked;
			//
			//	find the next two panels that can share a row and put them side by side
			//	
			for (c = 0; j < panelLen; j++) {
				infoPanel = (IInformationPanel)m_dockedPanels.elementAt(j);

				if (infoPanel.canShareRow() == true) {
					((JComponent)infoPanel).setBorder (m_panelBorder);
					splitComps[c++] = (JComponent)infoPanel;

					if (c == 2) {
						splitPanes[panelIndex] = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, 
											splitComps[0], splitComps[1]);
						commonSplitPaneSetup (splitPanes[panelIndex]);
						panelIndex++;
						// Paired panels leave m_dockedPanels, so the stacking loop below sees only
						// the unpaired ones.
						m_dockedPanels.removeElement (splitComps[0]);
						m_dockedPanels.removeElement (splitComps[1]);
						numDocked -= 2;
						j--;
						break;
					}
				}
			}
		}
		//
		//	panels extending Y from top to bottom in column
		//
		if (sharedPanelsDone > 0) {
			//	Top-Left
			splitPanes[panelIndex] = new JSplitPane (JSplitPane.VERTICAL_SPLIT, 
										m_filesPanel, splitPanes[0]);
			commonSplitPaneSetup (splitPanes[panelIndex]);
			panelIndex++;

			for (j = 1; j < sharedPanelsDone; j++) {
				//	Mid-left
				splitPanes[panelIndex] = new JSplitPane (JSplitPane.VERTICAL_SPLIT, 
											splitPanes[panelIndex-1], splitPanes[j]);
				commonSplitPaneSetup (splitPanes[panelIndex]);
				panelIndex++;
			}
		}
		j = 0;
		//
		//	if no split row panels but other panels available
		//	take the first of those and stick it with the
		//	left top panel
		//
		if (sharedPanelsDone == 0 && splitPanes.length != 0 &&
			numDocked != 0) {
			// With no pairs, the first docked panel is split directly against the files panel, so
			// the stacking loop has a pane at panelIndex-1 to build on.
			infoPanel = (IInformationPanel)m_dockedPanels.elementAt(0);
			j = 1;

			JComponent	singleComp = (JComponent)infoPanel;
			singleComp.setBorder (m_panelBorder);

			splitPanes[panelIndex] = new JSplitPane (JSplitPane.VERTICAL_SPLIT, m_filesPanel, singleComp);
			commonSplitPaneSetup (splitPanes[panelIndex]);
			panelIndex++;
		}
		// Each remaining panel is stacked below the tree built so far.
		for (;j < numDocked; j++) {
			infoPanel = (IInformationPanel)m_dockedPanels.elementAt(j);
			((JComponent)infoPanel).setBorder (m_panelBorder);

			splitPanes[panelIndex] = new JSplitPane (JSplitPane.VERTICAL_SPLIT, splitPanes[panelIndex-1], 
										(JComponent)infoPanel);
			commonSplitPaneSetup (splitPanes[panelIndex]);
			panelIndex++;
		}
		this.add (m_lastBuilt, BorderLayout.CENTER);
	}
	/**
	 * Every pane built passes through here, so m_lastBuilt ends as the outermost pane that
	 * arrangePanels adds to the center.
	 */
	public void	commonSplitPaneSetup (JSplitPane splitPane) {
		splitPane.setContinuousLayout (false);
		splitPane.setDividerSize (DIVIDER_SIZE);
		splitPane.setBorder (m_emptyBorder);

		m_lastBuilt = splitPane;
	}

    public void    loadSettings (DebugSettings settings) {
    }
    public void    saveSettings (DebugSettings settings) {
    }
}
