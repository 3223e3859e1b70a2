/*
 * Binds a list of MetalReading objects to list rows, each showing a name and a status text.
 * getView inflates the layout given to the constructor when no recycled row is passed, keeps the
 * row's two text views in a ViewHolder stored as its tag, and fills them from the reading at that
 * position. The row being built is held in the convertView field between the steps of one call and
 * returned at the end.
 */
package com.garsano.metal.detector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AddressAdapter extends ArrayAdapter<MetalReading> {

  private ArrayList<MetalReading> items;
  private LayoutInflater inflater;
  private int layoutResId;
  private View convertView;
  /**
   * A numeric status string from 0 to 3 picks one of these labels in getView.
   */
  private String[] statusLabels={"Unreliable", "Low","Medium","High"};
  public AddressAdapter(Context context, int resource, int textViewResourceId,
          ArrayList<MetalReading> items) {

    super(context, resource, textViewResourceId, items);
    layoutResId = resource;
    this.items = items;
    inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));   

  }

  @Override
  public int getCount() {

    return items.size();
  }

  @Override
  public MetalReading getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The row passed in is kept in the field so both the inflate branch and the recycled branch
    // fill and return the same object.
    this.convertView = convertView;
    try {
      ViewHolder holder;
      if (this.convertView == null) {
        holder = new ViewHolder();

        this.convertView = inflater.inflate(layoutResId, parent, false);
        holder.nameView = this.convertView
                .findViewById(R.id.txt_name);
        holder.statusView = this.convertView
                .findViewById(R.id.txt_status);
        
        // Storing the holder as the tag lets a recycled row skip the findViewById lookups when it
        // is passed back later.
        this.convertView.setTag(holder);
      } else {

        holder = (AddressAdapter.ViewHolder) this.convertView.getTag();
      }

      MetalReading item = items.get(position);

      holder.nameView.setText(item.getName());
      // short values are an index into the status labels
      if(item.getStatus().length() <5){
      // For example, a status of "2" shows "Medium". A short status that is not a number from 0 to
      // 3 throws, the catch below swallows it, and the row keeps the text it already had.
      holder.statusView.setText(statusLabels[Integer.parseInt(item.getStatus())]);
      }
      else{
    	  holder.statusView.setText(item.getStatus());
      }      

    } catch (Exception e) {
      // ignore rows that cannot be bound
    }

    return this.convertView;
  }

  @Override
  public int getViewTypeCount() {

    return 500;
  }

  @SuppressWarnings("synthetic-access")
  static class ViewHolder {
    public TextView nameView;
    public TextView statusView;
  }
}
