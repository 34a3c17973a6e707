/*
 * Builds a Swing search panel: the user types a term, the search runs when Enter is released, and
 * the matches appear in a list with a topic icon and a hit count. The constructor builds the list
 * components first, because initComponents places panelExtSearch in its layout, and that panel
 * would otherwise still be null. Each search replaces the list's model with a new SearchListModel,
 * which asks the HelpModel singleton for matches. Callers react to clicks on results through
 * addListMouseListener.
 */
package de.jalrotor.javahelp.viewer.view;

import de.jalrotor.javahelp.viewer.model.HelpMappingFilterObject;
import de.jalrotor.javahelp.viewer.model.HelpMappingObject;
import de.jalrotor.javahelp.viewer.model.HelpModel;
import de.jalrotor.javahelp.viewer.model.ResourceHelper;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchListPanel extends JPanel {
  private static final Logger logger = LoggerFactory.getLogger(SearchListPanel.class);
  private static final long   serialVersionUID = 8520351037801193177L;

  private JPanel               panelExtSearch;
  private JScrollPane          scrollPaneSearch;
  private JSeparator           seperatorSearch;
  private JTextField           textFieldSearch;
  private JList                listSearch;
  private JLabel               labelSearch;

  /**
   * Other keys only edit the field. An empty field yields an empty model, which clears the list.
   */
  private class SearchKeyListener extends KeyAdapter {
    @Override
    public void keyReleased(KeyEvent e) {
      // don't start search until the ENTER button is get released.
      if(e.getKeyCode() == KeyEvent.VK_ENTER) {
        String searchText = textFieldSearch.getText();
        try {
          // If findString throws, setModel is never reached, so the previous results stay visible
          // and the error is only logged.
          listSearch.setModel(new SearchListModel(searchText));
        } catch(IOException e1) {
          logger.error(e1.getMessage(), e1);
        }
      }
    }
  }

  /**
   * Pairs a help mapping with an integer count. Both are set once in the constructor and only read
   * afterwards.
   */
  public class SearchObjectCounter {
    private HelpMappingObject mappingObj;
    private Integer           count;
    
    public SearchObjectCounter(HelpMappingObject mappingObj, Integer count) {
      this.mappingObj = mappingObj;
      this.count = count;
    }
    
    public Integer getCount() {
      return count;
    }
    
    public HelpMappingObject getMappingObj() {
      return mappingObj;
    }
  }

  /**
   * Shows each result as the mapping's text followed by its count in parentheses. For example,
   * text "Printing" with count 3 becomes "Printing (3)". Values of any other type keep the
   * superclass rendering and get no icon.
   */
  private class SearchListCellRenderer extends DefaultListCellRenderer {
    private static final long serialVersionUID = 8831942589284588052L;
    private ImageIcon topic;

    /**
     * The icon is loaded once here and shared by every row this renderer paints.
     */
    public SearchListCellRenderer() {
      // set the ImageIcon of each mapping entry.
      this.topic = ResourceHelper.getBundleImageIcon("help.icon.topic");
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // The superclass call applies selection colours and the focus border to this same label,
      // which is then adjusted and returned for every cell.
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      if (value instanceof HelpMappingFilterObject) {
        HelpMappingObject mappingObj = ((HelpMappingFilterObject) value).getMappingObj();
        Integer count = ((HelpMappingFilterObject) value).getCount();

        String text = mappingObj.getText() + " (" + Integer.toString(count)
            + ")";
        setText(text);
        setIcon(topic);
      }
      return this;
    }
  }

  /**
   * Holds a fixed snapshot of one search's results. The contents never change after construction,
   * so the model fires no change events.
   */
  private class SearchListModel extends AbstractListModel {
    private static final long serialVersionUID = -7787603762645618898L;

    private List<HelpMappingFilterObject> filterObjects;

    /**
     * searchParam must not be null, since length() is called on it. An empty string skips the
     * lookup entirely.
     */
    public SearchListModel(String searchParam) throws IOException {
      filterObjects = new ArrayList<HelpMappingFilterObject>();

      // if minimum length of search param is reached, run the search
      if (searchParam.length() > 0) {
        filterObjects.addAll(HelpModel.getInstance().findString(searchParam));
      }
    }

    public Object getElementAt(int index) {
      // An empty model returns null here. In a non-empty model, an out-of-range index still throws
      // from List.get.
      if (getSize() == 0) {
        return null;
      }

      return filterObjects.get(index);
    }

    public int getSize() {
      return filterObjects.size();
    }
  }

  /**
   * The order matters: initComponents lays out panelExtSearch, which initListComponents creates.
   */
  public SearchListPanel() throws IOException {
    initListComponents();
    initComponents();
  }
  
  /**
   * The listener is attached to the list itself, so it receives clicks on result rows rather than
   * on the panel.
   */
  public void addListMouseListener(MouseListener listener) {
    listSearch.addMouseListener(listener);
  }

  private void initComponents() {
    textFieldSearch = new JTextField();
    labelSearch = new JLabel();
    seperatorSearch = new JSeparator();

    textFieldSearch.setText("");
    textFieldSearch.addKeyListener(new SearchKeyListener());
    
    labelSearch.setText("Search");

    // The label and the field share one baseline row, the separator sits below them, and the
    // result panel takes the remaining height. Short.MAX_VALUE lets the field, the separator and
    // the results stretch as the panel grows.
    GroupLayout panelSearchTabLayout = new GroupLayout(this);
    this.setLayout(panelSearchTabLayout);
    panelSearchTabLayout.setHorizontalGroup(
      panelSearchTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(panelSearchTabLayout.createSequentialGroup()
          .addContainerGap()
          .addGroup(panelSearchTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(seperatorSearch, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
            .addGroup(panelSearchTabLayout.createSequentialGroup()
              .addComponent(labelSearch)
              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
              .addComponent(textFieldSearch, GroupLayout.DEFAULT_SIZE, 159, Short.MAX_VALUE)))
          .addContainerGap())
        .addComponent(panelExtSearch, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );
    panelSearchTabLayout.setVerticalGroup(
      panelSearchTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(panelSearchTabLayout.createSequentialGroup()
          .addContainerGap()
          .addGroup(panelSearchTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(textFieldSearch, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(labelSearch))
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(seperatorSearch, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(panelExtSearch, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

  }

  private void initListComponents() throws IOException {
    panelExtSearch = new JPanel();
    scrollPaneSearch = new JScrollPane();
    listSearch = new JList();
    
    listSearch.setFont(new Font("Dialog", Font.PLAIN, 12));
    // The empty search string gives a blank list at startup without querying HelpModel.
    listSearch.setModel(new SearchListModel(""));
    listSearch.setCellRenderer(new SearchListCellRenderer());
    scrollPaneSearch.setViewportView(listSearch);

    // The scroll pane fills panelExtSearch in both directions, preferring 244 by 517 pixels but
    // free to grow.
    GroupLayout panelExtSearchLayout = new GroupLayout(panelExtSearch);
    panelExtSearch.setLayout(panelExtSearchLayout);
    panelExtSearchLayout.setHorizontalGroup(
      panelExtSearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(scrollPaneSearch, GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
    );
    panelExtSearchLayout.setVerticalGroup(
      panelExtSearchLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(scrollPaneSearch, GroupLayout.DEFAULT_SIZE, 517, Short.MAX_VALUE)
    );
    
  }

}
