/*
 * Shows a list of FileRow objects in a read-only, sortable table. The inner model reads each cell
 * through FileRow.get. The row sorter applies FileRowFilter, which checks the flag at the same
 * position in the public filter list. The filter list must stay the same length and order as
 * model.data, and add_row, set_table and remove_all update both together. After flags or the two
 * filter switches change, refresh re-sorts, and that reapplies the filter.
 */
package ralneno;

import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class FileTable extends JTable {
    /**
     * While enabled_filter is false, every row is shown. invert_filter shows the rows whose flag
     * is false instead of those whose flag is true.
     */
    public boolean enabled_filter = false, invert_filter = false;
    private FileTableModel model = new FileTableModel();
    /**
     * Flag i belongs to model row i. set_table and add_row add one true per new row, and
     * remove_all drops the flags of the rows it removes.
     */
    public ArrayList<Boolean> filter = new ArrayList<>();
    public TableRowSorter<FileTableModel> sorter;

    /**
     * Entry i sizes column i. The constructor loop reads both arrays for every column of the
     * model, so each needs at least six entries.
     */
    private int[] column_size       = {130, 50, 70, 88, 88, 88},
            max_column_size = {300, 50, 150, 200, 200, 200};

    public FileTable(){
        super();
        setModel(model);

        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        // A null editor for Object, together with isCellEditable returning false, keeps every cell
        // from being edited.
        setDefaultEditor(Object.class, null);

        sorter = new TableRowSorter<FileTableModel>(model);
        setRowSorter(sorter);
        // The filter receives model row indexes, not view indexes, which is why the flags follow
        // model order.
        sorter.setRowFilter(new FileRowFilter());

        setFillsViewportHeight(true);
        getTableHeader().setReorderingAllowed(false);

        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setColumnSelectionAllowed(false);
        setShowHorizontalLines(true);

        TableColumn column = null;

        for(int i = 0; i < model.col_nb; i++){
            column = getColumnModel().getColumn(i);
            column.setPreferredWidth(column_size[i]);
            column.setMaxWidth(max_column_size[i]);
            column.setMinWidth(10);
        }
    }

    public int get_size(){
        return model.data.size();
    }

    public void add_row(FileRow fr){
        filter.add(true);
        model.data.add(fr);
        // Reports only the new last row, so the sorter can map it without rebuilding everything.
        model.fireTableRowsInserted(model.data.size() - 1, model.data.size() - 1);
    }

    /**
     * With append false, the rows and flags are replaced. With append true, the new rows go after
     * the existing ones, each with a true flag.
     */
    public void set_table(ArrayList<FileRow> files, boolean append){

        if(!append){
            filter.clear();
            model.data.clear();
        }

        for(int i = 0; i < files.size(); i++){
            filter.add(true);
        }

        model.data.addAll(files);
        model.fireTableDataChanged();
    }

    public FileRow get(int index){
        return model.data.get(index);
    }

    public void remove_all(ArrayList<FileRow> list){
        // Walking backwards keeps the indexes that have not yet been visited valid after each
        // remove. contains compares with equals.
        for(int i = model.data.size() - 1; i >= 0; i--){
            if(list.contains(model.data.get(i))){
                model.data.remove(i);
                // The guard skips removing a flag when the list of flags is shorter than the data.
                if(i < filter.size()) filter.remove(i);
            }
        }
        model.fireTableDataChanged();
    }

    /**
     * Returns the model's own list, so changes made through it skip the flag list and fire no
     * table events.
     */
    public ArrayList<FileRow> get_data(){
        return model.data;
    }

    public void refresh(){
        sorter.sort();
    }

    /**
     * Maps a position among the flagged rows to a model index, because each unflagged row up to it
     * pushes the index by one. Example: flags [true, false, true] and index 1 give 2. A position
     * past the last flagged row gives -1.
     */
    public int filtered_index(int index){
        // An index equal to filter.size() passes this check but then reaches the i >= size test in
        // the loop and gives -1.
        if(index > filter.size()) return -1;

        for(int i = 0; i <= index; i++){
            if(i >= filter.size()) return -1;
            // Raising index also raises the loop bound, so each unflagged row makes one more
            // position get scanned.
            if(!filter.get(i)) index++;
        }

        return index;
    }

    private class FileTableModel extends AbstractTableModel {
        private String[] columns = {"Name", "Type", "Size", "Time created", "Time modified", "Time accessed"};
        /**
         * The sample objects set the column classes to String, Long and FileTime. This lets the
         * sorter order sizes and times by their values rather than by their text.
         */
        private Object[] classes = {new String(),
                new String(),
                new Long(0),
                FileTime.from(Instant.EPOCH),
                FileTime.from(Instant.EPOCH),
                FileTime.from(Instant.EPOCH)
        };

        public int col_nb = columns.length;
        public ArrayList<FileRow> data;

        public FileTableModel(){
            super();
            data = new ArrayList<>();
        }

        @Override
        public int getRowCount(){
            return data.size();
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public boolean isCellEditable(int row, int column){
            return false;
        }

        @Override
        public String getColumnName(int column) {
            return columns[column];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return classes[columnIndex].getClass();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Object value = null;

            // The sorter or view may ask for a row that has just been removed. Such a request gets
            // null instead of an exception.
            if(rowIndex < 0 || rowIndex >= data.size()) return null;

            switch (columnIndex){
                case 0:
                    value = data.get(rowIndex).get(0);
                    break;
                case 1:
                    value = data.get(rowIndex).get(1);
                    break;
                case 2:
                    value = data.get(rowIndex).get(2);
                    break;
                case 3:
                    value = data.get(rowIndex).get(3);
                    break;
                case 4:
                    value = data.get(rowIndex).get(4);
                    break;
                case 5:
                    value = data.get(rowIndex).get(5);
                    break;
            }

            return value;
        }

        @Override
        public void setValueAt(Object obj, int row, int column) {

        }
    }

    private class FileRowFilter extends RowFilter<FileTableModel, Integer> {

        @Override
        public boolean include(Entry<? extends FileTableModel, ? extends Integer> entry) {
            int index = entry.getIdentifier();
            // Example with the filter on: flag true and invert false shows the row, flag true and
            // invert true hides it. A row with no flag is hidden.
            return !enabled_filter || (index >= 0 && index < filter.size() && invert_filter != filter.get(index));
        }
    }
}
