/*
 * Binds a list of ProjectComponent objects to RecyclerView cards and sends card taps to one
 * ComponentListener. Each card shows "Page N" and then either an image thumbnail loaded by
 * Universal Image Loader or a text preview, chosen by the file name's extension. Page numbers are
 * rewritten as 1..n in list order after construction and after each add, remove or swap, so they
 * always follow the list order. Drag reordering arrives through swapElements, which
 * ReorderRecyclerView.ReorderAdapter declares.
 */
package com.bravimex.camera.docscan;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProjectComponentAdapter extends ReorderRecyclerView.ReorderAdapter {

  /**
   * This is the caller's list itself and not a copy, so removals, swaps and new page numbers made
   * here are visible to whoever passed it in.
   */
  private ArrayList<ProjectComponent> components;
  private Context context;
  
  /**
   * Set through setComponentListener. swapElements calls it too, so it has to be set before any
   * drag reorder.
   */
  private ComponentListener mComponentListner = null;

  public ProjectComponentAdapter(Context context, ArrayList<ProjectComponent> myDataset) {
    this.context = context;
    this.components = myDataset;

    // Numbers the incoming list before the first bind, so every row already shows a page number.
    this.renumberPages();
  }

  // Returns the view holder that will be used to render the row elements
  // by inflating the layout named 'card_component'
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(
        R.layout.card_component, parent, false);
    ComponentViewHolder holder = new ComponentViewHolder(view);
    return holder;
  }

  // Implement onBindViewHolder which is responsible for rendering the data
  // for the selected row by setting the image or text preview
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final ComponentViewHolder this_holder = (ComponentViewHolder) holder;
    this_holder.tvPageNumber.setText(context.getString(R.string.general_string_page) + " "
        + components.get(position).getPageNumber());

    // When a row's URI is null, only its page number and tags are refreshed, and the recycled card
    // keeps the visibility and content it had last.
    if (components.get(position).getUri() != null) {
      // The file name decides between image and text, not the URI. For example, "page.JPG" counts
      // as an image because isAnImage lowercases the name first.
      if (isAnImage(components.get(position).getName())) {
        this_holder.ivPagePreview.setVisibility(View.VISIBLE);
        this_holder.component_card_tv_text_preview.setVisibility(View.GONE);
        this_holder.component_card_btn_ocr.setVisibility(View.VISIBLE);
        
        // The URI string is percent-decoded before the loader gets it; for example, "%20" becomes
        // a space.
        String decodedUri = Uri.decode(components.get(position).getUri().toString());
        ImageLoader.getInstance().displayImage(decodedUri, this_holder.ivPagePreview);
        
      } else {
        this_holder.ivPagePreview.setVisibility(View.GONE);
        this_holder.component_card_tv_text_preview.setVisibility(View.VISIBLE);
        this_holder.component_card_btn_ocr.setVisibility(View.GONE);
        
        this_holder.component_card_tv_text_preview.setText(components.get(position).getTextPreview());
      }
    }

    // The root view and both buttons are tagged with the component id rather than the position, so
    // the tag stays correct after the row moves.
    this_holder.view.setTag(components.get(position).getId());
    
    this_holder.component_card_btn_delete.setTag(components.get(position).getId());
    this_holder.component_card_btn_ocr.setTag(components.get(position).getId());
  }
  
  /**
   * A case-insensitive suffix test against png, jpg, jpeg, gif, tif and bmp. For example,
   * "scan.TIFF" returns false because only ".tif" is listed. path must be non-null.
   */
  public static boolean isAnImage(String path) {
    boolean processedImage = false;
    if (path.toLowerCase().endsWith(".png")) processedImage = true;
    if (path.toLowerCase().endsWith(".jpg")) processedImage = true;
    if (path.toLowerCase().endsWith(".jpeg")) processedImage = true;
    if (path.toLowerCase().endsWith(".gif")) processedImage = true;
    if (path.toLowerCase().endsWith(".tif")) processedImage = true;
    if (path.toLowerCase().endsWith(".bmp")) processedImage = true;
    return (processedImage);
  }

  // Return the total count of items
  @Override
  public int getItemCount() {
    return components.size();
  }
  
  /**
   * Row ids are the component ids, so an id stays with its item when the item moves to another
   * position.
   */
  @Override
  public long getItemId(final int position) {
    return components.get(position).getId();
  }  
  
  /**
   * Assigns 1, 2, 3 and so on in list order, overwriting any earlier numbers. For example, after
   * the first of three pages is removed, the other two become pages 1 and 2.
   */
  private void renumberPages() {
    // make sure we have a pagenumbers
    if (components == null) return;
    
    int pageNumber = 1;
    for (ProjectComponent curComponent : components) {
      curComponent.setPageNumber(pageNumber);
      pageNumber++;      
    }
  }

  /**
   * position must be in range, or ArrayList throws. The full refresh after notifyItemRemoved is
   * needed because the page label of every later row has changed.
   */
  public void removeItem(int position) {
    components.remove(position);
    
    this.renumberPages();
    
    notifyItemRemoved(position);
    notifyDataSetChanged();

  }

  /**
   * The new item always goes last, so it gets page number size and every earlier page keeps its
   * number.
   */
  public void addItem(ProjectComponent document) {
    components.add(document);
    
    this.renumberPages();
    
    notifyItemInserted(components.size() - 1);
    notifyDataSetChanged();
  }

  public ArrayList<ProjectComponent> getItems() {
    return this.components;
  }
  
  /**
   * The click listeners are installed once for each holder, not at each bind, and they find their
   * item through the holder's current adapter position.
   */
  public class ComponentViewHolder extends RecyclerView.ViewHolder {
    public TextView tvPageNumber;
    public View view;
    public ImageView ivPagePreview;
    public TextView component_card_tv_text_preview;
    
    public ImageView component_card_btn_send;
    public ImageView component_card_btn_delete;
    public ImageView component_card_btn_ocr;
    
    public ComponentViewHolder(View v) {
      super(v);
      
      this.view = v;

      tvPageNumber = (TextView) v.findViewById(R.id.component_card_tv_page_number);
      ivPagePreview = (ImageView) v.findViewById(R.id.component_card_iv_image_preview);
      component_card_tv_text_preview = (TextView) v.findViewById(R.id.component_card_tv_text_preview);
      component_card_btn_delete = (ImageView) v.findViewById(R.id.component_card_btn_delete);
      component_card_btn_ocr = (ImageView) v.findViewById(R.id.component_card_btn_ocr);
      component_card_btn_send = (ImageView) v.findViewById(R.id.component_card_btn_send);
      
      this.component_card_btn_send.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          // The position is read at click time rather than bind time, so a row that was moved
          // reports its current index; a row being removed has none and is ignored. A listener
          // must be set before any click.
          final int pos = ComponentViewHolder.this.getAdapterPosition();
          if (pos == RecyclerView.NO_POSITION) return;
          
          ProjectComponent curItem = components.get(pos);
          mComponentListner.onSendRequested(curItem, pos);
          
        }
        
      });

      // A tap anywhere on the card outside the buttons selects that component.
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final int pos = ComponentViewHolder.this.getAdapterPosition();
          if (pos == RecyclerView.NO_POSITION) return;

          ProjectComponent curItem = components.get(pos);
          
          mComponentListner.onComponentSelected(curItem, pos);
          
        }

      });
      
      this.component_card_btn_ocr.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          final int pos = ComponentViewHolder.this.getAdapterPosition();
          if (pos == RecyclerView.NO_POSITION) return;

          ProjectComponent curItem = components.get(pos);

          mComponentListner.onOCRrequested(curItem, pos);

        }

      });
      
      
      this.component_card_btn_delete.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          final int pos = ComponentViewHolder.this.getAdapterPosition();
          if (pos == RecyclerView.NO_POSITION) return;

          ProjectComponent curItem = components.get(pos);

          mComponentListner.onComponentDeleted(curItem, pos);

        }

      });

    }
  }

  public void setComponentListener(ComponentListener componentListenerIn) {
    this.mComponentListner = componentListenerIn;
  }
  
  /**
   * Each callback gets the item and its adapter position at the moment of the click.
   * onOrderChanged fires once after each successful swap.
   */
  public static interface ComponentListener {
    public void onComponentSelected(ProjectComponent component, int position);
    public void onComponentDeleted(ProjectComponent component, int position);
    public void onSendRequested(ProjectComponent component, int position);
    public void onOCRrequested(ProjectComponent component, int position);
    public void onOrderChanged();
  }
  
  @Override
  public void swapElements(int firstPosition, int secondPosition) {
    
    // An index that is out of range on either side turns the swap into a no-op, with no
    // notification and no callback.
    if (firstPosition >= components.size() || secondPosition >= components.size()) return;
    if (firstPosition < 0 || secondPosition < 0) return;
    
    ProjectComponent item1 = components.get(firstPosition);
    components.set(firstPosition, components.get(secondPosition));
    components.set(secondPosition, item1);
    
    // Renumbering after the swap trades the two pages' numbers as well. For example, swapping
    // positions 0 and 2 of [A, B, C] gives [C, B, A], and C becomes page 1.
    renumberPages();
    
    notifyDataSetChanged();
    mComponentListner.onOrderChanged();
    
  }

}
