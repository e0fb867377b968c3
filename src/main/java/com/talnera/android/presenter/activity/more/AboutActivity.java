/*
 * Shows the about screen: it sets the title and back text and writes the app version into the
 * version line. It then turns the service-terms view and the first six children of root_view into
 * links that open an address through ACTION_VIEW.
 */
package com.talnera.android.presenter.activity.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnera.android.R;
import com.talnera.android.presenter.activity.core.BaseActivity;
import com.talnera.android.util.Misc;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.activity_title_about);
		setLeftButtonText(R.string.back);
		((TextView)findViewById(R.id.about_vertion_name)).setText(String.format(Misc.getStrValue(R.string.about_app_vertion), Misc.getVersionName()));
		findViewById(R.id.service_term).setOnClickListener(this);
		LinearLayout layout = (LinearLayout)findViewById(R.id.root_view);
		// Expects root_view to have at least six children; each one gets the same listener, which
		// opens one fixed address.
		for(int i=0;i<6;i++){
			View child = layout.getChildAt(i);
			child.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Uri uri= Uri.parse("http://www.developer.example");  
                    Intent intent=new Intent(Intent.ACTION_VIEW,uri);  
                    startActivity(intent);
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		// Only the service_term view uses this listener; any other id falls through and does
		// nothing.
		switch(v.getId()){
			case R.id.service_term:
				Uri uri= Uri.parse("http://www.company.example/terms");  
                Intent it=new Intent(Intent.ACTION_VIEW,uri);  
                startActivity(it);
				break;
		}
	}

}
