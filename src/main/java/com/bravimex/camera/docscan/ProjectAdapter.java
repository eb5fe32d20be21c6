package com.bravimex.camera.docscan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * Custom Recycler View Adapter for GridView.
 */
public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ViewHolder> {
	//Grid Items
	private static ArrayList<Project> pList;
	private Callbacks mCallbacks = null;
	private String renameExtension;
	private File renameFile;
	private Context context;
	
	/**
	 * pList is static, so a new adapter replaces the list for every existing adapter and
	 * ViewHolder. The caller's list is held directly, so removeItem changes it as well.
	 */
	public ProjectAdapter(ArrayList<Project> lProject, Context c) {
		context = c;
		pList = lProject;
	}
	
	/**
	 * index is the adapter position when the click happens, which may differ from the position the
	 * row was bound at.
	 */
	public interface Callbacks{
		
		/**
    	 * Action called when an item is clicked. 
    	 * 
    	 * @param p - the Project that caused the click.
    	 */
    	 public void onProjectSelected(Project p, int index);
    	 
    	 /**
    	  * Action called when the user requests the project to be renamed
    	  * @param p - the project that is changing.
    	  */
    	 public void onEditRequested(Project p, int index);
    	 
    	 
    	 /**
    	  * Action called when the user requests the project to be deleted.
    	  * 
    	  * @param p - the project to be deleted.
    	  */
    	 public void onDeleteRequested(Project p, int index);
    	 
    	 /**
    	  * Action called when the user requests the project to be sent.
    	  * 
    	  * @param p - the project to be sent.
    	  */
    	 public void onSendRequested(Project p, int index);
    	 
    	 /**
    	  * Action called when the user requests the project to be saved to another location.
    	  * 
    	  * @param p  - the project to save elsewhere.
    	  */
    	 public void onSaveRequested(Project p, int index); 
	}
	
	/**
	 * The Current GridView Holder - where the magic happens...
	 */
	public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView project_name;
        public TextView project_secondary;
        public ImageView project_logo;
        public ImageView project_card_btn_send;
        public ImageView project_card_btn_save;
        public ImageView project_card_btn_delete;
        public ImageView project_card_btn_rename;
        public View view;
		
		public ViewHolder(View v) {
			super(v);
			view = v;
			
			//Project Title Image
	        project_logo = (ImageView) v.findViewById(R.id.project_logo);
			//First Line - Project Title
			project_name = (TextView) v.findViewById(R.id.project_name);
        	//Second Line - Project Page Count + Details
			project_secondary = (TextView) v.findViewById(R.id.project_secondary);
        	//Project Actions
        	project_card_btn_rename = (ImageView) v.findViewById(R.id.project_card_btn_rename);
        	project_card_btn_delete = (ImageView) v.findViewById(R.id.project_card_btn_delete);
        	project_card_btn_save = (ImageView) v.findViewById(R.id.project_card_btn_save);
        	project_card_btn_send = (ImageView) v.findViewById(R.id.project_card_btn_send);
        	
        	//Set the On Click Listeners for each button
        	project_card_btn_send.setOnClickListener(new View.OnClickListener() {
		           @Override
		           public void onClick(View v) {
		        	   // The position is read at click time, so it follows inserts and removals
		        	   // made since binding; a row that is being removed has none and is ignored.
		        	   // setOnCallbackListener must be called before the first click, or mCallbacks
		        	   // is null here.
		        	   int i = ViewHolder.this.getAdapterPosition();
		        	   if (i == RecyclerView.NO_POSITION)
		        		   return;
		        	   Project p = pList.get(i);
		        	   // Null entries in the list are ignored on click.
		        	   if (p == null)
		        		   return;
		               mCallbacks.onSendRequested(p, i);
		           }
		        });
        	project_card_btn_save.setOnClickListener(new View.OnClickListener() {
		           @Override
		           public void onClick(View v) {
		        	   int i = ViewHolder.this.getAdapterPosition();
		        	   if (i == RecyclerView.NO_POSITION)
		        		   return;
		        	   Project p = pList.get(i);
		        	   if (p == null)
		        		   return;
		               mCallbacks.onSaveRequested(p, i);
		           }
		        });
        	project_card_btn_delete.setOnClickListener(new View.OnClickListener() {
		           @Override
		           public void onClick(View v) {
		        	   int i = ViewHolder.this.getAdapterPosition();
		        	   if (i == RecyclerView.NO_POSITION)
		        		   return;
		        	   Project p = pList.get(i);
		        	   if (p == null)
		        		   return;
		               mCallbacks.onDeleteRequested(p, i);
		           }
		        });
        	project_card_btn_rename.setOnClickListener(new View.OnClickListener() {
		           @Override
		           public void onClick(View v) {
		        	   int i = ViewHolder.this.getAdapterPosition();
		        	   if (i == RecyclerView.NO_POSITION)
		        		   return;
		        	   Project p = pList.get(i);
		        	   if (p == null)
		        		   return;
		               mCallbacks.onEditRequested(p, i);
		           }
		        });
        	
    		v.setOnClickListener(new View.OnClickListener() {
		           @Override
		           public void onClick(View v) {
		        	   int i = ViewHolder.this.getAdapterPosition();
		        	   if (i == RecyclerView.NO_POSITION)
		        		   return;
		        	   Project p = pList.get(i);
		        	   if (p == null)
		        		   return;
		               mCallbacks.onProjectSelected(p, i);
		           }
		        });
		}
	}//End ViewHolder Class

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_project, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int i) {
		//Set the Cover Art and Title image
        holder.project_name.setText(pList.get(i).getProjectName());
        
        // Names ending in ".pdf" show as finalized documents. Other projects go by getPageCount,
        // which is already one less than the stored pages: stored 2 shows "1" with the pdf icon,
        // and stored 1 shows as a new project.
        if (pList.get(i).getProjectName().endsWith(".pdf")) {
        	holder.project_logo.setImageResource( R.drawable.icon_pdf);
        	holder.project_secondary.setText(context.getString(R.string.project_type_finalized));
        }else{
        	if (pList.get(i).getPageCount() > 1)
        		holder.project_logo.setImageResource( R.drawable.logo_file_type_folder);
        	else
        		holder.project_logo.setImageResource( R.drawable.icon_pdf);
        	if (pList.get(i).getPageCount() > 0)
        		holder.project_secondary.setText(String.valueOf(pList.get(i).getPageCount()) + " " + context.getString(R.string.project_type_project));
        	else
        		holder.project_secondary.setText(context.getString(R.string.project_type_new_project));
        }
        
        //Set the Button Tags
        holder.view.setTag(i);
        holder.project_card_btn_rename.setTag(i);
        holder.project_card_btn_delete.setTag(i);
        holder.project_card_btn_send.setTag(i);
        holder.project_card_btn_save.setTag(i);
        
        //Set the view Tag as well
        pList.get(i).setTag(i);
	}

	@Override
	public int getItemCount() {
		return pList.size();
	}
	
	public void removeItem(int i) {
		// This changes the caller's shared list. notifyItemRemoved shifts later rows without
		// rebinding them, so their tags keep their old indices.
		pList.remove(i);
	    notifyItemRemoved(i);
	}
	
	/**
	 * Add the Activity as a Callback listener for each ListListener item clicked..
	 * 
	 * @param e - the listener instance
	 */
	public void setOnCallbackListener(Callbacks e) {
		mCallbacks = e;
	}

}
