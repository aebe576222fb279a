/*
 * Shows an array of enum constants in a spinner, each as the text from its getDescricao. When a
 * label is given, a header row is put first: the count grows by one, position 0 maps to a null
 * item with id -1, and later positions shift down by one before ArrayAdapter handles them. The
 * closed spinner and the dropdown rows both go through one routine that reuses or inflates a
 * TextView and fills it with the description or, for the null item, the label.
 */
package br.gov.sydenia.siesc.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.gov.sydenia.siesc.model.Descritivo;

public class EnumAdapter<T extends Enum<T> & Descritivo> extends ArrayAdapter<T> {

	private static final int mResource = android.R.layout.simple_spinner_item;
	private static final int mDropDownResource = android.R.layout.simple_spinner_dropdown_item;
	
	private final LayoutInflater mInflater;
	private String mRotulo;

	public EnumAdapter(Context context, T[] objects, String rotulo) {
		this(context, objects);
		
		mRotulo = rotulo;
	}

	
	public EnumAdapter(Context context, T[] objects) {
		super(context, mResource, objects);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		// For example, three constants plus a label report four rows.
		return possuiRotulo() ? count + 1 : count;
	}
	
	@Override
	public T getItem(int position) {
		if(possuiRotulo()){
			if(position == 0)
				return null;
			
			// Maps position 1 to array index 0, so with a label the first constant is not skipped
			// and the last position stays in range.
			position -= 1;
		}
		return super.getItem(position);
	}
	
	@Override
	public long getItemId(int position) {
		if(possuiRotulo()){
			if(position == 0)
				return -1;
			
			position -= 1;
		}
		return super.getItemId(position);
	}

	private boolean possuiRotulo() {
		return mRotulo != null;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent,
				mDropDownResource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view;
		TextView text;

		if (convertView == null) {
			view = mInflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}

		// The cast requires the layout's root view to be a TextView itself, as it is in the
		// platform's simple spinner layouts.
		text = (TextView) view;
		T item = getItem(position);
		if(item != null){
			text.setText(item.getDescricao());
		} else {
			// Reached for the label row at position 0, where getItem returns null.
			text.setText((mRotulo != null) ? mRotulo : "");
		}

		return view;
	}
}
