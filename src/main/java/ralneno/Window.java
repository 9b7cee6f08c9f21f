/*
 * Shows a window of tabbed filter passes, each a FilterView with its own file table. Opening files
 * gathers every regular file under the chosen entries into the first pass or the selected one.
 * move_file pushes a row to the next or previous pass, and moving up from the last pass creates a
 * new one. The passes list and the tab pane stay index-aligned, and tab changes set selected_view,
 * which the menu and update() follow. Export copies one pass's files into a chosen directory.
 */
package ralneno;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import daldanor.HardInfo;
import daldanor.Screen;

import teldara.Ixe;
import teldara.IxeDialog;
import teldara.IxeFile;

public class Window extends Frame {
	
	JTabbedPane pane = new JTabbedPane();
	/**
	 * passes.get(i) is the content of tab i; every add, remove and clear below changes both
	 * together.
	 */
	ArrayList<FilterView> passes = new ArrayList<FilterView>();
	FilterView selected_view = null;
	public Menubar menu;
	
	public Window(String title){
		super(title);
		menu = new Menubar(this);
		setLayout(new BorderLayout());
		
		setJMenuBar(menu);
		add(pane, BorderLayout.CENTER);
		
		this.addComponentListener(new ComponentAdapter(){
			public void componentResized(ComponentEvent componentEvent){
			}
		});
		
		pane.addChangeListener(new ChangeListener(){
	        public void stateChanged(ChangeEvent e){
	            FilterView view = null;
	        	int index = pane.getSelectedIndex();
	        	// The bound check is needed because addTab in add_pass can fire this before
	        	// passes.add runs, so a new first tab briefly maps to null; open_file then selects
	        	// it explicitly.
	        	if(index >= 0 && index < passes.size()){
	        		view = passes.get(index);
	        	}
	        	select_view(view);
	        }
	    });
		
		fullscreen();
		setVisible(true);
	}

	private void select_view(FilterView view) {
		selected_view = view;
		menu.adjust_actions(selected_view);
		if(selected_view != null){
			selected_view.select_any();
		}
	}
	
	private void fullscreen() {
		// Passing null instead of this leaves fullscreen mode.
		Screen.device.setFullScreenWindow(HardInfo.FULLSCREEN?this:null);
	}

	@Override
	public void update(){
		// The flag defers the switch to the next update, applies it once, then clears it.
		if(request_fullscreen){
			fullscreen();
			request_fullscreen = false;
		}
		if(selected_view != null){
			selected_view.update();
		}
	}
	
	private void add_pass(){
		FilterView fv = new FilterView(this, passes.size());
		// The title uses the count before adding, so the third pass is titled with index 2.
		pane.addTab("Pass "+Ixe.to_hex_int(passes.size()), fv);
		// Must follow addTab, since setMnemonicAt needs a tab at that index.
		tab_mnemonics(passes.size());
		passes.add(fv);
	}

	public void move_file(boolean up, FileRow fr, int index){
		if(index < 0 || index >= passes.size()){
			return;
		}
		
		if(up){
			// Moving up from the last pass appends a pass first, so index+1 exists. Moving down
			// from pass 0 copies nothing but still flags the row below.
			if(index==passes.size()-1){
				add_pass();
			}
			passes.get(index+1).table.add_row(fr);
		} else {
			if(index > 0){
				passes.get(index-1).table.add_row(fr);
			}
		}
		
		if(fr != null)
			fr.set_change_reference(true);
	}

	public void remove_pass(int index) {
		passes.remove(index);
		pane.removeTabAt(index);
		
		// Later tabs shift down by one. For example, removing pass 1 of 4 renames the old passes 2
		// and 3 to 1 and 2, with matching view indices and mnemonics.
		for(int i=index; i<passes.size(); i++){
			pane.setTitleAt(i, "Pass "+Ixe.to_hex_int(i));
			passes.get(i).set_index(i);
			tab_mnemonics(i);
		}
	}

	private void tab_mnemonics(int index) {
		// Tabs 0 to 8 get keys 1 to 9 and tab 9 gets 0. Later tabs keep key 0.
		int key = 0;
		if(index < 9){
			key = KeyEvent.VK_1+index;
		} else if(index==9){
			key = KeyEvent.VK_0;
		}
		pane.setMnemonicAt(index, key);
	}

	private void _dir(ArrayList<FileRow> all, 
			File[] files){
		// A null array, as listFiles gives for an unreadable directory, adds nothing.
		if(files == null){
			return;
		}
		for(int i=0; i<files.length; i++){
			File f = files[i];
			if(f.isFile()){
				all.add(new FileRow(f));
			} else if(f.isDirectory()){
				_dir(all, f.listFiles());
			}
		}
	}
	
	public void open_file(boolean append) {
		int returnVal = fc.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION){
			File[] files = fc.getSelectedFiles();
			
			ArrayList<FileRow> all = new ArrayList<FileRow>();
			_dir(all, files);
			
		    // Appending adds to the selected pass, or to pass 0 if none is selected. Otherwise all
		    // passes are dropped and one fresh pass holds the files.
		    if(append && !passes.isEmpty()){
		    	if(selected_view != null)
		    		selected_view.table.set_table(all, true);
		    	else
		    		passes.get(0).table.set_table(all, true);
		    } else {
		    	pane.removeAll();
		    	passes.clear();
		    	add_pass();
		    	passes.get(0).table.set_table(all, false);
		    	select_view(passes.get(0));
		    }
		}
	}
	
	public void export_pass(boolean selected_pass){
		if(selected_pass){
			export_files(selected_view);
		} else {
			// The last pass is the end of the chain, holding files moved furthest up.
			export_files(passes.isEmpty() ? null : passes.get(passes.size()-1));
		}
	}
	
	private void export_files(FilterView pass) {
		if(pass == null){
			IxeDialog.error("! Invalid pass");
			return;
		}
		
		int returnVal = fc.showSaveDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION){
			int count = 0;
			File file = fc.getSelectedFile();			
			if(!file.isDirectory()){
				// a file was chosen: export into its parent directory
				String path = file.getAbsolutePath();
				path = path.substring(0, path.lastIndexOf(File.separatorChar));
				file = new File(path);
				
			}
			for(FileRow fr : pass.table.get_data()){
				try{
					IxeFile.copy_file(fr.get_file(), file);
					count++;
				} catch(IOException err){
					IxeDialog.error(
							"! Unable to copy: '"+
								fr.get_file().getAbsolutePath()+"'");
				}
			}
			// count includes only successful copies; each failure has already shown its own error.
			IxeDialog.msg("Copied "+count+" files to '"+file.getAbsolutePath()+"'");
		}
	}

	public FilterView get_selected_view() {
		return selected_view;
	}

	
}
