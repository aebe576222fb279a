/*
 * Shows an empty LinearLayout as the view of a RoboFragment, for places that need a fragment with
 * no content of its own.
 */
package br.gov.sydenia.siesc.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import roboguice.fragment.RoboFragment;

public class EmptyFragment extends RoboFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new LinearLayout(getActivity());
	}
}
