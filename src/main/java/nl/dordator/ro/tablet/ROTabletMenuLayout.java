/*
 * Builds a frame as wide as the menu panel and as tall as its parent, and gives it the fixed id
 * 257. The constructor then adds a new ROTabletMenuFragment into it through the hosting activity's
 * support fragment manager. An optional article id travels in the fragment's arguments under
 * "article-id".
 */
package nl.dordator.ro.tablet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import nl.dordator.pmkit.PMKit;

public class ROTabletMenuLayout extends FrameLayout {
	
	/**
	 * The transaction places the fragment in the view with this id. The commit runs later, so by
	 * then this layout must be attached to the activity's view hierarchy.
	 */
	public static final int ID = 257;
	public static final String TAG = "ROTabletMenuLayout";

	public ROTabletMenuLayout(Context context) {
		this(context, null, 0, null);
	}
	
	public ROTabletMenuLayout(Context context, String articleId) {
		this(context, null, 0, articleId);
	}

	public ROTabletMenuLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0, null);
	}
	
	public ROTabletMenuLayout(Context context, AttributeSet attrs, int defStyle, String articleId) {
		super(context, attrs, defStyle);
		PMKit.log(TAG, "ROTabletMenuLayout()");
		PMKit.log(TAG, "articleId " + articleId);
		
		int panelWidth = ROTabletHelper.getMenuPanelWidth(context);
		LayoutParams params = new LayoutParams(panelWidth, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		setId(ID);
		
		// The context must be a FragmentActivity, and any other context fails this cast.
		FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
		Fragment fragment = new ROTabletMenuFragment();
		Bundle bundle = new Bundle();
		bundle.putString("article-id", articleId);
		fragment.setArguments(bundle);
		transaction.add(ID, fragment);
		// commit only schedules the transaction, so the fragment is attached after the constructor
		// has returned.
		transaction.commit();
	}

}
