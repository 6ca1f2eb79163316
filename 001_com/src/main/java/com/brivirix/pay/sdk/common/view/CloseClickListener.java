/*
 * Click handler that asks the dialog's shared engine event to close when the clicked view is
 * tagged close.
 */
package com.brivirix.pay.sdk.common.view;

import android.view.View;

final class CloseClickListener implements View.OnClickListener{
	
	@Override
	public final void onClick(View paramView) {
		String tag = (String)paramView.getTag();
		if(tag.equals("close")){
			ThirdEngineDialog.engineEvent.close();
		}
	}
	
}
