/*
 * Tints the base adjust screen's selected seek-bar item with the theme color and shows or hides
 * the activity's exit and share labels as the base switches between cover and seeker modes. The
 * labels are looked up in initiateOwnUIElements, so both change methods depend on it having run
 * first.
 */
package com.quavotec.instasizelegacy.fragment;

import android.os.Bundle;
import android.view.View;

import com.nordefen.fragment.AdjustFragmentBase;
import com.nordefen.ui.TextViewProximaNovaSemibold;
import com.quavotec.instasizelegacy.R;

public class AdjustFragment extends AdjustFragmentBase
{
	private TextViewProximaNovaSemibold mtvActionExit;
	private TextViewProximaNovaSemibold mtvActionShare;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Tinting is skipped when the seek bar or its selection is absent.
		if(mSeekBar != null && mSeekBar.getSelected() != null)
		{
			mSeekBar.getSelected().setColor(getActivity().getResources().getColor(R.color.theme_color));
		}
	}

	@Override
	public void initiateOwnUIElements()
	{
		mtvActionExit = (TextViewProximaNovaSemibold) getActivity().findViewById(R.id.tvActionExit);
		mtvActionShare = (TextViewProximaNovaSemibold) getActivity().findViewById(R.id.tvActionShare);
	}

	@Override
	public void changeOwnUIElementsToCover(String text)
	{
		// The text argument is ignored; only label visibility changes.
		mtvActionExit.setVisibility(View.VISIBLE);
		mtvActionShare.setVisibility(View.VISIBLE);
	}

	@Override
	public void changeOwnUIElementsToSeeker(String text)
	{
		mtvActionExit.setVisibility(View.INVISIBLE);
		mtvActionShare.setVisibility(View.INVISIBLE);
	}
}
