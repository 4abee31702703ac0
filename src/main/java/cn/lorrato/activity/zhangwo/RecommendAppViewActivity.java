package cn.lorrato.activity.zhangwo;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.zhangwo.source.SiteTools;

/**
 * The site's app-recommendation page in the zhangwo web screen.
 */
public class RecommendAppViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// viewbox and url must be set before addWebView builds the page.
		viewbox = new FrameLayout(this);
		setContentView(viewbox);
		url = SiteTools.getMobileUrl("ac=recommend");
		addWebView();
	}
}
